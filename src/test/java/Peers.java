import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The peers the tests run the bot against: the stand-ins of stubs/, a bot process started as
 * Bot.main starts it, and a chat client logged on as a user.
 */
class Peers {
	/**
	 * stubs/ and target/classes are looked up under project.dir, so the tests can run from another
	 * folder.
	 */
	static final String DIR = System.getProperty("project.dir", ".");
	static final String JAVA = System.getProperty("java.home") + "/bin/java";
	/**
	 * Every wait gives up after 120 seconds.
	 */
	static final int SECONDS = 120;

	/** Starts stubs/NAME.java as the README does, and waits for its first line. */
	static Process stub(String name, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(JAVA, "stubs/" + name + ".java"));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(new File(DIR)).redirectErrorStream(true).start();
		// ChatServer prints its port line only after binding, so clients can connect once this
		// returns.
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (line == null || line.indexOf("port") < 0) throw new AssertionError(name + " didn't start: " + line);
		return process;
	}

	static void waitUntil(String what, java.util.function.BooleanSupplier test) throws InterruptedException {
		long end = System.currentTimeMillis() + SECONDS * 1000L;
		while (!test.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** The showing window with that title, waiting for it to open. */
	static Frame frame(final String title) throws InterruptedException {
		final Frame[] found = new Frame[1];
		waitUntil(title, () -> {
			for (Frame frame : Frame.getFrames()) {
				if (frame.isShowing() && frame.getTitle().equals(title)) found[0] = frame;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The components of that type in the container, in the order they were added. */
	static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			// Nested containers are searched depth first.
			if (component instanceof Container) found.addAll(find((Container)component, type));
		}
		return found;
	}

	/** Presses the button the way AWT does: every listener gets its action event. */
	static void click(Button button) {
		for (ActionListener listener : button.getActionListeners()) {
			// The listeners run right on this thread, not through the AWT event queue.
			listener.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
		}
	}

	/** A bot in a folder of its own, holding the files given as name, text pairs. */
	static class BotProcess {
		final File dir;
		Process process;
		final StringBuffer output = new StringBuffer();
		Writer input;
		int seen = 0;

		BotProcess(String... files) throws Exception {
			dir = Files.createTempDirectory("bot").toFile();
			for (int i = 0; i < files.length; i += 2) {
				Files.write(new File(dir, files[i]).toPath(), files[i + 1].getBytes());
			}
		}

		void start(String... args) throws Exception {
			// jdk.net.hosts.file makes the bot resolve names from stubs/hosts alone, so
			// nohost.invalid fails and localhost is found.
			List<String> command = new ArrayList<String>(Arrays.asList(JAVA, "-Djdk.net.hosts.file=" + DIR + "/stubs/hosts",
				"-cp", DIR + "/target/classes", "Bot"));
			command.addAll(Arrays.asList(args));
			process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
			input = new OutputStreamWriter(process.getOutputStream());
			final Reader reader = new InputStreamReader(process.getInputStream());
			Thread thread = new Thread() {
				public void run() {
					try {
						// The output is read one char at a time, so a prompt without a line end,
						// such as "username: ", shows up at once.
						for (int ch = reader.read(); ch >= 0; ch = reader.read()) output.append((char)ch);
					} catch (Exception e) {}
				}
			};
			// A daemon reader does not keep the test JVM alive after the bot is destroyed.
			thread.setDaemon(true);
			thread.start();
		}

		/** Waits for the text in what the bot prints after the last text waited for. */
		void waitFor(final String text) throws InterruptedException {
			try {
				waitUntil(text, () -> output.indexOf(text, seen) >= 0);
			} catch (AssertionError e) {
				throw new AssertionError("bot never printed \"" + text + "\":\n" + output.substring(seen));
			}
			// The next wait starts after this text, so a text printed twice needs two waits.
			seen = output.indexOf(text, seen) + text.length();
		}

		void type(String line) throws Exception {
			input.write(line + "\n");
			input.flush();
		}

		String file(String name) throws Exception {
			return new String(Files.readAllBytes(new File(dir, name).toPath()));
		}
	}

	/** A user logged on to the chat server stand-in, keeping every line it receives. */
	static class ChatClient {
		final String name;
		final Socket socket;
		final PrintWriter out;
		final List<String> lines = new ArrayList<String>();

		ChatClient(String name) throws Exception {
			this.name = name;
			// 6112 is the port ChatServer uses when given none.
			socket = new Socket("localhost", 6112);
			out = new PrintWriter(socket.getOutputStream(), true);
			final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			Thread thread = new Thread() {
				public void run() {
					try {
						for (String line = in.readLine(); line != null; line = in.readLine()) {
							synchronized (lines) {
								lines.add(line);
							}
						}
					} catch (Exception e) {}
				}
			};
			thread.setDaemon(true);
			thread.start();
			say(name);
			say("password");
			// The server renames a taken name to name#2, so a second client with a name already
			// logged on fails here.
			expect("2010 NAME " + name);
		}

		void say(String line) {
			out.println(line);
		}

		/** Waits for a line matching the pattern, and takes it from those received. */
		String expect(String pattern) throws InterruptedException {
			long end = System.currentTimeMillis() + SECONDS * 1000L;
			while (System.currentTimeMillis() < end) {
				synchronized (lines) {
					for (int i = 0; i < lines.size(); i++) {
						// The matched line is taken away so a later expect can't match it again.
						// Lines before it stay for other expects.
						if (lines.get(i).matches(pattern)) return lines.remove(i);
					}
				}
				Thread.sleep(50);
			}
			synchronized (lines) {
				throw new AssertionError(name + " never got " + pattern + ", but:\n" + String.join("\n", lines));
			}
		}

		/** The bot's talk in the channel, its whisper or its emote, one of the texts given. */
		String talk(String texts) throws InterruptedException {
			// \\w+ stands for the flags field, 0000 or 0002.
			return expect("1005 TALK JBot \\w+ \"(" + texts + ")\"");
		}

		String whisper(String texts) throws InterruptedException {
			return expect("1004 WHISPER JBot \\w+ \"(" + texts + ")\"");
		}

		void close() throws Exception {
			socket.close();
		}
	}
}
