import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A first start on the text console: the settings and the first user are typed on standard input,
 * then the bot logs on and prints what happens in its channel.
 */
public class FirstStartTest {
	@Test
	public void asksForSettingsAndFirstUserThenPrintsTheChannel() throws Exception {
		Process server = Peers.stub("ChatServer");
		// Only an operator may ask "who" here, so the security files are seen to be read
		Peers.BotProcess bot = new Peers.BotProcess(
			"securitylevels.properties", "who = 6\nshutDown = 5\nseen = often\n",
			"securityallowances.properties", "whoAmI = true\n");
		try {
			// Op logs on before the bot starts, so Op is in Chat and sees JBot leave it.
			Peers.ChatClient op = new Peers.ChatClient("Op");
			bot.start("-console", "text", "-nolog");
			// The settings are asked in this order, each prompt ending in ": ". An empty tagban
			// line is typed too.
			String[] typed = {"username", "JBot", "password", "secret", "name", "JBot",
				"homeChannel", "Home", "hosts", "localhost", "guestGroup", "guest", "restricted", "0",
				"goPrivateRestrictsTo", "3", "channelLogging", "false", "tagban", ""};
			for (int i = 0; i < typed.length; i += 2) {
				bot.waitFor(typed[i] + ": ");
				bot.type(typed[i + 1]);
			}
			// Op becomes the first user. who at level 6 is refused and shut down at 5 is allowed,
			// so that user's level is at least 5 and below 6.
			bot.waitFor("Username: ");
			bot.type("Op");
			bot.waitFor("Name: JBot, Home Channel: Home, Battle.net Host: localhost");

			op.expect("1003 LEAVE JBot .*");
			op.say("/join Home");
			bot.waitFor("*** Joins: Op");
			op.say("JBot who");
			bot.waitFor("<Op> JBot who");
			op.talk("You're not authorized to do that, Op");
			op.say("/me waves");
			bot.waitFor("@ Op waves");
			op.close();
			bot.waitFor("*** Leaves: Op");
			// A level that is not a number is written back as it is, and the rest with it
			op = new Peers.ChatClient("Op");
			op.say("/msg JBot shut down");
			bot.waitFor("That's all, folks!");
			assertEquals(0, bot.process.waitFor());
			String levels = bot.file("securitylevels.properties");
			assertTrue(levels.contains("seen = often") && levels.contains("shutDown = 5") && levels.contains("who = 6"));
		} finally {
			if (bot.process != null) bot.process.destroy();
			server.destroy();
		}
	}

	@Test
	public void goesOnWithoutAFirstUserWhenTheInputEnds() throws Exception {
		Peers.BotProcess bot = new Peers.BotProcess("Bot.properties", "username=JBot\npassword=secret\nname=JBot\n" +
			"homeChannel=Home\nhosts=localhost\nguestGroup=guest\nrestricted=0\ngoPrivateRestrictsTo=3\n");
		try {
			// No server runs here. Reaching "Connecting to localhost..." shows the bot went on
			// after the input closed.
			bot.start("-console", "none", "-nolog");
			bot.waitFor("Username: ");
			bot.input.close();
			bot.waitFor("Connecting to localhost...");
		} finally {
			if (bot.process != null) bot.process.destroy();
		}
	}
}
