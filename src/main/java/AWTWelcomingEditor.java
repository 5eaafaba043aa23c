import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
  The aim of the class <I>AWTWelcomingEditor</I> is to 
  supply you with an editor that, for each level, 
  lets you set three greetings settings:

  <OL>
	<LI><B>Message</B> - the message will be said in 
	channel.
	<LI><B>Whisper</B> - the whisper will be whispered 
	to the user.
	<LI><B>Action</B> - the message will be treated as 
	an action (i.e. <I>/me is greeting someone</I>).
  </OL>
  Each text field has a header label on its left.
  A capital NAME or GROUP will be replaced with 
  the user's name or group. <BR>
  On the top there's a list of levels that you can 
  browse through.
*/
public class AWTWelcomingEditor implements ItemListener {
	AWTLevelChoice lc;
	int level;
	TextField message, action, whisper;
	
	public AWTWelcomingEditor() {
		// constructor
		Frame root = new Frame("Greetings Editor - Java Battle.net Bot");
		root.setLayout(new BorderLayout());
		
		Panel nord = new Panel();
		nord.add(new Label("Edit Greetings for Level: "));
		lc = new AWTLevelChoice();
		nord.add(lc);
		root.add(nord, BorderLayout.NORTH);
		
		try {
			// The level is the number before the first space of the selected item, e.g. "3 -
			// Admins" gives 3; if parsing fails the level stays 0.
			level = Integer.parseInt(lc.getSelectedItem().substring(0, lc.getSelectedItem().indexOf(' ')));
		} catch (NumberFormatException nfe) {
			System.err.println("NumberFormatException in AWTWelcomingEditor");
		}
		
		message = new TextField(30);
		action = new TextField(30);
		whisper = new TextField(30);
		Panel center = new Panel();
		center.setLayout(new GridLayout(3, 1));
		Panel panan;
		panan = new Panel();
		panan.setLayout(new BorderLayout());
		panan.add(new AWTHeaderLabel("Message"), BorderLayout.WEST);
		panan.add(message, BorderLayout.EAST);
		center.add(panan);
		panan = new Panel();
		panan.setLayout(new BorderLayout());
		panan.add(new AWTHeaderLabel("Whisper"), BorderLayout.WEST);
		panan.add(whisper, BorderLayout.EAST);
		center.add(panan);
		panan = new Panel();
		panan.setLayout(new BorderLayout());
		panan.add(new AWTHeaderLabel("Action"), BorderLayout.WEST);
		panan.add(action, BorderLayout.EAST);
		center.add(panan);
		root.add(center, BorderLayout.CENTER);
		
		// Loads the stored texts before the listener is attached, so this first fill never
		// triggers a save.
		setTexts();
		lc.addItemListener(this);
		
		panan = new Panel();
		panan.setLayout(new GridLayout(3, 1));
		panan.add(new Label("A capital NAME or GROUP will be replaced"));
		panan.add(new Label("with the user's name or group."));
		panan.add(new Label("Greetings are sent when you enter channel."));
		root.add(panan, BorderLayout.SOUTH);
		
		root.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window stores the visible texts for the current level and then
				// writes all settings; a failed write is only printed.
				save();
				try {
					Settings.save();
				} catch (Exception evt) {
					System.err.println("Couldn't save settings: " + evt);
				}
				Window w = e.getWindow();
				w.setVisible(false);
				w.dispose();
			}
		});
		
		root.setBackground(Color.lightGray);
		root.setResizable(false);
		root.pack();
		
		// center root on screen
		Dimension desktop = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension win = root.getSize();
		// Centers the packed window, e.g. a 1024 wide screen and a 400 wide window give x = 312.
		root.setLocation((desktop.width - win.width) / 2, (desktop.height - win.height) / 2);
		
		root.setVisible(true);
	} // end of contstructor
	
	
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == lc) {
			// The texts are saved under the old level before level is changed, otherwise the edits
			// would be written to the newly selected level.
			save();
			level = lc.getLevel();
			setTexts();
		}
	}
	
	/**
	 * Stores the three texts under keys made from the level, e.g. level 2 gives "welcomeMessage2".
	 */
	protected void save() {
		Settings.setSetting("welcomeMessage" + level, message.getText());
		Settings.setSetting("welcomeWhisper" + level, whisper.getText());
		Settings.setSetting("welcomeAction" + level, action.getText());
	}
	
	/**
	 * A setting that does not exist clears its field, so texts from the previous level never
	 * linger.
	 */
	protected void setTexts() {
		try {
			message.setText(Settings.getSetting("welcomeMessage" + level));
		} catch (NoSuchSettingException nsse) {
			message.setText("");
		}
		try {
			whisper.setText(Settings.getSetting("welcomeWhisper" + level));
		} catch (NoSuchSettingException nsse) {
			whisper.setText("");
		}
		try {
			action.setText(Settings.getSetting("welcomeAction" + level));
		} catch (NoSuchSettingException nsse) {
			action.setText("");
		}
	}
} // end of class AWTWelcomingEditor
