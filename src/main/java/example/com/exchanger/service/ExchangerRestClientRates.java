/*
 * Fetches current exchange rates as JSON and writes them into the stored RateModel rows. This
 * happens at most once per formatted calendar day, and only while a network is available.
 * `updateRates` sends the HTTP request, and its success callback starts `UpdateCurrencyTask`. That
 * task applies every rate in one database transaction on a background thread. On the UI thread it
 * then records today's date through `Utils` and calls the listener. A failed request or
 * transaction stores no date, so the next call tries again.
 */
package example.com.exchanger.service;

import android.os.AsyncTask;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import example.com.exchanger.Base.OrmLiteBaseFragmentActivity;
import example.com.exchanger.R;
import example.com.exchanger.Utils.PreferencesUtil;
import example.com.exchanger.Utils.Utils;
import example.com.exchanger.model.RateModel;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangerRestClientRates {
    /**
     * The pattern has day resolution, so the stored stamp matches today's string for the whole
     * day; the month name follows the default locale.
     */
    private static String DATE_FORMAT = "dd-MMM-yyyy";
    /**
     * Called only after the rates were written successfully.
     */
    private ExchangerRestClientListener listener;

    public interface ExchangerRestClientListener {
        void onUpdateCurrencyFinished();
    }

    public ExchangerRestClientRates(ExchangerRestClientListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null on every path; completion is reported through the listener instead.
     */
    public ExchangerRestClientRates updateRates(final OrmLiteBaseFragmentActivity context) throws JSONException {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        String formattedDate = df.format(c.getTime());

        // rates are fetched at most once a day and only when a network is available
        if (!Utils.isNetworkConnected(context) || formattedDate.equals(Utils.getTimestampUpdateCurrency(context))) {
            return null;
        }

        // Math.round(Math.random()) is 0 or 1, so this picks one of the first two ids, or always
        // index 0 when the array has one entry.
        final int appIdIndex = (int) Math.round(Math.random()) % PreferencesUtil.OPEN_EXCHANGER_APP_IDS.length;

        EchangerRestClient.get("?app_id="+ PreferencesUtil.OPEN_EXCHANGER_APP_IDS[appIdIndex], null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only the "rates" object of the reply is used; if it is missing, the
                    // JSONException is printed and no update runs.
                    JSONObject rates = response.getJSONObject("rates");
                    new UpdateCurrencyTask(context, rates).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // No date is stored on failure, so the next call to `updateRates` sends the
                // request again.
                Toast.makeText(context.getBaseContext(), context.getResources().getString(R.string.updating_currency_error), 300).show();
            }
        });
        return null;
    }

    /**
     * Raw AsyncTask: `doInBackground` returns the caught exception on failure or null on success,
     * and `onPostExecute` branches on that value.
     */
    private class UpdateCurrencyTask extends AsyncTask {
        private JSONObject rates = null;
        private OrmLiteBaseFragmentActivity context =  null;

        public UpdateCurrencyTask(OrmLiteBaseFragmentActivity activity, JSONObject json) {
            super();
            rates = json;
            context = activity;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Each key is a currency code, and its value is the rate for that code.
            final Iterator<?> keys = rates.keys();
            final Dao<RateModel, String> rateDao = context.getHelper().getRateDao();
            try {
                // All updates run in one transaction, so if any step throws, none of the rate
                // changes are kept.
                TransactionManager.callInTransaction(context.getHelper()
                                .getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                while (keys.hasNext() ) {
                                    String key = (String) keys.next();
                                    double value = rates.getDouble(key);
                                    QueryBuilder<RateModel, String> queryBuilder =
                                            rateDao.queryBuilder();
                                    queryBuilder.where().eq("currency_id", key);
                                    List<RateModel> rateModels = queryBuilder.query();
                                    // Only rows that already exist are updated; codes with no
                                    // matching row are skipped and no rows are created.
                                    if (rateModels != null && rateModels.size() != 0) {
                                        rateModels.get(0).setRate(value);
                                        rateDao.update(rateModels.get(0));
                                    }
                                }
                                return null;
                            }
                        });

            } catch (SQLException e) {
                e.printStackTrace();
                // Returning the exception is how failure is signalled to `onPostExecute`.
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // A failed transaction shows the error and stores no date, so the next start fetches
            // again.
            if (o != null) {
                Toast.makeText(context.getBaseContext(), context.getResources().getString(R.string.updating_currency_error), 300).show();
                return;
            }
            // The date is stored only here, after a successful write, which makes the same-day
            // check in `updateRates` skip later fetches today.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
            String formattedDate = df.format(c.getTime());
            Utils.setTimestampUpdateCurrency(context, formattedDate);
            Toast.makeText(context.getBaseContext(), context.getResources().getString(R.string.update_currency_success), 300).show();
            // Runs on the UI thread, since onPostExecute is called there.
            ExchangerRestClientRates.this.listener.onUpdateCurrencyFinished();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the "updating" message on the UI thread before the background work starts.
            Toast.makeText(context.getBaseContext(), context.getResources().getString(R.string.updating_currency), 300).show();
        }
    }
}
