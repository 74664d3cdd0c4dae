/*
 * A list of key/value pairs with lookup by key that ignores case. putValue updates the first match
 * or appends a new pair, while addPair always appends, so duplicate keys can exist.
 */
package unnamed;

import java.util.ArrayList;

public class NameValueList extends ArrayList<NameValuePair> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * A linear scan that returns the first pair whose key matches ignoring case; for example,
	 * "Name" finds "NAME". A null argument matches nothing, and a stored pair with a null key
	 * makes the scan throw.
	 */
	private NameValuePair findByKey(String key) {
		
		for(NameValuePair nv : this) {
			
			if(nv.getKey().equalsIgnoreCase(key))
				return nv;
		}
		
		return null;
	}
	
	public String getValue(String key) {
		
		final NameValuePair nv = findByKey(key);
		
		return nv == null ? null : nv.getValue();
	}
	
	public void addPair(String key, String value) {
		this.add(new NameValuePair(key, value));
	}
	
	/**
	 * Keeps the stored key's spelling when it replaces a value, so putValue("name","B") on
	 * [NAME=A] gives [NAME=B].
	 */
	public void putValue(String key, String value) {
		
		final NameValuePair nv = findByKey(key);
		
		if(nv != null)
			nv.setValue(value);
		else {
			this.addPair(key, value);
			
		}
		
	}
	
}
