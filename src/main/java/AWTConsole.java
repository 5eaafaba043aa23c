/*
 * Main bot window. It takes the Console callbacks, appending chat events to the shared main area
 * and status text to a separate messages area, and shows bot state in a grid of labels. Menu items
 * go through actionPerformed to reconnect, shut down, or open the chat, feedback, update and about
 * windows. updateInfo refreshes the labels, or rotates the frame title while the window is
 * iconified, and rebuilds the user menu when the group or user counts change. AWTChat shows main
 * and users in its own frame, and closeChat clears the chat reference so another chat can be
 * opened.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observable;

public class AWTConsole
implements Console,
		   ActionListener {
	
	Bot bot;
	Frame frame;
				
	final AWTHeaderLabel nameLabel = new AWTHeaderLabel();
	final AWTHeaderLabel chanLabel = new AWTHeaderLabel();
	final AWTHeaderLabel usersOnLabel = new AWTHeaderLabel();
	final AWTHeaderLabel inChanLabel = new AWTHeaderLabel();
	final AWTHeaderLabel gavelLabel = new AWTHeaderLabel();
	final AWTHeaderLabel lagLabel = new AWTHeaderLabel();
	final AWTHeaderLabel hostLabel = new AWTHeaderLabel();
	final AWTHeaderLabel memoLabel = new AWTHeaderLabel();
	
	final TextArea messages = new TextArea(15, 80);
	
	/**
	 * Public so AWTChat can place it in its frame; the talk, emote, whisper, join and leave
	 * callbacks all append here.
	 */
	public final TextArea main = new TextArea(20, 80);
	
	/**
	 * Single-selection list of the names in the channel, rebuilt from scratch by updateUsers.
	 */
	public final List users = new List(15, false);
	
	/**
	 * Last known active group and user counts, which updateInfo compares against to detect a
	 * change.
	 */
	int totalGroups;
	int totalUsers;
	
	MenuItem reconnectItem;
	MenuItem shutdownItem;
	MenuItem aboutItem;
	MenuItem feedbackItem;
	MenuItem chatItem;
	MenuItem updateItem;
	
	AWTUserMenu userMenu;
	
	AWTChat chat;
	
	Runtime runtime = Runtime.getRuntime();
	
	/**
	 * Set by the iconify and deiconify events; updateInfo switches between updating labels and
	 * rotating the title based on it.
	 */
	boolean isIcon;
	/**
	 * Which title is shown next while iconified: 0, then 1, then back to 0.
	 */
	int infoView  = 0;
	
	public AWTConsole(Bot bot) {
		
		this.bot = bot;
		
		// Clears lag at startup, so updateInfo shows "unknown" until a value is stored.
		Settings.setSetting("lag", "");
		
		frame = new Frame("Console - Java Battle.net Bot");
		
		isIcon = false;
		
		final Container infoPanel = new Panel();
		final Container divider   = new Panel();
		
		infoPanel.setLayout(new BorderLayout());
		divider.setLayout(new BorderLayout());
				
		divider.add(createInfoViewPanel(), "Center");
		
		infoPanel.add(divider, "North");
		
		infoPanel.add(createMessagesPanel(), "Center");
		
		main.setFont(new Font("monospaced", Font.PLAIN, 12));
		main.setEditable(false);
						
		users.setBackground(new Color(206, 206, 206));
		
		
		frame.add(infoPanel);
				
		MenuBar menuBar = new MenuBar();
		Menu botMenu = new Menu("Bot");
		
		
		reconnectItem = new MenuItem("Reconnect");
		shutdownItem = new MenuItem("Shut Down");
		aboutItem = new MenuItem("About...");
		feedbackItem = new MenuItem("Feedback...");
		chatItem = new MenuItem("Chat...");
		updateItem = new MenuItem("Update...");
		
		reconnectItem.addActionListener(this);
		shutdownItem.addActionListener(this);
		aboutItem.addActionListener(this);
		feedbackItem.addActionListener(this);
		chatItem.addActionListener(this);
		updateItem.addActionListener(this);
		
		botMenu.add(reconnectItem);
		botMenu.add(shutdownItem);
		botMenu.addSeparator();
		botMenu.add(chatItem);
		botMenu.add(feedbackItem);
		botMenu.add(updateItem);
		
		botMenu.addSeparator();
		botMenu.add(aboutItem);
						
		menuBar.add(botMenu);
		
		menuBar.add(new SettingsMenu(bot));
	
		userMenu = new AWTUserMenu(this);
		
		menuBar.add(userMenu);
		
		frame.setMenuBar(menuBar);
		
		// Baseline counts, so a first updateInfo call rebuilds the user menu only if the counts
		// have already changed.
		totalUsers = UserNode.getActive();
		totalGroups = GroupNode.getActive();
		
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				onClose();
			}
			
			public void windowDeiconified(WindowEvent e) {
				onDeicon();
			}
			
			public void windowIconified(WindowEvent e) {
				onIcon();
			}
		});
				
		frame.setBackground(Color.lightGray);
		frame.setResizable(true);
		frame.pack();
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		Dimension size = frame.getSize();
		// Packs again, then enlarges the frame by 30 pixels; centring uses the size from before
		// this change.
		frame.pack();
		frame.setSize(size.width, size.height + 30);
		
		frame.setLocation((screenSize.width - size.width)/2,
						  (screenSize.height - size.height)/2);
		frame.setVisible(true);
				
	}
	
	/**
	 * Separate ifs, but each source is a different item, so only one branch matches. A chat opens
	 * only when none is open; about, feedback and update windows are created anew on every click.
	 */
	public void actionPerformed(ActionEvent e) {
		final Object source = e.getSource();
		
		if (source == reconnectItem) {
			bot.reconnect();	
		}
		
		if (source == shutdownItem) {
			bot.shutdown();	
		}
		
		if (source == chatItem) {
			if (chat == null) {
				chat = new AWTChat(this);	
			}
		}
		
		if (source == feedbackItem) {
			new AWTFeedbackAgent(bot.getVersionID());	
		}
		
		if (source == aboutItem) {
			new AWTAboutWindow();	
		}
		
		if (source == updateItem) {
			new AWTUpdateChecker();	
		}
		
		
	}
	
	public void closeChat() {
		chat = null;	
	}
	
	/**
	 * Two 4x2 grids side by side. Each row pairs a fixed caption with a header label that
	 * onConnect or updateInfo fills in.
	 */
	Panel createInfoViewPanel() {
		
		Panel panel = new Panel();
		
		Container a = new Panel();
		Container b = new Panel();
		
		a.setLayout(new GridLayout(4, 2));
		b.setLayout(new GridLayout(4, 2));
		panel.setLayout(new GridLayout(1, 2));
		
		a.add(new Label("Name:"));
		a.add(nameLabel);
		
		a.add(new Label("Home Channel:"));
		a.add(chanLabel);
		
		a.add(new Label("Users In Channel:"));
		a.add(inChanLabel);
		
		a.add(new Label("Users Not In Channel:"));
		a.add(usersOnLabel);
		
		b.add(new Label("Battle.net Host:"));
		b.add(hostLabel);
		
		
		b.add(new Label("Memos to deliver:"));
		b.add(memoLabel);
		
		b.add(new Label("Has the Gavel:"));
		b.add(gavelLabel);
		
		b.add(new Label("Battle.net Lag:"));
		b.add(lagLabel);
		
		
		panel.add(a);
		panel.add(b);
				
		return panel;
	}
	
	Panel createMessagesPanel() {
				
		Panel panel = new Panel();
		messages.setFont(new Font("monospaced", Font.PLAIN, 12));
		messages.setForeground(Color.black);
		messages.setEditable(false);
		panel.add(messages);
		
		return panel;
		
	}
	
	public Bot getBot() {
		return bot;	
	}
	
	/**
	 * Verbosity is ignored; every message is appended with a newline.
	 */
	public void message(int verbosity, String message) {
		messages.append(message + "\n");
	}
	
	/**
	 * Closing the window shuts the bot down; the frame itself is not disposed here.
	 */
	protected void onClose() {
		bot.shutdown();
	}
	
	public void onConnect() {
		nameLabel.setText(bot.getUsername());
		chanLabel.setText(bot.getHomeChannel());
		hostLabel.setText(bot.getCurrentHost());
	}
	
	/**
	 * Restores the normal title that updateInfo replaced while the window was iconified.
	 */
	protected void onDeicon() {
		isIcon = false;
		frame.setTitle("Console - Java Battle.net Bot");
	}
		
	public void onEmote(String username, String message) {
		main.append("@ " + username + " " + message + "\n");
	}
	
	protected void onIcon() {
		isIcon = true;
	}
	
	public void onInfo(String message) {
		main.append("--- " + message + " ---\n");
	}
	
	public void onJoin(String user) {
		try {
			main.append("*** Joins: " + user + "\n");
			updateUsers();
		}
		catch (Exception e) {
			Bot.message(3, "Error in AWTConsole.onJoin(): " + e);
		}
	
	}
	
	public void onLeave(String user) {
		main.append("*** Leaves: " + user + "\n");
		updateUsers();
	}
	
	public void onTalk(String user, String message) {
		main.append("<" + user + "> " + message + "\n");
	}
	
	public void onUser(String message) {
		
		updateUsers();
	
	}
		
	public void onWhisper(String user, String message) {
		main.append("*" + user + "* " + message + "\n");	
	}
	
	public void send(int channelID, String message) {
		bot.send(channelID, message);	
	}
	
	/**
	 * Each call either refreshes the labels or advances the iconified title, then checks the
	 * counts. Lag is read as text: a missing or empty value shows "unknown", and "0.4" shows "0.4
	 * seconds".
	 */
	public void updateInfo() {
					
		if (!isIcon) {
			
			if (bot.isOp()) {
				gavelLabel.setText("yes");
			}
			else {
				gavelLabel.setText("no");	
			}
			
			String lag = "";
			try { lag = Settings.getSetting("lag"); }
			catch (NoSuchSettingException e) { };
			
			String lagText;			
			if (lag.length() == 0) lagText = "unknown";
			else lagText = lag + " seconds";
			lagLabel.setText(lagText);
					
			usersOnLabel.setText(String.valueOf(UserNode.countNotInChannel()));
			// One is subtracted with a floor of zero: 5 counted users show as 4, and 0 shows as 0.
			int chanUsers = UserNode.countInChannel() - 1;
			if (chanUsers < 0) chanUsers = 0;
			inChanLabel.setText(String.valueOf(chanUsers));
			
			memoLabel.setText(String.valueOf(Node.getActive()));
			
		}
		else {
			// while iconified, the title alternates between the version and user counts
			switch(infoView) {
				
				
				// Case 0 shows the version and moves on to 1. Case 1 shows online and in-channel
				// counts, each reduced by one with no floor, and moves back to 0. For example, 6
				// online and 3 in the channel gives "5 online/2 in chan".
				case 0:
					frame.setTitle("JavaBot 1.1");
					
					infoView++;
					break;
					
				case 1:
					
					
					frame.setTitle(
						String.valueOf(UserNode.countOnline()-1) + " online/" +
						(UserNode.countInChannel()-1) + " in chan"
					);
										
					infoView = 0;
					break;
					
			}
		}
		
		
		// Runs in both modes. When either count differs from the stored one, the user menu is
		// updated and the new counts are stored, so the next call skips the rebuild.
		if (totalGroups != GroupNode.getActive() ||
			totalUsers != UserNode.getActive()) {
				userMenu.update(new Observable(), "update");
				totalGroups = GroupNode.getActive();
				totalUsers = UserNode.getActive();			
		}
		
		
	}
	
	/**
	 * Empties the list and refills it in the order UserNode returns. An error is reported at level
	 * 3, and the list keeps whatever was added before it.
	 */
	void updateUsers() {
		
		
		try {
			users.removeAll();
			User[] usersInChan = UserNode.getUsersInChannel();
			for (int i = 0; i < usersInChan.length; i++) {
				users.add(usersInChan[i].getName());
			}
		}
		catch (Exception e) {
			Bot.message(3, "Error in AWTConsole.updateUsers(): " + e);	
		}
		
	}
	
	/**
	 * Resets the baseline to the current counts, so the next updateInfo sees no change and skips
	 * the menu update.
	 */
	public void userMenuUpdated() {
		totalGroups = GroupNode.getActive();
		totalUsers = UserNode.getActive();				
		
	}
	
	
	
		
}
