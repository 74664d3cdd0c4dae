/*
 * Holds the despatch document file, or null when no report was requested.
 */
package unnamed;

import java.io.File;

public class StockTransactionSaveResult extends BaseResult {
    private File file;

    public StockTransactionSaveResult(File file) {
        this.file = file;
    }

    public File getFile(){
        return file;
    }
}
