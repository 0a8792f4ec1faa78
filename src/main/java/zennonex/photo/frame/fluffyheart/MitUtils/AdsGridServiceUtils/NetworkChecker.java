/*
 * Reports whether any network known to the system is connected, and tells the user when none is.
 * isNetworkAvailable returns true at the first CONNECTED entry. Otherwise it posts a short toast
 * to the activity's main looper, so it can be called from any thread, and returns false. When the
 * connectivity service is unavailable it returns false without a toast.
 */
package zennonex.photo.frame.fluffyheart.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

public class NetworkChecker {
    private Activity activity;

    public NetworkChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
            new Handler(activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return false;
    }
}
