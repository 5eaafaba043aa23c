/*
 * Interprets free-text chat commands from known users of the bot and carries them out, replying in
 * the channel or by whisper. onMessage looks up the caller and stores it, with the reply mode, in
 * shared fields. It then walks the message word by word. Each recognised keyword consumes the
 * words after it as arguments, compares the caller's group level with Security, and calls a
 * do-method or helper. Every do-method and say relies on calledBy, callUser and calledInChan
 * having been set by onMessage first. Failures are thrown as specific exceptions and turned into
 * one reply at the end of onMessage, and changes are persisted through the Bot's save methods.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

/**
	The ServiceManager handles bot commands given through either the chat channel or messages.
	A user making a call will have access rights for the call checked, and will be notified
	by return  notification if the call could not be made.
	The onMessage() method is public, and should thus be called from outside the class. All
	other methods are package-private and are meant to be called from the onMessage() method. Calls involving
	persistent data should be routed through the Bot class.
	The ServiceManager expects the User who made a call to be 'callUser' and the name of the
	user who made the call as 'calledBy'. 'callUser' is used for passing the user to other methods
	so that they don't have to fetch their own.
 */
public class ServiceManager {
	/**
	 * Sends chat lines and persists users, groups and memos; set once by the constructor.
	 */
	Bot bot;
	/**
	 * Caller's name as stored on its User, set by onMessage; say() whispers to this name and log
	 * lines credit it.
	 */
	String calledBy;
	/**
	 * Caller of the current onMessage call; doPresentation, doReadText and the "who am I" branch
	 * read its group level and flags from here instead of taking a parameter.
	 */
	User callUser;
	/**
	 * True when the current call arrived in the channel, so say() replies there; false makes say()
	 * whisper back to calledBy.
	 */
	boolean calledInChan;
	
	/**
	 * Only the bot is kept here; the per-call fields stay unset until onMessage runs.
	 */
	public ServiceManager(Bot b) {
		bot = b;
	}
	
	/**
	 * Runs the same checks and replies as a kick; only the chat command that is finally sent
	 * differs.
	 */
	void doBan(User user, User targetUser, String username) {
		doKickBan(user, targetUser, username, true);
	}
	
	/**
	 * Logs the change before applying it, then saves the user list so the new group is persisted.
	 * Uses calledBy, so it must run inside an onMessage call.
	 */
	void doChangeGroup(User user, Group toGroup) {
		Bot.message(1, calledBy + " changed " + user.getName() + "'s group to " + toGroup.getName());
		user.setGroup(toGroup);
		bot.saveUsers();
		say(new RandomString("Group changed!/Consider it done!/Ok!").toString());
	}
	
	/**
	 * Changes the level stored on the group itself, so every member of that group is compared
	 * against the new level from now on; the group list is saved right after.
	 */
	void doChangeGroupLevel(Group group, int toLevel) {
		Bot.message(1, calledBy + " changed group " + group.getName() + " to " + toLevel);
		group.setLevel(toLevel);
		bot.saveGroups();
		say(new RandomString("Group level changed!/Access level changed!/Consider it done!/Already done!").toString());
	}
	
	/**
	 * Updates the bot's home channel and the stored homeChannel setting, and replies before
	 * newHomeChannel is asked to join the new channel.
	 */
	void doChangeHomeChannel(String toChannel) {
		bot.setHomeChannel(toChannel);
		Settings.setSetting("homeChannel", toChannel);
		say("Home channel changed, joining...");
		bot.newHomeChannel(toChannel);
	}
	
	/**
	 * Walks the memo list from Node.getFirst() and removes every node. getNext is read after
	 * remove, so the walk relies on a removed memo still pointing to the one after it.
	 */
	void doFlushAllMemos() {
		Bot.message(1, calledBy + " flushed all memos!");
		
		for (Memo memo = (Memo)Node.getFirst(); memo != null; memo = (Memo)memo.getNext()) {
			memo.remove();
		}
		
		// The memo file is saved after the reply, once the list has been emptied.
		say("All memos flushed!");
		bot.saveMemos();
	}
	
	/**
	 * Removes each memo addressed to the given user and reports the count; also used to flush
	 * another user's memos. Example: with three memos of which two have getTo() equal to the
	 * user's name, two are removed and the reply is "Done, 2 memos flushed!".
	 */
	void doFlushMyMemos(User user) {
		Bot.message(1, "Flushing " + user.getName() + "'s memos");
		
		int memosFlushed = 0;
		Memo memo = (Memo)Node.getFirst();
		
		while (memo != null) {
			// Exact, case-sensitive match with equals, so a memo addressed to a differently cased
			// name is kept.
			if (memo.getTo().equals(user.getName())) {
				memo.remove();
				memosFlushed++;
			}
			
			memo = (Memo)memo.getNext();
		}
		
		say ("Done, " + memosFlushed + " memos flushed!");
		bot.saveMemos();
	}
	
	/**
	 * Removes the memos whose recipient name matches no user, such as memos left behind after
	 * doRemoveUser, and reports how many went.
	 */
	void doFlushOwnerlessMemos() {
		Bot.message(1, "Flushing ownerless memos");
		
		int memosFlushed = 0;
		
		Memo memo = (Memo)Node.getFirst();
		
		while (memo != null) {
			// Whatever name matching the one-argument getUserByName does decides which memos count
			// as ownerless.
			if (UserNode.getUserByName(memo.getTo()) == null) {
				memo.remove();
				memosFlushed++;
			}
			
			memo = (Memo)memo.getNext();
		}
		
		say ("Done, " + memosFlushed + " memos flushed!");
		bot.saveMemos();
	}
	
	/**
	 * Same path as a ban through doKickBan, with the ban flag false.
	 */
	void doKick(User user, User targetUser, String targetName) {
		doKickBan(user, targetUser, targetName, false);
	}
	
	/**
	 * Sends the kick or ban only when the caller's group level is strictly above the target's;
	 * otherwise the caller is refused and the target is told of the attempt. A null target gets a
	 * reply chosen by the typed name, tested in order, then a generic one. Any exception is caught
	 * here and reported to the caller instead of reaching onMessage.
	 */
	void doKickBan(User user, User targetUser, String targetName, boolean ban) {
		try {
			// These name checks run only while targetUser is null, and in this order.
			if (targetUser == null && targetName.equalsIgnoreCase("me")) {
				say("Kickin' yerself, eh?");
				return;
			}
			
			if (targetUser == null && targetName.equalsIgnoreCase("elvis")) {
				say("Sorry, he's left the building already!");
				return;
			}
			
			if (targetUser == null && (targetName.equalsIgnoreCase("jesus") || targetName.equalsIgnoreCase("clinton") || targetName.equalsIgnoreCase("god") || targetName.equalsIgnoreCase("bill"))) {
				say("Could you take your political manifestations elsewhere, please?");
				return;
			}
			
			if (targetUser == null && targetName.equalsIgnoreCase("yourself")) {
				say("No way!");
				return;
			}
			
			if (targetUser == null) {
				say(new RandomString("No such dude!/Don't know him/Can't kick someone I can't see/Who's that?").toString());
				return;
			}
			
			// A known user outside the channel is refused with a reply and nothing is sent.
			if (targetUser.isInChannel() == false) {
				say(new RandomString("That user isn't in this channel./Kicking on ghosts?/He's gotta be in here in order for you to kick him, you know").toString());
				return;
			}
			
			// Strictly greater: a caller whose group has level 5 can act on level 4 but not on
			// another level 5 user. This is on top of the Security checks already made in
			// onMessage.
			if (user.getGroup().getLevel() > targetUser.getGroup().getLevel()) {
				// Priority 2, the same priority say() uses for replies.
				if (ban)
					bot.send(2, "/ban " + targetUser.getName());
				else
					bot.send(2, "/kick " + targetUser.getName());
				
				say(new RandomString("Done!/Okay!/He's gone!/Spanked him!/Always wanted to do just that...").toString());
			}
			else {
				say(new RandomString("Trying to kick one of your own?/No, he's my friend!/Is that how you treat your friends?/Evil you :(").toString());
				// Warns the target by whisper (toChan false), wherever the caller asked from.
				talkOrWhisper(2, user.getName() + " just tried to kick you :(", targetUser.getName(), false);
			}
		}
		catch (Exception e) {
			// Concatenating the exception puts its class name and message in the reply.
			say("Sorry, got a " + e);
		}
	}
	
	/**
	 * Wrapping the new User in a UserNode is what adds it to the user list; the reply goes out
	 * before saving, and a failure in either step is reported instead of propagating.
	 */
	void doNewUser(String name, Group group) {
		try {
			new UserNode(new User(name, group));
			say(new RandomString("Consider it done!/Already done!/As you wish!/Yes, my lord!/Zug zug!").toString());
			bot.saveUsers();
		}
		catch (Exception e) {
			say("Sorry, can't do that... " + e);
		}
	}
	
	/**
	 * Sets whether this user receives notifies; onMessage passes false when the message contains
	 * "don't" or "do not".
	 */
	void doNotifyMe(User user, boolean mode) {
		user.setNotifyMe(mode);
		say(new RandomString("Ok!/You will no longer be notified./Done!").toString());
	}
	
	/**
	 * Sets whether this user triggers notifies for others, matching the wording used in the who-is
	 * reply.
	 */
	void doNotifyOthers(User user, boolean mode) {
		user.setNotifyOthers(mode);
		say(new RandomString("Ok!/You will no longer trigger a notify./Done!").toString());
	}
	
	/**
	 * Anyone passing the whoAreYou check hears the bot's name, version, platform, OS user and JVM
	 * vendor; memory and object counts are added only when the caller's group level is at least 4.
	 */
	void doPresentation() {
		say("I am " + bot.getUsername() + ", Java Battle.net Bot " + bot.getVersionID());
		say("I am run on a " + System.getProperty("os.arch") + " under " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " by the user " + System.getProperty("user.name"));
		say("The Java Runtime Environment is " + System.getProperty("java.vendor"));
		
		if (callUser.getGroup().getLevel() >= 4) {
			// Both figures are bytes divided by 1024 plus one, so 1,048,576 bytes gives 1025 and
			// 1000 bytes gives 1; only the first is printed with a k.
			say("Total memory usage is " + (Runtime.getRuntime().totalMemory()/1024 + 1) + "k of which " + (Runtime.getRuntime().freeMemory()/1024 + 1) + " is free");
			// The count from Node.getActive() is the one reported as undelivered memos.
			say("There are " + UserNode.getActive() + " users, " + GroupNode.getActive() + " groups and " + Node.getActive() + " undelivered memos");
		}
	}
	
	/**
	 * Looks up a predefined text in texts.txt by id and says its lines. A heading starts with
	 * "on"; its level runs from the fourth character to the first colon, its id lies between the
	 * first and last colon. A block is said only if its level is at most the caller's and the id
	 * matches ignoring case. Body lines are trimmed and said until one starts with "}". Called
	 * from onMessage for every word no other branch handles, so most plain words end up here.
	 */
	void doReadText(String textToSendID) {
		
		BufferedReader reader;
		int securityLevel;
		
		try {
			reader = new BufferedReader(new FileReader("texts.txt"));
		}
		catch (Exception buhu) {
			return;
		}

		try {
			// ready() is the loop test, so reading stops once the reader reports no more input
			// available.
			while (reader.ready()) {
				String line = reader.readLine();
				
				if (line.startsWith("#")) // Skaher for kommentarer
					continue;
				
				if (line.startsWith("on")) { // Rubrik som börjar med 'on'
					
					// Example: the heading "on 3: rules :{" has the colon at index 4, so
					// substring(3, 4) gives "3" and the level is 3; the id is the text between the
					// first and last colon, trimmed to "rules".
					securityLevel = Integer.parseInt(line.substring(3, line.indexOf(":")));
					
					// A block above the caller's level is not read as a block, so its body lines
					// are then scanned as ordinary lines and only act if they themselves start
					// with "#" or "on".
					if (securityLevel <= callUser.getGroup().getLevel())
						if (line.substring(line.indexOf(":") + 1, line.lastIndexOf(":")).trim().equalsIgnoreCase(textToSendID)) // Det här är den text vi vill ha!
							while (reader.ready()) {
								line = reader.readLine().trim();
								
								// Matched after trimming, so an indented "}" also ends the block.
								if (line.startsWith("}"))
									break;
								
								say(line);
							}
				}
			}
		}
		catch (Exception e) {
			// A heading without a colon or with a non-numeric level ends the whole read without
			// any reply.
			return;
		}
		finally {
			// Runs on every path once the file is open, including the early return from the catch
			// above.
			try {
				reader.close();
			}
			catch (Exception e) {}
		}
	}
	
	/**
	 * Hands the reconnect to the bot; no reply is sent from here.
	 */
	void doReconnect() {
		bot.reconnect();
	}
	
	/**
	 * Removes the user from the list, replies, then saves. Memos addressed to the user stay, and
	 * doFlushOwnerlessMemos can clear them later.
	 */
	void doRemoveUser(User user) {
		try {
			UserNode.remove(user);
			say(new RandomString("Consider it done!/Already done!/Wasted!/Gone./I never liked him either.").toString());
			bot.saveUsers();
		}
		catch (Exception e) {
			say("Huston, we've got an Exception: " + e);
		}
	}
	
	/**
	 * Answers where and when targetUser was last seen, testing in order: never seen (getSeen() of
	 * zero), the bot itself, the caller asking about themselves, target in the channel, target
	 * online elsewhere, and finally offline with the place and the time since. Called by the seen
	 * and who-is commands and once per matching user by doWhoHasBeenHere.
	 */
	void doSeen(User user, User targetUser) {
		if (targetUser.getSeen() == 0) {
			say(new RandomString("I've never seen /Never seen /Yeah right, /Hello!?!?! ").toString() + targetUser.getName());
			return;
		}
		
		// Tested after the zero check, so a bot entry with no seen time gets the never-seen reply.
		if (targetUser.getName().equals(bot.getUsername())) {
			say(new RandomString("No, I'm the invisible man.../Define see/I see, therefore I am").toString());
			return;
		}
		
		// Compared by reference, so this branch needs both arguments to be the same User object.
		if (user == targetUser) {
			say(new RandomString("Look around you, kid/Noooo, wheeeeere aaaaaare yoooou?/On screen/Your mind is going, I can feel it").toString());
			return;
		}
		
		// The wording depends on whether the caller is also in the channel.
		if (targetUser.isInChannel()) {
			if (user.isInChannel())
				say(new RandomString("Yes, can't you?/Right beside ya/Right here/In channel/See him, right now, right here").toString());
			else
				say(new RandomString("In the channel/Right here with me/Waiting for you in the channel/He's with me").toString());
		}
		else {
			if (targetUser.isOnline())
				say(new RandomString("Logged on/Online/On battle.net").toString() + " in " + targetUser.getWhere());
			else {
				// The time since is built by RelativeTime from the stored getSeen() value and
				// followed by "ago".
				say(new RandomString("Seen/Saw/Spotted/Located/I heard/I last saw/I smelled/I remember seeing/I saw").toString() + " " + targetUser.getName() + " in " + targetUser.getWhere() + " " + new RelativeTime(targetUser.getSeen()).toString() + " ago.");
			}
		}
	}
	
	/**
	 * Sends text as the bot's own chat line at priority 2, with no /msg prefix; both the say and
	 * raw commands end here, and only say rejects a leading slash.
	 */
	void doSend(String msg) {
		bot.send(2, msg);
	}
	
	void doShutdown() {
		bot.shutdown();
	}
	
	/**
	 * Lists the users seen after the caller's last logoff by calling doSeen for each match, so
	 * every match gets its own reply line. Example: the caller logged off at 100 and users were
	 * seen at 50, 150 and 0; only the one seen at 150 is reported. With no match a single "no one"
	 * reply is sent.
	 */
	void doWhoHasBeenHere(User user) {
		UserNode userNode;
		long loggedOff = user.getLogoff();
		int users = 0;
		
		userNode = UserNode.getFirst();
		
		while (userNode != null) {
			// The second test only matters when loggedOff is negative, and keeps never-seen users
			// out of the list.
			if (userNode.getUser().getSeen() > loggedOff && userNode.getUser().getSeen() > 0) {
				doSeen(user, userNode.getUser());
				users++;
			}
			
			userNode = userNode.getNext();
		}
		
		if (users == 0)
			say(new RandomString("No one's been here since I last saw you/No one/Haven't seen anyone since I last saw you/I have not been seeing people behind your back").toString());
	}
	
	void doWhoIsOnline() {
		say(UserNode.userNamesOnline());
	}
	
	/**
	 * Restricts the channel to the level in the goPrivateRestrictsTo setting and kicks each
	 * in-channel user whose group is below it, leaving a Note signed "ban" with that name so
	 * goPublic can reverse it. The announcement is sent first; if the setting is missing or not a
	 * number, the bot replies and changes nothing else.
	 */
	void goPrivate() {
		bot.send(2, "Going private...");
		UserNode userNode;
		User user;
		
		int restriction;
		try {
			// Example: with the setting "3", in-channel users in groups of level 0 to 2 are
			// kicked, and those at 3 or more stay.
			restriction = Integer.parseInt(Settings.getSetting("goPrivateRestrictsTo"));
		}
		catch (NumberFormatException e) {
			say("Couldn't get access level");
			return;
		}
		catch (NoSuchSettingException nsse) {
			say("Couldn't get access level");
			return;
		}
		
		// The restriction is set before the sweep over the user list.
		bot.setRestricted(restriction);
		
		userNode = UserNode.getFirst();
		
		while (userNode != null) {
			user = userNode.getUser();
			
			if (user.isInChannel() && user.getGroup().getLevel() < restriction) {
				// Priority 1, unlike the priority 2 used for replies.
				bot.send(1, "/kick " + user.getName());
				
				// The Note is the only record of who was removed; goPublic reads back every note
				// signed "ban".
				new Note("ban", user.getName());
			}
			
			userNode = userNode.getNext();
		}
	}
	
	/**
	 * Undoes goPrivate: for each "ban" Note it sends an unban and a welcome whisper naming the
	 * home channel, then removes the note, and finally sets the restriction back to 0.
	 */
	void goPublic() {
		Note[] note = Note.getBySign("ban");
		
		if (note.length > 0)
			for (int i = 0; i < note.length; i++) {
				// Priority 0 for both the unban and the welcome message.
				bot.send(0, "/unban " + note[i].getText());
				bot.send(0, "/msg " + note[i].getText() + " You are now welcome in " + bot.getHomeChannel() + " again! :)");
				note[i].remove();
			}
		
		// The count is the array taken before the notes were removed, so 3 notes give "Going
		// public, 3 users unbanned...".
		if (note.length == 0)
			bot.send(2, "Going public...");
		else if (note.length == 1)
			bot.send(2, "Going public, 1 user unbanned...");
		else
			bot.send(2, "Going public, " + note.length + " users unbanned...");
		
		// 0 is the value this method sets when leaving private mode.
		bot.setRestricted(0);
	}
	
	/**
	 * Entry point for one chat line from newCalledBy, ignored unless that name is a known user.
	 * Sets the shared caller fields, then reads the message a word at a time after turning every ?
	 * and , into a space. Each keyword branch pulls its own arguments off the same tokenizer, so
	 * one message can hold several commands and consumed words are never read as keywords. The
	 * first exception stops the rest of the message and becomes one reply.
	 */
	public void onMessage(String newCalledBy, String message, boolean inChan) {
		User user;
		int accessLevel;
		
		try {
			user = UserNode.getUserByName(newCalledBy);
			
			// Unknown speakers get no reply at all.
			if (user == null) {
				return;
			}
			
			// Read once and used for every Security.getLevel comparison below: a command needs
			// accessLevel to be at least its configured level.
			accessLevel = user.getGroup().getLevel();
			
			// The stored name may differ in case from newCalledBy; replies go to this one, while
			// the error replies at the end use newCalledBy.
			calledBy = user.getName();
			callUser = user;
			calledInChan = inChan;
			
			// Callers in an auto-ignore group are put on the bot's ignore list and their message
			// is not read.
			if (user.getGroup().autoIgnore() == true) {
				Bot.message(2, "Ignoring user " + calledBy);
				bot.send(2, "/ignore " + calledBy);
				return;
			}
			
			// Example: "who is Bob?" becomes "who is Bob " and gives the tokens who, is, Bob.
			// Replacing only these characters keeps apostrophes, which the who's, who're and
			// change-possessive forms need.
			StringTokenizer tokenizer = new StringTokenizer(message.replace('?', ' ').replace(',', ' '));
			
			while (tokenizer.hasMoreTokens()) {
				// Only the keyword is lowercased here; argument tokens keep their case unless a
				// branch lowercases them.
				String token = tokenizer.nextToken().toLowerCase();
				
				// memo, message or msg, then a recipient, then the text. The recipient is tried as
				// a user first, then as all/everyone/everybody, online, group (the caller's own
				// group) or a group name, each with its own access check.
				if (token.equals("memo") || token.equals("message") || token.equals("msg")) {
						if (accessLevel < Security.getLevel("memo"))
							throw new NotAuthorizedException();
						
						if (!tokenizer.hasMoreTokens())
							throw new ArgumentRequiredException("To whom?");
						
						String to = tokenizer.nextToken();
						boolean toUser = false;
						boolean toOnline = false;
						boolean toAll = false;
						boolean toGroup = false;
						User recipient = null;
						Group recipientGroup = null;
						
						// A user name wins, so a user named "online" gets a personal memo rather
						// than the online form.
						if ((recipient = UserNode.getUserByName(to, true)) == null) {
							if (to.equalsIgnoreCase("all") || to.equalsIgnoreCase("everyone") || to.equalsIgnoreCase("everybody")) {
								if (accessLevel < Security.getLevel("memoAll"))
									throw new NotAuthorizedException();
								
								toAll = true;
							}
							else if (to.equalsIgnoreCase("online")) {
								if (accessLevel < Security.getLevel("memoOnline"))
									throw new NotAuthorizedException();
								
								toOnline = true;
							}
							else if (to.equalsIgnoreCase("group")) {
								// Unlike the other targets, this one is decided by
								// Security.isAllowed instead of a level comparison.
								if (!Security.isAllowed("memoGroup"))
									throw new NotAuthorizedException();
								
								toGroup = true;
								recipientGroup = user.getGroup();
							}
							else {
								if ((recipientGroup = GroupNode.getGroupByName(to)) == null)
									throw new SorryCantDoThatException("No such user or group");
									
								// A named group needs the caller's level to be at least that
								// group's; the exception carries the required level.
								if (accessLevel < recipientGroup.getLevel())
									throw new NotAuthorizedException(recipientGroup.getLevel());
								
								toGroup = true;
							}
						}
						else
							toUser = true;
					
					// The rest of the message becomes the memo text, so no further commands are
					// read from it.
					if (!tokenizer.hasMoreTokens())
						throw new ArgumentRequiredException("Memo without a message?");
					
					StringBuffer memoBuffer = new StringBuffer();
					
					// Words are rejoined with single spaces, so the original spacing and any ? or
					// , removed earlier are lost.
					while (tokenizer.hasMoreTokens()) {
						memoBuffer.append(" " + tokenizer.nextToken());
					}
					
					String memo = memoBuffer.toString().trim();
					
					// Exactly one of the four flags is true here, since every other path has
					// thrown.
					if (toUser) {
						Bot.message(1, "Memo from: " + user.getName() + " to: " + recipient.getName() + " - " + memo);
						new Memo(user.getName(), recipient.getName(), memo);
						say(new RandomString("Memo sent/Postage paid/Memo saved/Consider it done!/On the way!").toString());
						bot.saveMemos();
					}
					else if (toOnline) {
						Bot.message(1, "Memo from: " + user.getName() + " to: ONLINE - " + memo);
						Memo.toOnline(user.getName(), memo);
						say(new RandomString("Memo sent/Postage paid/Memo saved/Consider it done!/On the way!").toString());
						bot.saveMemos();
					}
					else if (toGroup) {
						Bot.message(1, "Memo from: " + user.getName() + " to: GROUP " + recipientGroup.getName() + " - " + memo);
						Memo.toGroup(user.getName(), recipientGroup, memo);
						say(new RandomString("Memo sent/Postage paid/Memo saved/Consider it done!/On the way!").toString());
						bot.saveMemos();
					}
					else if (toAll) {
						Bot.message(1, "Memo from: " + user.getName() + " to: ALL - " + memo);
						Memo.toAll(user.getName(), memo);
						say(new RandomString("Memo sent/Postage paid/Memo saved/Consider it done!/On the way!").toString());
						bot.saveMemos();
					}
				} //if (memo)
				else if (token.equals("who") || token.equals("who's") || token.equals("who're")) {
					if (!tokenizer.hasMoreTokens()) {
						if (accessLevel < Security.getLevel("who"))
							throw new NotAuthorizedException();
						
						say(UserNode.userNamesOnline());
						continue;
					}
					
					String who = tokenizer.nextToken().toLowerCase();
					User targetUser;
					Group targetGroup;
					
					// && binds tighter than ||: the test is who equals "is", or the keyword is
					// who's and who is not "been". So "who's Bob" lands here with who already
					// holding bob, while "who's been here" falls through to the has-been branch.
					if (who.equals("is") || token.equals("who's") && !who.equals("been")) {
						if (!token.equals("who's") && !tokenizer.hasMoreTokens())
							throw new ArgumentRequiredException("Who is who?");
						
						if (accessLevel < Security.getLevel("whoIs"))
							throw new NotAuthorizedException();
					
						// After who's, the name is the word already read; after "who is", it is
						// the next token.
						who = token.equals("who's") ? who : tokenizer.nextToken().toLowerCase();
						// A known user wins over the special words tested below.
						if ((targetUser = UserNode.getUserByName(who, true)) == null) {
							if (who.equals("jesus") || who.equals("elvis") || who.equals("clinton") || who.equals("god"))
								say("I think you know who that is");
							else if (who.equals("zemrik"))
									say ("The Creator");
							else if (who.equals("creator"))
								say("zemrik");
							else if (who.equals("been"))
								continue;
							else if (who.equals("online")) {
								if (accessLevel < Security.getLevel("whoIsOnline"))
									throw new NotAuthorizedException();
								
								doWhoIsOnline();
							}
								else if (who.equals("the"))
									if (tokenizer.hasMoreTokens()) {
										String what = tokenizer.nextToken().toLowerCase();
										
										if (what.equals("creator"))
											say("zemrik");
										else if (what.equals("king"))
											say("Elvis");
										else if (what.equals("president"))
											say("Clinton");
										else
											say("Who is thee?");
									}
									else
										throw new SpeakEnglishBitteException();
								else
									throw new SorryCantDoThatException("No such user");
						}
						else {
							// When whoIsHigher is allowed the empty statement skips the level
							// test; otherwise a target in a group above the caller's level is
							// refused.
							if (Security.isAllowed("whoIsHigher"))
									;
								else if (targetUser.getGroup().getLevel() > accessLevel)
									throw new NotAuthorizedException();
							
							say(new RandomString("I know him, /Good friend of mine, /Um, ").toString() + targetUser.getName() + " is " + targetUser.getGroup().getAOrAn() + " " + targetUser.getGroup().getName());
							
							// Example: notifyMe false and notifyOthers true give "does not receive
							// notifies but does trigger a notify"; "and" is used when both flags
							// match.
							String notifyMe = targetUser.notifyMe() ? "" : "not ";
							String andBut = (targetUser.notifyMe() == targetUser.notifyOthers()) ? "and" : "but";
							String notifyOthers = targetUser.notifyOthers() ? "" : "not ";
							
							say(targetUser.getName() + " does " + notifyMe + "receive notifies " + andBut + " does " + notifyOthers + "trigger a notify");
							doSeen(user, targetUser);
						}
					}// is
					else if (who.equals("are") || token.equals("who're")) {
						if (!token.equals("who're") && !tokenizer.hasMoreTokens())
							throw new ArgumentRequiredException("Who are who?");
						
						// After who're, the word already read is the subject; after "who are", it
						// is the next token.
						who = token.equals("who're") ? who : tokenizer.nextToken().toLowerCase();
						
						
						if (who.equals("you")) {
							if (accessLevel < Security.getLevel("whoAreYou"))
								throw new NotAuthorizedException();
							
							doPresentation();
						}
						else if (who.equals("in")) {
							if (!tokenizer.hasMoreTokens())
								throw new ArgumentRequiredException("In what?");
							
							String inWhat = tokenizer.nextToken().toLowerCase();
							
							// Lists the named group's members on one line, separated by spaces.
							if (inWhat.equals("group")) {
								if (accessLevel < Security.getLevel("whoIsInGroup"))
									throw new NotAuthorizedException();
								
								if (!tokenizer.hasMoreTokens())
									throw new ArgumentRequiredException("What group?");
								
								who = tokenizer.nextToken();
								
								if ((targetGroup = GroupNode.getGroupByName(who)) == null)
									throw new SorryCantDoThatException("Don't know any such group");
								else {
									// Without whoIsInHigherGroup a caller may only list groups at
									// or below their own level.
									if (Security.isAllowed("whoIsInHigherGroup"))
										;
									else if (accessLevel < targetGroup.getLevel())
										throw new SorryCantDoThatException("You need higher access level than the group you're attempting to peek");
									
									User[] users = UserNode.getUsersInGroup(targetGroup);
									StringBuffer userNames = new StringBuffer();
									
									for (int i = 0; i < users.length; i++)
										userNames.append(" " + users[i].getName());
									
									say("Users in group " + targetGroup.getName() + ": " + userNames.toString().trim());
								}
							}
						}
						else if (who.equals("online")) {
							if (accessLevel < Security.getLevel("whoIsOnline"))
								throw new NotAuthorizedException();
							
							doWhoIsOnline();
						}
					} // are
					else if (who.equals("has") || who.equals("been") && token.equals("who's")) {
						if (!tokenizer.hasMoreTokens())
							throw new SpeakEnglishBitteException();
						
						String been = who.equals("been") ? who : tokenizer.nextToken();
						
						if (!been.equalsIgnoreCase("been"))
							throw new SpeakEnglishBitteException();
						
						if (!tokenizer.hasMoreTokens())
							throw new SpeakEnglishBitteException();
						
						String where = tokenizer.nextToken().toLowerCase();
						
						// Accepts online, on, here, or logged plus one more word, so "who has been
						// logged on" works.
						if (where.equals("online") || where.equals("on") || where.equals("here") || where.equals("logged")) {
							if (where.equals("logged")) {
								if (!tokenizer.hasMoreTokens())
									throw new SpeakEnglishBitteException();
								
								tokenizer.nextToken(); // the word after "logged" is skipped
							}
							
							if (accessLevel < Security.getLevel("whoHasBeenOnline"))
								throw new NotAuthorizedException();
							
							doWhoHasBeenHere(user);
						}
					}
					else if (who.equals("am")) {
						if (!tokenizer.hasMoreTokens())
							throw new ArgumentRequiredException("Me am, he am, who am?");
						
						String i = tokenizer.nextToken();
						
						if (!i.equalsIgnoreCase("i"))
							;
						else {
							if (!Security.isAllowed("whoAmI"))
								throw new NotAuthorizedException();
							
							// callUser is the same user as user during this call.
							String group = callUser.getGroup().getName();
							String aOrAn = callUser.getGroup().getAOrAn();
							
							say(new RandomString("You /My dear friend, /Luckily at least one of us keeps track of that, you ").toString() + callUser.getName() + " are " + aOrAn + " " + group);
							
							String notifyMe = callUser.notifyMe() ? "" : "not ";
							String andBut = (callUser.notifyMe() == callUser.notifyOthers()) ? "and" : "but";
							String notifyOthers = callUser.notifyOthers() ? "" : "not ";
							
							say("You do " + notifyMe + "receive notifies " + andBut + " you do " + notifyOthers + "trigger a notify");
							
							if (callUser.channelMonitoring())
								say("I am sending channel monitoring information to you");
							else
								say("I am not sending any channel information to you");
						}
					}
					else {
						continue;
					}
				}
				else if (token.equals("hi") || token.equals("hello") || token.equals("hej") || token.equals("hey") || token.equals("tjena") || token.equals("hoi") || token.equals("bonjour") || token.equals("salut") || token.equals("hallo") || token.equals("tag") || token.equals("dag") || token.equals("hei"))
					say(new RandomString("Hello/Hi/Hey/Nice to meet you,").toString() + " " + user.getName());
				else if (token.equals("bye") || token.equals("ses"))
					say(new RandomString("See you soon/Bye/Please come back soon/See ya round").toString() + " " + user.getName());
				else if (token.equals("sup") || token.equals("up") || token.equals("lget"))
					say("Just performing my duties as a bot");
				else if (token.equals("fuck") || token.equals("knulla")) {
					// Needs a following word; a known user named there gets a memo under the bot's
					// own name, while three fixed words and unknown names get set replies.
					if (!tokenizer.hasMoreTokens())
						throw new ArgumentRequiredException("Fuck what?");
					
					token = tokenizer.nextToken().toLowerCase();
					
					if (token.equals("you"))
						say("Please insert fucking device");
					else if (token.equals("me"))
						say("I am a bot, you are a pervert");
					else if (token.equals("clinton") || token.equals("jesus") || token.equals("god") || token.equals("elvis"))
						say("That is not possible");
					else {
						User targetUser;
						
						if ((targetUser = UserNode.getUserByName(token, true)) != null) {
							new Memo(bot.getUsername(), targetUser.getName(), user.getName() + " wants to fuck you!");
							say("I won't fuck " + targetUser.getGroup().getAOrAn() + " " + targetUser.getGroup().getName() + " of mine!");
						}
						else
							say("Unfuckable");
					}
				}
				else if (token.equals("go")) {
					if (!tokenizer.hasMoreTokens())
						throw new SpeakEnglishBitteException();
					
					// The assignment inside the test leaves token holding the lowercased word for
					// the else-if tests that follow.
					if ((token = tokenizer.nextToken().toLowerCase()).equals("private")) {
						if (accessLevel < Security.getLevel("goPrivate"))
							throw new NotAuthorizedException();
						
						goPrivate();
					}
					else if (token.equals("public")) {
						if (accessLevel < Security.getLevel("goPublic"))
							throw new NotAuthorizedException();
						
						goPublic();
					}
					else if (token.equals("go")) {
						if (!tokenizer.hasMoreTokens())
							throw new ArgumentRequiredException("Go go what?");
						
						token = tokenizer.nextToken().toLowerCase();
						
						if (token.equals("gadget")) {
							if (!tokenizer.hasMoreTokens())
								throw new ArgumentRequiredException("What gadget?");
							
							// The gadget word is used as typed, not lowercased.
							bot.send(2, "/me activates the gadget " + tokenizer.nextToken());
						}
					}
				}
				else if (token.equals("seen") || token.equals("see")) {
					// The seen level is checked before the argument is even read.
					if (accessLevel < Security.getLevel("seen"))
						throw new NotAuthorizedException();
					
					if (!tokenizer.hasMoreTokens())
						throw new ArgumentRequiredException("Seen who?");
					
					token = tokenizer.nextToken().toLowerCase();
					
					User targetUser;
					
					// A known user goes through doSeen; otherwise a few fixed words get set
					// replies, and anyone/someone runs the has-been listing.
					if ((targetUser = UserNode.getUserByName(token, true)) == null) {
						if (token.equals("elvis"))
							say(new RandomString("He's left the building/The King is dead/Abducted by aliens/In my back yard").toString());
						else if (token.equals("yourself"))
							say("Yes");
						else if (token.equals("me"))
							say("I do, don't you?");
						else if (token.equals("zemrik"))
							say("The Creator sees everything");
						else if (token.equals("anyone") || token.equals("someone")) {
							// Uses the whoHasBeenOnline level, the same one as "who has been
							// here".
							if (accessLevel < Security.getLevel("whoHasBeenOnline"))
								throw new NotAuthorizedException();
							
							doWhoHasBeenHere(user);
						}
						else
							throw new ArgumentRequiredException("I only keep track of my users...");
					}
					else {
						// Without seenHigher a caller cannot look up users in groups above their
						// own level.
						if (!Security.isAllowed("seenHigher"))
							if (accessLevel < targetUser.getGroup().getLevel())
								throw new NotAuthorizedException();
						
						doSeen(user, targetUser);
					}
				}
				else if (token.equals("monitor")) {
					// Only "monitor channel" is handled; the flag turns off instead when the
					// original message contains "don't" or "do not" anywhere, searched
					// case-sensitively.
					if (!tokenizer.hasMoreTokens())
						throw new ArgumentRequiredException("Monitor what?");
					
					token = tokenizer.nextToken().toLowerCase();
					
					if (token.equals("channel")) {
						if (message.indexOf("don't") < 0 && message.indexOf("do not") < 0) {
							user.setChannelMonitoring(true);
							say(new RandomString("You are now monitoring the channel/I am now monitoring the channel for you/Consider it done!/Yes, my lord!/Done!/As you wish!/You will now be notified of channel events").toString());
						}
						else {
							user.setChannelMonitoring(false);
							say(new RandomString("You are no longer montoring the channel/I am no longer monitoring the channel for you/Consider it done!/Yes, my lord!/Done!/You will not be notified of channel events").toString());
						}
					}
					else
						throw new SorryCantDoThatException(new RandomString("Unable to monitor that/Need something monitored?/Not monitorable").toString());
				}// monitor
				else if (token.equals("logging") || token.equals("log") || token.equals("logged") || token.equals("logs")) {
					// Any of these substrings anywhere in the raw message counts, including "do"
					// inside "dog" or "is" inside "this"; when none is present nothing is said and
					// reading carries on.
					if (message.indexOf("are") >= 0 || message.indexOf("do") >= 0 || message.indexOf("is") >= 0 || message.indexOf("am") >= 0 || message.indexOf("channel") >= 0) {
						boolean logging = false;
						
						// A missing channelLogging setting is answered as not logging.
						try {
							if (Settings.getSetting("channelLogging").equals("true"))
								logging = true;
						}
						catch (NoSuchSettingException e) {}
						
						if (logging)
							say(new RandomString("Yes I am/Yes/You bet!/I do/Yup/Yeah, this is logged").toString());
						else
							say(new RandomString("No I'm not/No/No way!/I don't/Nope/Nopes, this isn't logged").toString());
						
						// Ends reading quietly: the rest of the message is dropped and the empty
						// catch sends nothing more.
						throw new StopInterpretingThisShitException();
					}
				}
				else if (token.equals("set")) {
					if (!tokenizer.hasMoreTokens())
						throw new ArgumentRequiredException("Set what?");
					
					token = tokenizer.nextToken().toLowerCase();
					
					if (token.equals("restricted") || token.equals("restriction") || token.equals("restrict")) {
						if (accessLevel < Security.getLevel("setRestricted"))
							throw new NotAuthorizedException();
						
						if (!tokenizer.hasMoreTokens())
							throw new ArgumentRequiredException("Set it to what?");
						
						token = tokenizer.nextToken();
						int restriction;
						
						// The filler words are skipped in this fixed order, so "set restrict to
						// channel" reads "to", then takes "channel" as the value and looks it up
						// as a group name.
						if (token.equalsIgnoreCase("channel"))
							if (tokenizer.hasMoreTokens())
								token = tokenizer.nextToken();
							else
								throw new ArgumentRequiredException("What do you wish to restrict it to?");
						
						if (token.equalsIgnoreCase("to"))
							if (tokenizer.hasMoreTokens())
								token = tokenizer.nextToken();
							else
								throw new ArgumentRequiredException("To...?");
						
						try {
							restriction = Integer.parseInt(token);
						}
						catch (NumberFormatException e) {
							Group group = GroupNode.getGroupByName(token);
							
							if (group == null)
								throw new ArgumentRequiredException("Either you give me a numeric level or a group to restrict to.");
							else
								restriction = group.getLevel();
						}
						
						// Only the level changes here; unlike goPrivate, no one is kicked and no
						// notes are left.
						Bot.message(1, calledBy + " restricted the channel to " + restriction);
						bot.setRestricted(restriction);
						say(new RandomString("Channel restricted!/Consider it done!/Ok!").toString());
					}
				}// set
				else if (token.equals("ana")) {
					say(new RandomString("Nej akta anan!/Nytvättad ana? Ja tack!/Tillo säger att jag har en g-punkt i anan").toString());
				}// ana
				else if (token.equals("hor")) {
					if (tokenizer.hasMoreTokens()) {
						token = tokenizer.nextToken();
						
						if (token.startsWith("bot"))
							say("Kan du inte stava? Horbot ska skrivas som ett ord!");
					}
				}// hor (skämt :D)
				else if (token.startsWith("horbot")) {
					say("Duktig idiot!");
				}// horbot
				else if (token.equals("flush")) {
					// Handles flush all memos, flush my memos, flush ownerless memos, and "flush
					// memos" followed by my or by for/to and a user, each with its own access
					// check.
					if (!tokenizer.hasMoreTokens())
						throw new ArgumentRequiredException("Flush what?");
					
					token = tokenizer.nextToken().toLowerCase();
					
					if (token.equals("all")) {
						if (tokenizer.hasMoreTokens()) {
							token = tokenizer.nextToken();
							
							if (token.equalsIgnoreCase("memos")) {
								if (accessLevel < Security.getLevel("flushAllMemos"))
									throw new NotAuthorizedException();
								
								doFlushAllMemos();
							}
							else
								throw new ArgumentRequiredException("Something flushable");
						}
						else
							throw new ArgumentRequiredException("All what?");
					}
					else if (token.equals("my")) {
						if (tokenizer.hasMoreTokens()) {
							token = tokenizer.nextToken();
							
							if (token.equalsIgnoreCase("memos")) {
								// This form is decided by Security.isAllowed, while the "memos my"
								// form below compares levels.
								if (Security.isAllowed("flushMyMemos") == false)
									throw new NotAuthorizedException();
								
								doFlushMyMemos(user);
							}
							else
								throw new SorryCantDoThatException("Can't flush that");
						}
						else
							throw new ArgumentRequiredException("Your what?");
					}
					else if (token.equals("ownerless")) {
						if (tokenizer.hasMoreTokens()) {
							token = tokenizer.nextToken();
							
							if (token.equalsIgnoreCase("memos")) {
								if (accessLevel < Security.getLevel("flushOwnerlessMemos"))
									throw new NotAuthorizedException();
								
								doFlushOwnerlessMemos();
							}
							else
								throw new SorryCantDoThatException("What is that?");
						}
						else
							throw new ArgumentRequiredException("Ownerless what?");
					}
					else if (token.equals("memos")) {
						if (!tokenizer.hasMoreTokens())
							throw new ArgumentRequiredException("If you wish to flush your memos, please specify that it is *your* memos you wish to flush");
						else
							token = tokenizer.nextToken().toLowerCase();
						
						// The reversed order is accepted with a joke reply, which is sent before
						// the access check.
						if (token.equals("my")) {
							say("Flush memos your? Hehe, I get the point... :)");
							
							if (accessLevel < Security.getLevel("flushMyMemos"))
								throw new NotAuthorizedException();
							
							doFlushMyMemos(user);
						}
						else if (token.equals("for") || token.equals("to")) {
							// Reuses doFlushMyMemos with the named user, so it removes that user's
							// memos; any other word after "memos" does nothing.
							if (accessLevel < Security.getLevel("flushMemosForSomeone"))
								throw new NotAuthorizedException();
							
							if (!tokenizer.hasMoreTokens())
								throw new ArgumentRequiredException("Whose memos?");
							
							token = tokenizer.nextToken();
							User targetUser;
							
							if ((targetUser = UserNode.getUserByName(token, true)) == null)
								throw new SorryCantDoThatException("No such user");
							
							doFlushMyMemos(targetUser);
						}
					}
				}// flush
				else if (token.equals("new") || token.equals("add") || token.equals("create") || token.equals("lgg") || token.equals("ny")) {
					// Adds a user: the kind word, then a name, then an optional "as" and a level
					// or group. A leading lgg must be followed by till and otherwise works the
					// same.
					if (token.equals("lgg")) {
						if (tokenizer.hasMoreTokens())
							token = tokenizer.nextToken();
						else
							throw new SpeakEnglishBitteException();
						
						if (token.equalsIgnoreCase("till"))
							;
						else
							throw new SpeakEnglishBitteException();
					}
					
					if (tokenizer.hasMoreTokens())
						token = tokenizer.nextToken().toLowerCase();
					else
						throw new ArgumentRequiredException("new what?");
					
					String name;
					int level;
					
					// The name is read before the kind is checked, so a short message asks for the
					// name even when the kind is wrong.
					if (tokenizer.hasMoreTokens())
						name = tokenizer.nextToken();
					else
						throw new ArgumentRequiredException("name");
					
					if (token.equals("user") || token.equals("dude") || token.equals("nerd") || token.equals("anvndare")) {
						if (tokenizer.hasMoreTokens())
							token = tokenizer.nextToken();
						else
							throw new ArgumentRequiredException("group or level");
						
						// Access is checked only once the kind, name and group word are all
						// present.
						if (accessLevel < Security.getLevel("newUser"))
							throw new NotAuthorizedException();
						
						Group group;
						
						if (token.equalsIgnoreCase("as"))
							if (tokenizer.hasMoreTokens())
								token = tokenizer.nextToken();
							else
								throw new ArgumentRequiredException("As what, master?");
						
						try {
							// A number is looked up as a group by level and anything else by name;
							// either lookup may give null, which is refused below.
							level = Integer.parseInt(token);
							group = GroupNode.getGroupByLevel(level);
						}
						catch (NumberFormatException e) {
							group = GroupNode.getGroupByName(token);
						}
						
						if (group == null)
							throw new ArgumentRequiredException("existing group");
						
						// Without addUserWithHigherLevel the new user's group must be at or below
						// the caller's level.
						if (Security.isAllowed("addUserWithHigherLevel"))
							;
						else
							if (accessLevel < group.getLevel())
								throw new NotAuthorizedException();
						
						doNewUser(name, group);
					}
					else if (token.equals("group") || token.equals("grupp")) {
						throw new NotImplementedYetException();
					}
					else
						throw new ArgumentRequiredException("user, maybe? :)");
				}//new
				else if (token.equals("delete") || token.equals("remove") || token.equals("ta")) {
					
					// ta must be followed by bort; any other word, or none, is refused.
					if (token.equals("ta"))
						if (tokenizer.hasMoreTokens())
							if (tokenizer.nextToken().equalsIgnoreCase("bort"))
								;
							else
								throw new SpeakEnglishBitteException();
						else
							throw new SpeakEnglishBitteException();
					
					if (tokenizer.hasMoreTokens())
						token = tokenizer.nextToken().toLowerCase();
					else
						throw new ArgumentRequiredException("remove what?");
					
					String name;
					
					if (tokenizer.hasMoreTokens())
						name = tokenizer.nextToken();
					else
						throw new ArgumentRequiredException("remove who?");
					
					if (token.equals("user") || token.equals("dude") || token.equals("nerd") || token.equals("anvndare")) {
						User user2;
						
						// The target must exist before the access checks run, so an unknown name
						// gets "no such user" even for callers without deleteUser.
						if ((user2 = UserNode.getUserByName(name, true)) == null)
							throw new SorryCantDoThatException("no such user");
						
						if (accessLevel < Security.getLevel("deleteUser"))
							throw new NotAuthorizedException();
						
						// Without deleteUserWithHigherLevel the target's group must be at or below
						// the caller's level.
						if (Security.isAllowed("deleteUserWithHigherLevel"))
							;
						else
							if (accessLevel < user2.getGroup().getLevel())
								throw new NotAuthorizedException();
						
						doRemoveUser(user2);
					} // if (remove user)
					else if (token.equals("group") || token.equals("grupp")) {
						throw new NotImplementedYetException();
					}//remove group
					else
						throw new ArgumentRequiredException("user, perhaps? :)");
				}//remove
				else if (token.equals("change")) {
					// Handles change group [for] user [to] group, change home channel to channel,
					// change user's group [to] group, and change group's level [to] number.
					if (tokenizer.hasMoreTokens())
						token = tokenizer.nextToken().toLowerCase();
					else
						throw new ArgumentRequiredException("Change what?");
					
					if (token.equals("group")) {
						if (accessLevel < Security.getLevel("changeGroup"))
							throw new NotAuthorizedException();
						
						Group toGroup;
						
						if (tokenizer.hasMoreTokens())
							token = tokenizer.nextToken();
						else
							throw new ArgumentRequiredException("for whom?");
						
						// An optional "for" before the user name is skipped.
						if (token.equalsIgnoreCase("for"))
							if (tokenizer.hasMoreTokens())
								token = tokenizer.nextToken();
							else
								throw new ArgumentRequiredException("for whom?");
						
						// The higher-target check below runs only once the user is known.
						User targetUser = UserNode.getUserByName(token, true);
						
						if (targetUser == null)
							throw new ArgumentRequiredException("Don't know who that is");
						else
							if (Security.isAllowed("changeGroupForHigher"))
								;
							else
								if (accessLevel < targetUser.getGroup().getLevel())
									throw new NotAuthorizedException();
						
						if (tokenizer.hasMoreTokens())
							token = tokenizer.nextToken();
						else
							throw new ArgumentRequiredException("To what?");
						
						if (token.equalsIgnoreCase("to"))
							if (tokenizer.hasMoreTokens())
								token = tokenizer.nextToken();
							else
								throw new ArgumentRequiredException("To what?");
						
						toGroup = GroupNode.getGroupByName(token);
						
						if (toGroup == null)
							throw new ArgumentRequiredException("No such group");
						
						doChangeGroup(targetUser, toGroup);
					}// change group
					else if (token.equals("home")) {
						// change home channel to ...
						
						if (tokenizer.hasMoreTokens())
							token = tokenizer.nextToken().toLowerCase();
						else
							throw new ArgumentRequiredException("home what to what?");
						
						// Each else pairs with the nearest if: a low level is refused, nothing
						// after "channel" asks "change to what?", and a word other than channel
						// gets "Can't change that". If the word after channel is not "to", nothing
						// happens.
						if (token.equals("channel"))
							if (accessLevel < Security.getLevel("changeHomeChannel"))
								throw new NotAuthorizedException();
							else if (tokenizer.hasMoreTokens()) {
								token = tokenizer.nextToken();
								
								if (token.equalsIgnoreCase("to"))
									if (tokenizer.hasMoreTokens())
										doChangeHomeChannel(tokenizer.nextToken());
									else
										throw new ArgumentRequiredException("to what?");
							}
							else
								throw new ArgumentRequiredException("change to what?");
						else
							throw new SorryCantDoThatException("Can't change that");
					}// change home
					else if (token.endsWith("'s") || token.endsWith("'")) {// user/group name
						// The name is cut at the first apostrophe and tried as a user, then as a
						// group, and a user wins. This token was lowercased, so "change Bob's
						// group to Mods" looks up "bob".
						User targetUser = UserNode.getUserByName(token.substring(0, token.indexOf("'")), true);
						
						Group targetGroup = GroupNode.getGroupByName(token.substring(0, token.indexOf("'")));
						
						if (targetUser != null) {
							if (tokenizer.hasMoreTokens())
								token = tokenizer.nextToken().toLowerCase();
							else
								throw new ArgumentRequiredException("His what?");
							
							if (token.equals("group")) {
								if (accessLevel < Security.getLevel("changeGroup"))
									throw new NotAuthorizedException();
								else if (Security.isAllowed("changeGroupForHigher"))
									;
								else
									if (accessLevel < targetUser.getGroup().getLevel())
										throw new NotAuthorizedException();
								
								if (tokenizer.hasMoreTokens())
									token = tokenizer.nextToken();
								else
									throw new ArgumentRequiredException("To what?");
								
								if (token.equalsIgnoreCase("to"))
									if (tokenizer.hasMoreTokens())
										token = tokenizer.nextToken();
									else
										throw new ArgumentRequiredException("To...?");
								
								// The same token is looked up again for the call itself.
								if (GroupNode.getGroupByName(token) == null)
									throw new ArgumentRequiredException("No such group");
								
								doChangeGroup(targetUser, GroupNode.getGroupByName(token));
							}
							else
								;
						}// if user
						else if (targetGroup != null) {
							if (tokenizer.hasMoreTokens())
								token = tokenizer.nextToken().toLowerCase();
							else
								throw new ArgumentRequiredException("Change group's what?");
							
							// Only "level" is handled for a group; any other word moves on to the
							// next token. Without changeHigherGroupLevel the group must be at or
							// below the caller's level.
							if (token.equals("level")) {
								if (accessLevel < Security.getLevel("changeGroupLevel"))
									throw new NotAuthorizedException();
								else
									if (Security.isAllowed("changeHigherGroupLevel"))
										;
									else
										if (accessLevel < targetGroup.getLevel())
											throw new SorryCantDoThatException("Sorry, you need higher access than the group you're trying to change");
								
								if (tokenizer.hasMoreTokens())
									token = tokenizer.nextToken();
								else
									throw new ArgumentRequiredException("To what?");
								
								if (token.equalsIgnoreCase("to"))
									if (tokenizer.hasMoreTokens())
										token = tokenizer.nextToken();
									else
										throw new ArgumentRequiredException("To...?");
								
								int level = 0;
								
								try {
									// Example: "change mods's level to 5" gives level 5; a
									// non-integer is refused with the word shown.
									level = Integer.parseInt(token);
								}
								catch (NumberFormatException e) {
									throw new SorryCantDoThatException("Is " + token + " an integer? Don't think so...");
								}
								
								doChangeGroupLevel(targetGroup, level);
							}// if "level"
							else
								continue;
						}// if group
						else
							continue;
					}// group or user || change user/group name (...)
				}//change
				else if (token.equals("notify")) {
					// Handles notify me, notify others [of user], and notify user. The mode is
					// false when the lowercased message contains "don't" or "do not" anywhere, so
					// "Don't notify me" turns the caller's notifies off.
					if (tokenizer.hasMoreTokens())
						token = tokenizer.nextToken().toLowerCase();
					else
						throw new ArgumentRequiredException("Who?");
					
					boolean notifyMe = (message.toLowerCase().indexOf("don't") >= 0 || message.toLowerCase().indexOf("do not") >= 0) ? false : true;
					
					if (token.equals("me")) {
						doNotifyMe(user, notifyMe);
					}
					else if (token.equals("others")) {
						// A bare "notify others" sets the caller's own flag and moves on to the
						// next token.
						if (!tokenizer.hasMoreTokens()) {
							doNotifyOthers(user, notifyMe);
							continue;
						}
						else
							token = tokenizer.nextToken();
						
						// Only "of" followed by a user targets someone else; any other word after
						// "others" applies to the caller.
						if (token.equalsIgnoreCase("of")) {
							if (!tokenizer.hasMoreTokens())
								throw new ArgumentRequiredException("Of what?");
							
							token = tokenizer.nextToken();
							
							User targetUser = null;
							
							if ((targetUser = UserNode.getUserByName(token, true)) == null) 
								throw new SorryCantDoThatException("Don't know anyone with that name.");
							
							doNotifyOthers(targetUser, notifyMe);
						}
						else
							doNotifyOthers(user, notifyMe);
					}
					else {
						User targetUser = null;
						
						if ((targetUser = UserNode.getUserByName(token, true)) == null)
							throw new ArgumentRequiredException("You or others?");
						
						// Without notifyChangeHigher the target's group must be strictly below the
						// caller's; an equal level is refused.
						if (!Security.isAllowed("notifyChangeHigher")) {
							if (targetUser.getGroup().getLevel() >= user.getGroup().getLevel())
								throw new NotAuthorizedException("higher than the user you wish to change");
						}
						
						doNotifyMe(targetUser, notifyMe);
					}
				}//notify
				else if (token.equals("say")) {
					
					// Sends the rest of the message as the bot's own chat line.
					if (accessLevel < Security.getLevel("say"))
						throw new NotAuthorizedException();
					
					if (!tokenizer.hasMoreTokens())
						throw new ArgumentRequiredException("Say what?");
					
					StringBuffer msg = new StringBuffer();
					
					while (tokenizer.hasMoreTokens()) {
						msg.append(" " + tokenizer.nextToken());
					}
					
					String text = msg.toString().trim();
					
					// Text starting with "/" is refused, so "say /kick x" is answered with an
					// error instead of being sent.
					if (text.startsWith("/"))
						throw new SorryCantDoThatException("I'm not going to say a command");
					
					doSend(text);
				}//say
				else if (token.equals("raw")) {
					
					// Sends the rejoined text through doSend without the slash check, so it may be
					// a chat command.
					if (accessLevel < Security.getLevel("raw"))
						throw new NotAuthorizedException();
					
					if (!tokenizer.hasMoreTokens())
						throw new ArgumentRequiredException("Say what?");
					
					StringBuffer msg = new StringBuffer();
					
					while (tokenizer.hasMoreTokens()) {
						msg.append(" " + tokenizer.nextToken());
					}
					
					doSend(msg.toString().trim());
				}//raw
				else if (token.equals("reconnect")) {
					if (accessLevel < Security.getLevel("reconnect"))
						throw new NotAuthorizedException();
					
					doReconnect();
				}//reconnect
				else if (token.equals("shut")) {
					// "shut up" gets a reply; "shut down" needs the shutDown level.
					if (!tokenizer.hasMoreTokens())
						throw new SpeakEnglishBitteException();
					
					token = tokenizer.nextToken().toLowerCase();
					
					if (token.equals("up"))
						say("No, you shut up!");
					else if (token.equals("down")) {
						if (accessLevel < Security.getLevel("shutDown"))
							throw new NotAuthorizedException();
						
						doShutdown();
					}
				}//shutdown
				else if (token.equals("ban") || token.equals("banna")) {
					// Needs the ban level, an existing user and, unless banHigher is allowed, a
					// target group at or below the caller's. doKickBan then applies its
					// strictly-higher test, so an equal-level target passes here but is refused
					// there.
					if (accessLevel < Security.getLevel("ban"))
						throw new NotAuthorizedException();
					
					if (!tokenizer.hasMoreTokens())
						throw new ArgumentRequiredException("Who?");
					
					String name = tokenizer.nextToken();
					User targetUser;
					
					if ((targetUser = UserNode.getUserByName(name, true)) == null)
						throw new SorryCantDoThatException("No such user");
					
					if (Security.isAllowed("banHigher"))
						;
					else
						if (accessLevel < targetUser.getGroup().getLevel())
							throw new NotAuthorizedException();
					
					doBan(user, targetUser, name);
				}//ban
				else if (token.equals("kick") || token.equals("kicka")) {
					// Same checks as ban, using the kick level and kickHigher.
					if (accessLevel < Security.getLevel("kick"))
						throw new NotAuthorizedException();
					
					if (!tokenizer.hasMoreTokens())
						throw new ArgumentRequiredException("Who?");
					
					String name = tokenizer.nextToken();
					User targetUser;
					
					if ((targetUser = UserNode.getUserByName(name, true)) == null)
						throw new SorryCantDoThatException("No such user");
					
					if (Security.isAllowed("kickHigher"))
						;
					else
						if (accessLevel < targetUser.getGroup().getLevel())
							throw new NotAuthorizedException();
					
					doKick(user, targetUser, name);
				}//kick
				else if (token.equals("what")) {
					// Answers only the exact sequence "what is the meaning of life". A mismatching
					// word is consumed before continue, so "what is kick Bob" swallows kick and
					// next reads bob as a keyword.
					if (!tokenizer.hasMoreTokens())
						continue;
					
					if (tokenizer.nextToken().equalsIgnoreCase("is"))
						;
					else
						continue;
					
					if (!tokenizer.hasMoreTokens())
						continue;
					
					if (tokenizer.nextToken().equalsIgnoreCase("the"))
						;
					else
						continue;
					
					if (!tokenizer.hasMoreTokens())
						continue;
					
					if (tokenizer.nextToken().equalsIgnoreCase("meaning"))
						;
					else
						continue;
					
					if (!tokenizer.hasMoreTokens())
						continue;
					
					if (tokenizer.nextToken().equalsIgnoreCase("of"))
						;
					else
						continue;
					
					if (!tokenizer.hasMoreTokens())
						continue;
					
					if (tokenizer.nextToken().equalsIgnoreCase("life"))
						;
					else
						continue;
					
					say("The Creator knows");
					}
				else if (token.equals("sugar")) {
					// Same pattern as above for the words "sugar on top".
					if (!tokenizer.hasMoreTokens())
						continue;
					
					if (tokenizer.nextToken().equalsIgnoreCase("on"))
						;
					else
						continue;
					
					if (!tokenizer.hasMoreTokens())
						continue;
					
					if (tokenizer.nextToken().equalsIgnoreCase("top"))
						;
					else
						continue;
					
					say(new RandomString("Honey bunney/And cream?/Sweetie").toString());
				}
				else
					doReadText(token); // Diverse fördefinierade texter
			}// while tokenizer.hasMoreTokens();
		}//try
		catch (ArgumentRequiredException e) {
			// Each exception type maps to one reply; they are caught outside the loop, so the
			// first one ends the whole message.
			say("Argument required: " + e.getMessage());
		}// catch argumentrequired
		catch (NotAuthorizedException e) {
			// Uses newCalledBy as typed, not the stored name.
			say("You're not authorized to do that, " + newCalledBy);
		}// notauth
		catch (NotSoSureAboutThatException e) {
			say("I'm not so sure I can allow you to do that, " + newCalledBy);
		}
		catch (NotImplementedYetException e) {
			say("Sorry, that feature is not implemented yet... Stay tuned. :)");
		}
		catch (SpeakEnglishBitteException e) {
			say("Speak English, bitte!");
		}
		catch (SorryCantDoThatException e) {
			say("Sorry, can't do that, " + e.getMessage());
		}
		catch (StopInterpretingThisShitException e) {}
		catch (Exception e) {
			// Any other exception is both replied to and logged through Bot.message at level 3.
			say ("Um, that didn't work, " + e + " - sorry! :(");
			Bot.message(3, "Error in ServiceManager.onMessage(): " + e);
		}
	}// onMessage()
	
	/**
		Sends a reply to the caller, in the channel or as a whisper depending on
		where the call was made.
	*/
	void say(String message) {
		// Uses calledBy and calledInChan from the current onMessage call, so the reply goes back
		// to whoever sent the message being handled, at priority 2.
		talkOrWhisper(2, message, calledBy, calledInChan);
	}
	
	/**
		This little fella will decide whether a message should be sent to a user or the channel
	*/
	void talkOrWhisper(int priority, String message, String user, boolean toChan) {
		// Whispers use the "/msg user text" form; channel lines are sent as given.
		if (toChan)
			bot.send(priority, message);
		else
			bot.send(priority, "/msg " + user + " " + message);
	}

}
