import java.awt.TextField;

//A SettingField is a text field with a key field to remember
//what setting its contents affect. It starts with the value
//stored in Settings, or the given default if there is none.
class SettingField extends TextField {

	String key;

	//A SettingField is simply a TextField with an associated key.
	public SettingField(String key, String defaultValue) {
		// Twenty columns is the visible width only; longer text still fits.
		super(20);
		String mySetting;
		// Falls back to the default when the key is absent, so a new setting shows a value before
		// it is ever saved.
		try {
			mySetting = Settings.getSetting(key);
		} catch (NoSuchSettingException e) {
			mySetting = defaultValue;
		}
		setText(mySetting);
		this.key = key;
	}
	public String getKey() { return key; }
}
