/*
 * Adds grouping to AutoResizeTextView. setPriceText formats through Utils.stringToPrice before
 * showing, and getPriceText strips the grouping through Utils.priceToString, so callers work with
 * plain numbers.
 */
package example.com.exchanger.Custom;

import android.content.Context;
import android.util.AttributeSet;

import example.com.exchanger.Utils.Utils;

/**
 * Shows an amount grouped by thousands and hands it back without the grouping.
 */
public class PriceTextView extends AutoResizeTextView {

    public PriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * "1234567.5" shows as "1,234,567.5".
     */
    public void setPriceText(String price) {
        setText(Utils.stringToPrice(price));
    }

    public String getPriceText() {
        // "1,234,567.5" on screen comes back as "1234567.5".
        return Utils.priceToString(getText().toString());
    }
}
