package com.brarafen.funnysmsringtones;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

import io.github.muddz.styleabletoast.StyleableToast;

/**
 * Started by the contact save with the new sound's media uri as its data: the user picks a
 * contact in the system picker, and the sound becomes that contact's ringtone.
 */
public class ChooseContactActivity extends Activity {

    private static final int PICK_CONTACT = 1;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        if (b == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri soundUri = getIntent().getData();
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK && data != null && data.getData() != null && soundUri != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, soundUri.toString());
            getContentResolver().update(data.getData(), values, null, null);
            StyleableToast.makeText(this, getString(R.string.contact_ringtone_set), Toast.LENGTH_SHORT, R.style.toast_contact).show();
        }
        finish();
    }
}
