import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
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
		Settings.settings = new Properties();
		Settings.setSetting("versionID", "1.1.1");
		Security.setDefaultValues();
		new GroupNode(new Group("guest\t2\tfalse\ttrue\tfalse\tfalse\tfalse\tfalse\ttrue\ttrue\ttrue", true));
		new GroupNode(new Group("operator\t5\tfalse\tfalse\tfalse\ttrue\ttrue\ttrue\tfalse\tfalse\tfalse", true));
	}

	@Test
	public void configurationEditorSavesWhatIsTypedAndReportsConfigComplete() throws Exception {
		final List<Object> reports = new ArrayList<Object>();
		AWTConfigurationEditor editor = new AWTConfigurationEditor(false);
		editor.addObserver((observable, report) -> reports.add(report));
		for (SettingField field : editor.fields) {
			if (field.getKey().equals("username")) field.setText("JBot");
		}
		editor.guestGroup.select("operator");
		editor.logLevel.select("5 - operator");
		Peers.click(editor.saveButton);

		assertEquals(Arrays.asList("config complete"), reports);
		assertEquals("JBot", Settings.getSetting("username"));
		assertEquals("operator", Settings.getSetting("guestGroup"));
		assertEquals("5", Settings.getSetting("logLevel"));
		assertEquals("bot", Settings.getSetting("name"));
		assertTrue(new String(Files.readAllBytes(Paths.get("Bot.properties"))).contains("username = JBot"));
		assertFalse(editor.frame.isShowing());
	}

	@Test
	public void levelAndAllowanceEditorsChangeSecurity() throws Exception {
		AWTLevelEditor levels = new AWTLevelEditor();
		for (LevelChooser chooser : Peers.find(levels.frame, LevelChooser.class)) {
			if (chooser.key.equals("kick")) {
				chooser.select("5 - operator");
				chooser.itemStateChanged(new ItemEvent(chooser, ItemEvent.ITEM_STATE_CHANGED, "5 - operator", ItemEvent.SELECTED));
			}
		}
		assertEquals(5, Security.getLevel("kick"));

		new AWTAllowanceEditor();
		for (AllowanceCheck check : Peers.find(Peers.frame("Allowance Editor - Java Battle.net Bot"), AllowanceCheck.class)) {
			if (check.key.equals("kickHigher")) {
				check.setState(true);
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
		ServerSocket smtp = new ServerSocket(25);
		try {
			AWTFeedbackAgent agent = new AWTFeedbackAgent("1.1.1");
			agent.serverField.setText("localhost");
			agent.emailField.setText("me@home.example");
			String a = "a".repeat(60), b = "b".repeat(60), c = "c".repeat(10);
			agent.mailArea.setText(a + b + c);
			agent.actionPerformed(new ActionEvent(agent.doneButton, ActionEvent.ACTION_PERFORMED, "Done"));
			Socket socket = smtp.accept();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			List<String> lines = new ArrayList<String>();
			for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
			assertEquals(Arrays.asList("MAIL FROM: me@home.example", "RCPT TO: feedback@bot.example", "DATA",
				"Bot: 1.1.1", "OS: " + agent.osInfo, "Java: " + agent.javaInfo, "", a, b, c, "."), lines);
		} finally {
			smtp.close();
		}
	}

	@Test
	public void updateWindowShowsTheNewerVersionAndItsSize() throws Exception {
		Process host = Peers.stub("UpdateHost", "stubs/update", "80");
		try {
			final AWTUpdateChecker checker = new AWTUpdateChecker();
			Peers.waitUntil("the download size", () -> checker.downloadButton.getLabel().equals("Download -- 200 kbytes"));
			assertTrue(checker.text.getText().contains("There is a new minor version released!"));
		} finally {
			host.destroy();
		}
	}
}
