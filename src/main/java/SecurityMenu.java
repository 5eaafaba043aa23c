import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//A menu to allow the setting of all the security settings from the
//Bot.
class SecurityMenu extends Menu implements ActionListener {
	MenuItem levels;
	MenuItem allowances;
	public SecurityMenu() {
		super("Security");
		levels = new MenuItem("Levels...");
		allowances = new MenuItem("Allowances...");

		levels.addActionListener(this);
		allowances.addActionListener(this);

		add(levels);
		add(allowances);
	}
	/**
	 * Each click builds a new editor window; nothing stops several being opened at once.
	 */
	public void actionPerformed(ActionEvent ae) {
		Object thing = ae.getSource();
		if (thing == levels)
			new AWTLevelEditor();
		else if (thing == allowances)
			new AWTAllowanceEditor();
	}
}
