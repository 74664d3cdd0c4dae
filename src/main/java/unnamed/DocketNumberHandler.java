/*
 * Builds the next docket number for the session's device. A per-device, per-day DocketReference
 * counter is either incremented or created to give a sequence. A prefix is read from a Setting
 * keyed by the company name, falling back to DEFAULT_DOCKET_PREFIX. The result is the prefix, a
 * dash, the two-digit year, the three-digit day of year and an at-least-two-digit sequence. The
 * company name comes from a dispatched CompanyNameRequest.
 */
package unnamed;

import android.text.TextUtils;

import com.nornemex.farmmanager.core.DateOnly;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DocketNumberHandler extends ExecutorHandler
{
	private static int lastSequence = -1;
	private final Session session;

	public DocketNumberHandler(Database executor, Session session)
	{
		super(executor, false);
		this.session = session;
	}
	
	/**
	 * Pads only single digits, so 7 gives "07" while 123 is appended in full as "123".
	 */
	private void appendTwoDigits(int value, StringBuilder builder)
	{
		String strValue = Integer.toString(value);
		if (strValue.length() == 1)
		{
			builder.append("0");
		}
		builder.append(strValue);
	}
	
	/**
	 * Left-pads to three characters for day-of-year output: "5" becomes "005", "45" becomes "045"
	 * and "123" is unchanged.
	 */
	private void appendPaddedDate(Date value, SimpleDateFormat format, StringBuilder builder)
	{
		String strValue = format.format(value);
		if (strValue.length() == 1)
		{
			builder.append("00");
		}
		else if (strValue.length() == 2)
		{
			builder.append("0");
			
		}
		builder.append(strValue);
	}
	private void appendDateField(Date value, SimpleDateFormat format, StringBuilder builder)
	{
		String strValue = format.format(value);
		if (strValue.length() == 1)
		{
			builder.append("0");
		}
		builder.append(strValue);
		
	}
	
	protected DocketNumberResult createDocketNumber(DocketNumberRequest request)
	{
		String settingKey;
		String docketNumber = "";
		CompanyNameResult nameResult;
		Setting setting;
		DocketReference ref;
		DateOnly today = new DateOnly(new Date());
		int sequence = -1;
		List<DocketReference> values;
		List<Setting> settings;
		// The counter row is keyed by device GUID and today's date, so each device restarts at 1
		// on a new day.
		values = executor.query(DocketReference.class, "SELECT * FROM DocketReference WHERE REF_DEV_GUID=?" +
				" AND REF_DATE=?", session.getIdentity().getDeviceGuid(), today);
		if (values.size() > 0)
		{
			ref = values.get(0);
			ref.count += 1;
			sequence = ref.count;
			executor.update(ref);
		}
		else
		{
			ref = new DocketReference();
			ref.guid = UUID.randomUUID();
			ref.date = today;
			ref.count = 1;
			sequence = 1;
			ref.deviceGuid = session.getIdentity().getDeviceGuid();
			executor.insert(ref);
		}
		
		// Load the company name for the setting key
		nameResult = (CompanyNameResult) dispatchRequest(new CompanyNameRequest());
		// The key is the company name followed by ";DOCKET", so each company can have its own
		// prefix.
		settingKey = nameResult.getName() + ";DOCKET";
		settings = executor.query(Setting.class, "SELECT * FROM Setting where SET_KEY=? ", settingKey);
		if (settings != null && settings.size() > 0)
		{
			setting = settings.get(0);
			docketNumber = setting.value;
		}
		else 
		{			
			settings = executor.query(Setting.class, "SELECT * FROM Setting where SET_KEY=? ", "DEFAULT_DOCKET_PREFIX");
			if (settings != null && settings.size() > 0)
			{
				setting = settings.get(0);
				docketNumber = setting.value;
			}
		}
		// With no prefix found, the number stays the empty string, although the day's counter has
		// already been advanced.
		if (!TextUtils.isEmpty(docketNumber))
		{
			SimpleDateFormat yearFormat = new SimpleDateFormat("yy", Locale.getDefault());
			SimpleDateFormat dayFormat = new SimpleDateFormat("D", Locale.getDefault());
			StringBuilder sb = new StringBuilder();
			sb.append(docketNumber);
			sb.append("-");
			appendDateField(today, yearFormat, sb);
			// The "D" format gives the day of the year. For example, with prefix "AB", year field
			// "24", day 36 and sequence 7, the result is "AB-2403607".
			appendPaddedDate(today, dayFormat, sb);
			appendTwoDigits(sequence, sb);
			docketNumber = sb.toString();
		}
		
		return new DocketNumberResult(docketNumber);
		
	}
	
	@Override
	protected BaseResult handleRequest(Request request)
	{		
		return createDocketNumber((DocketNumberRequest)request);
	}

}
