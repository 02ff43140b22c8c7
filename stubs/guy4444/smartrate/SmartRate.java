package guy4444.smartrate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

/**
 * Stand-in for the SmartRate library, which no registry here serves. Rate remembers its first
 * call and asks for a rating once the delay has passed, then at most once per interval, and never
 * again after "never". A rating at or above the threshold offers the store page, a lower one thanks.
 */
public class SmartRate {

    private static final String PREFS = "smart_rate";
    private static final long HOUR = 60L * 60L * 1000L;

    public static void Rate(final Activity activity, String title, String content, final String continueText,
                            final String storeText, final String storeButtonText, String laterText,
                            String neverText, final String cancelText, final String thanksText, int color,
                            final int openStoreFromStars, int hoursBetweenCalls, int hoursDelayToActivate) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (prefs.getBoolean("never", false)) {
            return;
        }
        long firstCall = prefs.getLong("first_call", 0);
        if (firstCall == 0) {
            firstCall = now;
            prefs.edit().putLong("first_call", now).apply();
        }
        long lastShown = prefs.getLong("last_shown", 0);
        if (now - firstCall < hoursDelayToActivate * HOUR || (lastShown != 0 && now - lastShown < hoursBetweenCalls * HOUR)) {
            return;
        }
        prefs.edit().putLong("last_shown", now).apply();

        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setProgressTintList(ColorStateList.valueOf(color));
        LinearLayout frame = new LinearLayout(activity);
        frame.setGravity(Gravity.CENTER);
        frame.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setView(frame)
                .setPositiveButton(continueText, (dialog, which) -> {
                    if (ratingBar.getRating() >= openStoreFromStars) {
                        offerStore(activity, storeText, storeButtonText, cancelText);
                    } else {
                        Toast.makeText(activity, thanksText, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNeutralButton(laterText, null)
                .setNegativeButton(neverText, (dialog, which) -> prefs.edit().putBoolean("never", true).apply())
                .show();
    }

    private static void offerStore(final Activity activity, String storeText, String storeButtonText, String cancelText) {
        new AlertDialog.Builder(activity)
                .setMessage(storeText)
                .setPositiveButton(storeButtonText, (dialog, which) -> {
                    Uri store = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, store));
                })
                .setNegativeButton(cancelText, null)
                .show();
    }
}
