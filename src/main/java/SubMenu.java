import java.awt.Menu;
import java.awt.MenuItem;

//A sub menu listing the users in a particular group
//and allowing manipulation of the users of the group.
class SubMenu extends Menu {
	public SubMenu(AWTUserMenu parent, Group myGroup) {
		super(myGroup.getName());
		MenuItem myItem;
		User[] users = UserNode.getUsersInGroup(myGroup);
		myItem = new MenuItem("Edit Group...");
		// A four-letter prefix tags the command so the listener can tell group items from user
		// items by the first four characters.
		myItem.setActionCommand("grou"+myGroup.getName());
		myItem.addActionListener(parent);
		add(myItem);
		if (users.length > 0)
			addSeparator();

		//If there are less than 20 users in the group, just list the
		//usernames. Otherwise, sort and do a hierarchy of menu's.
		if (users.length < 20) {
			for (int c = 0; c < users.length; c++) {
				myItem = new MenuItem(users[c].getName());
				myItem.setActionCommand("user"+users[c].getName());
				myItem.addActionListener(parent);
				add(myItem);
			}
		} else {
			//Sort users by name.
			boolean unsorted = true;
			//While the list is still unsorted
			while( unsorted ) {
				unsorted = false;
				//For all items in the list
				for ( int c = 0; c < users.length - 1; c++ ) {
					//If this one starts with a later letter than the one
					//after it
					if ( users[c].getName().charAt(0) > users[c+1].getName().charAt(0) ) {
						//Swap them.
						User mySwapTemp = users[c];
						users[c] = users[c+1];
						users[c+1] = mySwapTemp;
						unsorted = true;
					}
				}
			}
			//Populate the itemList with sets of menus
			Menu currentMenu = new Menu();
			String currentLetter = "";
			for (int c = 0; c < users.length; c++) {
				// Relies on the sort above: equal initials are adjacent, so each letter gets one
				// submenu. Comparison is case sensitive, so "a" and "A" get separate submenus.
				if (!users[c].getName().substring(0,1).equals(currentLetter)) {
					currentLetter = users[c].getName().substring(0,1);
					currentMenu = new Menu(currentLetter);
					add(currentMenu);
				}
				myItem = new MenuItem(users[c].getName());
				myItem.setActionCommand("user"+users[c].getName());
				myItem.addActionListener(parent);
				currentMenu.add(myItem);
			}
		}
	}
}
