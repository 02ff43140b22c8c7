/*
 * Shows a non-cancelable notice with linkified text over the loading layout; its one button
 * records in private preferences that the first run is done, starts LoadActivity and finishes this
 * activity.
 */
package com.brarafen.funnysmsringtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

public class LegalNotice extends Activity {
	
	protected void acceptAndContinue() {
		SharedPreferences prefs = getSharedPreferences("localPreferences", MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before this activity finishes and
		// later launches read it as false.
		prefs.edit().putBoolean("isFirstRun", false).commit();
		
		Intent loadV = new Intent(this,LoadActivity.class);
		loadV.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(loadV, 0);
		LegalNotice.this.finish();
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.loading);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		SpannableString	s	= new SpannableString(this.getString(R.string.cookie_message));
		Linkify.addLinks(s, Linkify.ALL);
		
		// Not cancelable, so the button is the only way past the notice.
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(this.getString(R.string.cookie_title)).setMessage(s)
		.setCancelable(false)

		.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Agree
				acceptAndContinue();
			}
		})

		.create();
		// The message view exists only once the dialog is shown; the movement method makes the
		// links tappable.
		dialog.show(); 
		
		((TextView)dialog.findViewById(android.R.id.message)).setTextSize(12);
        ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());  
	}

}
