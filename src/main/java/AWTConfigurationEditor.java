/*
 * Builds a settings window with one labelled control per setting, and on Save copies every
 * control's value into Settings, writes the file, closes the window and notifies observers with
 * "config complete". The constructor lays out the rows and shows the frame straight away, so the
 * caller only needs to construct it and, if it wants the result, add an observer before the user
 * can press Save. Closing the window without saving sends no notification.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observable;

/**
 * Edits the bot's settings. Saving puts them in Settings, writes Bot.properties and tells the
 * observers "config complete".
 */
public class AWTConfigurationEditor extends Observable implements ActionListener {
	Frame frame;
	
	/**
	 * Each key is also the Settings key written on save, in this order; the second argument is the
	 * default, e.g. an untouched name field saves "bot" when Settings has none.
	 */
	final SettingField[] fields = {
		new SettingField("username", ""),
		new SettingField("password", ""),
		new SettingField("name", "bot"),
		new SettingField("homeChannel", ""),
		new SettingField("hosts", ""),
		new SettingField("restricted", "0"),
		new SettingField("goPrivateRestrictsTo", "3"),
		new SettingField("channelLogging", "false"),
		new SettingField("tagban", "")
	};
	GroupChoice guestGroup;
	/**
	 * Saving stores getLevel() as a decimal string, so choosing "5 - operator" stores "5".
	 */
	final AWTLevelChoice msgLevel = new AWTLevelChoice("msgLevel", Bot.messageLevel);
	final AWTLevelChoice logLevel = new AWTLevelChoice("logLevel", Bot.logLevel);
	final Button saveButton = new Button("Save");
	
	/**
	 * False while the bot waits for its first settings: closing the window without saving then
	 * ends the program.
	 */
	boolean running;
	
	public AWTConfigurationEditor() {
		this(true);
	}
	
	public AWTConfigurationEditor(boolean running) {
		this.running = running;
		String guest = "guest";
		try {
			// A missing setting leaves the preselected group as "guest".
			guest = Settings.getSetting("guestGroup");
		} catch (NoSuchSettingException e) {}
		guestGroup = new GroupChoice(guest);
		
		frame = new Frame("Configuration - Java Battle.net Bot");
		frame.setLayout(new BorderLayout());
		Panel panel = new Panel();
		// Zero rows with two columns gives as many rows as needed, so each add call fills a label
		// cell and then a control cell.
		panel.setLayout(new GridLayout(0, 2));
		for (int i = 0; i < fields.length; i++) {
			add(panel, fields[i].getKey(), fields[i]);
		}
		add(panel, "guestGroup", guestGroup);
		add(panel, "msgLevel", msgLevel);
		add(panel, "logLevel", logLevel);
		frame.add(panel, "Center");
		saveButton.addActionListener(this);
		frame.add(saveButton, "South");
		
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				frame.setVisible(false);
				frame.dispose();
				// With running true, closing only disposes the window and the rest of the program
				// goes on.
				if (!AWTConfigurationEditor.this.running) {
					System.exit(0);
				}
			}
		});
		
		frame.setBackground(Color.lightGray);
		frame.setResizable(false);
		// pack must come before centring, since setLocationRelativeTo(null) centres the frame at
		// its packed size.
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
	
	void add(Panel panel, String key, Component component) {
		// The label is the key split at capitals, e.g. "goPrivateRestrictsTo" becomes "Go Private
		// Restricts To".
		panel.add(new AWTHeaderLabel(new EliteString(key).toString()));
		panel.add(component);
	}
	
	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < fields.length; i++) {
			Settings.setSetting(fields[i].getKey(), fields[i].getText());
		}
		Settings.setSetting("guestGroup", guestGroup.getSelectedItem());
		Settings.setSetting("msgLevel", String.valueOf(msgLevel.getLevel()));
		Settings.setSetting("logLevel", String.valueOf(logLevel.getLevel()));
		// A failed save is only reported at message type 3; the window still closes and observers
		// are still told the configuration is complete.
		try {
			Settings.save();
		} catch (Exception ex) {
			Bot.message(3, "Couldn't save settings: " + ex);
		}
		frame.setVisible(false);
		frame.dispose();
		// Without setChanged, notifyObservers would return without calling any observer.
		setChanged();
		notifyObservers("config complete");
	}
}
