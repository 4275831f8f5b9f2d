/*
 * Static helpers for a currency-exchange app. One group keeps small values in a single private
 * SharedPreferences file, with one get/set pair per key; each setter writes synchronously with
 * commit. The rest are standalone helpers: converting dp to pixels through the shared `resources`
 * field, which must be assigned before use; copying a stream; looking up a drawable id by name;
 * adding and removing thousands separators in a price string; checking connectivity; and measuring
 * text drawn in a bundled font.
 */
package example.com.exchanger.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * class Utils
 */
public class Utils {
    /**
     * Name of the one preferences file that every getter and setter here opens; if it is renamed,
     * values stored under the old name are no longer read.
     */
    public static final String PREF_NAME = "example.com.exchager";
    public static final String INPUT_CURRENCY_KEY = "CURRENCY_INPUT_KEY";
    public static final String DID_READ_TUTORIAL = "DID_READ_TUTORIAL";
    public static final String COPIED_DB_KEY = "COPIED_DB_KEY";
    public static final String UPDATE_TIME_KEY = "UPDATE_TIME_KEY";

    /**
     * Must be assigned before `dpToPx` is called, otherwise that method returns 0.
     */
    public static Resources resources;
    public static float mDensity;
    public static ViewConfiguration viewConfiguration;

    /**
     *
     * @param context got context
     * @return boolean
     */
    public static boolean didCopyDatabaseFromRes(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        // Defaults to false, so on a fresh install the database copy has not been recorded yet.
        return prefs.getBoolean(COPIED_DB_KEY, false);
    }

    /**
     *
     * @param context got context
     * @param value boolean
     */
    public static void setStatusCopiedDatabaseFromRes(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(COPIED_DB_KEY, value);
        // commit writes to storage before returning, so a read made right after this call sees the
        // new value.
        editor.commit();
    }

    /**
     *
     * @param context got context
     * @return String
     */
    public static String getInputCurrency(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        // Returns "0" when no input currency has been stored yet.
        return prefs.getString(INPUT_CURRENCY_KEY, "0");
    }

    /**
     *
     * @param context got context
     * @param value String
     */
    public static void setInputCurrency(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(INPUT_CURRENCY_KEY, value);
        editor.commit();
    }

    /**
     *
     * @param context got context
     * @return int
     */
    public static int getTutorialStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        // Returns -1 when no status has been stored, which separates "never set" from any stored
        // value.
        return prefs.getInt(DID_READ_TUTORIAL, -1);
    }

    /**
     *
     * @param context got context
     * @param value int
     */
    public static void setTutorialStatus(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(DID_READ_TUTORIAL, value);
        editor.commit();
    }

    /**
     *
     * @param context got context
     * @return String
     */
    public static String getTimestampUpdateCurrency(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        // Empty string until the first successful rate update; `ExchangerRestClientRates` compares
        // this value with today's formatted date.
        return prefs.getString(UPDATE_TIME_KEY, "");
    }

    /**
     *
     * @param context got context
     * @param value String
     */
    public static void setTimestampUpdateCurrency(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(UPDATE_TIME_KEY, value);
        editor.commit();
    }
    /**
     * This method convert dp unit to equivalent pixels, depending on device density.
     *
     * @param dipValue A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return int An int value to represent Pixels equivalent to dp according to device, 0 if resources are not set
     */
    public static int dpToPx(int dipValue) {
        if (resources != null) {
            // applyDimension multiplies by the display density; for example, 16 dp at density 2.0
            // gives 32.0, which rounds to 32.
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, resources.getDisplayMetrics()));
        }
        return 0;
    }

    public static void copyFile(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int read;
        // Copies in 1024-byte chunks until read returns -1 at end of stream.
        while ((read = input.read(buffer)) > 0) {
            output.write(buffer, 0, read);

        }

        // Both streams are closed here, so callers must not use them after this returns.
        input.close();
        output.close();
    }

    public static int getImageId(Context context, String imageName) {
        // Looks up "drawable/<imageName>" in the app's own package; getIdentifier returns 0 when
        // no resource has that name.
        return  context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }

    /**
     * format string to costs
     *
     * @param value Value
     * @return Value
     */
    public static String stringToPrice(String value) {
        // Null and empty input are returned unchanged.
        if (value == null || value.length() == 0) {
            return value;
        }
        // The dot is escaped because split takes a regex, in which "." would match every
        // character.
        String[] splitValue = value.split("\\.");

        String integerPart = splitValue[0];
        String fractionalPart = "";
        // A fractional part is kept only when there is exactly one dot.
        if (splitValue.length == 2) {
            fractionalPart = splitValue[1];
        }

        StringBuffer sb = new StringBuffer();
        int index = integerPart.length() - 1;
        int count = 0;
        // Walks the integer digits from right to left; reading from `value` works because the
        // integer part is its prefix.
        for (int i = index; i >= 0; i--) {
            Character ch = value.charAt(i);
            sb.insert(0, ch);
            count++;
            // Every third digit from the right, a comma goes in front unless it is the first
            // digit: "1234567.89" becomes "1,234,567.89", and the i != 0 check keeps "123456" as
            // "123,456" with no leading comma.
            if (count == 3) {
                if (i != 0) {
                    sb.insert(0, ",");
                }
                count = 0;
            }
        }
        String str = sb.toString();
        if (fractionalPart.length() != 0) {
            str += "." + fractionalPart;
        } else if (value.contains(".")) {
            str += ".";
        }
        return str;
    }

    public static String priceToString(String value) {
        // Reverses `stringToPrice` by removing every comma: "1,234.5" becomes "1234.5".
        return value.replace(",", "");
    }

    public static boolean isNetworkConnected(Context mActivity) {
        ConnectivityManager connMgr = (ConnectivityManager)
                mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Returns true whenever an active network is reported; its connection state is not checked
        // further.
        boolean isConnected = (networkInfo != null);

        return isConnected;
    }

    public static Rect getTextSize(Context context, String text, float textSize) {
        Paint txtPaint = new Paint();
        txtPaint.setTextSize(textSize);
        // The font is loaded from assets on every call, and the bounds are measured with it at
        // `textSize` pixels.
        Typeface tff = Typeface.createFromAsset(context.getAssets(), "fonts/SF-UI-Display-Thin.otf");
        txtPaint.setTypeface(tff);
        txtPaint.setStyle(Paint.Style.FILL);
        Rect bounds = new Rect();
        // getTextBounds gives bounds relative to the baseline, so `top` is usually negative.
        txtPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }
}
