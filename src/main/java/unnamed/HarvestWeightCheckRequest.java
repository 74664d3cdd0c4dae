package unnamed;

/**
 * Carries one harvest weight to its named handler.
 */
@HandledBy(handler = HarvestWeightCheckHandler.class)
public class HarvestWeightCheckRequest extends Request {

    /**
     * Public and mutable; the caller sets it after construction.
     */
    public HarvestWeight data;

}
