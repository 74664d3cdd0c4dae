package unnamed;

/**
 * String-to-string store. What get returns for an absent name is left to implementations.
 */
public interface KeyValueStore {

	void clear();
	
	void put(String name, String value);
	
	boolean contains(String name);
	
	String get(String name);
}
