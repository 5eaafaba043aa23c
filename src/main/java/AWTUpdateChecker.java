/*
 * Checks for a newer bot version on a background thread and reports each step in a read-only text
 * area. The constructor shows the window and starts run. run sends one request line to the update
 * host on port 80, reads the reply as "key value" lines until the host closes the connection, and
 * compares the returned version with the local versionID setting part by part. When a newer
 * version exists, it shows the info and URL and puts the file size in the button label. host, file
 * and size are kept in fields for actionPerformed, which passes them to a Downloader.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.StringTokenizer;

public class AWTUpdateChecker implements ActionListener,Runnable {
	Thread myThread;

	TextArea text;
	Button downloadButton;
	String host;
	String file;
	/**
	 * Download size in bytes, set only when an update is found and its size parses.
	 */
	int size;

	public AWTUpdateChecker() {
		Frame frame = new Frame("Update Agent - Java Battle.net Bot");
		frame.setLayout(new BorderLayout());

		text = new TextArea("",14,60,TextArea.SCROLLBARS_VERTICAL_ONLY);
		text.setEditable(false);
		downloadButton = new Button("Download!");
		// Stays disabled; the URL of the new version is shown instead
		downloadButton.setEnabled(false);
		downloadButton.addActionListener(this);

		frame.add(text,BorderLayout.CENTER);
		frame.add(downloadButton,BorderLayout.SOUTH);
		frame.addWindowListener(new ClosingListener());

		frame.setBackground(Color.lightGray);
		frame.setResizable(false);
		frame.pack();

		Dimension scrn = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension window = frame.getSize();
		frame.setLocation((scrn.width - window.width) / 2, (scrn.height - window.height) / 2);

		frame.setVisible(true);

		// The check runs on its own thread so that connecting and reading do not hold up the
		// window.
		myThread = new Thread(this);
		myThread.start();
	}

	public void actionPerformed(ActionEvent e) {
		new Downloader(host, file, size);
	}

	public void run() {
		host = "updates.bot.example";

		String version = "";
		String info = "";
		String url = "";
		String fileSize = "";

		text.append("Connecting... ");
		Socket socket;
		PrintWriter out;
		BufferedReader in;
		try {
			socket = new Socket(host,80);
			out = new PrintWriter(socket.getOutputStream(),true);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		} catch(Exception e) {
			text.append("Fail!\n");
			// Returning here keeps socket, out and in definitely assigned, as Java requires, for
			// all the code below.
			return;
		}
		text.append("Success!\n");

		text.append("Requesting information... ");
		String currentVersion = "";
		try {
			currentVersion = Settings.getSetting("versionID");
		} catch(Exception e) {
			text.append("Internal error!\n");
			close(socket);
			return;
		}
		file = "";
		try {
			out.println("GET /javabot/info");

			// Reads until the host closes the connection, however the reply is split up on its way.
			for(String s = in.readLine(); s != null; s = in.readLine()) {

				// Keys are matched by prefix, and the value is everything after the first space,
				// trimmed; a keyed line with no space throws, and the catch reports that as Fail.
				if(s.startsWith("version")) { version = s.substring(s.indexOf(' '),s.length()).trim(); }
				else if(s.startsWith("info")) { info = s.substring(s.indexOf(' '),s.length()).trim(); }
				else if(s.startsWith("url")) { url = s.substring(s.indexOf(' '),s.length()).trim(); }
				else if(s.startsWith("file")) { file = s.substring(s.indexOf(' '),s.length()).trim(); }
				else if(s.startsWith("size")) { fileSize = s.substring(s.indexOf(' '),s.length()).trim(); }
			}
		} catch(Exception e) {
			text.append("Fail!\n");
			return;
		} finally {
			// The socket is closed whether reading ends normally or throws.
			close(socket);
		}
		text.append("Success!\n");

		text.append("Checking version... ");
		boolean updateAvailable = false;

		StringTokenizer tCurrentVersion = new StringTokenizer(currentVersion,".");
		StringTokenizer tVersion = new StringTokenizer(version,".");
		// Both versions must split into the same number of dot-separated parts before any part is
		// compared.
		if(tCurrentVersion.countTokens() != tVersion.countTokens()) {
			text.append("Version numbering system has changed, you must be using a really really old version!\n");
		}
		else {
			int currentMajor, major, currentMinor, minor, currentRevision, revision;
			try {
				currentMajor = Integer.parseInt(tCurrentVersion.nextToken());
				major = Integer.parseInt(tVersion.nextToken());
				currentMinor = Integer.parseInt(tCurrentVersion.nextToken());
				minor = Integer.parseInt(tVersion.nextToken());
				currentRevision = Integer.parseInt(tCurrentVersion.nextToken());
				revision = Integer.parseInt(tVersion.nextToken());
			} catch(NumberFormatException nfe) {
				text.append("Fail!\n");
				return;
			}

			text.append("Success!\n\n");

			// Example: local 1.2.3 against remote 1.3.0 has equal majors and 2 < 3, so a minor
			// release is reported; a lower part counts only where the parts before it are equal.
			if(currentRevision == revision && currentMinor == minor && currentMajor == major) {
				text.append("You are running the latest version! :-)\n");
			}
			else if(currentMajor < major) { text.append("Cool! A new major version has been released!\n"); updateAvailable = true; }
			else if(currentMajor == major && currentMinor < minor) { text.append("There is a new minor version released!\n"); updateAvailable = true; }
			else if(currentMajor == major && currentMinor == minor && currentRevision < revision) { text.append("A revision has been released!\n"); updateAvailable = true; }
		}

		// A local version newer than the remote one matches none of the branches above, so nothing
		// is printed and no update is offered.
		if(updateAvailable) {
			text.append("\nInformation about the new version:\n");
			text.append(info + "\n\n");
			text.append("You can get the new version at:\n");
			text.append(url + "\n");

			try {
				size = Integer.parseInt(fileSize);
			} catch(NumberFormatException nfe) {
				text.append("Darn what a foolish error!\n");
				return;
			}
			// Integer division gives whole kilobytes; e.g. 2,500,000 bytes shows as 2441 kbytes.
			downloadButton.setLabel("Download -- " + size/1024 + " kbytes");
		}
	}

	/**
	 * Swallows close errors so callers can close on any path without a try of their own.
	 */
	void close(Socket socket) {
		try {
			socket.close();
		} catch(Exception e) {}
	}
}
