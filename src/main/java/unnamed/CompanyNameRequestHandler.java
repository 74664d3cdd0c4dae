/*
 * Answers a CompanyNameRequest by loading the Device whose guid matches the session identity's
 * device guid and returning that device's name in a CompanyNameResult.
 */
package unnamed;

public class CompanyNameRequestHandler extends ExecutorHandler {

    private final Session session;

    public CompanyNameRequestHandler(Database executor, Session session)
    {
        super(executor,true);

        this.session = session;
    }

    protected CompanyNameResult queryCompanyName(CompanyNameRequest request)
    {
        Device currentDevice = executor.findById(Device.class,session.getIdentity().getDeviceGuid());

        // If no device row matches, the name is an empty string instead of null.
        String name = currentDevice==null?"":currentDevice.name;

        return new CompanyNameResult(name);
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return queryCompanyName((CompanyNameRequest)request);
    }
}
