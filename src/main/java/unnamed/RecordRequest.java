package unnamed;

/**
 * Wraps one stock transaction for the handler named in the annotation.
 */
@HandledBy(handler = GenerateDespatchDocumentRequestHandler.class)
public class RecordRequest extends Request {

    final StockTransaction record;

    public RecordRequest(StockTransaction record) {
        this.record = record;
    }

    public StockTransaction getRecord() {
        return this.record;
    }
}
