/*
 * A TextView that applies one typeface in every constructor, so inflated and code-built views look
 * the same. The typeface is loaded from the assets on first use and kept in a static field.
 * ButtonWithFont reuses getAppFont for buttons.
 */
package example.com.exchanger.Custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app font, the one Utils.getTextSize measures with.
 */
public class TextViewWithFont extends TextView {

    public static final String FONT_PATH = "fonts/SF-UI-Display-Thin.otf";

    /**
     * Static, so it lives as long as the process and is shared by every view and button; the first
     * caller's context supplies the assets.
     */
    private static Typeface appFont;

    public TextViewWithFont(Context context) {
        super(context);
        setTypeface(getAppFont(context));
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getAppFont(context));
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(getAppFont(context));
    }

    /**
     * The four-argument TextView constructor exists only from Lollipop on, so this one is only
     * callable there.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextViewWithFont(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setTypeface(getAppFont(context));
    }

    /**
     * Loaded from the assets once and shared by every view.
     */
    public static Typeface getAppFont(Context context) {
        if (appFont == null) {
            appFont = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        }
        return appFont;
    }
}
