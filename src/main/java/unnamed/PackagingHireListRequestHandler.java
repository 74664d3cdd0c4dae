/*
 * Returns up to 14 PackagingHire rows for the request's contact and packaging guids, newest date
 * first, read directly without caching.
 */
package unnamed;

import java.util.List;

public class PackagingHireListRequestHandler extends ExecutorHandler{

    public PackagingHireListRequestHandler(Database executor) {
        super(executor,true);

    }

    protected PackagingHireListResult queryHireList( PackagingHireListRequest request)
    {
        // LIMIT 14 caps the history; if fewer rows match, only those are returned.
        List<PackagingHire> hires = executor.query(PackagingHire.class,"SELECT * from PackagingHire where PAH_CON_GUID=? and PAH_PAK_GUID=? order by PAH_DATE desc LIMIT 14", request.getContactGuid(), request.getPackagingGuid());

        return new PackagingHireListResult(hires);
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return queryHireList((PackagingHireListRequest)request);
    }
}
