/*
 * Holds one promoted app's display name, package name and icon address, each starting as an empty
 * string. The static list is process-wide; the ad loaders point it at the very list they fill, so
 * it is the same object and not a copy.
 */
package zennonex.photo.frame.fluffyheart.MitUtils.AdsGridServiceUtils;

import java.util.ArrayList;

public class AdItem {
    public static ArrayList<AdItem> items = new ArrayList<>();

    public static ArrayList<AdItem> getItems() {
        return items;
    }

    public static void setItems(ArrayList<AdItem> items) {
        AdItem.items = items;
    }

    String appName = "", packageName = "", iconUrl = "";

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
