/*
 * Routes each launch through a blank loading screen: on a first run it goes to the legal notice,
 * after that straight to the main screen. It then finishes itself, so Back never returns to it.
 */
package com.brarafen.funnysmsringtones;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class LoadActivity extends Activity {

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.loading);

        // LegalNotice clears isFirstRun when its close button is pressed, then comes back here
        SharedPreferences prefs = getSharedPreferences("localPreferences", MODE_PRIVATE);
        // A missing key counts as a first run, so a fresh install always sees the notice.
        if (prefs.getBoolean("isFirstRun", true)) {
            startActivity(new Intent(this, LegalNotice.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
