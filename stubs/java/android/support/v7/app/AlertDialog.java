/* Stand-in for appcompat-v7's AlertDialog (not served by any registry): its Builder is the platform's. */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {
    /**
     * Its setters return platform types, not appcompat's.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
