/*
 * Looks up one setting value by key, ignoring case. The whole Setting table is loaded once through
 * the value cache under key "setting". The first matching row wins, and a key with no match yields
 * a null value.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.Callable;

public class SettingKeyHandler extends ExecutorHandler
{
    private final ValueCache cache;

    public SettingKeyHandler(Database executor, ValueCache cache)
    {
        super(executor, true);
        this.cache = cache;
    }

	protected SettingValueResult findSettingValue(SettingKeyRequest request)
	{
		String value = null;
		List<Setting> settings = cache.get("setting", new Callable<List<Setting>>() {
            @Override
            public List<Setting> call() {
                return executor.query(Setting.class, "SELECT * FROM Setting");
            }
        });

		for(Setting setting:settings)
        {
            // Both sides are lower-cased with the default locale before being compared.
            if (setting.key.toLowerCase().equals(request.getKey().toLowerCase()))
            {
                value = setting.value;
                break;
            }
        }
		return new SettingValueResult(value);
	}
	
	@Override
	protected BaseResult handleRequest(Request request)
	{
		return findSettingValue((SettingKeyRequest)request);
	}

}
