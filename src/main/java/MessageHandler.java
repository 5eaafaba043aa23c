import java.util.StringTokenizer;

//The MessageHandler reads the lines the chat server sends
//and hands each event to the Bot.

public class MessageHandler implements Runnable {

	Bot bot;

	public MessageHandler(Bot bot) {
		this.bot = bot;
	}

	/**
	 * Reads lines until the Bot asks its threads to stop; an unexpected exception ends the loop
	 * and asks the Bot for a restart, as UserManager.run does.
	 */
	public void run() {
		Bot.message(2,"Running MessageHandler");
		try {
			while (!bot.threadStop()) {
				handle(bot.getLine());
			}
			Bot.message(2,"MessageHandler returning");
		} catch (Exception e) {
			Bot.message(3,"Error in MessageHandler.run(): " + e);
			bot.restartMessageHandler();
		}
	}

	/**
	 * One server line, e.g. 1005 TALK name 0000 "text": the code, the event, then the name, the
	 * flags and a product or a quoted text.
	 */
	protected void handle(String line) {
		Bot.message(0, line);
		StringTokenizer tokens = new StringTokenizer(line);
		// Lines with fewer than two tokens are ignored. A code that is not a number throws below,
		// which run catches and answers with a restart.
		if (tokens.countTokens() < 2) return;
		int code = Integer.parseInt(tokens.nextToken());
		tokens.nextToken();
		String text = "";
		if (line.indexOf('"') >= 0) {
			text = line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
		}
		// Info and error lines are handled from the quoted text alone, before any name token is
		// read.
		if (code == 1018 || code == 1019) {
			if (code == 1018 && text.indexOf(" is using ") > 0) {
				//A whois answer: <name> is using <product> in <where>.
				String user = text.substring(0, text.indexOf(' '));
				bot.onWhois(user);
				bot.onWhere(user, text.substring(text.indexOf(" in ") + 4, text.lastIndexOf('.')));
			} else if (text.equals("That user is not logged on.")) {
				bot.notLoggedOn();
			} else {
				bot.onInfo(text);
			}
			return;
		}
		if (code == 1007) {
			//The users of the old channel aren't with us any longer; the 1001 lines follow
			for (UserNode node = UserNode.getFirst(); node != null; node = node.getNext()) {
				node.getUser().setInChannel(false);
			}
			// Case is ignored when comparing with the home channel, so "home" counts as already
			// there.
			if (!text.equalsIgnoreCase(bot.getHomeChannel())) {
				bot.send(2, "/join " + bot.getHomeChannel());
			}
			return;
		}
		if (!tokens.hasMoreTokens()) return;
		String user = tokens.nextToken();
		String flags = tokens.hasMoreTokens() ? tokens.nextToken() : "0";
		//The product without its brackets: [CHAT] gives CHAT
		String product = tokens.hasMoreTokens() ? tokens.nextToken().replace('[', ' ').replace(']', ' ').trim() : "";
		// Flags are hex and bit 0x02 marks an operator: "0012" gives 0x12 & 0x02 = 2, so the bot
		// is op. Only the bot's own line sets this.
		if ((code == 1001 || code == 1009) && user.equals(bot.getBnetName())) {
			bot.setOp((Integer.parseInt(flags, 16) & 0x02) != 0);
		}
		// Any other code is dropped.
		switch (code) {
			case 1001: bot.onUser(user, product); break;
			case 1002: bot.onJoin(user, product); break;
			case 1003: bot.onLeave(user); break;
			case 1004: bot.onWhisper(user, text); break;
			case 1005: bot.onTalk(user, text); break;
			case 1023: bot.onEmote(user, text); break;
		}
	}
}
