/*
 * Runs one bot through a session on its console: logging on, adding a user from the Users menu,
 * greeting that user on joining, chatting and whispering, editing the user and a group,
 * reconnecting and shutting down. Each step leaves state that the next one uses, such as the user
 * added in b_ being greeted in c_, edited in d_ and found in users.dat in f_, so they must run in
 * name order. A second chat client, run from Peers, joins the same server to see what the bot
 * sends. The bot runs on its own thread, so the steps poll with Peers.waitUntil rather than assume
 * timing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The bot on its default AWT console, under Xvfb, in this JVM, against the chat server stand-in.
 * It starts with no users, so the welcome window opens. The steps follow each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AWTConsoleTest {
	static Process server;
	static Thread bot;
	static AWTConsole console;
	static Peers.ChatClient alice;

	@BeforeClass
	public static void start() throws Exception {
		// Deleting the data files makes the bot start from its defaults, with no users and no
		// stored memos, levels or allowances.
		for (String name : new String[] {"users.dat", "groups.dat", "memos.dat", "securitylevels.properties",
				"securityallowances.properties"}) {
			new File(name).delete();
		}
		// Every key the configuration editor saves is written here, with hosts pointing the bot at
		// the local server.
		Files.write(new File("Bot.properties").toPath(), ("username=JBot\npassword=secret\nname=JBot\n" +
			"homeChannel=Home\nhosts=localhost\nguestGroup=guest\nrestricted=0\ngoPrivateRestrictsTo=3\n" +
			"channelLogging=false\ntagban=\n").getBytes());
		// The chat server runs as a separate process, which stop() destroys.
		server = Peers.stub("ChatServer");
		// new Bot() does not return while the bot runs, so it is given its own thread; f_ joins
		// that thread to see the bot end.
		bot = new Thread() {
			public void run() {
				new Bot();
			}
		};
		bot.start();
		Peers.waitUntil("the console", () -> Bot.console != null);
		console = (AWTConsole)Bot.console;
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	@Test
	public void a_consoleShowsTheBotAfterLoggingOnAndTheWelcomeWindowCloses() throws Exception {
		// The host label filling in means the bot has connected and logged on.
		Peers.waitUntil("the host", () -> console.hostLabel.getText().equals("localhost"));
		assertEquals("JBot", console.nameLabel.getText());
		assertEquals("Home", console.chanLabel.getText());
		assertTrue(console.messages.getText().contains("Logged in! Party on!"));

		Frame welcome = Peers.frame("Java Battle.net Bot");
		// The closing event is dispatched straight to the frame, as a click on its close box would
		// send it.
		welcome.dispatchEvent(new WindowEvent(welcome, WindowEvent.WINDOW_CLOSING));
		assertFalse(welcome.isShowing());
	}

	@Test
	public void b_usersMenuAddsAUser() throws Exception {
		final AWTUserMenu menu = console.userMenu;
		// The menu checks the event source against newUser, so the event carries that item as its
		// source.
		menu.actionPerformed(new ActionEvent(menu.newUser, ActionEvent.ACTION_PERFORMED, "New User..."));
		Frame window = Peers.frame("New User - Java Battle.net Bot");
		Peers.find(window, TextField.class).get(0).setText("Alice");
		Peers.find(window, GroupChoice.class).get(0).select("operator");
		Peers.click(Peers.find(window, java.awt.Button.class).get(0));

		assertEquals("operator", UserNode.getUserByName("Alice").getGroup().getName());
		// The menu is rebuilt after saving; the new name is expected as the third item of the
		// operator submenu.
		Peers.waitUntil("Alice in the menu", () -> {
			for (int i = 0; i < menu.getItemCount(); i++) {
				if (menu.getItem(i).getLabel().equals("operator")) {
					Menu group = (Menu)menu.getItem(i);
					return group.getItemCount() > 2 && group.getItem(2).getLabel().equals("Alice");
				}
			}
			return false;
		});
	}

	@Test
	public void c_greetingsEditorTextsGreetAJoinerOfThatLevel() throws Exception {
		AWTWelcomingEditor editor = new AWTWelcomingEditor();
		editor.lc.select("5 - operator");
		// select() doesn't fire an item event, so the editor's listener is called by hand to
		// switch it to level 5.
		editor.itemStateChanged(new ItemEvent(editor.lc, ItemEvent.ITEM_STATE_CHANGED, "5 - operator", ItemEvent.SELECTED));
		editor.message.setText("Welcome NAME, our GROUP");
		Frame window = Peers.frame("Greetings Editor - Java Battle.net Bot");
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		// Closing the editor stores the text under a key ending in the chosen level.
		assertEquals("Welcome NAME, our GROUP", Settings.getSetting("welcomeMessage5"));

		alice = new Peers.ChatClient("Alice");
		// Asking whois until the reply names the home channel makes sure the bot is there before
		// the client joins.
		do {
			alice.say("/whois JBot");
		} while (!alice.expect("1018 INFO .*").contains("the channel Home"));
		alice.say("/join Home");
		// The client must then see the bot's greeting with NAME and GROUP filled in for the
		// joining user.
		alice.talk("Welcome Alice, our operator");
	}

	@Test
	public void d_chatWindowTalksWhispersAndShowsUserInfo() throws Exception {
		console.actionPerformed(new ActionEvent(console.chatItem, ActionEvent.ACTION_PERFORMED, "Chat..."));
		AWTChat chat = console.chat;
		// The action command carries the typed text, which the client must then see the bot say.
		chat.actionPerformed(new ActionEvent(chat.input, ActionEvent.ACTION_PERFORMED, "hello all"));
		alice.talk("hello all");
		assertTrue(console.main.getText().contains("<JBot> hello all"));

		// The whisper needs the user selected in the console list, which fills in only after the
		// join is reported.
		Peers.waitUntil("Alice in the list", () -> Arrays.asList(console.users.getItems()).contains("Alice"));
		console.users.select(Arrays.asList(console.users.getItems()).indexOf("Alice"));
		chat.input.setText("psst");
		chat.actionPerformed(new ActionEvent(chat.whisperButton, ActionEvent.ACTION_PERFORMED, "Whisper"));
		alice.whisper("psst");

		chat.actionPerformed(new ActionEvent(chat.infoButton, ActionEvent.ACTION_PERFORMED, "User Info"));
		Frame info = Peers.frame("User Alice - Java Battle.net Bot");
		// The info window opened for the selected user gets a new group and one flag cleared
		// before Save.
		Peers.find(info, GroupChoice.class).get(0).select("friend");
		for (Checkbox check : Peers.find(info, Checkbox.class)) {
			if (check.getLabel().equals("Notify Me")) check.setState(false);
		}
		Peers.click(Peers.find(info, java.awt.Button.class).get(0));
		User user = UserNode.getUserByName("Alice");
		assertEquals("friend", user.getGroup().getName());
		assertFalse(user.isNotifyMe());

		// Closing disposes the chat window, so opening Chat again must make a new one rather than
		// show the old frame.
		chat.frame.dispatchEvent(new WindowEvent(chat.frame, WindowEvent.WINDOW_CLOSING));
		assertFalse(chat.frame.isDisplayable());
		console.actionPerformed(new ActionEvent(console.chatItem, ActionEvent.ACTION_PERFORMED, "Chat..."));
		assertTrue(console.chat != chat && console.chat.frame.isShowing());
	}

	@Test
	public void e_groupWindowChangesLevelAndFlags() throws Exception {
		// The command is the "grou" prefix followed by the group name, as the submenus send it.
		console.userMenu.actionPerformed(new ActionEvent(console.userMenu, ActionEvent.ACTION_PERFORMED, "groumaster"));
		Frame window = Peers.frame("Group master - Java Battle.net Bot");
		Peers.find(window, TextField.class).get(0).setText("6");
		for (Checkbox check : Peers.find(window, Checkbox.class)) {
			if (check.getLabel().equals("Auto Kick")) check.setState(true);
		}
		Peers.click(Peers.find(window, java.awt.Button.class).get(0));
		Group master = GroupNode.getGroupByName("master");
		assertEquals(6, master.getLevel());
		assertTrue(master.autoKick());
		// A flag left alone must keep its value after Save.
		assertFalse(master.autoRemove());
	}

	@Test
	public void f_botMenuReconnectsAndShutsDown() throws Exception {
		console.actionPerformed(new ActionEvent(console.reconnectItem, ActionEvent.ACTION_PERFORMED, "Reconnect"));
		// Splitting on the logon message gives three parts only when it appears twice, once for
		// the first logon and once after the reconnect.
		Peers.waitUntil("a second logon", () -> console.messages.getText().split("Logged in! Party on!", -1).length == 3);
		assertTrue(console.messages.getText().contains("Reconnecting!"));

		console.actionPerformed(new ActionEvent(console.shutdownItem, ActionEvent.ACTION_PERFORMED, "Shut Down"));
		// Shutting down must let the bot thread end; the join waits up to sixty seconds.
		bot.join(60000);
		assertFalse(bot.isAlive());
		// The saved user line carries the group chosen in d_, showing the users were written on
		// the way down.
		assertTrue(new String(Files.readAllBytes(new File("users.dat").toPath())).contains("\nAlice\tfriend\t"));
	}
}
