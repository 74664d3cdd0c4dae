/*
 * Public-field holder for one labelled row of ordered, picked, missing and verified counts.
 */
package unnamed;

public class CountSummary {
    public String label;
    public int ordered;
    public int picked;
    public int missing;
    public int verified;
}
