/*
 * Works out a contact's packaging hire position for one day from the latest PackagingHire row
 * dated on or before that day.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.List;

public class PackagingHireOnDateRequestHandler extends ExecutorHandler {

    public PackagingHireOnDateRequestHandler(Database executor) {
        super(executor,true);

    }

    protected PackagingHireOnDateResult queryHireForDate(PackagingHireOnDateRequest request)
    {
        // The time of day is removed first, so both the <= filter and the equality test below
        // compare whole days.
        DateOnly dateOnly = new DateOnly(DateUtils.startOfDay(request.getDate()));

        List<PackagingHire> data = executor.query(PackagingHire.class, "SELECT * FROM PackagingHire where PAH_CON_GUID like ? AND PAH_PAK_GUID like ? AND PAH_DATE <= ? order by pah_date desc LIMIT 1",request.getContactGuid(), request.getPackagingGuid(), dateOnly);

        if(data.size()>0)
        {
            PackagingHire hire = data.get(0);

            // A row dated exactly that day is returned in full; an earlier row only carries its
            // closing balance forward as the opening balance, with zero in and out and no guid or
            // closing balance. Example: last row two days earlier closing at 12 gives opening 12,
            // in 0, out 0.
            if( hire.date.getTime() == dateOnly.getTime() )
            {
                return new PackagingHireOnDateResult(hire.guid,hire.openingBalance, hire.quantityIn, hire.quantityOut, hire.closingBalance);
            }
            else
            {
                return new PackagingHireOnDateResult(null,hire.closingBalance, 0, 0, null);
            }

        }
        else
        {
            // With no row on or before the date, every figure starts at zero.
            return new PackagingHireOnDateResult(null,0, 0, 0, null);
        }

    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return queryHireForDate((PackagingHireOnDateRequest)request);
    }
}
