/*
 * Opens a window for one user, preset from the user's current group and flags, and writes the
 * group and the three flags back only when Save is pressed. Closing the window instead discards
 * the changes, since AWTUserMenu.window gives it a ClosingListener.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows a user and lets the group and the notify and channel monitoring flags be changed.
 */
public class AWTUserInfoWindow implements ActionListener {
	User user;
	Frame frame;
	GroupChoice group;
	Checkbox notifyMe, notifyOthers, channelMonitoring;
	final Button saveButton = new Button("Save");
	
	public AWTUserInfoWindow(User user) {
		this.user = user;
		// The choice starts on the name of the user's current group.
		group = new GroupChoice(user.getGroup().getName());
		notifyMe = new Checkbox("Notify Me", user.isNotifyMe());
		notifyOthers = new Checkbox("Notify Others", user.isNotifyOthers());
		channelMonitoring = new Checkbox("Channel Monitoring", user.isChannelMonitoring());
		
		String seen = "Never seen";
		// Being in the channel wins over any stored time; a seen time of zero or less counts as
		// never seen, e.g. a user last seen in some channel 3700 seconds ago shows "Seen in ... 1
		// hour, 1 minute ago".
		if (user.isInChannel()) {
			seen = "In the channel";
		} else if (user.getSeen() > 0) {
			seen = "Seen in " + user.getWhere() + " " + new RelativeTime(user.getSeen()) + " ago";
		}
		
		Panel panel = new Panel();
		panel.setLayout(new GridLayout(0, 1));
		panel.add(new AWTHeaderLabel(user.getName()));
		panel.add(group);
		panel.add(new Label(seen));
		panel.add(notifyMe);
		panel.add(notifyOthers);
		panel.add(channelMonitoring);
		saveButton.addActionListener(this);
		// The frame is kept so that Save can close it.
		frame = AWTUserMenu.window("User " + user.getName(), panel, saveButton);
	}
	
	public void actionPerformed(ActionEvent e) {
		// All four values are applied together, looking the group up by the chosen name.
		user.setGroup(GroupNode.getGroupByName(group.getSelectedItem()));
		user.setNotifyMe(notifyMe.getState());
		user.setNotifyOthers(notifyOthers.getState());
		user.setChannelMonitoring(channelMonitoring.getState());
		frame.setVisible(false);
		frame.dispose();
	}
}
