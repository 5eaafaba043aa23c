/**
  This pseudo-linked list class is used mainly for
  individual <A HREF="Group.html">Group</A> management.

  @see Group
*/
public class GroupNode {
	Group group;
	GroupNode next;
	GroupNode prev;
	/**
	 * The list ends are shared by all groups; active counts nodes added minus nodes removed.
	 */
	static GroupNode first, last;
	static int active;
	
	/**
	 * Each new node is appended at the tail, so list order is creation order.
	 */
	public GroupNode(Group g) {
		group = g;
		if (first == null) {
			first = this;
			prev = null;
		} else {
			prev = last;
			last.next = this;
		}
		last = this;
		next = null;
		active++;
	}
	
	public static int countGroups() {
		return active;
	}
	
	public static int countGroupsWithLevel(int i) {
		GroupNode ug = first;
		int n = 0;
		while (ug != null) {
			if (ug.getGroup().getLevel() == i) {
				n++;
			}
			ug = ug.next;
		}
		return n;
	}
	
	public static int getActive() {
		return active;
	}
	
	public static GroupNode getFirst() {
		return first;
	}
	
	public Group getGroup() {
		return group;
	}
	
	/**
	 * Returns the first group in list order with that level, or null if there is none.
	 */
	public static Group getGroupByLevel(int n) {
		GroupNode ug = first;
		while (ug != null) {
			if (ug.group.getLevel() == n) {
				return ug.group;
			}
			ug = ug.getNext();
		}
		return null;
	}
	
	/**
	 * The name match ignores case; returns null when no group matches.
	 */
	public static Group getGroupByName(String s) {
		GroupNode ug = first;
		while (ug != null) {
			if (ug.group.getName().equalsIgnoreCase(s)) {
				return ug.group;
			}
			ug = ug.next;
		}
		return null;
	}
	
	/**
	 * The array is sized from active, so it matches the list only while every removal goes through
	 * remove.
	 */
	public static Group[] getGroups() {
		Group[] ret = new Group[active];
		GroupNode ug = first;
		int index = 0;
		
		while (ug != null) {
			ret[index] = ug.getGroup();
			ug = ug.next;
			index++;
		}
		return ret;
	}
	
	public static Group[] getGroupsWithLevel(int i) {
		Group[] ret = new Group[countGroupsWithLevel(i)];
		
		if (ret.length > 0) {
			GroupNode ug = first;
			int n = 0;
			while (ug != null) {
				if (ug.getGroup().getLevel() == i) {
					ret[n++] = ug.getGroup();
				}
				ug = ug.next;
			}
			return ret;
		} else {
			return ret;
		}
	}
	
	public GroupNode getNext() {
		return next;
	}
	
	/**
	 * Matches by identity, not by name or level.
	 */
	public static GroupNode getNode(Group g) {
		GroupNode ug = first;
		while (ug != null) {
			if (ug.getGroup() == g) {
				return ug;
			}
			ug = ug.next;
		}
		return null;
	}
	
	/**
	 * Names are space separated, e.g. Admin and Ops give "Admin Ops".
	 */
	public static String groupNames() {
		StringBuffer sb = new StringBuffer();
		GroupNode ug = first;
		
		while (ug != null) {
			sb.append(" " + ug.group.getName());
			ug = ug.next;
		}
		return sb.toString().trim();
	}
	
	/**
	 * Unlinks this node by repairing its neighbours' links and the shared ends; the node's own
	 * next and prev are left as they were.
	 */
	public void remove() {
		if (first == this) {
			first = next;
		} else {
			prev.next = next;
		}
		if (last == this) {
			last = prev;
		} else {
			next.prev = prev;
		}
		active--;
	}
	
	/**
	 * Throws NullPointerException if g is not in the list, since getNode then returns null.
	 */
	public static void remove(Group g) {
		GroupNode.getNode(g).remove();
	}
	
} // end of class GroupNode
