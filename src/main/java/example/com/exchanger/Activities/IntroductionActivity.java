/*
 * Shows the introduction layout until its button is tapped. The tap stores tutorial status 1
 * through Utils and finishes, so the activity below comes back.
 */
package example.com.exchanger.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import example.com.exchanger.R;
import example.com.exchanger.Utils.Utils;

/**
 * Shown on the first run; its button marks the introduction as read and returns to MainActivity.
 */
public class IntroductionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);

        findViewById(R.id.introductionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 is the same value AppTest.startApp stores to start with the
                // introduction already read.
                Utils.setTutorialStatus(IntroductionActivity.this, 1);
                finish();
            }
        });
    }
}
