/*
 * Splash screen that cycles a loading text for three seconds, then opens provoda and finishes
 * itself. Because it finishes, back does not return to it.
 */
package fof.dnbcj.doiurf;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class mamojem extends AppCompatActivity {
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        TextView loading = findViewById(R.id.loading);
        // Runs for 3000 ms with a tick about every 500 ms, so the text changes several times
        // before onFinish.
        countDownTimer = new CountDownTimer(3000, 500) {
            int count = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                // With the pre-increment, count 1 shows loading2, 2 shows loading and 3 shows
                // loading1, and the cycle repeats.
                switch (++count % 3) {
                    case (2): {
                        loading.setText(R.string.loading);
                        break;
                    }
                    case (1): {
                        loading.setText(R.string.loading2);
                        break;
                    }
                    case (0): {
                        loading.setText(R.string.loading1);
                        break;
                    }
                }
            }

            @Override
            public void onFinish() {
                final Intent intent = new Intent(getApplication(), provoda.class);
                // CLEAR_TOP with NEW_TASK starts the main screen in a fresh task state, and finish
                // then removes the splash.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                runOnUiThread(() -> {
                    startActivity(intent);
                    finish();
                });
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early stops the timer, so the main screen is not opened after that.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
