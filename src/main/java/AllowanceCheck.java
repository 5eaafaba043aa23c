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
	 * Every toggle is written straight to Security; failures are only printed.
	 */
	public void itemStateChanged(ItemEvent e) {
		try {
			Security.setAllowed(key, getState());
		} catch (Exception exc) {
			System.err.println("Error in LevelChooser.itemStateChanged: " + e);
		}
	}
} // end of class AllowanceCheck
