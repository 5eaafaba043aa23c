import java.awt.Checkbox;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AllowanceCheck extends Checkbox implements ItemListener {
	String key;
	
	public AllowanceCheck(String s) {
		super();
		key = s;
		boolean sel = false;
		
		try {
			// If the answer is uncertain, the box starts unchecked.
			sel = Security.isAllowed(s);
		} catch (NotSoSureAboutThatException nssatte) {
		}
		
		setState(sel);
		addItemListener(this);
	}
	
	/**
	 * Every toggle is written straight to Security; a failure is reported and the box turned back.
	 */
	public void itemStateChanged(ItemEvent e) {
		try {
			Security.setAllowed(key, getState());
		} catch (Exception exc) {
			Bot.message(3, "Error in AllowanceCheck.itemStateChanged: " + exc);
			setState(!getState());
		}
	}
} // end of class AllowanceCheck
