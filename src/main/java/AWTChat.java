/*
 * Opens a chat frame that holds the console's main text area and user list, with an input field
 * and Whisper and User Info buttons. A single actionPerformed handles all three sources. Enter in
 * the field sends the text, Whisper sends it as a /msg to the selected user, and User Info opens a
 * window for the selected user. Closing disposes the frame and calls closeChat, so the console
 * drops its reference and can open a new chat.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AWTChat
implements ActionListener {
	
	AWTConsole console;
	
	Frame frame;
		
	final TextField input = new TextField(80);
	
	final Button whisperButton = new Button("Whisper");
	final Button infoButton = new Button("User Info");
		
	boolean whisper = false;
	
	public AWTChat(AWTConsole console) {
		
		this.console = console;
		
		frame = new Frame("Chat - Java Battle.net Bot");
		
		Container mainPanel    = new Panel();
		Container usersPanel   = new Panel();
		Container whisperPanel = new Panel();
		
		mainPanel.setLayout(new BorderLayout());
		usersPanel.setLayout(new BorderLayout());
		
		whisperButton.addActionListener(this);
		infoButton.addActionListener(this);
		input.addActionListener(this);
				
		whisperPanel.add(whisperButton);
		whisperPanel.add(infoButton);
		
		input.setFont(new Font("monospaced", Font.PLAIN, 12));

		input.requestFocus();
		
		// These are the console's own public components, so lines that the console appends to main
		// appear in this frame.
		mainPanel.add(console.main, "Center");
		mainPanel.add(input, "South");
		usersPanel.add(console.users, "Center");
		usersPanel.add(whisperPanel, "South");
		
		frame.setLayout(new BorderLayout());
		
		
		frame.add(mainPanel, "West");
		frame.add(usersPanel, "East");
		frame.setBackground(Color.lightGray);
		frame.setResizable(false);
		frame.pack();
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		Dimension size = frame.getSize();
		frame.setLocation((screenSize.width - size.width)/2,
						  (screenSize.height - size.height)/2);
		frame.setVisible(true);
		
		// Focus is requested again once the frame is showing; the earlier request comes before the
		// field is displayed.
		input.requestFocus();
		
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				frame.dispose();
				onClose();					
			}	
		});
		
	}
	
	void onClose() {
		console.closeChat();	
	}
	
	public void actionPerformed(ActionEvent e) {
		final Object source = e.getSource();
		String text;
		
		if (source == input) {
			// The trimmed text is sent on channel 2. Lines starting with "/" go out as commands
			// without a local echo; any other line is echoed under the bot's username.
			text = e.getActionCommand().trim();
			console.send(2, text);
			if (!text.startsWith("/")) {
				console.onTalk(console.getBot().getUsername(), text);
			}
			input.setText("");
			
		}
		else if (source == this.whisperButton) {
			text = input.getText().trim();
						
			// getSelectedItem returns null when no user is selected, and then nothing is sent.
			String whispTo = console.users.getSelectedItem();
			if (whispTo == null) {
				return;
			}
			
			// For example, selected user "x" and text "hi" sends "/msg x hi" and echoes "*-->x*
			// hi" into the chat area.
			console.send(2, "/msg " + whispTo + " " + text);
			console.onWhisper("-->" + whispTo, text);
			input.setText("");
		}
		else if (source == this.infoButton) {
			// The selected name in the shared user list is looked up through UserNode, and the
			// result is passed to the info window.
			User user = UserNode.getUserByName(console.users.getSelectedItem());
			
			new AWTUserInfoWindow(user);
			
		}
		
	}
	
	void onInfoButton() {
		
		
		
	}
	
	void onInput(String s) {
		
	}

}
