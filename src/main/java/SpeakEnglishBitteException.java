/**
 * Thrown by the ServiceManager; only its type tells what to answer.
 */
public class SpeakEnglishBitteException extends Exception {
	
	public SpeakEnglishBitteException() {
		super();
	}
	
} // end of SpeakEnglishBitteException
