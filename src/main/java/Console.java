/**
 * What the Bot tells its console: its messages and what happens in the channel.
 */
public interface Console {
	/**
	 * TextConsole names this value verbosity and prints every message whatever it is.
	 */
	public void message(int type, String text);
	public void onConnect();
	public void onEmote(String user, String text);
	public void onInfo(String text);
	public void onJoin(String user);
	public void onLeave(String user);
	public void onTalk(String user, String text);
	public void onUser(String user);
	public void onWhisper(String user, String text);
	public void updateInfo();
}
