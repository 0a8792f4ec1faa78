/*
 * Holds the app's folder name and a share message that ends with this app's package name from
 * BuildConfig appended to a store listing address.
 */
package zennonex.photo.frame.fluffyheart.util;

import zennonex.photo.frame.fluffyheart.BuildConfig;

public class AppConstants {
    public static final String FOLDER_NAME = "Fluffy Heart Photo Frame";
    public static final String SHARE_TEXT = "Made with Fluffy Heart Photo Frame: https://play.google.com/store/apps/details?id="
            + BuildConfig.PACKAGE_NAME;
}
