//The UserManager and variants watch users and
//manage logons and logoffs.

public class UserManager implements Runnable {

	Bot bot;
	User statsUser;
	int[] stats = new int[3];
	int statsCount;

	public UserManager(Bot b) {
		bot = b;
	}

	/**
	 * After a whois round, logs off each user still marked online whose checkState was not set
	 * again since whoisAllUsers cleared it, provided both the user's and the group's notifyOthers
	 * are true. An exception ends the walk for the remaining users and is logged at level 3.
	 */
	protected void checkLoggedOff() {
		try {
			User currentUser;
			UserNode currentNode = UserNode.getFirst();

			while (currentNode != null) {
				currentUser = currentNode.getUser();
				if ((!currentUser.checkState()) && (currentUser.isOnline())
					&& (currentUser.notifyOthers())	&& (currentUser.getGroup().notifyOthers()))  {
					loggedOff(currentUser);
				}
				currentNode = currentNode.getNext();
			}
		} catch (Exception e) {
			Bot.message(3,"Error in UserManager while checking users: " + e);
		}
	}
	/**
	 * Logs the user on first if offline, then marks them in the channel and messages each online
	 * user who monitors the channel but is not in it; the joining user, compared by reference, is
	 * skipped.
	 */
	public void joinedChannel(User user) {
		try {
			Bot.message(1,"Joined: " + user.getName() + " - " + user.getGroup().getName());
			if (!user.isOnline()) loggedOn(user);
			user.setInChannel(true);
			User[] myUsers = UserNode.getUsersOnline();

			for (int c = 0; c < myUsers.length; c++) {
				if (myUsers[c].channelMonitoring()) {
					if ((!myUsers[c].isInChannel()) && (myUsers[c] != user))
					bot.send(2,"/msg " + myUsers[c].getName() + " " + user.getName() + " "
						+ new RandomString("has joined our channel/has join the club :)/is in my channel"));
				}
			}
		} catch (Exception e) {
			Bot.message(3,"Exception in UserManager.joinedChannel(): " + e);
		}
	}
	public void leftChannel(User user) {
		try {
			Bot.message(1,"Left: " + user.getName() + " - " + user.getGroup().getName());
			user.setInChannel(false);
			// checkLoggedOff only logs off users whose notifyOthers() is true, so anyone else is
			// marked offline as soon as they leave.
			if (!user.notifyOthers()) user.setOnline(false);
			if (user.getGroup().autoRemove()) UserNode.remove(user);
			User[] myUsers = UserNode.getUsersOnline();

			for (int c = 0; c < myUsers.length; c++) {
				if (myUsers[c].channelMonitoring())
					if ((!myUsers[c].isInChannel()) && (myUsers[c] != user))
					bot.send(2,"/msg " + myUsers[c].getName() + " " + user.getName() + " "
						+ new RandomString("has left our channel/has left the club :)/is not in my channel any longer"));
			}
		} catch (Exception e) {
			Bot.message(3,"Exception in UserManager.leftChannel(): " + e);
		}
	}
	public void loggedOff(User user) {
		//Tell every online user who wants notices that this user logged off.
		try {

			Bot.message(2,"Logged off: " + user.getName() + " - " + user.getGroup().getName());
			// Going offline before the loop also clears checkState and keeps the leaving user out
			// of the notices, since only online users are messaged.
			user.setOnline(false);
			// seen is kept in seconds, not milliseconds.
			user.setSeen(System.currentTimeMillis()/1000);

			UserNode ln = UserNode.getFirst();
			while (ln != null) {
				if (ln.getUser().isOnline() && ln.getUser().notifyMe()) {
					bot.send(2,"/msg " + ln.getUser().getName() + " " + user.getName() + " "
						+  new RandomString("has left us :(/has logged off :(/has left the building :(/is no longer with us :(/is gone :(/has been taken by aliens :(/has beamed up :("));
				}
				ln = ln.getNext();
			}
		} catch (Exception e) {
			Bot.message(3, "Exception in UserManager.loggedOff(): " + e);
		}
	}
	/**
	 * Only when the user's notifyOthers() is true, every online user whose notifyMe() is true gets
	 * a message: others hear of the logon, while the user gets the UserNode.userNamesOnline(3, 5)
	 * list when countOnline(3, 5) exceeds one, or a note that no one else is on.
	 */
	public void loggedOn(User user) {
		try {
			Bot.message(2,"Logged on: " + user.getName() + " - " + user.getGroup().getName());
			user.setCheckState(true);
			user.setOnline(true);

			if (user.notifyOthers()) {
				UserNode myNode = UserNode.getFirst();

				while (myNode != null) {
					User curUser = myNode.getUser();
					if (curUser.isOnline() && curUser.notifyMe()) {
						if (curUser == user) {
							if (UserNode.countOnline(3, 5) > 1) {
								bot.send(2,"/msg " + curUser.getName() + " "
									+ new RandomString("These friends are online: /These friends are currently online: /Friends of mine right now are: ")
									+ UserNode.userNamesOnline(3, 5));
							} else {
								bot.send(2,"/msg " + curUser.getName() + " " + new RandomString("You are my only friend for the moment/You're the only one of my friends logged on right now/No one else is here, so it's up to you and me"));
							}
						} else {
							bot.send(2,"/msg " + curUser.getName() + " " + user.getName() + " "
								+ new RandomString("has logged on! :)/has entered the building! :)/has joined us! :)/is online! :)/is here! :)/has beamed down :)"));
						}
					}
					myNode = myNode.getNext();
				}
			}
		} catch (Exception e) {
			Bot.message(3, "Exception in UserManager.loggedOn(): " + e);
		}
	}
	/**
	 * After a 5 s start delay, each cycle sends whois, polls every 2 s until bot.doneChecking(),
	 * runs checkLoggedOff, then waits 10 × 4 s = 40 s, checking threadStop every 4 s. With 5
	 * checked users a cycle takes at least 5 × 4 s + 40 s = 60 s.
	 */
	public void run () {
		Bot.message(2,"Running UserManager");
		try {
			Thread.sleep(5000);
			//Continue to check notified users
			while (true) {
				whoisAllUsers();
				if(bot.threadStop()) {
					Bot.message(2,"UserManager returning");
					return;
				}
				while (!bot.doneChecking()) { //Wait until done checking
					if (bot.threadStop()) {
						Bot.message(2,"UserManager returning");
						return;
					}
					Thread.sleep(2000);
				}
				checkLoggedOff();
				//Wait an appropriate interval
				for (int c = 0; c < 10; c++) {
					if(bot.threadStop()) {
						Bot.message(2,"UserManager returning");
						return;
					}
					Thread.sleep(4000);
				}
			}
		}  catch (Exception e) {
			Bot.message(3,"Error in UserManager.run(): " + e);
			// Any exception ends this loop; a fresh thread is asked for instead of resuming this
			// one.
			bot.restartUserManager();
		}
	}
	/**
	 * Sends a count line, then each memo addressed to the recipient's exact name with sender and
	 * age, removing it once sent; nothing is sent when the count is zero.
	 */
	public void sendMemos(User recipient) {
		try {
			int memoCount = Memo.countMemos(recipient.getName());
			if (memoCount > 0) {
				if (memoCount == 1) {
					Bot.message(1,"Sending a memo to " + recipient.getName());
				} else {
					Bot.message(1,"Sending " + memoCount + " memos to " + recipient.getName());
				}
				if (memoCount == 1) {
					RandomString myMessage = new RandomString("You've got a memo!/Receiving incomming transmission.../I've got a memo for you!/You've got memo/");
					// The empty last option is a possible pick.
					bot.send(2, "/msg " + recipient.getName() + " " + myMessage);
				} else {
					// Each option carries its own leading and trailing space, because the send
					// line adds none around it.
					RandomString myMessage = new RandomString(" You have / You've got / There are / Transmitting / ");
					bot.send(2, "/msg " + recipient.getName() + myMessage + memoCount + " memos!");
				}

				// The cast requires every node in the list to be a Memo.
				Memo memo = (Memo)Node.getFirst();

				while (memo != null) {
					if (memo.getTo().equals(recipient.getName())) {
						if (memo.getTime() > 0) {
							bot.send(2,"/msg " + recipient.getName() +	" Memo From: " + memo.getFrom() + " (" + new RelativeTime(memo.getTime())	+ " ago)");
						} else {
							bot.send(2,"/msg " + recipient.getName() +	" Memo From: " + memo.getFrom() + " (time unknown)");
						}
						bot.send(2,"/msg " + recipient.getName() + " " + memo.getText());
						memo.remove();
					}
					memo = (Memo)memo.getNext();
				}
			}
		} catch (Exception e) {
			Bot.message(3,"Error in UserManager.sendMemos(): " + e);
		}
	}
	/**
	 * Sends /whois, one every 4 s, for each user whose group has notifyOthers set, clearing
	 * checkState first so checkLoggedOff treats them as gone unless it is set again.
	 */
	protected void whoisAllUsers() {
		User currentUser;
		UserNode currentNode= UserNode.getFirst();
		int interval = 1000 * 4;
		int whoisCount = 0;
		try {
			while (currentNode != null) {
				currentUser = currentNode.getUser();
				if (currentUser.getGroup().notifyOthers()) {
					currentNode.getUser().setCheckState(false);
					bot.send(0,"/whois " + currentNode.getUser().getName());
					whoisCount++;
					Thread.sleep(interval);
					// A stop returns without reporting a count; run then sees threadStop and
					// returns.
					if(bot.threadStop()) return;
				}
				currentNode = currentNode.getNext();
			}
			// run waits on bot.doneChecking() after this before checking logoffs.
			bot.totalChecked(whoisCount);
		} catch (Exception e) {
			Bot.message(3,"Error in UserManager during notify checking: " + e);
		}
	}
}
