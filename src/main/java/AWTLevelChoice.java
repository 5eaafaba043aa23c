/*
 * Offers each distinct group level as one choice item, written as the level, " - ", then the names
 * of the groups at that level. generateChoices builds the matching choices and levels arrays from
 * GroupNode. The keyed constructor then reads a stored level from Settings and selects the item
 * whose level matches. getLevel reads the number back from the text of the selected item.
 */
import java.awt.Choice;
import java.util.Vector;

public class AWTLevelChoice extends Choice {
	String key;
	String[] choices;
	int[] levels;

	public AWTLevelChoice() {
		super();

		if(choices == null) generateChoices();
		for(int i = 0; i < choices.length; i++)
			add(choices[i]);
	}

	public AWTLevelChoice(String theKey, int defaultValue) {
		this();

		key = theKey;
		int theLevel = 0;
		try {
			theLevel = Integer.parseInt(Settings.getSetting(key));
		} catch(Exception e) {
			// Any failure in reading or parsing the setting falls back to defaultValue.
			theLevel = defaultValue;
		}

		//This code will work only if levels and choices are in the same order (descending or ascending)
		for(int i = 0; i < levels.length; i++)
			if(levels[i] == theLevel) select(i);
	}

	/**
	 * E.g. groups "operator" and "admin" at level 100 and "user" at level 10 give "100 - operator,
	 * admin" and "10 - user", in the order in which their levels first appear.
	 */
	protected void generateChoices() {
		Group[] allLevels = GroupNode.getGroups();
		Vector thisVector = new Vector();
		boolean match = false;

		for(int i = 0; i < allLevels.length; i++) {
			match = false;
			for(int j = 0; j < thisVector.size(); j++) {
				// Duplicate levels are detected by comparing the start of each existing entry with
				// the level's digits and the separator after them.
				match = match || ((String)thisVector.elementAt(j)).startsWith(allLevels[i].getLevel() + " - ");
			}

			if(!match) {
				Group[] gr = GroupNode.getGroupsWithLevel(allLevels[i].getLevel());
				StringBuffer col = new StringBuffer();
				col.append(allLevels[i].getLevel() + " - ");
				for(int k = 0; k < gr.length; k++) {
					col.append(gr[k].getName());
					if(k < gr.length - 1)
						col.append(", ");
				}
				thisVector.addElement(col.toString().trim());
			}
		}

		choices = new String[thisVector.size()];
		levels = new int[thisVector.size()];
		for(int i = 0; i < thisVector.size(); i++) {
			choices[i] = (String)thisVector.elementAt(i);
			try {
				// The level is the text before the first space; if that does not parse, the
				// entry's level stays 0.
				levels[i] = Integer.parseInt(choices[i].substring(0,choices[i].indexOf(' ')));
			} catch(NumberFormatException e) {
			}
		}
	}

	public String getKey() { return key; }



	public int getLevel() {
		int theLevel = 0;
		try {
			// On a parse failure the error is logged and 0 is returned.
			theLevel = Integer.parseInt(getSelectedItem().substring(0,getSelectedItem().indexOf(' ')));
		} catch(NumberFormatException e) {
			System.err.println("NumberFormatException in AWTLevelChoice.getLevel");
		}

		return theLevel;
	}
}
