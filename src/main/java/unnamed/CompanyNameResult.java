/*
 * Holds the one name string set at construction, which cannot change afterwards.
 */
package unnamed;

public class CompanyNameResult extends BaseResult {
    private final String name;

    public CompanyNameResult(String name){

        this.name = name;
    }

    public String getName() {
        return name;
    }
}
