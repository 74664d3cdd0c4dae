package unnamed;

/**
 * Carries one harvest weight to its named handler.
 */
@HandledBy(handler = HarvestWeightCheckHandler.class)
public class PackagingHireRequest2 extends Request {

    public HarvestWeight data;

}
