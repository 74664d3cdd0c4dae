/*
 * PackagingHireSummary groups a Packaging with one hire and a list of hires.
 */
package unnamed;

import java.util.ArrayList;

public class PackagingHireSummary {
    public Packaging packaging;
    public PackagingHire hire;
    public ArrayList<PackagingHire> hires;
}
