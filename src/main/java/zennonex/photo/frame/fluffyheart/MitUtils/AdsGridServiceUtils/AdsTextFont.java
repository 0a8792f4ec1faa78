/*
 * A text view that, when inflated from XML, loads a bundled font from the app's assets and applies
 * it. The constructor without attributes skips this and keeps the default typeface.
 */
package zennonex.photo.frame.fluffyheart.MitUtils.AdsGridServiceUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import zennonex.photo.frame.fluffyheart.R;

public class AdsTextFont extends AppCompatTextView {
    public AdsTextFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    public AdsTextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public AdsTextFont(Context context) {
        super(context);
        applyAttributes(null);
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyMainTextView);
            // The font file is read from assets on every inflation, because nothing here caches
            // the Typeface.
            Typeface myFont = Typeface.createFromAsset(getContext().getAssets(), "Typo Quik Bold_Demo.otf");
            setTypeface(myFont);
            a.recycle();
        }
    }
}
