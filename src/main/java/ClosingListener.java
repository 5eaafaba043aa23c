import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing a window only hides and disposes it.
 */
public class ClosingListener extends WindowAdapter {
	/**
	 * Used by windows that should only go away; it never ends the program.
	 */
	public void windowClosing(WindowEvent e) {
		Window window = e.getWindow();
		window.setVisible(false);
		window.dispose();
	}
}
