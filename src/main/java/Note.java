import java.util.Vector;

/**
 * A note the bot keeps for itself, such as the users that "go private" kicked, so that "go public"
 * can unban them. Notes keep a list of their own, apart from the memos in Node's list.
 */
public class Note {
	/**
	 * One list for all notes. Note does not override equals, so removeElement takes out this very
	 * note.
	 */
	static Vector notes = new Vector();
	String sign, text;
	
	public Note(String sign, String text) {
		this.sign = sign;
		this.text = text;
		notes.addElement(this);
	}
	
	/** The notes with that sign, in the order they were made; empty when there is none **/
	public static Note[] getBySign(String sign) {
		Vector found = new Vector();
		for (int i = 0; i < notes.size(); i++) {
			// Exact match of the sign; found keeps the creation order.
			if (((Note)notes.elementAt(i)).sign.equals(sign)) {
				found.addElement(notes.elementAt(i));
			}
		}
		Note[] ret = new Note[found.size()];
		found.copyInto(ret);
		return ret;
	}
	
	public String getText() { return text; }
	
	public void remove() {
		notes.removeElement(this);
	}
}
