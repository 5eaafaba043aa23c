/*
 * Holds one tracked user: group, notification and channel-monitoring flags, last location and seen
 * time, plus runtime online and channel state. The string constructor parses a tab-separated
 * record that toString writes back in the same order. For the three preference flags the group can
 * override the user's own value, and setOnline keeps checkState in step with online for the user
 * manager.
 */
import java.util.StringTokenizer;

public class User {

	String name;
	Group group;
	String mode;
	String where;

	long seen;
	long logoff;

	boolean notifyMe;
	boolean notifyOthers;
	boolean channelMonitoring;

	boolean checkState;
	boolean online;
	boolean inChan;

	public User() {}

	/**
	 * Reads name, group name and three booleans, then where and seen. A 7-token record leaves 2
	 * tokens after the first five; a 10-token record leaves 5, so its three middle fields are
	 * dropped. Other counts either leave tokens unread or run out and throw.
	 */
	public User(String spreadString) {
	  	StringTokenizer spreadSheet = new StringTokenizer(spreadString,SEPARATOR);

			name = spreadSheet.nextToken();
			group = GroupNode.getGroupByName(spreadSheet.nextToken());
			notifyMe = new Boolean(spreadSheet.nextToken()).booleanValue();
			notifyOthers = new Boolean(spreadSheet.nextToken()).booleanValue();
			channelMonitoring = new Boolean(spreadSheet.nextToken()).booleanValue();

			//Skip three extra fields found in the longer record format
			if (spreadSheet.countTokens() == 5) {
				spreadSheet.nextToken();
				spreadSheet.nextToken();
				spreadSheet.nextToken();
			}

			where = spreadSheet.nextToken();
			seen = Long.parseLong(spreadSheet.nextToken());

			// logoff is not part of the record, so it starts equal to seen.
			logoff = seen;
			online = false;
			inChan = false;
			checkState = false;
	}
	/**
	 * Fields not set here keep their defaults: channelMonitoring false, seen 0, where and mode
	 * null.
	 */
	public User(String myName, Group myGroup) {
		name = myName;
		group = myGroup;
		notifyMe = true;
		notifyOthers = true;
		online = false;
		inChan = false;
		checkState = false;
	}

	public boolean channelMonitoring() {
		if (group.overrideChannelMonitoring()) {
				return group.channelMonitoring();
		} else {
			return channelMonitoring;
		}
	}
	public boolean checkState() { return checkState; }
	public Group getGroup() { return group; }
	public long getLogoff() { return logoff; }
	public String getMode() { return mode; }
	public String getName() { return name; }
	public long getSeen() { return seen; }
	public String getWhere() { return where; }
	public boolean isChannelMonitoring() { return channelMonitoring; }
	/**
	 * Both channel checks require online, so an offline user is neither in nor out of the channel.
	 */
	public boolean isInChannel() { return (inChan && online); }
	public boolean isNotifyMe() { return notifyMe; }
	/**
	 * Returns the group-resolved notifyOthers(), not the raw field that isNotifyMe returns.
	 */
	public boolean isNotifyOthers() { return notifyOthers(); }
	public boolean isOnline() { return online; }
	public boolean isntInChannel() { return (!inChan && online); }
	public boolean notifyMe() {
		if (group.overrideNotifyMe()) {
				return group.notifyMe();
		} else {
			return notifyMe;
		}
	}
	public boolean notifyOthers() {
		if (group.overrideNotifyOthers()) {
				return group.notifyOthers();
		} else {
			return notifyOthers;
		}
	}
	public void setChannelMonitoring(boolean myChannelMonitoring) { channelMonitoring = myChannelMonitoring; }
	public void setCheckState(boolean NewCheckState) { checkState = NewCheckState; }
	public void setGroup(Group myGroup) { group = myGroup; }
	public void setInChannel(boolean myInChan) { inChan = myInChan; }
	public void setMode(String myMode) { mode = myMode; }
	public void setName(String myName) { name = myName; }
	public void setNotifyMe(boolean myNotifyMe) { notifyMe = myNotifyMe; }
	public void setNotifyOthers(boolean myNotifyOthers) { notifyOthers = myNotifyOthers; }
	/**
	 * Going online marks the user as confirmed; going offline clears that mark.
	 */
	public void setOnline(boolean isOnline) {
		online = isOnline;
		setCheckState(online);
	}
	public void setSeen(long myTime) { seen = myTime; }
	public void setWhere(String myWhere) { where = myWhere; }
	public String toString() {
		//Set up the buffer
		StringBuffer myString = new StringBuffer();

		//Write out all the values to the buffer, separated by SEPARATOR
		myString.append(name);
		// Same seven fields in the order the string constructor reads them; mode, logoff and
		// runtime flags are not saved.
		myString.append(SEPARATOR + group.getName());
		myString.append(SEPARATOR + notifyMe);
		myString.append(SEPARATOR + notifyOthers);
		myString.append(SEPARATOR + channelMonitoring);
		myString.append(SEPARATOR + where);
		myString.append(SEPARATOR + seen);

		//return the buffer as a string
		return myString.toString();
	}

	/**
	 * Shared by parser and toString, so changing it changes the stored record format.
	 */
	static final String SEPARATOR = "\t";
}
