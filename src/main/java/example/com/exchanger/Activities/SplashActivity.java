/*
 * Shows the splash screen while making sure the bundled database is in place, with up to three
 * copy attempts. It then loads every currency row into the application object and, after a
 * two-second timer, opens the main screen and finishes itself.
 */
package example.com.exchanger.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.j256.ormlite.dao.Dao;

import example.com.exchanger.AnalyticsApplication.ExchangerApplication;
import example.com.exchanger.Base.OrmLiteBaseFragmentActivity;
import example.com.exchanger.R;
import example.com.exchanger.db.DatabaseHelper;
import example.com.exchanger.model.CurrencyModel;

import java.io.IOException;
import java.sql.SQLException;

public class SplashActivity extends OrmLiteBaseFragmentActivity {
    private final int SPLASH_DISPLAY_LENGTH = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Check db exist and query currency; a copy that keeps failing is given up after three
        // tries and done again on the next start.
        for (int attempt = 0; attempt < 3; attempt++) {
            try {
                DatabaseHelper.copyDatabaseIfNeed(getApplicationContext());
                // Stops retrying after the first copy that does not throw.
                break;
            } catch (IOException e) {
                // Copy failed - retry
                e.printStackTrace();
            }
        }

        Dao<CurrencyModel, String> currencyDao = getHelper().getCurrencyDao();

        try {
            ExchangerApplication myApp = (ExchangerApplication) getApplication();
            // The application object keeps the currency list, so other screens can read it without
            // querying again.
            myApp.setCurrencyModels(currencyDao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Counts down 2000 ms in 1000 ms ticks; only the final callback does any work.
        new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
                // unused
            }

            @Override
            public void onFinish() {
                // Implicit intent, resolved by the activity that declares this action in its
                // intent filter.
                Intent mainIntent = new Intent("android.intent.action.MainActivity");
                startActivity(mainIntent);
                // Finishing removes the splash from the back stack, so Back on the main screen
                // does not return here.
                finish();
            }
        }.start();
    }
}
