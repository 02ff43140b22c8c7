/*
 * Covers the long-press saves on both sound pages, from the popup choice through permission checks
 * to the stored result. Each test shows a page, long-presses a cell, picks a menu item, and
 * answers any permission screen the app opens. assertSaved then checks the copied file, the last
 * media-store insert and, where one is set, the system default setting and the confirmation
 * dialog. Across pages, position p on page 0 is sound p + 1 and on page 1 sound p + 73, so
 * position 2 is sounds 3 and 75.
 */
package com.brarafen.funnysmsringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The long-press saves of both sound pages, with the permission steps before them. */
@RunWith(RobolectricTestRunner.class)
public class SaveSoundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /** Plays the media provider's part that RingtoneManager asks for: the type of a new row. */
    static class MediaTypeProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri gets this type, which is all the tests need from the media provider.
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The other operations do nothing here; the inserts the tests check are recorded by
            // ShadowContentResolver.
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // RingtoneManager asks for the type of the row under the user's authority
        ShadowContentResolver.registerProviderInternal("0@" + MediaStore.AUTHORITY, new MediaTypeProvider());
        // The activity is built after the provider is registered, so any save in a test finds it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Write-settings access is an app-op, not a runtime permission, and Settings.System.canWrite
     * reads this mode. MODE_ERRORED makes the app send the user to the settings screen.
     */
    private void setCanWrite(boolean allowed) {
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private void choose(int page, int position, int item) {
        Pages.showPage(main, page);
        Pages.longPressCell(main, page, position);
        // Fires the popup's item listener as a real tap on that item would; the flags are 0.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the system's permission screen the way Android hands its result back. */
    private void answerPermissions(ShadowActivity.PermissionsRequest request, int... results) {
        // The runtime permission request shows up as a started-for-result activity. Taking it off
        // the queue here leaves the next entry for later getNext calls.
        Intent permissionScreen = shadowOf(main).getNextStartedActivityForResult().intent;
        // The result ints line up with request.requestedPermissions, so the first answers the
        // first permission asked.
        shadowOf(main).receiveResult(permissionScreen, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks one save of sound number N, titled "Sound N" and read from raw resource "soundN". The
     * copy in the app's external files dir must match the resource byte for byte. The last insert
     * must go to the external audio table with the title, the given type flag set true and the
     * folder's app subfolder. When setting is given, that system default must point at the new
     * row, and the dialog must show the title plus message. Returns the row uri.
     */
    private Uri assertSaved(int sound, String flag, String folder, String setting, String message) throws Exception {
        String title = "Sound " + sound;
        // The raw stream is closed by the try block even when the comparison fails.
        try (InputStream raw = app.getResources().openRawResource(app.getResources().getIdentifier("sound" + sound, "raw", app.getPackageName()))) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(new File(app.getExternalFilesDir(null), title + ".mp3").toPath()));
        }
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        // Only the latest insert is checked, so earlier saves in the same test do not disturb the
        // result.
        ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        ContentValues values = insert.getContentValues();
        assertEquals(title, values.getAsString(MediaStore.MediaColumns.TITLE));
        assertTrue(values.getAsBoolean(flag));
        assertEquals(folder + "/Funny SMS Ringtones", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // With no provider under the plain media authority, the shadow resolver gives the Nth
        // recorded insert the id N, so the latest row's id equals the list size. For example, the
        // second insert becomes the external audio uri ending in 2.
        Uri row = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, inserts.size());
        // Contact saves pass null: they change no system default, and the test skips the setting
        // and dialog checks.
        if (setting != null) {
            assertEquals(row.toString(), Settings.System.getString(app.getContentResolver(), setting));
            assertEquals(title + " " + message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        return row;
    }

    @Test
    public void ringtoneAsksForWriteSettingsThenSavesAndSetsTheDefault() throws Exception {
        for (int page = 0; page < 2; page++) {
            // Reset on each page, because the previous iteration left writing allowed.
            setCanWrite(false);
            choose(page, 0, R.id.setringtone);
            // With writing denied, the ringtone choice must open the write-settings screen for
            // this package instead of saving.
            ShadowActivity.IntentForResult settingsScreen = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settingsScreen.intent.getAction());
            assertEquals("package:" + app.getPackageName(), settingsScreen.intent.getDataString());

            // The grant is turned on before the result comes back as RESULT_CANCELED, the code
            // that screen returns. The save still happens, so the app decides by re-reading the
            // permission, not by the result code.
            setCanWrite(true);
            shadowOf(main).receiveResult(settingsScreen.intent, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idle();
            // Position 0 maps to sound 1 on page 0 and sound 73 on page 1.
            assertSaved(page == 0 ? 1 : 73, MediaStore.Audio.Media.IS_RINGTONE, "Ringtones", Settings.System.RINGTONE, "is set as ringtone");
        }
    }

    @Test
    public void notificationSavesAndSetsTheDefaultNotificationSound() throws Exception {
        for (int page = 0; page < 2; page++) {
            // No permission step is answered here; the notification save goes straight to
            // assertSaved.
            choose(page, 1, R.id.setnotification);
            assertSaved(page == 0 ? 2 : 74, MediaStore.Audio.Media.IS_NOTIFICATION, "Notifications",
                    Settings.System.NOTIFICATION_SOUND, "is set as notification sound");
        }
    }

    @Test
    public void alarmSavesAndSetsTheDefaultAlarm() throws Exception {
        for (int page = 0; page < 2; page++) {
            choose(page, 2, R.id.setalarm);
            assertSaved(page == 0 ? 3 : 75, MediaStore.Audio.Media.IS_ALARM, "Alarms", Settings.System.ALARM_ALERT, "is set as alarm");
        }
    }

    @Test
    public void contactAsksForBothContactPermissionsThenTheChosenContactGetsTheSound() throws Exception {
        for (int page = 0; page < 2; page++) {
            choose(page, 3, R.id.setcontact);
            // The contact choice asks for WRITE_CONTACTS and READ_CONTACTS together, in that
            // order.
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            assertEquals(Arrays.asList(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS),
                    Arrays.asList(request.requestedPermissions));

            // Granted in the shadow application as well, so checkSelfPermission agrees with the
            // answered result.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            answerPermissions(request, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
            // A contact save stores the sound as a ringtone but sets no system default.
            Uri sound = assertSaved(page == 0 ? 4 : 76, MediaStore.Audio.Media.IS_RINGTONE, "Ringtones", null, null);

            // After saving, the app starts ChooseContactActivity with ACTION_EDIT and the new row
            // as its data; that data is the sound the contact will get.
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(ChooseContactActivity.class.getName(), chooser.getComponent().getClassName());
            assertEquals(Intent.ACTION_EDIT, chooser.getAction());
            assertEquals(sound, chooser.getData());

            // Built with the app's own intent, so getIntent().getData() inside it is the saved
            // row.
            ChooseContactActivity choose = Robolectric.buildActivity(ChooseContactActivity.class, chooser).setup().get();
            Intent picker = shadowOf(choose).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, picker.getAction());
            assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());

            // Contact ids 7 and 8 differ per page, so each iteration's update can be told apart
            // from the last one.
            Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7 + page);
            shadowOf(choose).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contact));
            List<ShadowContentResolver.UpdateStatement> updates = shadowOf(app.getContentResolver()).getUpdateStatements();
            ShadowContentResolver.UpdateStatement update = updates.get(updates.size() - 1);
            assertEquals(contact, update.getUri());
            assertEquals(sound.toString(), update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
            assertEquals("The contact's ringtone is set", Pages.toastText());
            assertTrue(choose.isFinishing());
            // Revoked so that the second page must request the permissions again instead of
            // skipping the request.
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
    }

    @Test
    public void cancellingTheContactPickChangesNoContact() {
        // A first create has no saved state, so the activity opens the contact picker at once.
        ChooseContactActivity choose = Robolectric.buildActivity(ChooseContactActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.parse("content://media/external/audio/media/3"))).setup().get();
        Intent picker = shadowOf(choose).getNextStartedActivityForResult().intent;
        // A cancelled pick must neither update any contact nor leave the activity open.
        shadowOf(choose).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(app.getContentResolver()).getUpdateStatements().isEmpty());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void refusingAPermissionSaysPleaseTryAgainAndSavesNothing() {
        // Writing stays denied through the settings screen, so the alarm save is refused with a
        // toast.
        setCanWrite(false);
        choose(0, 0, R.id.setalarm);
        Intent settingsScreen = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(settingsScreen, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please try again and allow the permission", ShadowToast.getTextOfLatestToast());

        // Writing is allowed again, so the contact path reaches the runtime request.
        setCanWrite(true);
        choose(1, 0, R.id.setcontact);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Denying only the first of the two contact permissions is enough for a refusal.
        answerPermissions(request, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertEquals("Please try again and allow the permission", ShadowToast.getTextOfLatestToast());
        // Neither refusal may leave a media-store row behind.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }
}
