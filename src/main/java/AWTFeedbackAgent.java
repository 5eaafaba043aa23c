/*
 * Shows a feedback form, then mails what the user typed through the SMTP server they name, with
 * bot, OS and Java details added at the top of the message. The constructor builds and shows the
 * form. Pressing the button disposes the form and hands the agent to a Sender thread, which reads
 * the server, address and message from the agent's fields. Sender runs the SMTP dialogue in a
 * fixed order, checking each reply code with reply, and shows progress in its own small status
 * window through smiska. The status window is disposed whether the mail goes through or fails.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class AWTFeedbackAgent implements ActionListener {
	final Frame frame = new Frame("Feedback Agent - Java Battle.net Bot");
	final Button doneButton = new Button("Done - Send It!");

	final TextField serverField = new TextField(20);
	final TextField emailField = new TextField(20);
	final TextArea mailArea = new TextArea("",10,60,TextArea.SCROLLBARS_VERTICAL_ONLY);

	String botInfo = new String();
	String osInfo = new String();
	String javaInfo = new String();

	/**
	 * When true, closing the form ends the whole JVM; otherwise only the window goes away.
	 */
	static boolean isApplication = false;

	public AWTFeedbackAgent(String botInfo) {
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				e.getWindow().setVisible(false);
				e.getWindow().dispose();
				if(isApplication)
					System.exit(0);
			}
		});

		frame.setLayout(new BorderLayout());

		Container topPanel = new Panel();

		topPanel.setLayout(new GridLayout(7,1));
		topPanel.add(new AWTHeaderLabel("Send to:"));
		topPanel.add(new Label("feedback@bot.example"));
		topPanel.add(new AWTHeaderLabel("Using SMTP server: (from your mail settings)"));
		topPanel.add(serverField);
		topPanel.add(new AWTHeaderLabel("Your e-mail address: (if you want reply)"));
		topPanel.add(emailField);
		topPanel.add(new Label("Please write in English or Swedish (or Norwegian or Danish :-)"));

		Container bottomPanel = new Panel();

		this.botInfo = botInfo;

		// Gathered once here so the labels below and the mail header sent later show the same
		// text.
		osInfo = System.getProperty("os.arch") + " " + System.getProperty("os.name") + " " + System.getProperty("os.version");
		javaInfo = System.getProperty("java.vendor") + " " + System.getProperty("java.version");

		doneButton.addActionListener(this);

		bottomPanel.setLayout(new GridLayout(5,1));
		bottomPanel.add(new AWTHeaderLabel("Additional info that will be included:"));
		bottomPanel.add(new Label("Bot: " + this.botInfo));
		bottomPanel.add(new Label("OS: " + osInfo));
		bottomPanel.add(new Label("Java: " + javaInfo));
		bottomPanel.add(doneButton);

		frame.add(topPanel,BorderLayout.NORTH);
		frame.add(mailArea,BorderLayout.CENTER);
		frame.add(bottomPanel,BorderLayout.SOUTH);

		frame.setBackground(Color.lightGray);
		frame.setResizable(true);
		frame.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();

		// Centres the packed frame; e.g. a 1024x768 screen and a 500x400 frame give the position
		// (262,184).
		frame.setLocation((screenSize.width - frameSize.width) / 2,
						  (screenSize.height - frameSize.height) / 2);

		frame.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		// Only the Done button is registered with this listener, so this check just guards against
		// other sources.
		if(e.getSource()==doneButton) {
			frame.setVisible(false);
			frame.dispose();
			new Sender(this);
		}
	}


	/**
	 * Runs the mail transfer on its own thread so the event thread is not held while this one
	 * blocks on the network and on the sleeps in smiska.
	 */
	static class Sender extends Thread {
		private final AWTFeedbackAgent agent;
		Socket s;
		Frame f;
		AWTHeaderLabel l;

		public Sender(AWTFeedbackAgent agent) {
			this.agent = agent;

			f = new Frame("Feedback Sender");
			l = new AWTHeaderLabel();
			l.setBackground(new Color(206,206,206));
			f.add(l);
			f.setResizable(false);
			f.setSize(300,40);
			Dimension scrn = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension window = f.getSize();
			f.setLocation((scrn.width - window.width) / 2, (scrn.height - window.height) / 2);
			f.setBackground(new Color(206,206,206));
			f.setVisible(true);
			// Starts itself once the status window is up, so creating a Sender is all a caller has
			// to do.
			start();
		}

		public void run() {
			PrintWriter out = null;
			BufferedReader in = null;

			try {
				smiska("Connecting...");
				s = new Socket(agent.serverField.getText(),25);
				out = new PrintWriter(s.getOutputStream(),true);
				in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				// Each command is followed by a reply check; a wrong code throws, which skips
				// every later step and lands in the catch below.
				reply(in, "220");
				out.println("HELO " + s.getLocalAddress().getHostName());
				reply(in, "250");
				smiska("Sending header...");

				String from = agent.emailField.getText();
				// indexOf gives -1 when a character is missing, so an address such as "bob", with
				// no '@', falls back to the feedback address.
				if(0 > from.indexOf("@") || 0 > from.indexOf(".")) {
					from = "feedback@bot.example";
				}

				out.println("MAIL FROM: " + from);
				reply(in, "250");
				out.println("RCPT TO: feedback@bot.example");
				reply(in, "250");

				smiska("Sending data...");
				out.println("DATA");
				reply(in, "354");
				out.println("Bot: " + agent.botInfo);
				out.println("OS: " + agent.osInfo);
				out.println("Java: " + agent.javaInfo);
				out.println();

				// send the message body in lines of at most 60 characters
				String upBuf = agent.mailArea.getText();
				String downBuf;
				// A do-while, so an empty message still sends one blank line; e.g. a 130-character
				// text goes out as lines of 60, 60 and 10 characters.
				do {
					if(upBuf.length() > 60) {
						downBuf = upBuf.substring(0,60);
						upBuf = upBuf.substring(60,upBuf.length());
					}
					else {
						downBuf = upBuf;
						upBuf = "";
					}

					// A line that starts with "." gets another one, which the server takes off again
					out.println(downBuf.replaceAll("(?m)^\\.", ".."));
				} while(upBuf.length() > 0);

				// A line holding only a dot ends the DATA section, which is why body lines
				// starting with a dot were doubled.
				out.println(".");
				reply(in, "250");

				smiska("Closing down...");
				out.println("QUIT");
				reply(in, "221");
				// PrintWriter does not throw on write failures, so its error flag is checked once
				// after the last command.
				if(out.checkError()) {
					throw new IOException("the mail could not be written");
				}
				out.close();
				in.close();
				s.close();

				String msg = "Thank you very much for sending feedback! :-)";
				smiska(msg);
				// Blinks the thank-you text ten times, about two seconds in all, before the window
				// closes.
				for(int i = 0; i < 10; i++) {
					l.setText("");
					sleep(100);
					l.setText(msg);
					sleep(100);
				}
			} catch(Exception e) {
				smiska("Error: " + e.getMessage());
				// Leaves the error message up for four seconds before the finally block disposes
				// the window.
				try { sleep(4000); } catch(InterruptedException e2) {}
			} finally {
				// Closes the socket on every path, because an exception can leave it open; closing
				// a socket that is already closed has no effect.
				try { if(s != null) s.close(); } catch(IOException e) {}
				f.setVisible(false);
				f.dispose();
			}
		}

		/**
		 * Reads the server's reply, every line of a longer one, and fails unless it has the code
		 * expected.
		 */
		void reply(BufferedReader in, String code) throws IOException {
			String line;
			// A hyphen right after the three-digit code marks a continued reply, e.g. "250-SIZE"
			// then "250 OK", so reading stops at the first line without one; a null line means the
			// server closed the connection.
			do {
				line = in.readLine();
				if(line == null || !line.startsWith(code)) {
					throw new IOException("the mail server answered " + line);
				}
			} while(line.length() > 3 && line.charAt(3) == '-');
		}

		/**
		 * Types the status text one character at a time, 40 ms each, so "Connecting..." takes
		 * about half a second and blocks the calling thread that long.
		 */
		void smiska(String s) {
			try {
				for(int i = 0; i < s.length(); i++) {
					l.setText(s.substring(0,i+1));
					sleep(40);
				}
			} catch(InterruptedException ex) {}
		}
	}
}
