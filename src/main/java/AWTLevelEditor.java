/*
 * Shows one row per level that Security lists, each with a LevelChooser on the left and the
 * level's label beside it. There is no Save button: the window only offers the choosers, and
 * closing it through ClosingListener just disposes it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.Enumeration;

/**
 * Lists every level from Security with a LevelChooser; a choice goes straight to Security.
 */
public class AWTLevelEditor {
	Frame frame;
	
	public AWTLevelEditor() {
		frame = new Frame("Level Editor - Java Battle.net Bot");
		frame.setLayout(new BorderLayout());
		
		Panel levelPanel = new Panel();
		// Two columns, so the rows fill the grid left to right, two levels per line.
		levelPanel.setLayout(new GridLayout(0, 2));
		
		Enumeration levels = Security.getLevels();
		while (levels.hasMoreElements()) {
			// Security.getLevels() returns a raw Enumeration whose elements are cast to String.
			String level = (String) levels.nextElement();
			Panel levelLine = new Panel();
			levelLine.setLayout(new BorderLayout());
			levelLine.add(new LevelChooser(level), "West");
			levelLine.add(new AWTHeaderLabel(new EliteString(level).toString()), "Center");
			levelPanel.add(levelLine);
		}
		
		frame.add(levelPanel, "Center");
		frame.add(new Label("The lowest access level that may use each command"), "South");
		frame.addWindowListener(new ClosingListener());
		
		frame.setBackground(Color.lightGray);
		frame.setResizable(false);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
