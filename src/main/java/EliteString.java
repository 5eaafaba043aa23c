/**
 * Turns a key such as "kickHigher" into the label shown beside its control, "Kick Higher".
 */
public class EliteString {
	String text;
	
	public EliteString(String key) {
		StringBuffer buffer = new StringBuffer();
		// Every uppercase letter after the first starts a new word: "autoKick" gives "Auto Kick".
		// An empty key gives "".
		for (int i = 0; i < key.length(); i++) {
			char ch = key.charAt(i);
			if (i == 0) {
				ch = Character.toUpperCase(ch);
			} else if (Character.isUpperCase(ch)) {
				buffer.append(' ');
			}
			buffer.append(ch);
		}
		text = buffer.toString();
	}
	
	public String toString() {
		return text;
	}
}
