/*
 * Mutable pair of a string key and a string value. The no-argument constructor lets the JSON
 * deserializer fill the pair through its setters.
 */
package unnamed;

public class NameValuePair {

	private static final long serialVersionUID = 1L;
	
	public NameValuePair() {
		
	}
	
	public NameValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
