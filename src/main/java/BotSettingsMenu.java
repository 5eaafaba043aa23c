/*
 * Adds a Bot menu with two items: Configuration opens a configuration editor and registers this
 * menu as its observer, and Greetings opens the greetings editor. When update is called, it reads
 * the saved settings back and pushes them into the bot.
 */
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

class BotSettingsMenu extends Menu implements ActionListener, Observer {
	MenuItem config, welcome;
	Bot bot;
	
	public BotSettingsMenu(Bot b) {
		super("Bot");
		bot = b;
		
		config = new MenuItem("Configuration...");
		welcome = new MenuItem("Greetings...");
		
		config.addActionListener(this);
		welcome.addActionListener(this);
		
		add(config);
		add(welcome);
	}
	
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		if (source == config) {
			AWTConfigurationEditor d = new AWTConfigurationEditor();
			d.addObserver(this);
		} else if (source == welcome) {
			new AWTWelcomingEditor();
		}
	}
	
	public void update(Observable o, Object arg) {
		try {
			String nhc = Settings.getSetting("homeChannel");
			// A home channel that differs only in case is set directly; any other name goes
			// through newHomeChannel.
			if (!nhc.equalsIgnoreCase(bot.getHomeChannel())) {
				bot.newHomeChannel(nhc);
			} else {
				bot.setHomeChannel(nhc);
			}
			// A non-numeric restricted value is reported and skipped, so the later settings still
			// load. Any other failure falls to the outer catch, and the remaining settings are not
			// applied.
			try {
				bot.setRestricted(Integer.parseInt(Settings.getSetting("restricted")));
			} catch (NumberFormatException e) {
				Bot.message(3, "The restricted setting is not a level: " + e.getMessage());
			}
			bot.setMessageLevel(Integer.parseInt(Settings.getSetting("msgLevel")));
			bot.setUsername(Settings.getSetting("username"));
			bot.setPassword(Settings.getSetting("password"));
			bot.setName(Settings.getSetting("name"));
			// The value noLogging turns logging off. Any other value must parse as a number, and
			// that number becomes the log level.
			if (Settings.getSetting("logLevel").equals("noLogging")) {
				bot.setLogging(false);
			} else {
				bot.setLogLevel(Integer.parseInt(Settings.getSetting("logLevel")));
			}
		} catch (Exception e) {
			System.err.println("Exception in BotSettingsMenu.update(): " + e + " - " + e.getMessage());
		}
	}
}
