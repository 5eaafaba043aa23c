import java.awt.Menu;

//A menu holding the bot settings menu and the security menu.
class SettingsMenu extends Menu  {
	/**
	 * The Bot is handed on only to the bot settings submenu; the security menu works through the
	 * static Security class.
	 */
	public SettingsMenu(Bot bot) {
		super("Settings");
		add(new BotSettingsMenu(bot));
		add(new SecurityMenu());
	}
}
