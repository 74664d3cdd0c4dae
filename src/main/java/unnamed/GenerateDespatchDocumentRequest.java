/*
 * The record is final and package-visible, and is set only by the constructor.
 */
package unnamed;

/**
 * Wraps one stock transaction for the handler named in the annotation.
 */
@HandledBy(handler = GenerateDespatchDocumentRequestHandler.class)
public class GenerateDespatchDocumentRequest extends Request {

    final StockTransaction record;

    public GenerateDespatchDocumentRequest(StockTransaction record) {
        this.record = record;
    }

    public StockTransaction getRecord() {
        return this.record;
    }
}
