/*
 * Opens a fixed-size, centred frame with one row for each allowance name from Security, laid out
 * in a two-column grid. Each row has a check control and a label, and a footer explains the
 * meaning of "Higher". Settings are saved when the window closes.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

public class AWTAllowanceEditor {
	
public AWTAllowanceEditor() {
		
		Frame frame = new Frame("Allowance Editor - Java Battle.net Bot");
		frame.setLayout(new BorderLayout());
		
		Panel allowancePanel = new Panel();
		allowancePanel.setLayout(new GridLayout(0, 2));
		
		// The enumeration is raw, so each element is cast to String, and each one fills one grid
		// cell.
		Enumeration allowances = Security.getAllowances();
		
		while (allowances.hasMoreElements()) {
			String allowance = (String) allowances.nextElement();
			Panel allowanceLine = new Panel();
			allowanceLine.setLayout(new BorderLayout());
			try {
				// If the check cannot be built, the row still gets its label and the error is
				// printed.
				allowanceLine.add(new AllowanceCheck(allowance), "West");
			}
			catch (Exception e) {
				System.err.println(e);	
			}
			// The label shows the text of an EliteString built from the name, not the raw name.
			allowanceLine.add(new AWTHeaderLabel(new EliteString(allowance).toString()), "Center");
			allowancePanel.add(allowanceLine);
		}
		
		frame.add(allowancePanel, "Center");
		frame.add(new Label("Higher refers to higher access level than the user issuing the command"), "South");
		
		frame.addWindowListener(
			new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						// Settings are saved before the window is disposed; a failed save is
						// reported and the window still closes.
						try {
							Settings.save();	
						}
						catch(Exception e2) {
							System.err.println("Couldn't save settings: " + e2);	
						}
						
						Window window = e.getWindow();
					window.setVisible(false);
					window.dispose();
					
				}
			}
		);
		
		frame.setBackground(Color.lightGray);
		frame.setResizable(false);
		frame.pack();
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		Dimension size = frame.getSize();
		frame.setLocation((screenSize.width - size.width)/2,
						  (screenSize.height - size.height)/2);
		frame.setVisible(true);
		
	}
	
}
