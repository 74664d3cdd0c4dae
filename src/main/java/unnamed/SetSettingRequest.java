/*
 * Immutable key and value pair routed to SettingSaveHandler by @HandledBy. Both strings are stored
 * exactly as given, with no null checks.
 */
package unnamed;

/**
 * Stores one setting value under its key.
 */
@HandledBy(handler = SettingSaveHandler.class)
public class SetSettingRequest extends Request {

    private final String key;
    private final String value;

    public SetSettingRequest(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
