/**
 * Thrown by the ServiceManager; the message is said back to the caller.
 */
public class SorryCantDoThatException extends Exception {
	
	public SorryCantDoThatException(String s) {
		super(s);
	}
	
} // end of SorryCantDoThatException
