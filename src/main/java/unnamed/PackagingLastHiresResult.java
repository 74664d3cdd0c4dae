/*
 * Carries one summary per packaging as given; the package-private constructor limits creation to
 * same-package code.
 */
package unnamed;

import java.util.List;

public class PackagingLastHiresResult extends BaseResult {

    private List<PackagingHireSummary> items;

    PackagingLastHiresResult(List<PackagingHireSummary> items)
    {
        this.items = items;
    }


    public List<PackagingHireSummary> getItems() {
        return items;
    }
}
