/*
 * Opens outside pages from an activity with ACTION_VIEW intents: a store listing, built by
 * appending a package name to a fixed prefix, and a fixed privacy policy page.
 */
package zennonex.photo.frame.fluffyheart.MitUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppLinkUtils {
    public static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    public static final String PRIVACY_POLICY_URL = "https://sites.google.com/view/zennonex-privacy-policy";

    public static void openAppLink(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + packageName)));
    }

    public static void openPrivacyPolicy(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL)));
    }
}
