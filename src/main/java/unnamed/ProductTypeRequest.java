/*
 * Asks for the product types of one type code; PickingReportHandler passes "P".
 */
package unnamed;

@HandledBy(handler = ProductTypeHandler.class)
public class ProductTypeRequest extends Request
{
	private String code;
	public ProductTypeRequest(String code)
	{
		this.code = code;
	}
	public String getCode()
	{
		return this.code;
	}
}
