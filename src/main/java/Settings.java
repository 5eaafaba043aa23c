import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

//The Settings class offers a centralized interface to the the bot's settings.
//Implemented as a static class, it is easily accessible from anywhere
//within the bot's framework.

public class Settings {

	static Properties settings;

	protected Settings() {}

	/**
	 * Absence is reported by exception naming the key, never by a null return.
	 */
	public static String getSetting(String key) throws NoSuchSettingException {
		String myReply = settings.getProperty(key);
		if (myReply == null)
			throw new NoSuchSettingException(key);
		else
			return myReply;
	}
	public static Enumeration getSettings() {
		return settings.propertyNames();
	}

	public static void load() throws FileNotFoundException, IOException {
		settings = new Properties();
		// The old table is replaced before reading, so a failed load leaves it empty rather than
		// with the previous values.
		try (FileInputStream in = new FileInputStream("Bot.properties")) {
			settings.load(in);
		}
	}
	public static void save() throws IOException {
		//Set up an enumeration of settings
		Enumeration myKeys = settings.propertyNames();
		//Open a PrintWriter to the settings file.
		PrintWriter out = new PrintWriter(new FileOutputStream("Bot.properties"));

		//A bit of a header.
		out.println("# Settings for Java Battle.net Bot");

		//While there are still keys to go
		while( myKeys.hasMoreElements() ) {
			//Grab the next key
			String myKey = (String)myKeys.nextElement();
			// The key comes from the same table, so this catch is not expected to fire unless
			// another thread removes the key meanwhile.
			try {
				//Write out the key and the value. getSetting is guaranteed to contain the value,
				//because we grabbed the key out of the list coming from the setting object.
				//A backslash is doubled, since loading reads one as the start of an escape.
				out.println(myKey + " = " + getSetting(myKey).replace("\\", "\\\\"));
			} catch (NoSuchSettingException e) { }
		}

		//Close the settings file.
		out.close();
  }
	public static void setSetting(String key, String value) {
		settings.put(key,value);
	}
}
