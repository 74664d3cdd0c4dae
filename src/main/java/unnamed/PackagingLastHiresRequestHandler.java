/*
 * For each packaging from a dispatched PackagingRequest(true), finds the contact's newest
 * PackagingHire row and pairs the two in a PackagingHireSummary.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class PackagingLastHiresRequestHandler extends ExecutorHandler {
    public PackagingLastHiresRequestHandler(Database executor) {
        super(executor,true);

    }

    protected PackagingLastHiresResult queryLastHires( PackagingLastHiresRequest request)
    {
        // The packaging list comes from another handler through dispatchRequest; one hire query
        // then runs per packaging, so the cost grows with the packaging count.
        PackagingResult packagingResult = (PackagingResult)dispatchRequest(new PackagingRequest(true));

        List<PackagingHireSummary> items = new ArrayList<>();
        for(Packaging p : packagingResult.getPackagings() )
        {
            PackagingHireSummary hireSummary = new PackagingHireSummary();
            hireSummary.packaging = p;

            List<PackagingHire> hires= executor.query(PackagingHire.class,"SELECT * from PackagingHire where PAH_CON_GUID=? and PAH_PAK_GUID=? order by PAH_DATE desc LIMIT 1", request.getContactGuid(), p.guid);

            // Packagings this contact has never hired are still listed, without a hire assigned.
            if(hires.size()>0)
            {
                hireSummary.hire  = hires.get(0);
            }
            items.add(hireSummary);
        }

        return new PackagingLastHiresResult(items);
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return queryLastHires((PackagingLastHiresRequest)request);
    }
}
