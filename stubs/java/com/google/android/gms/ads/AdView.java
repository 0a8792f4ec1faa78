/* Stand-in for Google Mobile Ads (play-services-ads, not served by any registry): a banner that never serves an ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Never loads or calls listener.
     */
    public void loadAd(AdRequest request) {
    }
}
