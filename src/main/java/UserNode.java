/**
 * Keeps users in one doubly linked list held in static first and last fields shared by every node,
 * with active counting the nodes currently linked. Constructing a node appends it at the tail, and
 * remove unlinks it and decrements the count. The static queries walk from first along next,
 * filtering on channel membership, online state, group level or group identity. Each array method
 * sizes its array with the matching count method and then fills it in a second walk, so the list
 * must not change between the two passes.
 */
public class UserNode {
	/* --- Content Members --- */
	User user;
	/* --- Node Members --- */
	static UserNode first, last;
	/**
	 * Links are kept in both directions so that remove can unlink a node without searching for its
	 * predecessor.
	 */
	UserNode next, prev;
	static int active = 0;
	
	/* --- Constructors --- */
	public UserNode(User user) {
		this.user = user;
		/* Set a bit of context for the Linked List */
		if (first == null) {
			first = this;
			prev = null;
		} else {
			last.next = this;
			prev = last;
		}
		last = this;
		next = null;
		active++;
	}
	
	/* --- Methods --- */
	public static int countInChannel() {
		int c = 0;
		UserNode itr = first;
		while (itr != null) {
			if (itr.getUser().isInChannel()) {
				++c;
			}
			itr = itr.next;
		}
		return c;
	}
	
	public static int countNotInChannel() {
		int c  = 0;
		UserNode itr = first;
		while (itr != null) {
			if (itr.getUser().isntInChannel()) {
				++c;
			}
			itr = itr.next;
		}
		return c;
	}

	/** Counts the number of online users with individual (default) level bounds of 0 and 5 **/
	public static int countOnline() {
		// A user whose group has level 6 is left out of this count, because the default bounds are
		// inclusive and run from 0 to 5.
		return countOnline(0, 5);
	}

	/** Counts the number of online users with specified level bounds **/
	public static int countOnline(int low, int high) {
		int c  = 0;
		UserNode itr = first;
		while (itr != null) {
			if (itr.getUser().isOnline()) {
				if (itr.getUser().getGroup().getLevel() >= low && itr.getUser().getGroup().getLevel() <= high) {
					++c;
				}
			}
			itr = itr.next;
		}
		return c;
	}
	
	public static int countUsers() {
		return active;
	}
	
	public static int countUsersInGroup(int level) {
		Group g = GroupNode.getGroupByLevel(level);
		// A level that matches no group counts as zero users rather than matching users whose
		// group is null.
		if (g == null) {return 0;}
		return countUsersInGroup(g);
	}
	
	public static int countUsersInGroup(Group group) {
		int c  = 0;
		UserNode itr = first;
		while (itr != null) {
			// Groups are compared by reference, so only the very same Group object matches.
			if (itr.getUser().getGroup() == group) {
				++c;
			}
			itr = itr.next;
		}
		return c;
	}
	
	public static int getActive() {return active;}
	public static UserNode getFirst() {return first;}
	public UserNode getNext() {return next;}
	public static UserNode getNode(User user) {
		UserNode itr = first;
		while (itr != null) {
			/* Check for match */
			if (itr.user == user) {
				// Nodes are matched by reference to the User object, not by name.
				return itr;
			}
			itr = itr.next;
		}
		return null;
	}
	public User getUser() { return user; }
	public static User getUserByName(String name) { return getUserByName(name, true); }
	public static User getUserByName(String name, boolean caseInsensitive) {
		if (caseInsensitive == false) {
			return getUserByName(name);
		}
		UserNode itr = first;
		while (itr != null) {
			/* Check for match */
			if (itr.getUser().getName().equalsIgnoreCase(name)) {
				return itr.getUser();
			}
			itr = itr.next;
		}
		return null;
	}
	public static User[] getUsersInChannel() {
		// The count must match the second walk exactly, or the array is left with trailing nulls
		// or overflows.
		User[] users = new User[countInChannel()];
		int index = 0;		
		UserNode itr = first;
		while (itr != null) {
			if (itr.getUser().isInChannel()) {
				users[index] = itr.user;
				++index;
			}
			itr = itr.next;
		}
		return users;
	}
	
	public static User[] getUsersInGroup(Group group) {
		User[] users = new User[countUsersInGroup(group)];
		int index = 0;		
		UserNode itr = first;
		while (itr != null) {
			if (itr.user.getGroup() == group) {
				users[index] = itr.user;
				++index;
			}
			itr = itr.next;
		}
		return users;
	}
	
	public static User[] getUsersOnline() {
		// Every online user is taken, whatever the level of the group
		User[] users = new User[countOnline(Integer.MIN_VALUE, Integer.MAX_VALUE)];
		int index = 0;
		UserNode itr = first;
		while (itr != null) {
			if (itr.getUser().isOnline()) {
				users[index] = itr.getUser();
				++index;
			}
			itr = itr.next;
		}
		return users;
	}
	
	public void remove() {
		/* Set first and last if necessary */
		if (first == this) {
			// Unlinking B from A, B, C sets A.next to C here and C.prev to A below, but B keeps
			// its own links.
			first = next;
		} else {
			prev.next = this.next;
		}
		if (last == this) {
			last = prev;
		} else {
			next.prev = this.prev;
		}
		active--;
	}

	public static void remove(User user) {
		// If the user has no node, getNode returns null and this call throws a
		// NullPointerException.
		getNode(user).remove();
	}
	
	public static String userNames() {
		StringBuffer names = new StringBuffer();		
		UserNode itr = first;
		while (itr != null) {
			// Each name gets a leading space and trim removes the first one, giving "alice bob",
			// or an empty string for an empty list.
			names.append(" " + itr.getUser().getName());
			itr = itr.next;
		}
		return(names.toString().trim());
	}
	
	public static String userNamesOnline() {
		return userNamesOnline(0, 5);
	}
	
	public static String userNamesOnline(int low, int high) {
		StringBuffer names = new StringBuffer();		
		UserNode itr = first;
		while (itr != null) {
			if (itr.getUser().isOnline()) {
				if (itr.getUser().getGroup().getLevel() >= low && itr.getUser().getGroup().getLevel() <= high) {
					names.append(" " + itr.getUser().getName());
				}
			}
			itr = itr.next;
		}
		return(names.toString().trim());
	}
}
