/**
  The <I>NoSuchSettingException</I> is thrown when
  the Settings class cannot find the requested
  setting.
*/
public class NoSuchSettingException extends Exception {

	public NoSuchSettingException() {
		super();
	}
	
	/**
	 * The message names the missing setting.
	 */
	public NoSuchSettingException(String s) {
		super(s);
	}
	
} // end of class NoSuchSettingException
