/*
 * Holds the hire rows as given; the package-private constructor limits creation to same-package
 * code.
 */
package unnamed;

import java.util.List;

public class PackagingHireListResult extends BaseResult {

    private List<PackagingHire> hires;

    PackagingHireListResult(List<PackagingHire> hires)
    {
        this.hires = hires;
    }


    public List<PackagingHire> getHires() {
        return hires;
    }
}
