import java.util.StringTokenizer;

public class Group {
	// Application
	// --------------------------------------------------------------
	// - name
	// => name of this group
	// - autoKick
	// tells if you want to automatically kick people with this level or not
	// - autoRemove
	// tells if you want to automatically remove people with this level from the channel
	// - autoIgnore
	// tells if you want to automatically ignore people with this level or not
	// - notifyMe
	// tells if the bot should notify you when a person with this level joins the channel
	// - notifyOthers
	// tells if the bot should notify others when a person with this level joins the channel
	// - channelMonitoring
	// tells if the memberlist should autoupdate
	// - level
	// => access level of this group
	// - overrideNotifyMe
	// - overrideNotifyOthers
	// - overrideChannelMonitoring
	// //
	// - minLevel
	// => lowest level of all groups created
	// - maxLevel
	// => highest level of all groups created
	
	String name;
	boolean autoKick;
	boolean autoRemove;
	boolean autoIgnore;
	boolean notifyMe;
	boolean notifyOthers;
	boolean channelMonitoring;
	boolean overrideNotifyMe;
	boolean overrideNotifyOthers;
	boolean overrideChannelMonitoring;
	int level;
	static int minLevel;
	static int maxLevel;
	static String SEPARATOR = "\t";
	
	
	public Group() {
	}
	
	public Group(String name) {
		this(name, 0);
	}
	
	public Group(String name, int level) {
		this.name = name;
		this.level = level;
		autoKick = false;
		autoRemove = false;
		// minLevel and maxLevel start at 0 and only widen; a group with level 0 changes neither.
		if (level < minLevel) {
			minLevel = level;
		} else if (level > maxLevel) {
			maxLevel = level;
		}
	}
	
	/**
	 * Parses a line written by toString: name, level, then nine booleans separated by tabs. A
	 * missing field throws NoSuchElementException, a bad level NumberFormatException; any text
	 * other than "true", ignoring case, reads as false.
	 */
	public Group(String line, boolean tag) {
		StringTokenizer toker = new StringTokenizer(line, SEPARATOR);
		name = toker.nextToken();
		level = Integer.parseInt(toker.nextToken());
		autoKick = new Boolean(toker.nextToken()).booleanValue();
		autoRemove = new Boolean(toker.nextToken()).booleanValue();
		autoIgnore = new Boolean(toker.nextToken()).booleanValue();
		notifyMe = new Boolean(toker.nextToken()).booleanValue();
		notifyOthers = new Boolean(toker.nextToken()).booleanValue();
		channelMonitoring = new Boolean(toker.nextToken()).booleanValue();
		overrideNotifyMe = new Boolean(toker.nextToken()).booleanValue();
		overrideNotifyOthers = new Boolean(toker.nextToken()).booleanValue();
		overrideChannelMonitoring = new Boolean(toker.nextToken()).booleanValue();
		if (level < minLevel) {
			minLevel = level;
		} else if (level > maxLevel) {
			maxLevel = level;
		}
	}
	
	
	public boolean autoIgnore() {
		return autoIgnore;
	}
	
	public boolean autoKick() {
		return autoKick;
	}
	
	public boolean autoRemove() {
		return autoRemove;
	}
	
	public boolean channelMonitoring() {
		return channelMonitoring;
	}
	
	public String getAOrAn() {
		// Only lowercase vowels and y count, so "Admin" gives "a"; an empty name throws.
		if ("aoueiy".indexOf(name.charAt(0)) >= 0) {
			return "an";
		}
		return "a";
	}
	
	public int getLevel() {
		return level;
	}
	
	public static int getMaxLevel() {
		return maxLevel;
	}
	
	public static int getMinLevel() {
		return minLevel;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPluralName() {
		// Names already ending in a lowercase s are returned unchanged.
		if (name.endsWith("s")) {
			return name;
		} else {
			return name.concat("s");
		}
	}
	
	public static String getSeparator() {
		return SEPARATOR;
	}
	
	public boolean notifyMe() {
		return notifyMe;
	}
	
	public boolean notifyOthers() {
		return notifyOthers;
	}
	
	public boolean overrideChannelMonitoring() {
		return overrideChannelMonitoring;
	}
	
	public boolean overrideNotifyMe() {
		return overrideNotifyMe;
	}
	
	public boolean overrideNotifyOthers() {
		return overrideNotifyOthers;
	}
	
	public void setAutoIgnore(boolean b) {
		autoIgnore = b;
	}
	
	public void setAutoKick(boolean ak) {
		autoKick = ak;
	}
	
	public void setAutoRemove(boolean b) {
		autoRemove = b;
	}
	
	public void setChannelMonitoring(boolean b) {
		channelMonitoring = b;
	}
	
	public void setLevel(int l){
		level = l;
	}
	
	public void setName(String s) {
		name = s;
	}
	
	public void setNotifyMe(boolean b) {
		notifyMe = b;
	}
	
	public void setNotifyOthers(boolean b) {
		notifyOthers = b;
	}
	
	public void setOverrideChannelMonitoring(boolean b) {
		overrideChannelMonitoring = b;
	}
	
	public void setOverrideNotifyMe(boolean b) {
		overrideNotifyMe = b;
	}
	
	public void setOverrideNotifyOthers(boolean b) {
		overrideNotifyOthers = b;
	}
	
	/**
	 * Field order must match the tab-separated constructor, which reads it back; a tab inside the
	 * name would break that.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(name);
		sb.append(SEPARATOR + Integer.toString(level));
		sb.append(SEPARATOR + String.valueOf(autoKick));
		sb.append(SEPARATOR + String.valueOf(autoRemove));
		sb.append(SEPARATOR + String.valueOf(autoIgnore));
		sb.append(SEPARATOR + String.valueOf(notifyMe));
		sb.append(SEPARATOR + String.valueOf(notifyOthers));
		sb.append(SEPARATOR + String.valueOf(channelMonitoring));
		sb.append(SEPARATOR + String.valueOf(overrideNotifyMe));
		sb.append(SEPARATOR + String.valueOf(overrideNotifyOthers));
		sb.append(SEPARATOR + String.valueOf(overrideChannelMonitoring));
		return sb.toString();
	}
	
} // end of class Group
