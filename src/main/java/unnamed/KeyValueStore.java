/*
 * Declares a string store that is opened by name and used through get, put and save.
 */
package unnamed;

public interface KeyValueStore {

	void save();
	
	void put(String name, String value);
	
	boolean open(String name);
	
	String get(String name);
}
