/*
 * Opens the console's windows one at a time without a bot and drives them through their fields and
 * listeners, checking what each one changes in Settings or Security. The feedback tests play a
 * mail server on a socket, answering each command and recording what the agent sends, and the
 * update tests serve the info the checker asks for on port 80, either from a separate process or
 * in two pieces written by hand. Tests that wait on other threads poll with Peers.waitUntil.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console's windows that work without a running bot, under Xvfb, with the settings, security
 * and groups the Bot sets up before it opens its console.
 */
public class AWTWindowsTest {
	@BeforeClass
	public static void setUp() {
		// A fresh Properties object keeps earlier settings from leaking into these tests.
		Settings.settings = new Properties();
		Settings.setSetting("versionID", "1.1.1");
		Security.setDefaultValues();
		// These groups fill the group and level choices; the tests later select "operator" and
		// levels "5 - operator" and "1 - newbie", matching the number in each line's second field.
		new GroupNode(new Group("guest\t2\tfalse\ttrue\tfalse\tfalse\tfalse\tfalse\ttrue\ttrue\ttrue", true));
		new GroupNode(new Group("operator\t5\tfalse\tfalse\tfalse\ttrue\ttrue\ttrue\tfalse\tfalse\tfalse", true));
		new GroupNode(new Group("boss\t10\tfalse\tfalse\tfalse\ttrue\ttrue\ttrue\tfalse\tfalse\tfalse", true));
		new GroupNode(new Group("newbie\t1\tfalse\ttrue\tfalse\tfalse\tfalse\tfalse\ttrue\ttrue\ttrue", true));
	}

	@Test
	public void configurationEditorSavesWhatIsTypedAndReportsConfigComplete() throws Exception {
		final List<Object> reports = new ArrayList<Object>();
		// running is false; the test saves rather than closing, so the window is never closed in
		// the way that would end the program.
		AWTConfigurationEditor editor = new AWTConfigurationEditor(false);
		// The observer records each notification argument, so exactly one "config complete" shows
		// that Save notified once.
		editor.addObserver((observable, report) -> reports.add(report));
		for (SettingField field : editor.fields) {
			if (field.getKey().equals("username")) field.setText("JBot");
		}
		editor.guestGroup.select("operator");
		editor.logLevel.select("5 - operator");
		editor.msgLevel.select("1 - newbie");
		Peers.click(editor.saveButton);

		assertEquals(Arrays.asList("config complete"), reports);
		assertEquals("JBot", Settings.getSetting("username"));
		assertEquals("operator", Settings.getSetting("guestGroup"));
		assertEquals("5", Settings.getSetting("logLevel"));
		assertEquals("1", Settings.getSetting("msgLevel"));
		assertEquals("bot", Settings.getSetting("name"));
		// The saved file writes each key and value with spaces around the equals sign.
		assertTrue(new String(Files.readAllBytes(Paths.get("Bot.properties"))).contains("username = JBot"));
		assertFalse(editor.frame.isShowing());
	}

	@Test
	public void levelAndAllowanceEditorsChangeSecurity() throws Exception {
		AWTLevelEditor levels = new AWTLevelEditor();
		for (LevelChooser chooser : Peers.find(levels.frame, LevelChooser.class)) {
			if (chooser.key.equals("kick")) {
				chooser.select("5 - operator");
				// select() fires no item event, so the chooser's listener is called by hand to
				// push level 5 into Security.
				chooser.itemStateChanged(new ItemEvent(chooser, ItemEvent.ITEM_STATE_CHANGED, "5 - operator", ItemEvent.SELECTED));
			}
		}
		assertEquals(5, Security.getLevel("kick"));

		new AWTAllowanceEditor();
		for (AllowanceCheck check : Peers.find(Peers.frame("Allowance Editor - Java Battle.net Bot"), AllowanceCheck.class)) {
			if (check.key.equals("kickHigher")) {
				check.setState(true);
				// setState() doesn't fire an item event either, so the check's listener is called
				// by hand.
				check.itemStateChanged(new ItemEvent(check, ItemEvent.ITEM_STATE_CHANGED, check, ItemEvent.SELECTED));
			}
		}
		assertTrue(Security.isAllowed("kickHigher"));
	}

	@Test
	public void aboutWindowOpensAndCloses() throws Exception {
		AWTAboutWindow about = new AWTAboutWindow();
		assertTrue(about.frame.isShowing());
		about.frame.dispatchEvent(new WindowEvent(about.frame, WindowEvent.WINDOW_CLOSING));
		assertFalse(about.frame.isDisplayable());
		assertFalse(about.keepRunning);
	}

	@Test
	public void feedbackReachesTheMailServerInSixtyCharacterLines() throws Exception {
		// 130 characters of text are expected to arrive as lines of 60, 60 and 10.
		String a = "a".repeat(60), b = "b".repeat(60), c = "c".repeat(10);
		AWTFeedbackAgent agent = new AWTFeedbackAgent("1.1.1");
		List<String> lines = mail(agent, a + b + c, "250 ok");
		// The expected dialogue: sender and recipient, DATA, the bot, OS and Java headers, a blank
		// line, the body lines, the closing dot and QUIT.
		assertEquals(Arrays.asList("MAIL FROM: me@home.example", "RCPT TO: feedback@bot.example", "DATA",
			"Bot: 1.1.1", "OS: " + agent.osInfo, "Java: " + agent.javaInfo, "", a, b, c, ".", "QUIT"), lines);
		senderSays("Thank you very much for sending feedback! :-)");
	}

	@Test
	public void feedbackRefusedByTheMailServerIsShownAsAnError() throws Exception {
		List<String> lines = mail(new AWTFeedbackAgent("1.1.1"), "hello", "550 no such user");
		// Once the recipient is refused, the agent sends nothing further before the connection
		// ends.
		assertEquals(Arrays.asList("MAIL FROM: me@home.example", "RCPT TO: feedback@bot.example"), lines);
		senderSays("Error: the mail server answered 550 no such user");
	}

	/** Sends the text from the agent to a mail server here, and gives the lines it got after HELO. */
	static List<String> mail(AWTFeedbackAgent agent, String text, String recipientReply) throws Exception {
		ServerSocket smtp = new ServerSocket(25);
		try {
			agent.serverField.setText("localhost");
			agent.emailField.setText("me@home.example");
			agent.mailArea.setText(text);
			agent.actionPerformed(new ActionEvent(agent.doneButton, ActionEvent.ACTION_PERFORMED, "Done"));
			Socket socket = smtp.accept();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			// A two-line greeting, with "220-" continuing to "220 ready", makes the agent read
			// past the first line.
			out.println("220-mail.example\r\n220 ready");
			List<String> lines = new ArrayList<String>();
			boolean data = false;
			// Reading stops when the agent closes the connection.
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				lines.add(line);
				// After DATA every line is body until a lone "."; that dot ends the body and gets
				// "250 queued".
				if (data) {
					data = !line.equals(".");
					if (!data) out.println("250 queued");
				} else if (line.equals("DATA")) {
					data = true;
					out.println("354 go on");
				} else {
					// Outside the body, RCPT gets the reply the test chose, QUIT gets "221 bye"
					// and any other command "250 ok".
					out.println(line.startsWith("RCPT") ? recipientReply : line.equals("QUIT") ? "221 bye" : "250 ok");
				}
			}
			// The HELO line carries a host name that varies, so it is only checked for its start
			// and then dropped.
			assertTrue(lines.remove(0).startsWith("HELO "));
			return lines;
		} finally {
			// Closing in finally frees port 25 for the next feedback test.
			smtp.close();
		}
	}

	static void senderSays(final String text) throws InterruptedException {
		// Passes once any frame titled "Feedback Sender" shows a header label with exactly that
		// text.
		Peers.waitUntil(text, () -> {
			for (Frame frame : Frame.getFrames()) {
				for (AWTHeaderLabel label : Peers.find(frame, AWTHeaderLabel.class)) {
					if (frame.getTitle().equals("Feedback Sender") && text.equals(label.getText())) return true;
				}
			}
			return false;
		});
	}

	@Test
	public void updateWindowShowsTheNewerVersionAndItsSize() throws Exception {
		// A separate process serves the files under stubs/update on port 80.
		Process host = Peers.stub("UpdateHost", "stubs/update", "80");
		try {
			final AWTUpdateChecker checker = new AWTUpdateChecker();
			Peers.waitUntil("the download size", () -> checker.downloadButton.getLabel().equals("Download -- 200 kbytes"));
			assertTrue(checker.text.getText().contains("There is a new minor version released!"));
		} finally {
			host.destroy();
			// Waiting for the process to end frees port 80 before another test binds it.
			host.waitFor();
		}
	}

	@Test
	public void updateWindowReadsAReplyThatComesInParts() throws Exception {
		ServerSocket server = new ServerSocket(80);
		try {
			final AWTUpdateChecker checker = new AWTUpdateChecker();
			Socket socket = server.accept();
			// The checker sends a bare GET line for its info path, with no HTTP version or
			// headers.
			assertEquals("GET /javabot/info", new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
			socket.getOutputStream().write("version 1.1.2\ninfo A few mends\n".getBytes());
			socket.getOutputStream().flush();
			// The pause splits the reply into two writes, so the checker must keep reading until
			// the socket closes.
			Thread.sleep(500);
			// 102400 bytes is 100 kbytes at 1024 bytes each, the size the button label must show.
			socket.getOutputStream().write("url http://updates.bot.example/bot.jar\nsize 102400\n".getBytes());
			socket.close();
			Peers.waitUntil("the download size", () -> checker.downloadButton.getLabel().equals("Download -- 100 kbytes"));
			assertTrue(checker.text.getText().contains("A revision has been released!"));
		} finally {
			server.close();
		}
	}
}
