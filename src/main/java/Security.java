import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

//The Security class offers a centralized interface to allowance and block-level values
//for various actions that the bot can perform. Implemented as a static class, it is
//easily accessible from anywhere within the bot's framework.

public class Security {

	/**
	 * Both tables stay null until load() or setDefaultValues() runs, so any getter called before
	 * that throws a NullPointerException.
	 */
	static Properties allowances;
	static Properties levels;

	protected Security() {}

	//Returns an enumeration of possible Allowance settings.
	public static Enumeration getAllowances() { return allowances.propertyNames(); }
	//Returns the block-level stored for the given action.
	public static int getLevel(String key) throws NotSoSureAboutThatException {
		//Get the setting, if there is one.
		String myReply = levels.getProperty(key);
		// A missing key is reported as NotSoSureAboutThatException rather than a default level, so
		// callers must decide what an unknown action means.
		if (myReply == null)
			//Throw an exception if there isn't
			throw new NotSoSureAboutThatException();
		else {
			int myLevel = 0;
			try {
				//Try to parse an int value. Trap NumberFormatException that may result.
				myLevel = Integer.parseInt(myReply);
			} catch (NumberFormatException e) {
				//Throw an exception if there wasn't a parsable integeer there.
				throw new NotSoSureAboutThatException();
			}
			//If that all worked
			return myLevel;
		}
	}
	//Returns an enumeration of possible level settings.
	public static Enumeration getLevels() { return levels.propertyNames(); }

	/**
	 * Only a stored value equal to "true", ignoring case, yields true; any other text, such as
	 * "yes", reads as false without an error.
	 */
	public static boolean isAllowed(String key) throws NotSoSureAboutThatException {
		String myReply = allowances.getProperty(key);
		if (myReply == null)
			throw new NotSoSureAboutThatException();
		else
			return new Boolean(myReply).booleanValue();
	}
	public static void listAllowances(PrintWriter out) {
		allowances.list(out);
	}
	public static void listLevels(PrintWriter out) {
		levels.list(out);
	}

	/**
	 * Both tables are replaced before reading, so if a file is missing the old settings are
	 * already gone and the tables are left empty or partly filled.
	 */
	public static void load() throws FileNotFoundException, IOException {
		levels = new Properties();
		allowances = new Properties();
		// Opens the files in the working directory, and closes each once it is read.
		try (FileInputStream in = new FileInputStream("securitylevels.properties")) {
			levels.load(in);
		}
		try (FileInputStream in = new FileInputStream("securityallowances.properties")) {
			allowances.load(in);
		}
	}
	/**
	 * Overwrites both files in full and rewrites keys as "key = value", dropping any comments the
	 * files had; key order follows the Properties hash order.
	 */
	public static void save() throws IOException, NotSoSureAboutThatException {
		//Set up an enumeration of settings
		Enumeration myKeys = levels.propertyNames();
		//Open a PrintWriter to the settings file.
		PrintWriter out = new PrintWriter(new FileOutputStream("securitylevels.properties"));

		//A bit of a header.
		out.println("# Security Levels for Java Battle.net Bot");
		// Keys are case sensitive because Properties lookups compare strings exactly.
		out.println("# The format of this file should be rather apparent. caseSensitive!");

		//While there are still keys to go
		while( myKeys.hasMoreElements() ) {
			//Grab the next key
			String myKey = (String)myKeys.nextElement();
			//Write out the key and the value as it stands, so that a value that is not a
			//number, such as one edited by hand, doesn't stop the rest from being written.
			out.println(myKey + " = " + levels.getProperty(myKey));
		}

		//Set up an enumeration of settings
		Enumeration myAllowances = allowances.propertyNames();
		//Close securitylevels.properties
		out.close();
		//Open a PrintWriter to the settings file.
		out = new PrintWriter(new FileOutputStream("securityallowances.properties"));

		//A bit of a header.
		out.println("# Security Allowances for Java Battle.net Bot");
		out.println("# The format of this file should be rather apparent. caseSensitive!");

		//While there are still keys to go
		while( myAllowances.hasMoreElements() ) {
			//Grab the next key
			String myKey = (String)myAllowances.nextElement();
			//Write out the key and the value. isAllowed is guaranteed to find the value,
			//because we grabbed the key out of the list coming from the allowances object.
			out.println(myKey + " = " + isAllowed(myKey));
		}

		//Close the settings file.
		out.close();
  }
	/**
	 * Stored as "true" or "false" so isAllowed() reads it back through the same Boolean parse.
	 */
	public static void setAllowed(String key, boolean allowed) {
		allowances.put(key,String.valueOf(allowed));
	}
	/**
	 * Discards anything loaded before and installs the built-in table; nothing is written to disk
	 * until save() runs.
	 */
	public static void setDefaultValues() {
		levels = new Properties();
		allowances = new Properties();
		
		// Levels are stored as strings so getLevel() parses them the same way as values read from
		// the file.
		levels.put("ban", "3");
        levels.put("deleteUser", "3");
        levels.put("raw", "5");
        levels.put("flushAllMemos", "5");
        levels.put("flushOwnerlessMemos", "4");
        levels.put("whoIs", "3");
        levels.put("goPublic", "3");
        levels.put("whoAreYou", "3");
        levels.put("whoHasBeenOnline", "3");
        levels.put("whoIsOnline", "3");
        levels.put("changeGroup", "4");
        levels.put("changeHomeChannel", "5");
        levels.put("kick", "3");
        levels.put("memoAll", "4");
        levels.put("goPrivate", "3");
        levels.put("say", "4");
        levels.put("shutDown", "5");
        levels.put("flushMyMemos", "3");
        levels.put("memoOnline", "3");
        levels.put("newUser", "3");
        levels.put("memoGroup", "3");
        levels.put("reconnect", "4");
        levels.put("seen", "3");
        levels.put("flushMemosForSomeone", "4");
        levels.put("who", "3");
        levels.put("changeGroupLevel", "4");
        levels.put("memo", "3");
		levels.put("whoIsInGroup", "3");
        levels.put("setRestricted", "4");
        
        // Allowance keys partly overlap level keys (flushMyMemos, memoGroup), but the two tables
        // are looked up separately.
        allowances.put("whoAmI","true");
		allowances.put("kickHigher", "false");
 		allowances.put("banHigher", "false");
 		allowances.put("changeHigherGroupLevel", "false");
 		allowances.put("deleteUserWithHigherLevel", "false");
 		allowances.put("changeGroupForHigher", "false");
 		allowances.put("whoIsInHigherGroup", "false");
 		allowances.put("notifyChangeHigher", "false");
 		allowances.put("addUserWithHigherLevel", "false");
 		allowances.put("flushMyMemos", "true");
 		allowances.put("seenHigher", "true");
 		allowances.put("memoGroup","true");
 		allowances.put("whoIsHigher","true");
	}
	/**
	 * The level is stored as its decimal text, e.g. 4 becomes "4".
	 */
	public static void setLevel(String key, int level) {
		levels.put(key,String.valueOf(level));
	}
}
