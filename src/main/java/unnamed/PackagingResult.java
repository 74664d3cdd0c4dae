/*
 * Result carrying the packaging list filtered by PackagingLoader, stored as given.
 */
package unnamed;

import java.util.List;

public class PackagingResult extends BaseResult {
	private List<Packaging> packagings;
	public PackagingResult(List<Packaging> packagings) {
		this.packagings = packagings;
	}
	public List<Packaging> getPackagings() {
		return packagings;
	}
	
	
}
