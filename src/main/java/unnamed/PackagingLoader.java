/*
 * Loads every packaging row, sorted by description, through the ValueCache under the key
 * "packaging". It then filters a copy of the rows for each request.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PackagingLoader extends ExecutorHandler {
	private ValueCache cache;

	public PackagingLoader(Database database, ValueCache cache) {
		super(database);
		this.cache = cache;
	}



	protected PackagingResult loadPackaging(PackagingRequest request) {
		final String key = "packaging";
		// The Callable holds the query that loads all rows. The filtering below works on whatever
		// list the cache returns.
		List<Packaging> data = cache.get(key, new Callable<List<Packaging>>() {

				@Override
			public List<Packaging> call() {
				Log.d("GetPackaging", "Loading");
				return executor.query(Packaging.class, 
						"SELECT * FROM Packaging ORDER BY PAK_DESCRIPTION asc");	
			}
		});
		
		// The output list is built fresh, so filtering never changes the list held by the cache.
		ArrayList<Packaging> packaging = new ArrayList<Packaging>();
		for (Packaging p: data) {
			// With activeOnly set, only rows whose isHired equals "Y", in any case, are kept. A
			// null isHired fails equalsIgnoreCase and is dropped.
			if (request.activeOnly && !"Y".equalsIgnoreCase(p.isHired))
				continue;
			packaging.add(p);
		}
		
		return new PackagingResult(packaging);
	}



	@Override
	protected BaseResult handleRequest(Request req) {
		return loadPackaging((PackagingRequest) req);
	}

	

}
