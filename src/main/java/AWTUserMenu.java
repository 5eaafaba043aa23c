/*
 * Keeps the console's Users menu in step with the group list and opens the windows that edit users
 * and groups. build() clears and refills the menu, and is run at construction, on every Observable
 * update, and through changed() after one of this file's windows has saved. actionPerformed picks
 * the window from the event source or the four-letter prefix of its action command. Each window is
 * laid out by the shared window() helper, applies its input only when its button is pressed, saves
 * the matching list through the console's bot, and then calls changed().
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

//The console's Users menu: a new user, then one SubMenu per group,
//whose items come back here as "grou"+group name and "user"+user name.
class AWTUserMenu extends Menu implements ActionListener, Observer {
	AWTConsole console;
	MenuItem newUser;
	
	public AWTUserMenu(AWTConsole console) {
		super("Users");
		this.console = console;
		build();
	}
	
	void build() {
		// Clearing first keeps repeated rebuilds from adding the same items again.
		removeAll();
		newUser = new MenuItem("New User...");
		newUser.addActionListener(this);
		add(newUser);
		addSeparator();
		// One submenu per group, in the order of the GroupNode list.
		for (GroupNode node = GroupNode.getFirst(); node != null; node = node.getNext()) {
			add(new SubMenu(this, node.getGroup()));
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		
		// The New User item is matched by source before the prefixes are checked.
		if (e.getSource() == newUser) {
			new NewUserWindow(this);
		} else if (command.startsWith("user")) {
			// Both prefixes are four characters long, so substring(4) leaves the name, e.g.
			// "groumaster" gives "master".
			new AWTUserInfoWindow(UserNode.getUserByName(command.substring(4)));
		} else if (command.startsWith("grou")) {
			new GroupWindow(this, GroupNode.getGroupByName(command.substring(4)));
		}
	}
	
	/**
	 * Rebuilds the menu after a change of its own and tells the console, so that updateInfo does
	 * not rebuild it again.
	 */
	void changed() {
		build();
		console.userMenuUpdated();
	}
	
	/**
	 * An outside change rebuilds the menu without telling the console, unlike changed().
	 */
	public void update(Observable o, Object arg) {
		build();
	}
	
	/**
	 * Shows a window of the Users menu: its panel, with the button that applies it below.
	 */
	static Frame window(String title, Panel panel, Button button) {
		Frame frame = new Frame(title + " - Java Battle.net Bot");
		frame.setLayout(new BorderLayout());
		frame.add(panel, "Center");
		frame.add(button, "South");
		// Closing through the window's frame disposes it without applying anything; only the
		// button does that.
		frame.addWindowListener(new ClosingListener());
		frame.setBackground(Color.lightGray);
		frame.setResizable(false);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		return frame;
	}
	
	//Adds a user with the name and group chosen.
	static class NewUserWindow implements ActionListener {
		AWTUserMenu menu;
		Frame frame;
		final TextField name = new TextField(20);
		final GroupChoice group = new GroupChoice("");
		final Button addButton = new Button("Add");
		
		NewUserWindow(AWTUserMenu menu) {
			this.menu = menu;
			Panel panel = new Panel();
			// Two rows of label and control: name, then group.
			panel.setLayout(new GridLayout(2, 2));
			panel.add(new AWTHeaderLabel("Name"));
			panel.add(name);
			panel.add(new AWTHeaderLabel("Group"));
			panel.add(group);
			addButton.addActionListener(this);
			frame = window("New User", panel, addButton);
		}
		
		public void actionPerformed(ActionEvent e) {
			// Constructing the UserNode adds the user to the user list; the typed name is trimmed
			// first.
			new UserNode(new User(name.getText().trim(), GroupNode.getGroupByName(group.getSelectedItem())));
			menu.console.getBot().saveUsers();
			menu.changed();
			frame.setVisible(false);
			frame.dispose();
		}
	}
	
	//Changes a group's level and flags.
	static class GroupWindow implements ActionListener {
		/**
		 * The order here must match the states array in the constructor and the indices 0 to 8 in
		 * actionPerformed; changing one means changing all three.
		 */
		static final String[] FLAGS = {"autoKick", "autoRemove", "autoIgnore", "notifyMe",
			"notifyOthers", "channelMonitoring", "overrideNotifyMe", "overrideNotifyOthers",
			"overrideChannelMonitoring"};
		AWTUserMenu menu;
		Group group;
		Frame frame;
		final TextField level = new TextField(5);
		final Checkbox[] checks = new Checkbox[FLAGS.length];
		final Button saveButton = new Button("Save");
		
		GroupWindow(AWTUserMenu menu, Group group) {
			this.menu = menu;
			this.group = group;
			boolean[] states = {group.autoKick(), group.autoRemove(), group.autoIgnore(),
				group.notifyMe(), group.notifyOthers(), group.channelMonitoring(),
				group.overrideNotifyMe(), group.overrideNotifyOthers(), group.overrideChannelMonitoring()};
			Panel panel = new Panel();
			panel.setLayout(new GridLayout(0, 1));
			panel.add(new Label("Level"));
			level.setText(String.valueOf(group.getLevel()));
			panel.add(level);
			for (int i = 0; i < FLAGS.length; i++) {
				// The label is the flag name split at capitals, e.g. "autoKick" shows as "Auto
				// Kick".
				checks[i] = new Checkbox(new EliteString(FLAGS[i]).toString(), states[i]);
				panel.add(checks[i]);
			}
			saveButton.addActionListener(this);
			frame = window("Group " + group.getName(), panel, saveButton);
		}
		
		public void actionPerformed(ActionEvent e) {
			// A level that doesn't parse, such as "abc", resets the field to the current level and
			// returns with the window still open and no flag changed.
			try {
				group.setLevel(Integer.parseInt(level.getText().trim()));
			} catch (NumberFormatException nfe) {
				level.setText(String.valueOf(group.getLevel()));
				return;
			}
			group.setAutoKick(checks[0].getState());
			group.setAutoRemove(checks[1].getState());
			group.setAutoIgnore(checks[2].getState());
			group.setNotifyMe(checks[3].getState());
			group.setNotifyOthers(checks[4].getState());
			group.setChannelMonitoring(checks[5].getState());
			group.setOverrideNotifyMe(checks[6].getState());
			group.setOverrideNotifyOthers(checks[7].getState());
			group.setOverrideChannelMonitoring(checks[8].getState());
			// Groups are saved before the menu is rebuilt, so the rebuilt menu and the file agree.
			menu.console.getBot().saveGroups();
			menu.changed();
			frame.setVisible(false);
			frame.dispose();
		}
	}
}
