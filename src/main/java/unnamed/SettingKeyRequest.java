/*
 * Names the setting key to look up; matching ignores case.
 */
package unnamed;

@HandledBy(handler = SettingKeyHandler.class)
public class SettingKeyRequest extends Request
{
	private final String key;
	
	public SettingKeyRequest(String key)
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}

}
