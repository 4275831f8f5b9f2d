/*
 * A Button that sets the shared app typeface from TextViewWithFont in each constructor, whichever
 * one code or layout inflation uses, so buttons and text views draw with the same loaded font.
 */
package example.com.exchanger.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the app font.
 */
public class ButtonWithFont extends Button {

    public ButtonWithFont(Context context) {
        super(context);
        setTypeface(TextViewWithFont.getAppFont(context));
    }

    public ButtonWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TextViewWithFont.getAppFont(context));
    }

    public ButtonWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(TextViewWithFont.getAppFont(context));
    }
}
