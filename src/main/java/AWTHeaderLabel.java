/*
 * A Label with a bold 12-point monospaced font and a blue-grey colour, set the same way by both
 * constructors and used as a heading.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Label;

public class AWTHeaderLabel extends Label {
	public AWTHeaderLabel() {
		super();

        Font f = new Font("monospaced",Font.BOLD,12);
        setFont(f);
        setForeground(new Color(96,96,160));
	}

	public AWTHeaderLabel(String s) {
		super(s);

		Font f = new Font("monospaced",Font.BOLD,12);
		setFont(f);
		setForeground(new Color(96,96,160));
	}
}
