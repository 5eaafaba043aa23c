/**
 * One of several options separated by '/', picked at random; an empty option, such as the one
 * after a trailing '/', is a possible pick too.
 */
public class RandomString {
	String[] options;
	
	public RandomString(String s) {
		// A limit of -1 keeps trailing empty options: "hi/yo/" gives three.
		options = s.split("/", -1);
	}
	
	public String toString() {
		// Math.random() is below 1, so the index stays below the length.
		return options[(int)(Math.random() * options.length)];
	}
}
