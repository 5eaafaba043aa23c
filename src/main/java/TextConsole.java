/**
 * The console of "-console text": messages and channel events go to standard out, in the forms
 * AWTConsole writes in its chat area.
 */
public class TextConsole
implements Console {
	
	Bot bot;
	
	public TextConsole(Bot bot) {
		this.bot = bot;
	}
	
	/**
	 * verbosity is ignored; every message is printed.
	 */
	public void message(int verbosity, String message) {
		System.out.println(message);
	}
	
	public void onConnect() {
		System.out.println("Name: " + bot.getUsername() + ", Home Channel: " + bot.getHomeChannel() +
			", Battle.net Host: " + bot.getCurrentHost());
	}
	
	/**
	 * Emotes, whispers and talk use the forms "@ name text", "*name* text" and "<name> text".
	 */
	public void onEmote(String username, String message) {
		System.out.println("@ " + username + " " + message);
	}
	
	public void onInfo(String message) {
		System.out.println("--- " + message + " ---");
	}
	
	public void onJoin(String user) {
		System.out.println("*** Joins: " + user);
	}
	
	public void onLeave(String user) {
		System.out.println("*** Leaves: " + user);
	}
	
	public void onTalk(String user, String message) {
		System.out.println("<" + user + "> " + message);
	}
	
	/**
	 * Users already in the channel are reported by the Bot's own messages.
	 */
	public void onUser(String user) {
	}
	
	public void onWhisper(String user, String message) {
		System.out.println("*" + user + "* " + message);
	}
	
	/**
	 * A text console has no info panel to refresh.
	 */
	public void updateInfo() {
	}
}
