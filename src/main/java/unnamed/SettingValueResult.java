/*
 * Holds the found setting value, or null when no key matched.
 */
package unnamed;

public class SettingValueResult extends BaseResult
{
	private final String value;
	
	public SettingValueResult(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
