import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One run of the bot, started as Bot.main starts it with no console, against the chat server
 * stand-in, with users talking and whispering to it. The steps follow each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatBotTest {
	static Process server;
	static Peers.BotProcess bot;
	/**
	 * boss is replaced in k_ after the server restart, pal is closed in i_, and newbie stays
	 * logged on to the end.
	 */
	static Peers.ChatClient boss, pal, newbie;

	@BeforeClass
	public static void start() throws Exception {
		// Unix seconds for 3 hours 12 minutes ago: at a clock of 10000000 this gives 10000000 -
		// 11520 = 9988480, and e_ accepts 3 hours and 10 to 19 minutes, which leaves room for the
		// earlier steps' run time.
		long oldie = System.currentTimeMillis() / 1000 - (3 * 3600 + 12 * 60);
		// More lines than the send buffer holds, said at once
		String rules = "";
		// Twenty lines, Rule 1 to Rule 20; i_ waits only for the last one, so every line of the
		// reply has to get through.
		for (int i = 1; i <= 20; i++) rules += "Rule " + i + "\n";
		// The friend line has 10 fields and l_ expects it saved with 11; each of groups.dat and
		// users.dat holds one short line (broken, Broken) that l_ expects reported as corrupted
		// and dropped; memos.dat holds a memo for Nobody, a name with no line in users.dat.
		bot = new Peers.BotProcess(
			"Bot.properties", "username=JBot\npassword=secret\nname=JBot\nhomeChannel=Home\n" +
				"hosts=nohost.invalid;localhost\nguestGroup=guest\nrestricted=0\ngoPrivateRestrictsTo=3\n" +
				"channelLogging=true\ntagban=spam\nwelcomeWhisper2=Hi NAME, you are a GROUP\n" +
				"welcomeMessage2=Welcome NAME!\nwelcomeAction2=waves at NAME\n",
			// friend is an old 10-field line, Oldie a longer user record; operators aren't polled with whois
			"groups.dat", "# groups\n" +
				"none\t0\tfalse\tfalse\ttrue\tfalse\tfalse\tfalse\ttrue\ttrue\ttrue\n" +
				"enemy\t1\ttrue\tfalse\ttrue\tfalse\tfalse\tfalse\ttrue\ttrue\ttrue\n" +
				"guest\t2\tfalse\ttrue\tfalse\tfalse\tfalse\tfalse\ttrue\ttrue\ttrue\n" +
				"friend\t3\tfalse\tfalse\ttrue\ttrue\tfalse\tfalse\ttrue\tfalse\n" +
				"master\t4\tfalse\tfalse\tfalse\ttrue\ttrue\ttrue\tfalse\tfalse\tfalse\n" +
				"operator\t5\tfalse\tfalse\tfalse\ttrue\tfalse\tfalse\tfalse\tfalse\tfalse\n" +
				"broken\tx\n",
			"users.dat", "# users\n" +
				"Boss\toperator\ttrue\ttrue\tfalse\tthe channel\t" + (oldie + 2 * 3600) + "\n" +
				"Pal\tfriend\ttrue\ttrue\tfalse\tthe channel\t0\n" +
				"Oldie\tfriend\tfalse\ttrue\tfalse\ttrue\ttrue\tfalse\tthe channel Home\t" + oldie + "\n" +
				"Villain\tenemy\tfalse\tfalse\tfalse\tthe channel\t0\n" +
				"Spamlord\tnone\tfalse\tfalse\tfalse\tthe channel\t0\n" +
				"Broken\tfriend\n",
			"memos.dat", "# memos\nGhost\nNobody\nan old memo without a time\n",
			"texts.txt", "on 0:help: {\nAsk me anything\n}\non 0:rules: {\n" + rules + "}\n");
		// The server must be up before any client connects, and boss logs on before the bot starts
		// so that a_ can see JBot enter Chat.
		server = Peers.stub("ChatServer");
		boss = new Peers.ChatClient("Boss");
		// With -loglevel 2, l_ expects Bot.log to hold level-2 lines and none at level 0 or 1.
		bot.start("-console", "none", "-loglevel", "2");
	}

	@AfterClass
	public static void stop() {
		// process is still null if start failed before launching the bot.
		if (bot.process != null) bot.process.destroy();
		if (server != null) server.destroy();
	}

	@Test
	public void a_logsOnTryingHostsInTurnAndJoinsHome() throws Exception {
		// hosts lists nohost.invalid first, so the bot has to report that host unresolvable and go
		// on to localhost.
		bot.waitFor("Couldn't find nohost.invalid.");
		bot.waitFor("Connecting to localhost...");
		bot.waitFor("Logged in! Party on!");
		boss.expect("1002 JOIN JBot .*");
		boss.expect("1003 LEAVE JBot .*");
		boss.say("/join Home");
		boss.expect("1001 USER JBot 0002 .*");
		// Pal is not logged on yet, so this memo waits until c_ delivers it.
		boss.say("JBot memo Pal hello there");
		boss.talk("Memo sent|Postage paid|Memo saved|Consider it done!|On the way!");
		// Pal logs on away from the channel, so only whois finds him
		pal = new Peers.ChatClient("Pal");
	}

	@Test
	public void b_greetsGuestsAndBansEnemiesAndTagbans() throws Exception {
		newbie = new Peers.ChatClient("Newbie");
		newbie.say("/join Home");
		// Newbie has no user record, so the bot puts him in guestGroup, and NAME and GROUP are
		// filled into welcomeWhisper2.
		newbie.whisper("Hi Newbie, you are a guest");
		newbie.talk("Welcome Newbie!");
		newbie.expect("1023 EMOTE JBot \\w+ \"waves at Newbie\"");
		// Both clients are closed again, which keeps them out of the who lists that e_ expects.
		for (String name : new String[] {"Villain", "Spamlord"}) {
			Peers.ChatClient client = new Peers.ChatClient(name);
			client.say("/join Home");
			client.expect("1018 INFO \"You were banned out of the channel by JBot.\"");
			client.close();
		}
	}

	@Test
	public void c_deliversAMemoWhenWhoisFindsItsUser() throws Exception {
		pal.whisper("You've got a memo!|Receiving incomming transmission...|I've got a memo for you!|You've got memo|");
		pal.whisper("Memo From: Boss \\(\\d+ .* ago\\)");
		pal.whisper("hello there");
		// Boss gets this logon notice for Pal, whom e_ describes as a user who triggers a notify.
		boss.whisper("Pal (has logged on! :\\)|has entered the building! :\\)|has joined us! :\\)|is online! :\\)|is here! :\\)|has beamed down :\\))");
	}

	@Test
	public void d_sendsAndFlushesMemos() throws Exception {
		String sent = "Memo sent|Postage paid|Memo saved|Consider it done!|On the way!";
		boss.say("JBot memo all meeting at noon");
		boss.talk(sent);
		boss.say("JBot memo online lunch");
		boss.talk(sent);
		boss.say("JBot memo friend party");
		boss.talk(sent);
		boss.say("JBot flush my memos");
		boss.talk("Done, 2 memos flushed!");
		boss.say("JBot flush memos for Villain");
		boss.talk("Done, 1 memos flushed!");
		// Only the memos.dat memo for Nobody, who has no user record, is expected to be ownerless
		// here.
		boss.say("JBot flush ownerless memos");
		boss.talk("Done, 1 memos flushed!");
		boss.say("JBot flush all memos");
		// After this, e_ expects 0 undelivered memos, and l_ expects memos.dat to hold only the
		// memo written in l_.
		boss.talk("All memos flushed!");
	}

	@Test
	public void e_answersWhoAndSeen() throws Exception {
		boss.say("JBot who");
		boss.talk("Boss Pal JBot Newbie");
		boss.say("JBot who is Pal");
		boss.talk("(I know him, |Good friend of mine, |Um, )Pal is a friend");
		boss.talk("Pal does receive notifies and does trigger a notify");
		boss.talk("(Logged on|Online|On battle.net) in the channel Chat");
		boss.say("JBot who's Pal");
		boss.talk("(I know him, |Good friend of mine, |Um, )Pal is a friend");
		boss.talk("Pal does receive notifies and does trigger a notify");
		boss.talk("(Logged on|Online|On battle.net) in the channel Chat");
		boss.say("JBot who're online");
		boss.talk("Boss Pal JBot Newbie");
		boss.say("JBot who are you");
		boss.talk("I am JBot, Java Battle.net Bot 1.1.1");
		boss.talk("I am run on .*");
		boss.talk("The Java Runtime Environment is .*");
		boss.talk("Total memory usage is .*");
		// Six groups are left because the broken line was dropped when groups.dat was read.
		boss.talk("There are \\d+ users, 6 groups and 0 undelivered memos");
		boss.say("JBot who are in group friend");
		// Broken is also in group friend, but its corrupted line was dropped.
		boss.talk("Users in group friend: Pal Oldie");
		boss.say("JBot who has been here");
		String seen = "(Seen|Saw|Spotted|Located|I heard|I last saw|I smelled|I remember seeing|I saw) ";
		// Villain was last seen in b_, seconds or minutes ago.
		boss.talk(seen + "Villain in the channel \\d+ (second|minute)s?.* ago.");
		boss.say("JBot seen Oldie");
		// The time comes from Oldie's record, which oldie set 3 hours 12 minutes before the run.
		boss.talk(seen + "Oldie in the channel Home 3 hours, 1\\d minutes ago.");
		// expect removes each line it matches, so any line still held that names Oldie would be a
		// further answer from the bot, for instance Oldie listed by who has been here.
		assertFalse(String.join("\n", boss.lines).contains("Oldie"));
	}

	@Test
	public void f_managesUsersAndGroups() throws Exception {
		boss.say("JBot new user Newman as friend");
		boss.talk("Consider it done!|Already done!|As you wish!|Yes, my lord!|Zug zug!");
		// users.dat is read as soon as the answer arrives, so the bot has to save the file before
		// it replies.
		assertTrue(bot.file("users.dat").contains("\nNewman\tfriend\t"));
		boss.say("JBot change group for Newman to master");
		boss.talk("Group changed!|Consider it done!|Ok!");
		assertTrue(bot.file("users.dat").contains("\nNewman\tmaster\t"));
		boss.say("JBot change Newman's group to friend");
		boss.talk("Group changed!|Consider it done!|Ok!");
		assertTrue(bot.file("users.dat").contains("\nNewman\tfriend\t"));
		boss.say("JBot change master's level to 6");
		boss.talk("Group level changed!|Access level changed!|Consider it done!|Already done!");
		// The level is changed on the group, so it is groups.dat that changes.
		assertTrue(bot.file("groups.dat").contains("\nmaster\t6\t"));
		boss.say("JBot remove user Newman");
		boss.talk("Consider it done!|Already done!|Wasted!|Gone.|I never liked him either.");
		assertFalse(bot.file("users.dat").contains("Newman"));
		boss.say("JBot don't notify others");
		boss.talk("Ok!|You will no longer trigger a notify.|Done!");
		boss.say("JBot notify me");
		boss.talk("Ok!|You will no longer be notified.|Done!");
		boss.say("JBot who am I");
		boss.talk("(You |My dear friend, |Luckily at least one of us keeps track of that, you )Boss are an operator");
		// These answers reflect the two notify settings just changed; l_ then expects Boss's
		// fourth field, true in the fixture, to be saved as false.
		boss.talk("You do receive notifies but you do not trigger a notify");
		boss.talk("I am not sending any channel information to you");
		// Boss stays above level 5 until l_, and still counts among the users online (see h_)
		boss.say("JBot change Boss's group to master");
		boss.talk("Group changed!|Consider it done!|Ok!");
	}

	@Test
	public void g_refusesTheUnauthorizedAndTheIncomplete() throws Exception {
		newbie.say("JBot who");
		// Newbie is a guest and is not allowed to use who, so he is refused in the channel.
		newbie.talk("You're not authorized to do that, Newbie");
		pal.say("/msg JBot ban Boss");
		// A command whispered with /msg is answered by whisper.
		pal.whisper("You're not authorized to do that, Pal");
		boss.say("JBot memo");
		boss.talk("Argument required: To whom\\?");
		boss.say("JBot kick Nobody");
		// Nobody is not logged on, so the kick fails with this reason.
		boss.talk("Sorry, can't do that, No such user");
	}

	@Test
	public void h_restrictsGoesPrivateAndPublicKicksAndMonitors() throws Exception {
		// Level 3 is friend, so anyone without a higher group is kept out of Home from here on.
		boss.say("JBot set restricted to 3");
		boss.talk("Channel restricted!|Consider it done!|Ok!");
		Peers.ChatClient lowly = new Peers.ChatClient("Lowly");
		lowly.say("/join Home");
		// Lowly has no record, so he is a guest below level 3 and is banned the moment he joins.
		lowly.expect("1018 INFO \"You were banned out of the channel by JBot.\"");
		lowly.whisper("Sorry, this channel is restricted to friend access only.");
		lowly.close();

		pal.say("/msg JBot monitor channel");
		pal.whisper("You are now monitoring the channel|I am now monitoring the channel for you|Consider it done!|Yes, my lord!|Done!|As you wish!|You will now be notified of channel events");
		boss.say("JBot go private");
		boss.talk("Going private...");
		// go private kicks Newbie, a guest below goPrivateRestrictsTo=3.
		newbie.expect("1018 INFO \"You were kicked out of the channel by JBot.\"");
		newbie.say("/join Home");
		newbie.whisper("Sorry, this channel is restricted to friend access only.");
		boss.say("JBot go public");
		boss.talk("Going public, 2 users unbanned...");
		newbie.whisper("You are now welcome in Home again! :\\)");
		newbie.say("/join Home");
		newbie.expect("1007 CHANNEL \"Home\"");
		// Pal only gets this because he asked to monitor the channel above.
		pal.whisper("Newbie (has joined our channel|has join the club :\\)|is in my channel)");

		boss.say("JBot kick Newbie");
		newbie.expect("1018 INFO \"You were kicked out of the channel by JBot.\"");
		boss.talk("Done!|Okay!|He's gone!|Spanked him!|Always wanted to do just that...");
		// channelLogging is true, and l_ finds this line in channel.log.
		boss.say("JBot is this logged");
		boss.talk("Yes I am|Yes|You bet!|I do|Yup|Yeah, this is logged");
	}

	@Test
	public void i_saysRawTextsAndSmallTalk() throws Exception {
		// Pal logs off here without any message to the bot; j_ waits for the bot to notice through
		// whois.
		pal.close();
		boss.say("JBot say hello world");
		boss.talk("hello world");
		boss.say("JBot say /kick Boss");
		// say refuses text that starts with a slash, while raw below sends the slash command
		// through as an emote.
		boss.talk("Sorry, can't do that, I'm not going to say a command");
		boss.say("JBot raw /me dances");
		boss.expect("1023 EMOTE JBot \\w+ \"dances\"");
		boss.say("JBot help");
		// help and rules are answered from the texts.txt blocks.
		boss.talk("Ask me anything");
		boss.say("JBot rules");
		boss.talk("Rule 20");
		boss.say("JBot hi");
		boss.talk("(Hello|Hi|Hey|Nice to meet you,) Boss");
	}

	@Test
	public void j_notifiesALogoffFoundByWhois() throws Exception {
		// This waits up to the clients' timeout, because the bot learns of Pal's logoff only when
		// it next polls with whois.
		boss.whisper("Pal (has left us|has logged off|has left the building|is no longer with us|is gone|has been taken by aliens|has beamed up) :\\(");
	}

	@Test
	public void k_changesHomeAndLogsOnAgainAfterReconnectAndDrop() throws Exception {
		// l_ finds the new home channel written back to Bot.properties.
		boss.say("JBot change home channel to Other");
		boss.talk("Home channel changed, joining...");
		boss.expect("1003 LEAVE JBot .*");
		boss.say("/join Other");
		boss.expect("1001 USER JBot .*");
		boss.say("JBot reconnect");
		bot.waitFor("Reconnecting!");
		bot.waitFor("Logged in! Party on!");
		boss.expect("1002 JOIN JBot .*");

		server.destroy();
		server.waitFor();
		bot.waitFor("Connection lost");
		server = Peers.stub("ChatServer");
		boss = new Peers.ChatClient("Boss");
		bot.waitFor("Logged in! Party on!");
		// Whichever of boss and JBot reaches Chat first decides whether boss sees JBot in the user
		// list or as a join.
		boss.expect("100[12] (JOIN|USER) JBot .*");
		boss.expect("1003 LEAVE JBot .*");
		boss.say("/join Other");
		boss.expect("1001 USER JBot .*");
	}

	@Test
	public void l_shutsDownSavingItsFilesAndLogs() throws Exception {
		// l_ expects this memo to be the only one saved in memos.dat.
		boss.say("JBot memo Villain bye");
		boss.talk("Memo sent|Postage paid|Memo saved|Consider it done!|On the way!");
		// Boss's group is set back to operator, which l_ then expects to find in users.dat.
		boss.say("JBot change Boss's group to operator");
		boss.talk("Group changed!|Consider it done!|Ok!");
		boss.say("JBot shut down");
		bot.waitFor("That's all, folks!");
		// The bot has to exit on its own with status 0, not be destroyed.
		assertEquals(0, bot.process.waitFor());

		String output = bot.output.toString();
		// The counts of one come from the broken group line and the Broken user line.
		assertTrue(output.contains("Warning: 1 currupted entries in the group database!"));
		assertTrue(output.contains("Warning: 1 currupted entries in the user database!"));
		String users = bot.file("users.dat");
		assertTrue(users.contains("\nBoss\toperator\ttrue\tfalse\tfalse\t"));
		assertTrue(users.contains("\nOldie\tfriend\t"));
		// Newbie, given the guest group only on joining, is not written to users.dat.
		assertFalse(users.contains("Newbie"));
		assertFalse(users.contains("Broken"));
		assertTrue(bot.file("groups.dat").contains("\nfriend\t3\tfalse\tfalse\tfalse\ttrue\ttrue\tfalse\tfalse\ttrue\tfalse\n"));
		assertFalse(bot.file("groups.dat").contains("broken"));
		assertTrue(bot.file("memos.dat").matches("(?s)(#[^\n]*\n)*Boss \\d+\nVillain\nbye\n"));
		assertTrue(bot.file("Bot.properties").contains("homeChannel = Other"));
		// Neither security file is among the fixtures, so the bot wrote both itself.
		assertTrue(bot.file("securitylevels.properties").contains("ban = 3"));
		assertTrue(bot.file("securityallowances.properties").contains("kickHigher = false"));

		String log = bot.file("Bot.log");
		assertTrue(log.contains("2: Connecting to localhost..."));
		assertFalse(log.matches("(?s)(.*\n)?[01]: .*"));
		String channel = bot.file("channel.log");
		assertTrue(channel.contains("*** Joins: Newbie [CHAT]"));
		assertTrue(channel.contains("<Boss> JBot is this logged"));
	}
}
