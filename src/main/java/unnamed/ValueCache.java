/*
 * Memoizes values by string key, ignoring case, in a Guava cache built with no size limit or
 * expiry, so an entry stays until invalidate removes it.
 */
package unnamed;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class ValueCache {

	public class CacheException extends RuntimeException {
		
		public CacheException(Throwable throwable) {
			super(throwable);
		}
	}
	
	private final Cache<String, Object> cache = CacheBuilder.newBuilder().build();
	
	@SuppressWarnings("unchecked")
	public<T> T get(String key, Callable<T> loader) {
		
		try {
			key = key.toLowerCase();
			// The loader runs only on a miss, and its checked failures arrive wrapped in
			// ExecutionException. The cast is unchecked, so a value stored as one type and read as
			// another fails where the caller uses it.
			return (T)cache.get(key, loader);
		} catch (ExecutionException e) {
			throw new CacheException(e);
		}
	}
	
	public void invalidate(String key) {
		key = key.toLowerCase();
		cache.invalidate(key);
	}
}
