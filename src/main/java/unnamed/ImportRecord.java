/*
 * ImportRecord is a plain holder with no table or column annotations: ids, a label and a count.
 */
package unnamed;

import java.util.UUID;

public class ImportRecord {
    public UUID guid;
    public UUID farmGuid;
    public UUID houseGuid;
    public UUID cycleGuid;
    public String label;
    public int count;

    public ImportRecord(){
    }
}
