/**
 * A memo waiting to be delivered. The time is in seconds since 1970, as memos.dat stores it.
 */
public class Memo extends Node {
	String from, to, text;
	long time;
	
	public Memo(String from, String to, String text) {
		// Seconds, not milliseconds, to match what memos.dat stores.
		this(from, to, text, System.currentTimeMillis() / 1000);
	}
	
	public Memo(String from, String to, String text, long time) {
		// super() appends the memo to Node's list, which is why the to* methods can discard each
		// new Memo.
		super();
		this.from = from;
		this.to = to;
		this.text = text;
		this.time = time;
	}
	
	/** Counts the memos to the name, matched exactly as UserManager.sendMemos matches them **/
	public static int countMemos(String name) {
		int c = 0;
		for (Memo memo = (Memo)getFirst(); memo != null; memo = (Memo)memo.getNext()) {
			// Exact, case-sensitive match.
			if (memo.getTo().equals(name)) {
				++c;
			}
		}
		return c;
	}
	
	public String getFrom() { return from; }
	public String getText() { return text; }
	public long getTime() { return time; }
	public String getTo() { return to; }
	
	/**
	 * One memo per known user, in UserNode list order.
	 */
	public static void toAll(String from, String text) {
		for (UserNode itr = UserNode.getFirst(); itr != null; itr = itr.getNext()) {
			new Memo(from, itr.getUser().getName(), text);
		}
	}
	
	public static void toGroup(String from, Group group, String text) {
		User[] users = UserNode.getUsersInGroup(group);
		for (int i = 0; i < users.length; i++) {
			new Memo(from, users[i].getName(), text);
		}
	}
	
	public static void toOnline(String from, String text) {
		User[] users = UserNode.getUsersOnline();
		for (int i = 0; i < users.length; i++) {
			new Memo(from, users[i].getName(), text);
		}
	}
}
