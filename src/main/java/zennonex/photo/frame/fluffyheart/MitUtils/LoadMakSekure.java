/*
 * Loads the MakSekure native library when the class initializes; callers use the string from
 * ZennonexAdsService as their ad server base address.
 */
package zennonex.photo.frame.fluffyheart.MitUtils;

import android.content.Context;

public class LoadMakSekure {
    static {
        System.loadLibrary("MakSekure");
    }

    Context context;

    public LoadMakSekure(Context context) {
        this.context = context;
    }

    public native String ZennonexAdsService();

    public native String xsdjzfrop();
}
