/*
 * Carries the formatted docket number, which is an empty string when no prefix setting exists.
 */
package unnamed;

public class DocketNumberResult extends BaseResult
{
	private String docketNumber;
	public DocketNumberResult(String docketNumber)
	{
		this.docketNumber = docketNumber;
	}
	public String getDocketNumber()
	{
		return docketNumber;
	}
}
