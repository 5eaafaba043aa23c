/*
 * A drop-down of access levels, each shown as a level followed by the names of its groups, that
 * reads and writes the level stored in Security under one key. The entry texts and their levels
 * are built once into static arrays shared by all instances. Each selection change writes the
 * parsed level back.
 */
import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

class LevelChooser extends Choice implements ItemListener {
	String key;
	static String[] choices;
	static int[] levels;
	
	public LevelChooser(String s) {
		super();
		key = s;
		int n = 0;
		
		try {
			// If Security is unsure about the key, n stays 0, so an entry for level 0 is
			// preselected when one exists.
			n = Security.getLevel(s);
		} catch (NotSoSureAboutThatException nssatte) {}
		
		// Choices are built only on first use; later group changes show up only if generateChoices
		// is called again.
		if (choices == null) {
			generateChoices();
		}
		
		for (int i = 0; i < choices.length; i++) {
			add(choices[i]);
			if (levels[i] == n) {
				select(choices[i]);
			}
		}
		addItemListener(this);
	}
	
	
	public static void generateChoices() {
		Group[] groups = GroupNode.getGroups();
		Vector v = new Vector();
		boolean found = false;
		
		for (int i = 0; i < groups.length; i++) {
			int level = groups[i].getLevel();
			found = false;
			for (int j = 0; j < v.size(); j++) {
				// Skips a level that is already listed, so levels 1, 5, 1 give two entries.
				if (((String)v.elementAt(j)).startsWith(level + " - ")) {
					found = true;
				}
			}
			if (found == false) {
				Group[] levelGroups = GroupNode.getGroupsWithLevel(groups[i].getLevel());
				StringBuffer temp = new StringBuffer();
				temp.append(groups[i].getLevel() + " - ");
				for (int j = 0; j < levelGroups.length; j++) {
					temp.append(levelGroups[j].getName());
					if (j < levelGroups.length - 1) {
						temp.append(", ");
					}
				}
				v.addElement(temp.toString().trim());
			}
		}
		
		choices = new String[v.size()];
		levels = new int[v.size()];
		
		for (int i = 0; i < v.size(); i++) {
			choices[i] = (String) v.elementAt(i);
			try {
				// The level is the text before the first space, e.g. 5 from "5 - Ops, Admin".
				levels[i] = Integer.parseInt(choices[i].substring(0, choices[i].indexOf(' ')));
			} catch (NumberFormatException nfe) {}
		}
	}
	
	
	public void itemStateChanged(ItemEvent e) {
		try {
			// Parses the level from the selected entry the same way generateChoices does.
			int n = Integer.parseInt(getSelectedItem().substring(0, getSelectedItem().indexOf(' ')));
			Security.setLevel(key, n);
		} catch (Exception exc) {
			Bot.message(3, "Error in LevelChooser.itemStateChanged: " + exc);
		}
	}
} // end of Class LevelChooser
