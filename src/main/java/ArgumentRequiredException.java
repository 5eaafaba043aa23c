/**
 * Thrown by the ServiceManager; the message is said back to the caller.
 */
public class ArgumentRequiredException extends Exception {
	
	/**
	 * s becomes getMessage(), the words said back to the caller.
	 */
	public ArgumentRequiredException(String s) {
		super(s);
	}
	
} // end of ArgumentRequiredException
