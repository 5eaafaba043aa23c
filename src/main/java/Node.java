/**
 * The list of undelivered memos: every node constructed is appended to one static doubly linked
 * list, in creation order, the same way UserNode keeps its users.
 */
public class Node {
	/* --- Node Members --- */
	static Node first, last;
	Node next, prev;
	/**
	 * Counts nodes constructed minus nodes removed.
	 */
	static int active = 0;
	
	/* --- Constructors --- */
	public Node() {
		// An empty list has both first and last null; a new node always goes at the end.
		if (first == null) {
			first = this;
			prev = null;
		} else {
			// last.next is linked before last moves on to this node.
			last.next = this;
			prev = last;
		}
		last = this;
		next = null;
		active++;
	}
	
	/* --- Methods --- */
	public static int getActive() {return active;}
	public static Node getFirst() {return first;}
	public Node getNext() {return next;}
	
	/**
	 * Unlinks this node; its own next link is kept, so a caller walking the list can remove the
	 * node it stands on and then go on with getNext().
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
}
