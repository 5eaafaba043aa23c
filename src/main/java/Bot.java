/*
 * Runs a Battle.net-style chat bot from start to shutdown. The constructor loads the group, user
 * and memo databases, reads settings (prompting through an AWT editor or on standard input when
 * any are missing), opens the logs and security, then loops: connect to the next host, start the
 * message and user manager threads, and every 4 seconds send at most one queued line from three
 * priority ring buffers. The on* methods react to channel events by updating users, banning,
 * welcoming and passing text to services. reconnect() and shutdown() raise the static reconnect
 * flag that ends a connection pass, after which everything is saved and, while keepRunning holds,
 * the bot connects again. message() is the shared output path: it logs through logWrite and shows
 * text on the console or standard output.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

/**
 * Implements Observer so that the AWT configuration editor can report through update() that
 * settings are complete, which releases the constructor's wait loop.
 */
public class Bot implements Observer
{
	/**
	 * Socket streams taken from the connector after each connect; send() and the main loop write
	 * to out, and getLine() reads from in.
	 */
	static PrintWriter out;
	static BufferedReader in;
	// One reader for everything typed on standard input, since a reader reads ahead of its lines
	static BufferedReader systemIn = new BufferedReader(new InputStreamReader(System.in));
	static UserManager userManager;
	static MessageHandler messageHandler;
	static Connector connector;
	static ServiceManager serviceManager;
	static Console console;

	/**
	 * New Thread objects are made for every connection pass and on each restart, because a Thread
	 * that has run can't be started again.
	 */
	static Thread userManagerThread, messageHandlerThread, inputHandlerThread;

	public String homeChannel, username;
	String password, hosts, currentHost, versionID;
	boolean isOp, configComplete;

	/**
	 * At most one console flag is expected from the command line; when none is set the constructor
	 * picks AWT, and log decides whether Bot.log is opened.
	 */
	static boolean noConsole = false, awtConsole = false, textConsole = false, log = true;
	/**
	 * Messages whose type is at least messageLevel are shown, and those at least logLevel are
	 * written to Bot.log; timeout is in milliseconds, so 540000 is 540 seconds.
	 */
	static int messageLevel = 2, logLevel = 1, timeout = 540000;
	static StringBuffer usersOnline = new StringBuffer();
	/**
	 * keepRunning ends the outer connection loop; reconnect ends the inner send loop and the
	 * connect retries, and threadStop() reports it to the other threads.
	 */
	static boolean keepRunning = true, reconnect = false;
	static FileOutputStream logOut;
	static PrintWriter channelLog;
	static boolean channelLogging;
	/**
	 * Index into the semicolon-separated host list for the next connect; it is static, so the
	 * rotation carries across reconnects.
	 */
	static int curHost = 0;
	static String lineSeparator = System.getProperty("line.separator");

	/**
	 * Three ring buffers of 20 slots, indexed by priority 0 to 2. Position is the slot last
	 * written and current the slot last sent, so the two being equal means nothing is pending.
	 * From 0/0, one add moves position to 1 and stores there; the main loop then sees 1 != 0,
	 * moves current to 1 and sends slot 1.
	 */
	String[][] sendBuffer = new String[3][20];
	int[] sendBufferPosition = new int[3];
	int[] sendBufferCurrent = new int[3];

	/*
	 This is how it works:
	 send(0 | 1 | 2, "text") adds the text to the send buffer of that priority
	 The main loop sends one buffered message per cycle,
	 taking the highest priority (2) first
	 Then the bot sleeps
	 */

	int restricted = 0, //Lowest group level to not kick
		totalChecked = 0, //Users to do a 'whois' on
		doneChecking = 0; //Users who have been whois'd, off of the 'totalChecked'

	/**
	 * Group given to unknown users seen by onJoin and onUser; resolved from the guestGroup
	 * setting, falling back to level 2.
	 */
	Group guestGroup;
	static String lastLogText = new String();
	static boolean logRepeated = false;
	/**
	 * name is the word the bot answers to in channel text; bnetName is whatever setBnetName last
	 * received.
	 */
	String name = "bot", bnetName = "";

	/**
	 * Runs the whole lifecycle and returns only after shutdown has cleared keepRunning and the
	 * final pass has saved everything.
	 */
	public Bot()
	{
		String guestGroupName = new String();
		versionID = "1.1.1";
		if (!awtConsole && !textConsole && !noConsole)
		{
			awtConsole = true;
		}
		boolean retry;

		// The databases are read before the welcome step below, which checks UserNode.getActive()
		// to decide whether an initial user must be created.
		loadGroups();
		loadUsers();
		loadMemos();

		configComplete = false;
		// The loop repeats after the AWT editor has reported completion, or after the settings
		// were typed on standard input; configComplete then skips reloading Settings on the retry.
		do
		{
			retry = false;
			try
			{
				//If AWTConfigurationEditor isn't used, in all this time,
				//'config complete' hasn't been sent
				if (!configComplete)
				{
					Settings.load();
				}
				username = Settings.getSetting("username");
				password =  Settings.getSetting("password");
				homeChannel = Settings.getSetting("homeChannel");
				hosts = Settings.getSetting("hosts");
				guestGroupName = Settings.getSetting("guestGroup");
				name  = Settings.getSetting("name");
				// The value is discarded; this call only makes a missing goPrivateRestrictsTo
				// raise NoSuchSettingException, so it is prompted for with the others.
				Settings.getSetting("goPrivateRestrictsTo");
				//If the constructor makes it to here, all the necessary
				//propertiers have been found
				//So travel on and proceed
			}

			catch(NoSuchSettingException e)
			{
				// The editor reports through update(); this thread polls every 500 ms until
				// configComplete is set, then retries reading the settings without loading the
				// file again.
				if (awtConsole)
				{
					AWTConfigurationEditor editor;
					editor = new AWTConfigurationEditor(false);
					editor.addObserver(this);
					//Initialize the observer
					while (!configComplete)
					{
						//Wait until the config editor indicates completion
						try
						{
							Thread.sleep(500);
						}
						catch(Exception ee)
						{}
					}
					retry = true;
				}
				else
				{
					// The exception message is used as the setting's key, so one missing setting
					// is asked for per pass; the retry may raise the next missing one, and so on
					// until all are present.
					missingSetting(e.getMessage());
					configComplete = true;
					retry = true;
				}
			}

			catch(FileNotFoundException e)
			{
				if (awtConsole)
				{
					//No properties file!
					AWTConfigurationEditor editor;
					editor = new AWTConfigurationEditor(false);
					editor.addObserver(this);
					//Initialize the observer
					while (!configComplete)
					{
						//Wait until the config editor indicates completion
						try
						{
							Thread.sleep(500);
						}
						catch(Exception ee)
						{}
					}
					retry = true;
				}
				else
				{
					// Text and no-console modes prompt on standard input for every setting, then
					// retry to read them back.
					missingSettings();
					configComplete = true;
					retry = true;
				}
			}

			catch (Exception e)
			{
				// Any other failure while reading settings ends the process with status 1.
				message(3, "Error reading properties! " + e);
				System.exit(1);
			}
		}while(retry);

		// Stored in Settings so the version is written out with the rest when settings are saved.
		Settings.setSetting("versionID", versionID);
		try
		{
			// restricted is optional: if it is missing or not a number it stays 0, and onJoin then
			// kicks only users whose group level is below 0.
			restricted = Integer.parseInt(Settings.getSetting("restricted"));
		}
		catch(NoSuchSettingException e)
		{}
		catch (NumberFormatException ee)
		{
			//Oh well
		}
		// If both flags are set, AWT wins because it is assigned last; with noConsole the console
		// stays null and message() prints to standard output.
		if (textConsole)
		{
			console = new TextConsole(this);//Instead of using standard out
		}
		if (awtConsole)
		{
			console = new AWTConsole(this);//Instead of using standard out
		}
		if (log)
		{
			try
			{
				message(2, "Opening bot log file");
				// Bot.log is opened in append mode, so it grows across runs, while channel.log
				// below is opened without append and starts empty on each run.
				logOut = new FileOutputStream("Bot.log", true);
			}
			catch(Exception e)
			{
				message(3, "Error opening log file: " + e);
			}
		}

		try
		{
			// Only the exact, case-sensitive value "true" turns channel logging on; a missing
			// setting leaves it off.
			if (Settings.getSetting("channelLogging").equals("true"))
			{
				channelLogging = true;
				message(2, "Opening channel log file");
				try
				{
					channelLog = new PrintWriter(new FileOutputStream("channel.log"));
				}
				catch(Exception e)
				{
					message(3, "Couldn't open channel log file: " + e);
					channelLogging = false;
				}
			}
			else
			{
				channelLogging = false;
			}
		}
		catch(NoSuchSettingException e)
		{
			channelLogging = false;
		}
		try
		{
			// A missing security file falls back to defaults; any other load error stops the bot
			// with status 1.
			Security.load();
		}
		catch(FileNotFoundException e)
		{
			Security.setDefaultValues();
		}
		catch(Exception e)
		{
			message(3, "Couldn't load security! You realize I'll have to stop " +
			"right here, don't you? (" + e + ")");
			System.exit(1);
		}
		for (int i = 0; i < sendBuffer.length; i++)
		{
			for (int j = 0; j < sendBuffer[i].length; j++)
			{
				sendBuffer[i][j] = new String();
			}
		}
		// These four objects are built once and reused by every connection pass; only the threads
		// that run two of them are recreated.
		connector = new Connector(this);
		messageHandler = new MessageHandler(this);
		userManager = new UserManager(this);
		serviceManager = new ServiceManager(this);

		guestGroup = GroupNode.getGroupByName(guestGroupName);
		if (guestGroup == null)
		{
			// Level 2 is the guest group among the defaults that loadGroups creates when
			// groups.dat is absent.
			guestGroup = GroupNode.getGroupByLevel(2);
		}

		if (UserNode.getActive() == 0)
		{
			//The dude hasn't created any users yet, so help him
			if (!awtConsole)
			{
				StringBuffer buffer = new StringBuffer();
				int ch = 0;
				String input = new String();

				message(2, "Welcome! In order to add users to your bot, " +
					"you need to add one initial user. Please enter the" +
					" battle.net username of that person. CaSe SeNsItIvE!");
				// Asks again while the trimmed input is empty, and gives up once standard input
				// has ended (read() returned -1).
				while (input.equals("") && ch >= 0)
				{
					System.out.print("Username: ");
					try
					{
						// Reads characters to the end of the line; the loop repeats only while the
						// read text is empty and the input has not ended.
						do
						{
							ch = systemIn.read();
							if (ch >= 0)
							{
								buffer.append((char)ch);
							}
						}
						while (ch != '\n' && ch >= 0);
					}
					catch(IOException e)
					{
						message(3, "Error reading from System.in: " + e);
					}
					input = buffer.toString().trim();
				}
				if (!input.equals(""))
				{
					// The first user goes into the group at Group.getMaxLevel(), so that person
					// has the highest access level.
					new UserNode(new User(input, GroupNode.getGroupByLevel(Group.getMaxLevel())));
				}
			}
			else
			{
				new AWTWelcomeWindow();
			}
		}
		// Each pass is one connection; the loop ends only once shutdown() has set keepRunning to
		// false.
		do
		{
			try
			{
				// Read again on every pass, so a value set through setHomeChannel is replaced by
				// the stored setting when the bot reconnects.
				homeChannel = Settings.getSetting("homeChannel");
			}
			catch(NoSuchSettingException e)
			{}

			// Clearing the buffers and indexes stops lines queued for the previous connection from
			// being sent on the new one.
			for (int i = 0; i < sendBuffer.length; i++)
			{
				sendBufferPosition[i] = 0;
				sendBufferCurrent[i] = 0;
				for (int j = 0; j < sendBuffer[i].length; j++)
				{
					sendBuffer[i][j] = "";
				}
			}
			logWrite(4, "Main loop started at " + Calendar.getInstance().getTime().
				toString());
			messageHandlerThread = new Thread(messageHandler,
				"MessageHandler");
			userManagerThread = new Thread(userManager,
				"UserManager");
			// reconnect also ends the connect retries: if shutdown() runs while no host answers,
			// the loop exits, the threads start, and the send loop is skipped at once because
			// reconnect is still true.
			reconnect = false;
			// Each attempt takes the next host in the rotation and waits 4 seconds after a
			// failure.
			while(!connector.connect(getNextHost(), getUsername(), getPassword()) && !reconnect)
			{
				try
				{
					Thread.sleep(4000);
					//Try to connect once every 4 seconds
				}
				catch(InterruptedException e)
				{}
			}
			in = connector.getIn();
			out = connector.getOut();
			// The threads start only after in and out are set, because they read through getLine()
			// and write through send().
			userManagerThread.start();
			messageHandlerThread.start();
			if (console != null)
			{
				console.onConnect();
			}
			while(!reconnect)
			{
				try
				{
					// Locks the same monitor as the synchronized addToSendBuffer, so the indexes
					// aren't changed by a sender in the middle of this step.
					synchronized (this)
					{
						// Scans from priority 2 down and breaks after one line, so at most one
						// line leaves per 4-second cycle. If priorities 2 and 1 both have lines
						// waiting, only the priority 2 line goes, and priority 1 waits until
						// buffer 2 is empty.
						for (int i = 2; i >= 0; i--)
						{
							if (sendBufferPosition[i] != sendBufferCurrent[i])
							{
								// Current is advanced before the slot is read, mirroring
								// addToSendBuffer, which advances position before storing.
								sendBufferCurrent[i]++;
								if (sendBufferCurrent[i] == sendBuffer[i].length)
								{
									sendBufferCurrent[i] = 0;
								}
								out.println(sendBuffer[i][sendBufferCurrent[i]]);
								break;
							}
						}
					}
				}
				catch(Exception e)
				{
					message(3, "Error in Main Loop: " + e);
				}
				try
				{
					Thread.sleep(4000);
				}
				catch(Exception e)
				{
					message(3, "Main loop can't sleep: " + e);
				}
				if (console != null)
				{
					try
					{
						console.updateInfo();
					}
					catch(Exception e)
					{
						message(3, "Exception while updating info: " + e);
					}
				}
			}
			try
			{
				// Closing the socket first makes a read pending in getLine fail rather than block;
				// both handler threads are then polled every 2 seconds until they have ended.
				connector.closeSocket();
				message(2, "Waiting for threads to die...");
				while(messageHandlerThread.isAlive() || userManagerThread.isAlive())
				{
					Thread.sleep(2000);
				}
				message(2, "Dead!");
			}
			catch(Exception e)
			{
				message(3, "Error while waiting for threads to die: " + e);
			}
			// Saving on every pass means state is written at each reconnect, not only at shutdown.
			saveGroups();
			saveUsers();
			saveMemos();
			try
			{
				Security.save();
			}
			catch(Exception e)
			{
				message(3, "Couldn't save security: " + e);
			}
			try
			{
				Settings.save();
			}
			catch(Exception e)
			{
				message(3, "Couldn't save settings: " + e);
			}
		}
		while(keepRunning);
	}

	protected synchronized void addToSendBuffer(int type, String message)
	{
		// The write index advances before storing, matching the main loop's read order; when it
		// catches up with the current index the buffer is full, and the oldest unsent message
		// gives way, so that the backlog doesn't read as empty.
		sendBufferPosition[type]++;
		// Only types 0 to 2 have buffers; any other type throws an index exception, which send()
		// catches and reports.
		if (sendBufferPosition[type] == sendBuffer[type].length)
		{
			sendBufferPosition[type] = 0;
		}
		// Worked case: with current at 0, adds 1 to 19 fill slots 1 to 19. The 20th wraps position
		// to 0, which equals current, so current moves to 1 and the unsent line in slot 1 is
		// dropped. At most 19 lines wait per priority.
		if (sendBufferPosition[type] == sendBufferCurrent[type])
		{
			sendBufferCurrent[type] = (sendBufferCurrent[type] + 1) % sendBuffer[type].length;
		}
		sendBuffer[type][sendBufferPosition[type]] = message;
		// Type 0 is below the default message and log levels (2 and 1), so these lines appear only
		// when the levels are lowered to 0.
		message(0, "Sending(" + type + "): " + message);
	}

	/**
	 * Each line is flushed at once so channel.log stays current; a write that fails is reported
	 * and the caller goes on.
	 */
	protected void channelLog(String text)
	{
		try
		{
			message(0, "Channel logging: " + text);
			channelLog.println(text);
			channelLog.flush();
		}
		catch(Exception e)
		{
			message(3, "Couldn't write to channel log file: " + e);
		}
	}

	/**
	 * Returns true once the whois replies counted by onWhois and notLoggedOn reach the target
	 * given to totalChecked, and resets the count so the next round starts at 0. With
	 * totalChecked(3), two onWhois calls and one notLoggedOn call make this true.
	 */
	public boolean doneChecking()
	{
		if (doneChecking >= totalChecked)
		{
			doneChecking = 0;
			return true;
		}
		else
		{
			return false;
		}
	}

	public String getBnetName()
	{
		return bnetName;
	}

	public String getCurrentHost()
	{
		return currentHost;
	}

	public Group getGuestGroup()
	{
		return guestGroup;
	}

	public String getHomeChannel()
	{
		return homeChannel;
	}

	/**
	 * readLine() returns null when the server closes the stream, which makes getBytes() throw
	 * NullPointerException; that case, timeouts and socket errors all call reconnect(). The empty
	 * string is returned on any failure.
	 */
	public String getLine()
	{
		String buffer = "";
		try
		{
			buffer = new String(in.readLine().getBytes());
		}
		catch(InterruptedIOException e)
		{
			message(3, "Connection lost: Socket timed out");
			reconnect();
		}
		catch(SocketException e)
		{
			message(3, "Connection lost: Socket closed");
			reconnect();
		}
		catch(NullPointerException e)
		{
			message(3, "Connection lost: Battle.net");
			reconnect();
		}
		catch(Exception e)
		{
			message(3, "Can't read from BufferedReader: " + e);
		}
		return buffer;
	}

	public int getLogLevel()
	{
		return logLevel;
	}

	public int getMessageLevel()
	{
		return messageLevel;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Splits hosts again on each call, takes the token at index curHost, then advances curHost and
	 * wraps it. For "a;b;c", successive calls return a, b, c, a.
	 */
	protected String getNextHost()
	{
		StringTokenizer tokens = new StringTokenizer(hosts, ";");
		int hostCount = tokens.countTokens();
		String token = new String();
		for (int i = 0; i <= curHost; i++)
		{
			token = tokens.nextToken();
		}
		curHost++;
		if (curHost >= hostCount)
		{
			curHost = 0;
		}
		currentHost = token;
		return token;
	}

	protected String getPassword()
	{
		return password;
	}

	public int getRestricted()
	{
		return restricted;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public String getUsername()
	{
		return username;
	}

	public String getVersionID()
	{
		return versionID;
	}

	/**
	 * Returns null when the setting doesn't exist, so callers can skip it, and "ERROR" on any
	 * other failure.
	 */
	protected String interpretProperty(String property,
		String userName, String groupName)
	{
		try
		{
			return interpretString(Settings.getSetting(property), userName, groupName);
		}
		catch(NoSuchSettingException e)
		{
			return null;
		}
		catch(Exception e)
		{
			message(3, "Error in Bot while interpreting property");
			return "ERROR";
		}
	}

	/**
	 * Replaces each NAME with userName and each GROUP with groupName, matching case-sensitively
	 * and checking NAME first. Nine spaces are appended so that substring(i, i+5) stays in range
	 * near the end, and the loop stops five short of the padded length, which still covers every
	 * original character. Example: "Hi NAME" with "Bob" becomes "Hi Bob" once the padding is
	 * trimmed. The trim also removes any leading or trailing spaces the input had.
	 */
	public String interpretString(String input, String userName, String groupName)
	{
		try
		{
			StringBuffer buffer = new StringBuffer();
			//Cycle through the string, look for 'NAME' or 'GROUP'
			input += "         ";//immitate padding
			for (int i = 0; i < input.length() - 5; i++)
			{
				//Look for 'NAME'
				if (input.substring(i, i+4).equals("NAME"))
				{
					//Name!
					buffer.append(userName);
					i += 3;//minus one is taken care of at end of loop
				}
				//Look for 'GROUP'
				else if (input.substring(i, i+5).equals("GROUP"))
				{
					//Group!
					buffer.append(groupName);
					i += 4;//minus one is taken care of at end of loop
				}
				else
				{
					buffer.append(input.charAt(i));
				}
			}
			return buffer.toString().trim();
		}
		catch(Exception e)
		{
			message(3, "Error in Bot while interpreting string: " + e);
			return "ERROR";
		}
	}

	public boolean isOp()
	{
		return isOp;
	}

	public boolean keepRunning()
	{
		return keepRunning;
	}

	/**
	 * Without groups.dat, six default groups at levels 0 to 5 are created and nothing is read.
	 * Otherwise each line that isn't a comment becomes a group, and lines that fail are counted
	 * rather than stopping the load.
	 */
	public void loadGroups()
	{
		BufferedReader in;
		String line;
		int corrupted = 0;

		try
		{
			in = new BufferedReader(new FileReader("groups.dat"));
		}
		catch(FileNotFoundException e)
		{
			//Default groups
			new GroupNode(new Group(
				"none\t0\tfalse\tfalse\ttrue\tfalse\tfalse\tfalse\ttrue\ttrue\ttrue", true));
			new GroupNode(new Group(
				"enemy\t1\ttrue\tfalse\ttrue\tfalse\tfalse\tfalse\ttrue\ttrue\ttrue", true));
			new GroupNode(new Group(
				"guest\t2\tfalse\ttrue\tfalse\tfalse\tfalse\tfalse\ttrue\ttrue\ttrue", true));
			new GroupNode(new Group(
				"friend\t3\tfalse\tfalse\tfalse\ttrue\ttrue\tfalse\tfalse\ttrue\tfalse", true));
			new GroupNode(new Group(
				"master\t4\tfalse\tfalse\tfalse\ttrue\ttrue\ttrue\tfalse\tfalse\tfalse", true));
			new GroupNode(new Group(
				"operator\t5\tfalse\tfalse\tfalse\ttrue\ttrue\ttrue\tfalse\tfalse\tfalse", true));
			return;
		}
		catch(Exception e)
		{
			message(3, "Could not open Group database for reading: " + e);
			return;
		}

		try
		{
			String splitter = Group.getSeparator();
			while(in.ready())
			{
				line = in.readLine();
				//Don't let comments be loaded
				if (line.startsWith("#"))
				{
					//Comment
				}
				else
				{
					message(0, "Group: " + line);
					//Convert from 1.0 to 1.1 format if necessary
					StringTokenizer tokens = new StringTokenizer(line, splitter);
					// A ten-field line is in the older layout; the rebuilt line has eleven fields,
					// with autoIgnore inserted as field 5, matching the header that saveGroups
					// writes.
					if (tokens.countTokens() == 10)
					{
						message(0, "Converting from 1.0 to 1.1...");
						StringBuffer buffer = new StringBuffer();
						buffer.append(tokens.nextToken());//name
						buffer.append(splitter + tokens.nextToken());//level
						buffer.append(splitter + tokens.nextToken());//autoKick
						buffer.append(splitter + tokens.nextToken());//autoRemove
						buffer.append(splitter + "false");//autoIgnore
						buffer.append(splitter + tokens.nextToken());//notifyMe
						buffer.append(splitter + tokens.nextToken());//notifyOthers
						buffer.append(splitter + tokens.nextToken());//channelMonitoring
						buffer.append(splitter + tokens.nextToken());//overrideNotifyMe
						buffer.append(splitter + tokens.nextToken());//overrideNotifyOthers
						buffer.append(splitter + tokens.nextToken());//overrideChannelMonitoring
						line = buffer.toString();
						message(0, "Converted: " + line);
					}
					try
					{
						new GroupNode(new Group(line, true));
					}
					catch(Exception e)
					{
						corrupted++;
					}
				}
			}
		}
		catch(Exception e)
		{
			message(3, "Could not load Group database: " + e);
		}
		if (corrupted > 0)
		{
			message(3, "Warning: " + corrupted + " currupted entries in the group database!");
		}
		message(1, "Group database loaded");

		try
		{
			in.close();
		}
		catch(Exception e)
		{}
	}

	/**
	 * Memos take three lines each: sender with an optional time, recipient, and text. Comment
	 * lines are skipped only where a memo would begin. A sender line with one token gets time 0,
	 * while "x 1000" gives sender x at time 1000. The first parse error ends the whole load.
	 */
	public void loadMemos()
	{
		BufferedReader in;
		String line;

		try
		{
			in = new BufferedReader(new FileReader("memos.dat"));
		}
		catch(FileNotFoundException e)
		{
			return;
		}
		catch(Exception e)
		{
			message(3, "Could not open Memo database for reading: " + e);
			return;
		}

		try
		{
			while(in.ready())
			{
				line = in.readLine();
				//Don't let comments be loaded
				if (line.startsWith("#"))
				{
					//Comment
				}
				else
				{
					String from, to, text;
					long time = 0;
					from = line;
					to = in.readLine();
					text = in.readLine();
					StringTokenizer tokenizer = new StringTokenizer(from);
					if (tokenizer.countTokens() == 1)
					{
						//Old style memo
						new Memo(from, to, text, 0);
					}
					else
					{
						from = tokenizer.nextToken();
						time = Long.parseLong(tokenizer.nextToken());
						new Memo(from, to, text, time);
					}
				}
			}
			message(1, "Memo database loaded");
		}
		catch(Exception e)
		{
			message(3, "Could not load Memo database: " + e);
		}

		try
		{
			in.close();
		}
		catch(Exception e)
		{}
	}

	/**
	 * A missing users.dat leaves no users, which later makes the constructor ask for an initial
	 * user.
	 */
	public void loadUsers()
	{
		BufferedReader in;
		String line;
		int corrupted = 0;

		try
		{
			in = new BufferedReader(new FileReader("users.dat"));
		}
		catch(FileNotFoundException e)
		{
			return;
		}
		catch(Exception e)
		{
			message(3, "Could not open User database for reading: " + e);
			return;
		}

		try
		{
			while(in.ready())
			{
				line = in.readLine();
				//Don't let comments be loaded
				if (line.startsWith("#"))
				{
					//Comment
				}
				else
				{
					message(0, "User: " + line);
					try
					{
						new UserNode(new User(line));
					}
					catch(Exception e)
					{
						corrupted++;
					}
				}
			}
		}
		catch(Exception e)
		{
			message(3, "Could not load User database: " + e);
		}
		if (corrupted > 0)
		{
			message(3, "Warning: " + corrupted + " currupted entries in the user database!");
		}
		message(1, "User database loaded");

		try
		{
			in.close();
		}
		catch(Exception e)
		{}
	}

	/**
	 * Writes "type: text" and the platform line separator to Bot.log, and only when the file is
	 * open and type is at least logLevel.
	 */
	public static void logWrite(int type, String text)
	{
		try
		{
			if (logOut != null && type >= logLevel)
			{
				//Prevent repetitive logging
				if (lastLogText.equals(text) && !logRepeated)
				{
					logRepeated = true;
				}
				else
				{
					lastLogText = new String(text);
					logRepeated = false;
				}
				logOut.write(new String(type + ": " + text + lineSeparator).getBytes());
			}
		}
		catch(Exception e)
		{
			message(3, "Can't log: " + e);
		}
	}

	/**
	 * Each argument is lowercased, its dashes become spaces, and it is trimmed, so "-loglevel"
	 * matches "loglevel". A value is read from the next argument before that argument is itself
	 * normalised, so it is compared as typed: "-console awt" selects AWT. A missing value throws,
	 * is reported as uncaught, and the bot never starts.
	 */
	public static void main(String[] args)
	{
		try
		{

			if (args.length > 0)
			{
				//With '-' in between
				for (int i = 0; i < args.length; i++)
				{
					args[i] = new String(args[i].replace('-', ' ').trim().toLowerCase());
					if (args[i].equals("nolog"))
					{
						log = false;
					}
					if (args[i].equals("loglevel"))
					{
						logLevel = Integer.parseInt(args[i + 1]);
					}
					if (args[i].equals("msglevel"))
					{
						messageLevel = Integer.parseInt(args[i + 1]);
					}
					if (args[i].equals("console"))
					{
						if (args[i + 1].equals("awt"))
						{
							awtConsole = true;
						}
						if (args[i + 1].equals("text"))
						{
							textConsole = true;
						}
						if (args[i + 1].equals("none"))
						{
							noConsole = true;
						}
					}
					if (args[i].equals("timeout"))
					{
						// The argument is in seconds: "-timeout 60" gives 60000 ms.
						timeout = Integer.parseInt(args[i + 1]) * 1000;
					}
				}
			}

			new Bot();
			message(2, "That's all, folks!");

			// Reached only after the constructor has returned from its final pass.
			Thread.sleep(1000);//Give the MessageHandler, etc., 1 second to finish up and terminate
			System.exit(0);
		}
		catch(Exception e)
		{
			message(3, "Uncaught exception: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Every message goes to logWrite first, whatever messageLevel is; display then follows its own
	 * threshold. Type 3 is used for errors throughout.
	 */
	public static void message(int type, String text)
	{
		try
		{
			logWrite(type, text);
			if (type >= messageLevel)
			{
				if (console != null)
				{
					console.message(type, text);
				}
				else
				{
					System.out.println(text);
				}
			}
		}
		catch(Exception e)
		{
			System.err.println("ERROR PRINTING MESSAGE: " + type + ": " + text + "\n    Got a " + e);
		}
	}

	/**
	 * Reads a whole line from the shared systemIn. An empty line is stored as an empty value, and
	 * the end of input stops the bot with status 1 because the setting can't be filled.
	 */
	protected void missingSetting(String setting)
	{
		try
		{
			System.out.print(setting + ": ");
			String value = systemIn.readLine();
			if (value == null)
			{
				message(3, "The input has ended, and " + setting + " is still missing");
				System.exit(1);
			}
			Settings.setSetting(setting, value);
		}
		catch(Exception e)
		{
			System.out.println("Couldn't read: " + e);
		}
	}

	protected void missingSetting(String setting, String prompt)
	{
		System.out.println(prompt);
		missingSetting(setting);
	}

	/**
	 * Prompts in a fixed order for ten settings, including restricted, channelLogging and tagban,
	 * which the rest of the code treats as optional.
	 */
	protected void missingSettings()
	{
		missingSetting("username", "Bot's battle.net username, created with a Blizzard product");
		missingSetting("password", "Account password");
		missingSetting("name", "What do you want your bot to respond to in channel?");
		missingSetting("homeChannel", "What channel do you want the bot in?");
		missingSetting("hosts", "Battle.net hosts to connect to, separated by semi-colon");
		missingSetting("guestGroup", "Unknown users who enter channel will be put in this group. 'guest' is probably the best choice");
		missingSetting("restricted", "Minimum access level to enter channel?");
		missingSetting("goPrivateRestrictsTo", "What do you want a 'go private' to restrict to? 3 is probably fine");
		missingSetting("channelLogging", "Log what is said in channel? Enter 'true' or 'false'");
		missingSetting("tagban", "People with any of these strings in their name will be banned at once, separate strings with a space");
	}

	/**
	 * Marks every known user as out of the channel before joining; onUser sets the flag again for
	 * the users reported in the new channel. The join is sent at the top priority.
	 */
	public void newHomeChannel(String channel)
	{
		message(2, "Aha! New home channel! Joining...");
		//Indicate user is left channel
		UserNode node = UserNode.getFirst();
		while(node != null)
		{
			node.getUser().setInChannel(false);
			node = node.getNext();
		}

		setHomeChannel(channel);
		send(2, "/join " + channel);
	}

	public void notLoggedOn()
	{
		doneChecking++;
	}

	/**
	 * Text reaches the services only if it contains the bot's name (case-sensitive) or if
	 * countInChannel() reports at most two users; the true flag marks it as channel text.
	 */
	public void onEmote(String user, String text)
	{
		if (channelLogging)
		{
			channelLog("* " + user + " " + text);
		}
		if (console != null)
		{
			console.onEmote(user, text);
		}
		if (text.indexOf(name) >= 0 || UserNode.countInChannel() <= 2)
		{
			serviceManager.onMessage(user, text, true);
		}
	}

	public void onInfo(String info)
	{
		if (channelLogging)
		{
			channelLog("*** Info: " + info);
		}
		if (console != null)
		{
			console.onInfo(info);
		}
	}

	/**
	 * Checks run in order: unknown users are added to the guest group, auto-kick groups are
	 * banned, levels below restricted are banned and told why, and tag matches are banned. Each
	 * ban returns early, skipping console.onJoin. Anyone left is recorded and welcomed through
	 * settings keyed by level, so a level 2 user uses welcomeWhisper2, welcomeMessage2 and
	 * welcomeAction2.
	 */
	public void onJoin(String user, String stats)
	{
		if (channelLogging)
		{
			channelLog("*** Joins: " + user + " [" + stats + "]");
		}
		try
		{
			int restrictTo = restricted, level;
			String group, mTag;
			StringTokenizer tkn;
			//Text to send when entering, can use 'NAME' and 'GROUP' for User's
			//name and group, respectively
			String whisper, message, action;
			User u = UserNode.getUserByName(user);
			if (u == null)
			{
				message(1, "Adding new User: " + user + " as " + guestGroup.getName());
				u = new User(user, guestGroup);
				u.setOnline(true);
				new UserNode(u);//new users are default guests
			}
			if (u.getGroup().autoKick())
			{
				message(2, "Banning enemy " + u.getName());
				send(2, "/ban " + u.getName());
				return;
			}
			else if (u.getGroup().getLevel() < restrictTo)
			{
				message(1, "Kicking " + u.getName());
				send(2, "/ban " + u.getName());
				send(1, "/msg " + u.getName() + " Sorry, this channel is restricted to " +
				GroupNode.getGroupByLevel(restrictTo).getName() + " access only.");
				return;
			}
			else
			{
				try
				{
					mTag = Settings.getSetting("tagban");
					if (mTag.length() > 0)
					{
						// Tags are split on whitespace and matched case-insensitively as
						// substrings of the name: the tag "abc" bans "xAbCy".
						tkn = new StringTokenizer(mTag.toLowerCase());
						while(tkn.hasMoreTokens())
						{
							//If the token is anywhere in the username, ban 'em
							if (user.toLowerCase().indexOf(tkn.nextToken()) >= 0)
							{
								message(2, "Tagbanning " + user);
								send(2, "/ban " + user);
								return;
							}
						}
					}
				}
				catch(NoSuchSettingException e)
				{
				}
				u.setWhere("the channel");
				u.setSeen(System.currentTimeMillis() / 1000);
				u.setMode(stats);

				// The user manager is told before the welcomes are queued; welcomes use priority
				// 1, below the priority 2 used for bans.
				userManager.joinedChannel(u);
				level = u.getGroup().getLevel();
				group = u.getGroup().getName();
				whisper = interpretProperty("welcomeWhisper" + Integer.toString(level), user, group);
				message = interpretProperty("welcomeMessage" + Integer.toString(level), user, group);
				action = interpretProperty("welcomeAction" + Integer.toString(level), user, group);
				if (whisper != null && whisper.length() > 0)
				{
					send(1, "/msg " + user + " " + whisper);
				}
				if (message != null && message.length() > 0)
				{
					send(1, message);
				}
				if (action != null && action.length() > 0)
				{
					send(1, "/me " + action);
				}
			}
			if (console != null)
			{
				console.onJoin(user);
			}
		}
		catch(Exception e)
		{
			message(3, "Error in Bot join event: " + e);
		}
	}

	/**
	 * Records the leave time and place for known users. When countInChannel() minus one is zero
	 * and the bot isn't operator, it queues /rejoin at priority 2.
	 */
	public void onLeave(String user)
	{
		if (channelLogging)
		{
			channelLog("*** Leaves: " + user);
		}
		User u = UserNode.getUserByName(user);

		if (u != null)
		{
			u.setWhere("the channel");
			u.setSeen(System.currentTimeMillis() / 1000);
			userManager.leftChannel(u);
		}
		else
		{
			message(3, "Hmm... User " + user + " just left the channel without being a User :/");
		}
		if ( (UserNode.countInChannel() - 1) == 0 && !isOp)
		{
			message(2, "Rejoining channel to get op");
			send(2, "/rejoin");
		}
		if (console != null)
		{
			console.onLeave(user);
		}
	}

	public void onTalk(String user, String text)
	{
		if (channelLogging)
		{
			channelLog("<" + user + "> " + text);
		}
		if (console != null)
		{
			console.onTalk(user, text);
		}
		if (text.indexOf(name) >= 0 || UserNode.countInChannel() <= 2)
		{
			serviceManager.onMessage(user, text, true);
		}
	}

	/**
	 * Handles users reported as already present. Unlike onJoin, it bans no one; it only creates or
	 * refreshes the user record and marks it online, checked and in channel.
	 */
	public void onUser(String user, String mode)
	{
		if (channelLogging)
		{
			channelLog("*** User in channel: " + user + " [" + mode + "]");
		}
		try
		{
			User u = UserNode.getUserByName(user);
			if (u == null)
			{
				message(1, "Adding new User: " + user + " as " + guestGroup.getName());
				u = new User(user, guestGroup);
				new UserNode(u);//new users are default guests
			}
			u.setWhere("the channel");
			u.setSeen(System.currentTimeMillis() / 1000);
			u.setOnline(true);
			u.setCheckState(true);
			u.setInChannel(true);
			u.setMode(mode);
			message(1, "User: " + u.getName() + " - " + u.getGroup().getName());
			if (console != null)
			{
				console.onUser(user);
			}
		}
		catch(Exception e)
		{
			message(3, "Error in Bot.onUser(): " + e);
		}
	}

	/**
	 * Unknown users are ignored; for known users only the place and time seen are updated.
	 */
	public void onWhere(String user, String channel)
	{
		try
		{
			User u = UserNode.getUserByName(user);

			if (u == null)
			{
				return;
			}
			else if (!u.isInChannel())
			{
				u.setWhere(channel);
			}
			else
			//Users in the channel are always seen in the channel
			{
				u.setWhere("the channel");
			}
			u.setSeen(System.currentTimeMillis() / 1000);
		}
		catch(Exception e)
		{
			message(3, "Error in Bot.onWhere(): " + e);
		}
	}

	public void onWhisper(String user, String text)
	{
		if (channelLogging)
		{
			channelLog("*" + user + "* " + text);
		}
		if (console != null)
		{
			console.onWhisper(user, text);
		}
		// Whispers always reach the services, with false marking them as not channel text.
		serviceManager.onMessage(user, text, false);
	}

	/**
	 * Each reply counts toward doneChecking(). loggedOn is called only when the user was offline,
	 * and waiting memos are offered on every reply.
	 */
	public void onWhois(String user)
	{
		User u = UserNode.getUserByName(user);

		if (u == null)
		{
			message(2, "Could not find User " + user + " in UserNode chain... :(");
		}
		else
		{
			u.setCheckState(true);
			u.setSeen(System.currentTimeMillis() / 1000);
			doneChecking++;
			if (!u.isOnline())
			{
				userManager.loggedOn(u);
			}
			userManager.sendMemos(u);
		}
	}

	/**
	 * Leaves keepRunning as it is, so within one 4-second cycle the main loop ends this pass,
	 * saves, and connects again.
	 */
	public void reconnect()
	{
		message(2, "Reconnecting!");
		connector.closeSocket();
		reconnect = true;
	}

	/**
	 * The existing handler object is reused; only the thread running it is new.
	 */
	public void restartMessageHandler()
	{
		message(2, "Restarting MessageHandler");
		// A Thread that has run can't be started again, so a new one runs the same handler.
		messageHandlerThread = new Thread(messageHandler, "MessageHandler");
		messageHandlerThread.start();
	}

	public void restartServiceManager()
	{
		message(2, "Restarting ServiceManager");
		// Replaces the object outright; no thread is involved, unlike the two restarts beside it.
		serviceManager = new ServiceManager(this);
	}

	public void restartUserManager()
	{
		message(2, "Restarting UserManager");
		userManagerThread = new Thread(userManager, "UserManager");
		userManagerThread.start();
	}

	/**
	 * Overwrites groups.dat with a comment header and one line per group in list order; loadGroups
	 * skips the header lines starting with "#".
	 */
	public void saveGroups()
	{
		PrintWriter out;
		GroupNode node;
		Group group;

		//Save group database
		try
		{
			out = new PrintWriter(new FileOutputStream("groups.dat"));
		}
		catch(Exception e)
		{
			message(3, "Could not open Group database for saving: " + e);
			return;
		}

		try
		{
			out.println("# Java Battle.net Bot Group Database File");
			out.println("# Format of this file is:");
			out.println("# 1\t2\t3\t4\t5\t6\t7\t8\t9\t10\t11");
			out.println("# TOKENS MUST BE SEPARATED BY A HORIZONTAL TAB - NOT SPACE, NOT ANYTHING ELSE");
			out.println("# 1: Name (String), 2: Level (Integer)");
			out.println("# 3: autoKick (Boolean), 4: autoRemove (Boolean), 5: autoIgnore (Boolean)");
			out.println("# 6: notifyMe (Boolean), 7: notifyOthers (Boolean), 8: channelMonitoring (Boolean)");
			out.println("# 9: overrideNotifyMe (Boolean), 10: overrideNotifyOthers (Boolean), 11: overrideChannelMonitoring (Boolean)");
			out.println("# Enabling override sets the user's setting to the group's");
			out.println("# Strings can contain spaces, Integers are in the range -2147483648 - 2147483647");
			out.println("# Booleans are represented by the strings true or false");
			node = GroupNode.getFirst();
			while(node != null)
			{
				group = node.getGroup();
				out.println(group.toString());
				node = node.getNext();
			}
			message(1, "Group database saved");
			out.close();
		}
		catch(Exception e)
		{
			message(3, "Could not save Group database: " + e);
		}
	}

	/**
	 * Writes the sender and time on one line separated by a space, so loadMemos sees two tokens
	 * and reads the time back.
	 */
	public void saveMemos()
	{
		PrintWriter out;
		Memo memo;

		//Save memo database
		try
		{
			out = new PrintWriter(new FileOutputStream("memos.dat"));
		}
		catch(Exception e)
		{
			message(3, "Could not open Memo database for saving: " + e);
			return;
		}

		try
		{
			out.println("# Java Battle.net Bot Memo Database File");
			out.println("# Format of this file is:");
			out.println("# <From> [Time] separated by a space, time isn't necessary");
			out.println("# <To> remember that bot From and To are CaSe sEnSiTiVe!");
			out.println("# <Text> not really any lenth limit, just uses all avilable memory :-)");
			out.println("# Time is saved in seconds since 1970-01-01 00:00 UTC");

			memo = (Memo)Node.getFirst();
			while(memo != null)
			{
				out.println(memo.getFrom() + " " + memo.getTime());
				out.println(memo.getTo());
				out.println(memo.getText());
				memo = (Memo)memo.getNext();
			}

			message(1, "Memo database saved");
			out.close();
		}
		catch(Exception e)
		{
			message(3, "Could not save Memo database: " + e);
		}
	}

	/**
	 * Overwrites users.dat with a comment header followed by one toString() line per stored user.
	 */
	public void saveUsers()
	{
		PrintWriter out;
		UserNode node;

		//Save user database
		try
		{
			out = new PrintWriter(new FileOutputStream("users.dat"));
		}
		catch(Exception e)
		{
			message(3, "Could not open User database for saving: " + e);
			return;
		}

		try
		{
			out.println("# Java Battle.net Bot User Database File");
			out.println("# Format of this file is:");
			out.println("# 1\t2\t3\t4\t5\t6\t7");
			out.println("# TOKENS MUST BE SEPARATED BY A HORIZONTAL TAB - NOT SPACE, NOT ANYTHING ELSE");
			out.println("# 1: Name (String), 2: Group (String)");
			out.println("# 3: notifyMe (Boolean), 4: notifyOthers (Boolean), 5: channelMonitoring (Boolean)");
			out.println("# 6: seenWhere (String), 7: seenWhen (Long)");
			out.println("# The seen time is saved in seconds since 1970-01-01 00:00 UTC");
			out.println("# Strings can contain spaces, Longs have an enormous range");
			out.println("# Booleans are represented by the strings true or false");
			node = UserNode.getFirst();
			while(node != null)
			{
				//Users in auto-remove groups aren't stored
				if (!node.getUser().getGroup().autoRemove())
				{
					out.println(node.getUser().toString());
				}

				node = node.getNext();
			}

			message(1, "User database saved");
			out.close();
		}
		catch(Exception e)
		{
			message(3, "Could not save User database: " + e);
		}
	}

	/**
	 * Type 3 goes straight to the socket without the 4-second pacing; types 0 to 2 wait in their
	 * ring buffers.
	 */
	public void send(int type, String message)
	{
		if (type == 3)
		{
			//Sent immediately, bypassing the send buffer
			out.println(message);
		}
		else
		{
			//Message is always expected to contain final text,
			//so no conversion is done here
			try
			{
				addToSendBuffer(type, message);
			}
			catch(Exception e)
			{
				message(3, "Can't add to send buffer: " + e);
			}
		}
	}

	public void setBnetName(String name)
	{
		message(1, "Battle.net gave me the name: " + name);
		bnetName = name;
	}

	/**
	 * Only the field changes; the next connection pass reads homeChannel from Settings again.
	 */
	public void setHomeChannel(String homeChannel)
	{
		this.homeChannel = homeChannel;
	}

	public void setLogLevel(int level)
	{
		logLevel = level;
	}

	/**
	 * log is read only when the constructor opens Bot.log, so changing it afterwards has no effect
	 * on an open log.
	 */
	public void setLogging(boolean log)
	{
		Bot.log = log;
	}

	public void setMessageLevel(int level)
	{
		messageLevel = level;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * isOp decides whether onLeave sends /rejoin when the channel empties.
	 */
	public void setOp(boolean op)
	{
		if (op)
		{
			message(1, "I'm channel operator! :)");
		}
		else
		{
			message(1, "I'm not channel operator! :(");
		}
		isOp = op;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setRestricted(int restricted)
	{
		this.restricted = restricted;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	/**
	 * Saves at once, then stops both loops: keepRunning false ends the outer loop, and reconnect
	 * ends the current pass, which closes down and saves a second time.
	 */
	public void shutdown()
	{
		message(2, "Shutting down!");
		saveUsers();
		saveGroups();
		saveMemos();
		keepRunning = false;
		connector.closeSocket();
		reconnect = true;
	}

	/**
	 * Other threads poll this to learn that the current connection is ending.
	 */
	public boolean threadStop()
	{
		return reconnect;
	}

	/**
	 * Sets the number of whois replies doneChecking() waits for; the count of replies received is
	 * not reset here.
	 */
	public void totalChecked(int count)
	{
		totalChecked = count;
	}

	/**
	 * Only the exact string "config complete" sets configComplete, which the constructor's 500 ms
	 * wait loop polls.
	 */
	public void update(Observable observable, Object object)
	{
		//From AWTConfigurationEditor
		if( ( (String)object).equals("config complete"))
		{
			configComplete = true;
		}
	}
}
