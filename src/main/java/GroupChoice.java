/*
 * Builds a drop-down of every group name in list order and preselects the entry whose name exactly
 * equals the given string.
 */
import java.awt.Choice;

class GroupChoice extends Choice {
	public GroupChoice(String s) {
		super();
		int n = 0;
		GroupNode ug = GroupNode.getFirst();
		
		while (ug != null) {
			add(ug.getGroup().getName());
			if (ug.getGroup().getName().equals(s)) {
				select(n);
			}
			ug = ug.getNext();
			n++;
		}
	}
} // end of class GroupChoice
