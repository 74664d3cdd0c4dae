/*
 * Result type that declares no members beyond those of BaseResult.
 */
package unnamed;

public class PackagingHireTransactionsResult extends BaseResult {
}
