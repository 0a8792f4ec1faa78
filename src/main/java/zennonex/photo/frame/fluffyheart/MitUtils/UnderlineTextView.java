/*
 * A TextView that, when inflated from XML, switches to a bundled asset font and underlines its
 * text. Only the constructors that take attributes do this; the code-only constructor keeps the
 * default typeface and no underline.
 */
package zennonex.photo.frame.fluffyheart.MitUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import zennonex.photo.frame.fluffyheart.R;

public class UnderlineTextView extends TextView {

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    public UnderlineTextView(Context context) {
        super(context);
        applyAttributes(null);
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
            Typeface myFont = Typeface.createFromAsset(getContext().getAssets(), "Typo Quik Bold_Demo.otf");
            setTypeface(myFont);
            // Always underline the whole text
            underlineText();
            a.recycle();
        }
    }

    private void underlineText() {
        // The span covers the text present at inflation, from index 0 to its length; text set
        // later through setText is not underlined, and empty text gets a zero-length span.
        SpannableString content = new SpannableString(getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        setText(content);

    }
}
