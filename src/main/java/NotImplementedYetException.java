/**
 * Thrown by the ServiceManager; only its type tells what to answer.
 */
public class NotImplementedYetException extends Exception {
	
	public NotImplementedYetException() {
		super();
	}
	
} // end of NotImplementedYetException
