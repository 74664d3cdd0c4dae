/*
 * Single-letter string codes for the server type and the client type.
 */
package unnamed;

public class SyncTypeCodes {

    public static String SERVER_TYPE = "S";
    public static String CLIENT_TYPE = "C";
}
