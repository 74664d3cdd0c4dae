/*
 * Reports whether the device has a usable network connection through Android's
 * ConnectivityManager, which must be available when the checker is created.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker {
    private final ConnectivityManager connectivityManager;

    public NetworkChecker(Context context) {
        this.connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fails at construction instead of on each isOnline call when the service is missing.
        if (this.connectivityManager == null) {
            throw new IllegalArgumentException("ConnectivityManager");
        }
    }

    public boolean isOnline() {
        NetworkInfo activeNetwork = null;
        // An exception here is logged and passed to Analytics.logException; activeNetwork then
        // stays null and the method returns false.
        try {
            activeNetwork = this.connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                Log.d("Connection", "Type:" + activeNetwork.getTypeName());
                Log.d("Connection", "Detailed State:" + activeNetwork.getDetailedState());
                Log.d("Connection", "Reason:" + activeNetwork.getReason());
                Log.d("Connection", "Extra Info:" + activeNetwork.getExtraInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e, "con");
            Log.d("Connection", "Exception when getting connection");
        }
        // True only when there is an active network that is both available and connected.
        return activeNetwork != null && activeNetwork.isAvailable()
                && activeNetwork.isConnected();
    }

}
