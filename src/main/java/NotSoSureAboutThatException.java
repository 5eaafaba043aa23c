/**
 * Thrown by Security when it cannot give a definite answer; callers fall back to a default.
 */
public class NotSoSureAboutThatException extends Exception {
	
	public NotSoSureAboutThatException() {
		super();
	}
	
} // end of NotSoSureAboutThatException
