/*
 * Shows a grid of the first 72 of 144 bundled sounds; a long press opens a menu that saves the
 * chosen raw sound as the default ringtone, notification or alarm, passes it to a contact chooser,
 * or adds it to the favorites. The menu stores the sound's resource id, title and a RINGTONE_TYPE
 * code in fields. When a permission is missing, a request is launched whose callback re-enters
 * checkPermissionsAndSave, which reads those fields again. Favorites as Gson JSON, per-sound
 * favorite flags and the looping flag share one private SharedPreferences file. frs1 comes from
 * onAttach and must be set before onCreateView runs.
 */
package com.brarafen.funnysmsringtones;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import guy4444.smartrate.SmartRate;

import io.github.muddz.styleabletoast.StyleableToast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page-one fragment; most methods dereference frs1 directly, so they must only run between
 * onAttach and onDetach.
 */
public class Fragment1 extends Fragment {


    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Which save the pending permission flow should finish: 0 none chosen yet, 1 ringtone, 2
     * contact, 3 notification, 4 alarm. The menu sets it before any permission request, and
     * checkPermissionsAndSave, askForRingtonePermission and the single-permission callback all
     * branch on it.
     */
    private int RINGTONE_TYPE = 0;
    /**
     * Filled in onAttach and used for every getIdentifier lookup and for the settings-screen URI,
     * so lookups before attach would search a null package.
     */
    private String mPackageName;
    private String mParam1;
    private String mParam2;


    /**
     * Raw resource id of the last long-pressed sound. It outlives the permission round trip, so a
     * launcher callback can still save the right sound after the user returns from a system
     * dialog.
     */
    private int theSound;
    /**
     * Title of the last long-pressed sound; it names the saved ".mp3" file and fills the
     * MediaStore TITLE and DISPLAY_NAME columns.
     */
    private String soundTitle;


    /**
     * Kept in a field so onPause and dismissThePopUp can close the menu that showMenu opened.
     */
    private PopupMenu popup;


    /**
     * Host activity, set in onAttach and nulled in onDetach; setFavorite checks it for null to
     * detect the detached state.
     */
    private FragmentActivity frs1;

    /**
     * Favorite sounds, read from and written back to the "favorite list" JSON entry by
     * loadFavorites and saveFavorites.
     */
    ArrayList<SoundListItem> favoriteList;
    /**
     * Every sound in order, so index i holds "sound" + (i + 1); setFavorite relies on that mapping
     * when it calls soundDB.get(i_num - 1).
     */
    ArrayList<SoundListItem> soundDB;
    /**
     * Set by loadAllSounds to a subList view over the first 72 entries of soundDB, so adding or
     * removing items here also changes soundDB.
     */
    List<SoundListItem> lstSound;
    private RecyclerView myrv;
    private RecyclerViewAdapter myAdapter;
    private TextView noFavoritesTxt;
    /**
     * Returns from the write-settings screen; the callback re-checks the grant instead of trusting
     * the result code, since that screen reports no explicit result.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // ModifySystemSettingsGranted also refreshes settingsCanWrite, which
                    // checkPermissionsAndSave then reads again.
                    if (ModifySystemSettingsGranted()) {
                        // handle intent result
                        checkPermissionsAndSave();
                    } else {
                        Toast.makeText(frs1, frs1.getString(R.string.pleasetryagainandallow), Toast.LENGTH_SHORT).show();

                    }
                }
            });

    /**
     * Requests WRITE_EXTERNAL_STORAGE. On a grant, a contact save still needs the contacts
     * permissions, so it goes on to askForContactPermission; every other type retries the save.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (isGranted) {
            if (RINGTONE_TYPE == 2) {
                askForContactPermission();
            } else {
                checkPermissionsAndSave();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.pleasetryagainandallow), Toast.LENGTH_SHORT).show();

        }
    });


    /**
     * Requests both contacts permissions at once; the save is retried only when every returned
     * entry is true.
     */
    private ActivityResultLauncher<String[]> requestMultiplePermissionsLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                // Starts true so the loop only has to clear it; a result map with no entries
                // therefore counts as all granted.
                boolean allPermissionsGranted = true;
                for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                    if (!entry.getValue()) {
                        allPermissionsGranted = false;
                    }
                }
                if (allPermissionsGranted) {
                    checkPermissionsAndSave();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.pleasetryagainandallow), Toast.LENGTH_SHORT).show();

                }
            });


    private ToggleButton toggle;
    /**
     * Cached permission results, refreshed just before each use; askForModifyPermission reads the
     * two contact flags as last stored by the menu or by checkPermissionsAndSave.
     */
    public boolean settingsCanWrite;
    public boolean writeContactCheck;
    public boolean readContactCheck;
    /**
     * Set by refreshLoopButton just before it changes the toggle in code, so the change listener
     * skips its flip exactly once.
     */
    private boolean refreshingToggle;
    /**
     * Mirror of the "looping" preference, refreshed from storage in the toggle listener and in
     * refreshLoopButton.
     */
    private boolean useLooping = false;
    private ImageButton stopBtn;
    /**
     * Whether the list items are in edit mode; flipped by toggleRemoveMode.
     */
    private boolean isEditModeOn = false;
    private ImageButton helpBtn;

    /**
     * Vibration lengths in milliseconds passed to vibrateDevice: sound taps, settings actions
     * (toggle, help, long press) and the stop button.
     */
    private int vibrateTimeForSounds = 10;
    private int vibrateTimeForSettings = 20;
    private int vibrateTimeForStop = 30;
    private boolean useAnimatedSoundButtons = true;

    /**
     * Page one shows sound1 to sound72; buildSoundDB creates entries for all 144 sounds, and
     * setFavorite only maps ids of the first 72.
     */
    private int lastSoundNumberForPage1 = 72;
    private int totalNumberOfSoundsinThisApp = 144;


    private boolean oldRateShowing = false;

    /**
     * Runs before onCreate and onCreateView, which is why onCreateView can call loadFavorites and
     * buildSoundDB through frs1.
     */
    public void onAttach(Context context) {
        super.onAttach(context);

        // keep a reference to the host activity
        if (context instanceof FragmentActivity) {
            frs1 = (FragmentActivity) context;

        }
        // Cached once here because the context may not be reachable through getActivity() later,
        // for example inside long-lived callbacks.
        mPackageName = context.getPackageName();


    }

    public void onDetach() {
        super.onDetach();
        // Dropping the reference lets the null check in setFavorite stop work once the fragment is
        // detached.
        frs1 = null;

    }


    /**
     * Factory that stores both strings in the argument bundle, so they are restored by onCreate
     * after the system recreates the fragment.
     */
    public static Fragment1 newInstance(String param1, String param2) {
        Fragment1 fragment = new Fragment1();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are only present when the fragment was built through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Favorites and the sound list are loaded before inflation so lstSound is ready when the
        // adapter is created below.
        loadFavorites();
        buildSoundDB();


        View rootView = inflater.inflate(R.layout.fragment_1, container, false);
        frs1.getString(R.string.publisher);


            // Hands the rate-dialog texts, a highlight color and three numeric settings to the
            // SmartRate library each time the view is created.
            SmartRate.Rate(frs1,
                    getString(R.string.rate_this_app),
                    getString(R.string.rate_tell_others),
                    getString(R.string.continue_txt),
                    getString(R.string.please_take),
                    getString(R.string.click_here),
                    getString(R.string.ask_later),
                    getString(R.string.never),
                    getString(R.string.cancel),
                    getString(R.string.thanks),
                    Color.parseColor("#3bccff"),
                    3,
                    360,
                    72
            );

        myrv = rootView.findViewById(R.id.recyclerview_id);
        // The adapter gets the lstSound view itself, so later changes to that list show up once
        // the adapter is notified.
        myAdapter = new RecyclerViewAdapter(frs1, lstSound);
        // The column count comes from an integer resource, so it can differ per screen
        // configuration without code changes.
        myrv.setLayoutManager(new GridLayoutManager(frs1, frs1.getResources().getInteger(R.integer.spancount)));
        myrv.setAdapter(myAdapter);


        toggle = rootView.findViewById(R.id.toggle);

        // The favorite flags, the looping flag and the favorite list all share this preferences
        // file.
        SharedPreferences settings2 = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);

        // The saved state is applied before the change listener is attached below, so these
        // setChecked calls fire no listener and nothing is written back.
        boolean loopBtnChecked = settings2.getBoolean("looping", false);
        if (loopBtnChecked) {

            toggle.setChecked(true); // Set the Toggle on
            useLooping = true; // set looping to be true

        } else {
            toggle.setChecked(false); // toggle is off
            useLooping = false;
        }

        // The listener flips the stored value rather than using isChecked. Trace: stored false,
        // user taps, so it writes true and shows "looping enabled". The user tap has already set
        // the checked state to the new value, so the setChecked calls inside leave the toggle
        // unchanged and do not call this listener again.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce); // init the animation
                toggle.startAnimation(animation); // set the animation

                vibrateDevice(vibrateTimeForSettings); // vibrate the device

                // Re-reads storage each time so a value changed elsewhere, for example on another
                // page, is the one flipped.
                SharedPreferences settings2 = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
                useLooping = settings2.getBoolean("looping", false);

                // A change made by refreshLoopButton has already matched storage, so flipping here
                // would undo it; the flag is consumed so the next real tap is handled normally.
                // The bounce and vibration above still run in that case.
                if (refreshingToggle) {
                    refreshingToggle = false;
                    return;
                }

                // flip the stored looping state
                if (!useLooping) {
                    StyleableToast.makeText(frs1 , getString(R.string.looping_enabled) , Toast.LENGTH_SHORT, R.style.toast_normal).show();

                    // commit writes synchronously, so a read on another page right after sees the
                    // new value.
                    settings2.edit().putBoolean("looping", true).commit();
                    toggle.setChecked(true); // Set the Toggle on
                    useLooping = true; // set looping to be true

                } else {
                    StyleableToast.makeText(frs1, getString(R.string.looping_disabled) , Toast.LENGTH_SHORT, R.style.toast_normal).show();

                    settings2.edit().putBoolean("looping", false).commit();
                    toggle.setChecked(false); // toggle is off
                    useLooping = false;
                }
                // Playback is paused so the next sound starts with the new looping setting.
                MyMediaPlayer.getInstance(frs1).pauseSound(); // stop any sounds playing and reset looping with new status
            }
        });

        stopBtn = rootView.findViewById(R.id.stopBtn);

        stopBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce); // init the animation
                stopBtn.startAnimation(animation); // set the animation

                vibrateDevice(vibrateTimeForStop); // vibrate the device

                // Stops playback through the shared player without changing the looping flag.
                MyMediaPlayer.getInstance(frs1).pauseSound(); // stop any sounds playing


            }
        });


        // help button shows the about box

        helpBtn = rootView.findViewById(R.id.help);

        helpBtn.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {

                                               Animation animation = AnimationUtils.loadAnimation(frs1, R.anim.bounce); // init the animation
                                               helpBtn.startAnimation(animation); // set the animation
                                               // AboutBox.Show gets the host activity, which must
                                               // not be null here.
                                               AboutBox.Show(frs1);
                                               vibrateDevice(vibrateTimeForSettings); // vibrate the device

                                           }
                                       }
        );


        // Taps and long presses on grid items are both routed through one touch listener, so the
        // popup and the sound lookup use the adapter position the listener reports.
        myrv.addOnItemTouchListener(new RecyclerItemClickListener(frs1
                , myrv
                , new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // sound button click code
                vibrateDevice(vibrateTimeForSounds); // vibrate the device
                // Tap handling here only gives feedback: a vibration and, when enabled, a bounce
                // on the tapped cell.
                if (useAnimatedSoundButtons) {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce); // init the animation
                    view.startAnimation(animation); // set the animation
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {

                // Besides the vibration, a long press resets the ad timer, opens the save menu and
                // pauses any playing sound.
                vibrateDevice(vibrateTimeForSettings); // vibrate the device

                // reset the app open ad timer
                SendNewDateTimeToAppOpenManager();


                showMenu(view, position);
                MyMediaPlayer.getInstance(frs1).pauseSound(); // stop any sounds playing

            }

            // Builds the popup for the sound at the given position; position must be a valid index
            // into lstSound when a menu item is picked, since the lookup happens at that time.
            private void showMenu(View v, int position) {


                // getActivity() may be null once the fragment is detached
                Activity ac = getActivity();
                // getActivity() is null after detach, so no menu is built then.
                if (ac != null) { // not destroyed?
                    // The cast assumes the host is MainActivity; the menu appears only while tab
                    // 0, this page, is selected.
                    if(((MainActivity) ac).TabPosition() == 0) { // only show the menu while this tab is selected
                        popup = new PopupMenu(ac, v);
                        popup.inflate(R.menu.main_menu);


                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                int itemId = item.getItemId();

                                // look up the long-clicked sound
                                String soundFileName = lstSound.get(position).getFileName();
                                // getIdentifier turns the stored file name, e.g. "sound7", into
                                // its raw resource id, and returns 0 when no such resource exists.
                                theSound = ac.getResources().getIdentifier(soundFileName, "raw", mPackageName);
                                soundTitle = lstSound.get(position).getSoundTitle();

                                // Each save item sets RINGTONE_TYPE first, so if a permission
                                // request interrupts, the later callback knows which save to
                                // finish.
                                if (itemId == R.id.setringtone) {

                                        RINGTONE_TYPE = 1;

                                        // Below API 23 no runtime or write-settings permission
                                        // exists, so the save runs at once.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                            saveasring(theSound);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                            // Write-settings access and storage access are both
                                            // required; askForModifyPermission asks for whichever
                                            // is missing first.
                                            settingsCanWrite = Settings.System.canWrite(ac);
                                            if (settingsCanWrite && StoragePermissionGranted()) {
                                                saveasring(theSound);
                                            } else {
                                                askForModifyPermission();
                                            }
                                        }
                                        return true;

                                } else if (itemId == R.id.setnotification) {

                                        RINGTONE_TYPE = 3;

                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                            saveasnot(theSound);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                            settingsCanWrite = Settings.System.canWrite(ac);
                                            if (settingsCanWrite && StoragePermissionGranted()) {
                                                saveasnot(theSound);
                                            } else {
                                                askForModifyPermission();
                                            }
                                        }
                                        return true;

                                } else if (itemId == R.id.setcontact) {

                                        RINGTONE_TYPE = 2;

                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                            saveascontact(theSound);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // is settings modify permitted?
                                            settingsCanWrite = Settings.System.canWrite(ac);
                                            // A contact save also needs read and write contacts
                                            // access; the results are kept in fields that
                                            // askForModifyPermission reads next.
                                            writeContactCheck = (ContextCompat.checkSelfPermission(ac,
                                                    Manifest.permission.WRITE_CONTACTS)
                                                    == PackageManager.PERMISSION_GRANTED);

                                            readContactCheck = (ContextCompat.checkSelfPermission(ac,
                                                    Manifest.permission.READ_CONTACTS)
                                                    == PackageManager.PERMISSION_GRANTED);

                                            if (settingsCanWrite && StoragePermissionGranted() && writeContactCheck && readContactCheck) {
                                                saveascontact(theSound);
                                            } else {

                                                // Even with only contacts missing this goes through
                                                // askForModifyPermission, whose last branch handles
                                                // type 2.
                                                askForModifyPermission();


                                            }
                                        }

                                        return true;

                                } else if (itemId == R.id.setalarm) {


                                        RINGTONE_TYPE = 4;

                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                            saveasalarm(theSound);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                            settingsCanWrite = Settings.System.canWrite(ac);
                                            if (settingsCanWrite && StoragePermissionGranted()) {
                                                saveasalarm(theSound);
                                            } else {
                                                askForModifyPermission();
                                            }
                                        }

                                        return true;

                                } else if (itemId == R.id.removefav) {


                                        // setFavorite adds the long-pressed sound to the favorite
                                        // list and flags it in preferences, or reports it is
                                        // already there.
                                        setFavorite(theSound);

                                        return true;

                                } else {
                                        // Returning false tells PopupMenu the item was not handled
                                        // here.
                                        return false;
                                }
                            }
                        });

                        popup.show(); // showing popup menu
                    }
                }
            }
        })
        );

        return rootView;
    }


    /**
     * Writes the current time in epoch milliseconds into the ad manager's adShownTime; any
     * exception from the lookup or assignment is printed and ignored, so a long press never fails
     * here.
     */
    private void SendNewDateTimeToAppOpenManager() {
        try {
            AppOpenManager.getmInstanceActivity().adShownTime = new Date().getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }


    // method to call our vibrator
    private void vibrateDevice(int time) {
        // The null check keeps a late callback after detach from reaching the vibrator service.
        Activity ac = getActivity();
        if (ac != null) { // getActivity() returns null when the fragment is detached
            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

            // Vibrate for the given number of milliseconds
            if (v != null) {
                // Devices without a vibrator return false here, and no vibration is requested.
                if (v.hasVibrator()) {

                    v.vibrate(time);
                }
            }
        }
    }

    /**
     * Flags a page-one sound as a favorite. Builds a map from the raw ids of sound1..sound72 to
     * their names, finds the name for sound_id, and derives the index. Trace: the id of "sound7"
     * gives strkey "sound7", substring(5) gives "7", so soundDB.get(6) is added. The same strkey
     * is the preference key of its flag and the name of the string resource used in the toast.
     */
    private void setFavorite(int sound_id) {

        if (frs1 == null) {
            return; // not attached
        }
        
        SharedPreferences settings = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);


        // build a map of sound ids to string names e.g. R.raw.sound1 = "sound1"
        Map<Integer, String> map = new HashMap<>();//create new map object
        // Rebuilt on every call with 72 getIdentifier lookups; ids of sounds past
        // lastSoundNumberForPage1 are not in it.
        for (int i = 1; i <= lastSoundNumberForPage1; i++) {
            map.put(getResources().getIdentifier("sound" + i, "raw", mPackageName), "sound" + (i));
        }
        //    Check if the key exists and get the corresponding value
        String strkey = "sound1";
        // An id not found in the map keeps strkey at its starting value.
        if (map.containsKey(sound_id)) {
            strkey = map.get(sound_id);
        }

        if (strkey == null) {
            return; // error
        }

        // Works because every key starts with the five characters "sound"; a key without a number
        // after them would make parseInt throw.
        String s_num = strkey.substring(5); // cut out "sound" part of the sound name
        int i_num = Integer.parseInt(s_num);
        boolean isFav = settings.getBoolean(strkey, false); // check if not a favorite already


        // The preference flag, not the list, decides whether the sound is already a favorite, so
        // the flag and the JSON list must be updated together.
        if (!isFav) { // not a fav yet, go ahead and flag it

            // add sound to the favorites list
            SoundListItem tempSoundListItem = soundDB.get(i_num - 1);
            favoriteList.add(tempSoundListItem);
            // The list is saved before the flag is set, so both reflect the new favorite when the
            // toast appears.
            saveFavorites();

            // The sound's display name comes from the string resource with the same name as
            // strkey.
            String theMessageString = getString(getResources().getIdentifier(strkey, "string", mPackageName)) + " " + getString(R.string.added_to_favs);
            StyleableToast.makeText(frs1, theMessageString, Toast.LENGTH_SHORT, R.style.toast_fav).show();
            settings.edit().putBoolean(strkey, true).commit();

        } else {
            String theMessageString = getString(getResources().getIdentifier(strkey, "string", mPackageName)) + " " + getString(R.string.is_already_fav);
            StyleableToast.makeText(frs1, theMessageString, Toast.LENGTH_SHORT, R.style.toast_notification_green).show();
        }
    }


    // puts fav buttons into edit mode so we can delete some
    private void toggleRemoveMode() {
        // Sets editMode on every item and rebinds the whole grid. The flag is only flipped inside
        // the loop, so with an empty lstSound it keeps its old value.
        if (!isEditModeOn) {
            for (SoundListItem theItem : lstSound) {
                theItem.editMode = true;
                isEditModeOn = true;
            }
            myAdapter.notifyDataSetChanged();

        } else { // take us out of edit mode
            for (SoundListItem theItem : lstSound) {
                theItem.editMode = false;
                isEditModeOn = false;
            }
            myAdapter.notifyDataSetChanged();
        }

    }

    private void removeItem(int position) {
        // Remove from list

        String str_in = lstSound.get(position).getFileName();


        // Removes one favorite: clears its preference flag, reloads the stored list so it matches
        // storage, removes every entry with the same file name, saves, then removes the grid item.
        SharedPreferences settings2 = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        settings2.edit().putBoolean(str_in, false).commit(); // unflag as favorite
        // Reloading first means the removal works on what is stored, not on a list that may have
        // changed since the last load.
        loadFavorites(); // need to load favorites so the array is not empty

        // Matching by file name removes duplicates of the same sound as well.
        favoriteList.removeIf(item -> item.getFileName().equals(str_in));
        saveFavorites(); // save favorites back out

        // Remove animation + shift array
        lstSound.remove(position);
        myAdapter.notifyItemRemoved(position);
        // Rebinds the items that shifted down. Trace: removing position 2 from 5 items leaves 4,
        // items at old 3 and 4 move to 2 and 3, and the range starts at 2.
        myAdapter.notifyItemRangeChanged(position, lstSound.size());
    }


    private void saveFavorites() {
        // Serializes the whole favorite list to JSON and stores it under "favorite list"; commit
        // writes before returning.
        SharedPreferences settings = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(favoriteList);
        editor.putString("favorite list", json);
        editor.commit();
    }


    private void loadFavorites() {
        // Reads the "favorite list" JSON back into favoriteList, replacing the current list
        // object.
        SharedPreferences settings = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = settings.getString("favorite list", null);
        // The TypeToken gives Gson the generic element type, so entries come back as SoundListItem
        // objects.
        Type type = new TypeToken<ArrayList<SoundListItem>>() {
        }.getType();

        // With no stored entry json is null, and Gson returns null for null input.
        favoriteList = gson.fromJson(json, type);

        // Guarantees favoriteList is never null after this call, so callers can add to it
        // directly.
        if (favoriteList == null) {
            favoriteList = new ArrayList<>();


        }
    }


    private void loadAllSounds() {
        // subList returns a view backed by soundDB, not a copy, and throws
        // IndexOutOfBoundsException if soundDB holds fewer than 72 entries.
        lstSound = soundDB.subList(0, lastSoundNumberForPage1);
        if (lstSound == null) {
            lstSound = new ArrayList<>();
        }

    }


    private void buildSoundDB() {

        // The same list object is kept across calls and refilled, so any earlier subList views
        // over it no longer track it; loadAllSounds replaces lstSound at the end.
        if (soundDB == null) {
            soundDB = new ArrayList<>();
        }
        soundDB.clear();


        // Creates entries 1..144 so that index i holds sound i+1: title from string resource
        // "soundN", file name "soundN" and image "button_N".
        for (int i = 1; i <= totalNumberOfSoundsinThisApp; i++) {

            String soundFileName = "sound" + i;
            String soundImageName = "button_" + i;


            // getString below throws Resources.NotFoundException if no "soundN" string exists,
            // since getIdentifier then returns 0.
            int resID = frs1.getResources().getIdentifier(soundFileName, "string", mPackageName);

            soundDB.add(new SoundListItem(getString(resID), soundFileName, soundImageName));

        }

        // lstSound must be taken again after the refill because the old view belonged to the list
        // before clear.
        loadAllSounds();
    }


    /// Public functions

    //refresh list for favs on long click of favs

    public void refreshAdapter() {
        // Rebuilds the page from storage. The no-favorites text is hidden first and shown again
        // only if lstSound ends up empty.
        if (lstSound != null) {
            noFavoritesTxt = frs1.findViewById(R.id.no_favorites_text);
            noFavoritesTxt.setVisibility(View.GONE);

            // lstSound is a view over soundDB, so clearing it also removes those entries from
            // soundDB before the rebuild.
            lstSound.clear();

            loadFavorites();
            // buildSoundDB replaces lstSound with a new view, which is why a new adapter is
            // created next instead of reusing the old one.
            buildSoundDB(); // refills soundDB and takes lstSound afresh

            // Views are found through the activity rather than the fragment's root, so these ids
            // must be present in the activity's current layout.
            myrv = frs1.findViewById(R.id.recyclerview_id);
            myAdapter = new RecyclerViewAdapter(frs1, lstSound);
            myrv.setLayoutManager(new GridLayoutManager(frs1, frs1.getResources().getInteger(R.integer.spancount)));
            myrv.setAdapter(myAdapter);
            myAdapter.notifyDataSetChanged();

        }
        if (lstSound.size() == 0) {
            noFavoritesTxt = frs1.findViewById(R.id.no_favorites_text);
            noFavoritesTxt.setVisibility(View.VISIBLE);
        }

    }


    private void askForModifyPermission() {

        // Asks for the first missing permission in a fixed order: write settings, then storage,
        // then contacts for a contact save. Each request's callback retries through
        // checkPermissionsAndSave, so the user sees one prompt at a time until all are granted.
        // Below API 23 it does nothing.
        Context context = frs1.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            settingsCanWrite = Settings.System.canWrite(context);
            if (!settingsCanWrite) {
                // ask for the modify settings permission first; the result callback retries the save
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + mPackageName));
                // The "package:" URI opens the write-settings page for this app; on return the
                // first launcher's callback checks the grant again.
                someActivityResultLauncher.launch(intent);
            } else if (!StoragePermissionGranted()) {
                // JUMP OVER TO RINGTONE PERMISSION WITH CURRENT RINGTONE TYPE
                askForRingtonePermission();
            } else if ((!writeContactCheck || !readContactCheck) && RINGTONE_TYPE == 2) {
                // CONTACTS PERMISSIONS ARE NOT OK AND WE HAVE RINGTONE TYPE 2 (CONTACTS)
                askForContactPermission();
            }

        }

    }


    private void checkPermissionsAndSave() {

        // Re-reads the write-settings grant and, when storage is also allowed, runs the save
        // selected by RINGTONE_TYPE; otherwise it goes back to askForModifyPermission for the next
        // missing grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsCanWrite = Settings.System.canWrite(frs1);
        } else {
            // < API 23  -
            settingsCanWrite = true;
        }

        if (settingsCanWrite && StoragePermissionGranted()) {
            switch (RINGTONE_TYPE) {
                // Type 0 means no menu item has been picked since the fragment was created.
                case 0:
                    Toast.makeText(frs1, "Ringtone type not set error, try again, please contact support", Toast.LENGTH_SHORT).show();

                    break;
                case 1:
                    saveasring(theSound);
                    break;
                case 2:
                    // Contacts access is checked again here because this can run from a callback
                    // after other grants changed; if missing, the multi-permission launcher's
                    // callback calls this method again.
                    writeContactCheck = (ContextCompat.checkSelfPermission(frs1,
                            Manifest.permission.WRITE_CONTACTS)
                            == PackageManager.PERMISSION_GRANTED);

                    readContactCheck = (ContextCompat.checkSelfPermission(frs1,
                            Manifest.permission.READ_CONTACTS)
                            == PackageManager.PERMISSION_GRANTED);

                    if (writeContactCheck && readContactCheck) {
                        saveascontact(theSound);
                    } else {

                        askForContactPermission();

                    }

                    break;
                case 3:
                    saveasnot(theSound);
                    break;
                case 4:
                    saveasalarm(theSound);
                    break;
                default:
                    Toast.makeText(frs1, "Unknown ringtone type error, try again", Toast.LENGTH_SHORT).show();
            }

        } else {
            askForModifyPermission();
        }
    }


    private void showMessageOKCancel(String message,
                                     DialogInterface.OnClickListener okListener) {
        // Builds a two-button dialog; only OK runs the given listener, and a null Cancel listener
        // just closes the dialog.
        new AlertDialog.Builder(frs1)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    /**
     * Checks whether writing to shared storage is allowed; no permission is needed below API 23 or from API 29 on
     *
     * @return true/false
     */
    private boolean StoragePermissionGranted() {

        // Only API 23 to 28 check WRITE_EXTERNAL_STORAGE at runtime; the result is not cached in a
        // field.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            return true;
        } else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;

        } else {


            int result = ContextCompat.checkSelfPermission(frs1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {
                return false;
            }
        }
    }



    private boolean ModifySystemSettingsGranted() {
        // Below API 23 write-settings access is always available; from 23 on the check also
        // updates settingsCanWrite for later readers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // < API 23  -

            return true;
        } else {

            settingsCanWrite = Settings.System.canWrite(frs1);
            return settingsCanWrite;
        }
    }


    private void askForContactPermission() {

        // Both contacts permissions go in one request; the callback treats the result as granted
        // only when both are true.
        requestMultiplePermissionsLauncher.launch(
                new String[]{
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_CONTACTS
                }
        );

    }


    private void askForRingtonePermission() {

        // From API 29 on no storage permission is needed, so the save for types 1, 3 and 4 runs at
        // once; types 0 and 2 fall through with no action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            switch (RINGTONE_TYPE) {
                case 1:
                    saveasring(theSound);
                    break;
                case 3:
                    saveasnot(theSound);
                    break;
                case 4:
                    saveasalarm(theSound);
                    break;
            }
        } else { // < SDK 29

            if (ContextCompat.checkSelfPermission(frs1, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // You can use the API that requires the permission.
                saveasring(theSound);
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // When the system says a reason should be shown, a short rationale toast appears
                // before the same request is launched.
                Toast.makeText(frs1, getString(R.string.permissions_rationale), Toast.LENGTH_SHORT).show();
                requestPermissionLauncher.launch(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                // You can directly ask for the permission.
                requestPermissionLauncher.launch(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }


    // save sound as ringtone
    public void saveasring(int sound_id) {


        // Copies the raw sound to "<title>.mp3" in the app's external files folder, registers it
        // with the media store as a ringtone and makes it the default ringtone. On success
        // showFullScreenAd gets the message with type 1; a failed read returns silently, while
        // other failures show a toast.
        InputStream sound = frs1.getBaseContext().getResources().openRawResource(sound_id);
        byte[] buffer;
        try {
            // The buffer is sized by available() and filled by a single read call.
            buffer = new byte[sound.available()];
            sound.read(buffer);
            sound.close();
        } catch (IOException e) {
            return;
        }

        // getExternalFilesDir returns null when shared storage is not available, so the method
        // stops here with a toast.
        File path = frs1.getApplicationContext().getExternalFilesDir(null);
        if (path == null) {
            Toast.makeText(frs1, "Storage error, no external storage found, try again" , Toast .LENGTH_SHORT).show();
            return;
        }

        String directoryname = path.getAbsolutePath() + "/";

        // The file name depends only on the title, so saving the same sound again overwrites the
        // earlier file.
        String ringtonename = soundTitle + ".mp3";

        File file = new File(directoryname, ringtonename);
        // mkdirs creates any missing parent folders; its return value is not checked, and a
        // failure shows up at the FileOutputStream below.
        if (!new File(directoryname).exists()) {
            new File(directoryname).mkdirs();
        }


        FileOutputStream fos;

        try {
            fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.flush();
            fos.close();


        } catch (IOException e4) {
            Toast.makeText(frs1, "Storage error, no external storage found, try again" , Toast .LENGTH_SHORT).show();


            return;
        }

        // add mp3 to our ringtones directory
        if (SetAsRingtoneOrNotification(file, RingtoneManager.TYPE_RINGTONE)) {

            // Reached only when SetAsRingtoneOrNotification returned true; the message combines
            // the title with the localized "set as ringtone" text.
            String theMessageString = this.soundTitle + " " + getString(R.string.setasringtone);
            showFullScreenAd(theMessageString, 1);
        } else {
            Toast.makeText(frs1, "Storage error, no external storage found, try again" , Toast .LENGTH_SHORT).show();


        }
    }


    // SAVE AS NOTIFICATION SAVES OUT AND REFERS TO NEW METHOD WITH 2 AS FLAG
    public void saveasnot(int sound_id) {
        // Same copy steps as saveasring, but registers the file as a notification sound and
        // reports success with type 3.
        InputStream sound = frs1.getBaseContext().getResources().openRawResource(sound_id);

        byte[] buffer;
        try {
            buffer = new byte[sound.available()];
            sound.read(buffer);
            sound.close();
        } catch (IOException e) {

            return;
        }

        File path = frs1.getApplicationContext().getExternalFilesDir(null);
        if (path == null) {
            Toast.makeText(frs1, "Storage error, no external storage found, try again" , Toast .LENGTH_SHORT).show();
            return;
        }

        String directoryname = path.getAbsolutePath() + "/";

        String ringtonename = soundTitle + ".mp3";

        File file = new File(directoryname, ringtonename);
        if (!new File(directoryname).exists()) {
            new File(directoryname).mkdirs();
        }


        FileOutputStream fos;

        try {
            fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.flush();
            fos.close();

        } catch (IOException e4) {
            Toast.makeText(frs1, "Storage error, no external storage found, try again" , Toast .LENGTH_SHORT).show();


            return;
        }


        // RingtoneManager.TYPE_NOTIFICATION selects the notification branches for the MediaStore
        // columns and the default that gets replaced.
        if (SetAsRingtoneOrNotification(file, RingtoneManager.TYPE_NOTIFICATION)) {
            String theMessageString = this.soundTitle + " " + getString(R.string.setasnotification);
            showFullScreenAd(theMessageString, 3);

        } else {
            Toast.makeText(frs1, "Storage error, no external storage found, try again" , Toast .LENGTH_SHORT).show();

        }


    }


    // Common method to allow for not,ringtone selection from save ring and save notification methods above
    private boolean SetAsRingtoneOrNotification(File k, int ringOrNotFlag) {

        // ringOrNotFlag is RingtoneManager.TYPE_RINGTONE or TYPE_NOTIFICATION.
        ContentValues values = new ContentValues();
        // Registers the file with MediaStore and makes it the system default for the given
        // RingtoneManager type. From API 29 a new media entry is inserted under Ringtones/ or
        // Notifications/ plus the English app name, and the bytes are copied into it; below that
        // the row points at the file path through the DATA column. Only copy failures on API 29+
        // return false.
        values.put(MediaStore.MediaColumns.TITLE, soundTitle);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);
        // The flag picks which media-type column is set true; a flag other than ringtone or
        // notification sets neither.
        if (RingtoneManager.TYPE_RINGTONE == ringOrNotFlag) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } else if (RingtoneManager.TYPE_NOTIFICATION == ringOrNotFlag) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }



            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                if (RingtoneManager.TYPE_RINGTONE == ringOrNotFlag) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Ringtones" + "/" + getString(R.string.app_name_in_english));
                } else if (RingtoneManager.TYPE_NOTIFICATION == ringOrNotFlag) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Notifications" + "/" + getString(R.string.app_name_in_english));
                }

                // On API 29+ the inserted row's URI is the target of the byte copy and of the new
                // default below.
                Uri uri = frs1.getApplicationContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                try (OutputStream outStream = frs1.getApplicationContext().getContentResolver().openOutputStream(uri)) {

                    // The array is sized by the file length cast to int and filled by a single
                    // read.
                    byte[] data = new byte[(int) k.length()];
                    try {
                        BufferedInputStream is = new BufferedInputStream(new FileInputStream(k));
                        is.read(data, 0, data.length);
                        is.close();

                        outStream.write(data);
                        outStream.flush();
                        outStream.close();

                    } catch (IOException e) {
                        return false;
                    }

                } catch (Exception da) {
                    // Any other exception here, including from opening the output stream, also
                    // ends with false, so no default is changed.
                    return false;
                }
                // ringOrNotFlag is passed straight to RingtoneManager as the type. That is why
                // saveasnot passes TYPE_NOTIFICATION here even though RINGTONE_TYPE uses 3 for
                // notifications.
                RingtoneManager.setActualDefaultRingtoneUri(frs1.getApplicationContext(), ringOrNotFlag, uri);
                return true;
            } else {
                // Below API 29 the media row refers to the file on disk through its absolute path
                // instead of receiving a copy of the bytes.
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());

                Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                // Deleting any existing row with the same path first keeps repeated saves of one
                // title from creating duplicate entries.
                frs1.getApplicationContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});

                Uri newUri = frs1.getApplicationContext().getContentResolver().insert(uri, values);
                // The insert result is not checked, so true is returned even if insert gave no
                // URI.
                RingtoneManager.setActualDefaultRingtoneUri(frs1.getApplicationContext(), ringOrNotFlag, newUri);
                return true;

            }


    }



    public void saveasalarm(int sound_id) {

        // Same copy steps as saveasring, but registers the file as an alarm through SetAsAlarm and
        // reports success with type 4; every failure uses the same "code 4" toast text.
        InputStream sound = frs1.getBaseContext().getResources().openRawResource(sound_id);

        byte[] buffer;
        try {
            buffer = new byte[sound.available()];
            sound.read(buffer);
            sound.close();
        } catch (IOException e) {

            return;
        }

        File path = frs1.getApplicationContext().getExternalFilesDir(null);
        if (path == null) {
            Toast.makeText(frs1, "Unknown alarm error, please report : code 4" , Toast .LENGTH_SHORT).show();
            return;
        }

        String directoryname = path.getAbsolutePath() + "/";

        String alarmname = soundTitle + ".mp3";

        File file = new File(directoryname, alarmname);
        if (!new File(directoryname).exists()) {
            new File(directoryname).mkdirs();
        }

        FileOutputStream fos;


        try {
            fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.flush();
            fos.close();

        } catch (IOException e4) {
            Toast.makeText(frs1, "Unknown alarm error, please report : code 4" , Toast .LENGTH_SHORT).show();

            return;
        }


        if (SetAsAlarm(file, RingtoneManager.TYPE_ALARM)) {
            String theMessageString = this.soundTitle + " " + getString(R.string.setasalarm);
            showFullScreenAd(theMessageString, 4);

        } else {
            Toast.makeText(frs1, "Unknown alarm error, please report : code 4" , Toast .LENGTH_SHORT).show();

        }

    }

    private void showFullScreenAd(String message, Integer adType) {
        // Asks MainActivity whether a full-screen ad is being shown. If so, the message appears as
        // a plain toast and also as a styled toast chosen by adType: 1 ringtone, 2 contact, 3
        // notification, 4 alarm; other values get only the plain toast. If not, the message goes
        // to MainActivity.showSaveSettingsDialog instead.
        if(getActivity() != null) {
            boolean showingAd = ((MainActivity) getActivity()).showFullScreenAd();
            if (showingAd) {
                Toast.makeText(frs1, message, Toast.LENGTH_SHORT).show();
                // A null message is replaced by the generic success text in the styled toast.
                if (message == null) {
                    StyleableToast.makeText(frs1, getString(R.string.success), Toast.LENGTH_SHORT, R.style.toast_normal).show();
                } else {
                    switch (adType) {
                        case 1:
                            StyleableToast.makeText(frs1, message, Toast.LENGTH_SHORT, R.style.toast_ringtone).show();
                            break;
                        case 2:
                            StyleableToast.makeText(frs1, message, Toast.LENGTH_SHORT, R.style.toast_contact).show();
                            break;
                        case 3:
                            StyleableToast.makeText(frs1, message, Toast.LENGTH_SHORT, R.style.toast_notification).show();
                            break;
                        case 4:
                            StyleableToast.makeText(frs1, message, Toast.LENGTH_SHORT, R.style.toast_alarm).show();
                            break;
                    }
                }
            } else  {
                // ask user to accept a permission to save settings (alarms, ringtones, contacts, notifications)
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).showSaveSettingsDialog(message);
                }
            }
        }
    }


    private boolean SetAsAlarm(File k, int alarmflag) {


        // Mirrors SetAsRingtoneOrNotification with only the alarm column set; from API 29 the
        // entry goes under Alarms/ plus the English app name. alarmflag is the RingtoneManager
        // type whose default is replaced.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, soundTitle);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Alarms" + "/" + getString(R.string.app_name_in_english) );

            // The URI returned here is used both for copying the bytes and for the new default
            // alarm.
            Uri uri = frs1.getApplicationContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream outStream = frs1.getApplicationContext().getContentResolver().openOutputStream(uri)) {
                byte[] data = new byte[(int) k.length()];
                try {
                    BufferedInputStream is = new BufferedInputStream(new FileInputStream(k));
                    is.read(data, 0, data.length);
                    is.close();

                    outStream.write(data);
                    outStream.flush();
                    outStream.close();

                } catch (IOException e) {
                    return false;
                }

            } catch (Exception da) {
                // Failures while opening the stream or copying return false before the default
                // alarm is changed.
                return false;
            }
            // alarmflag also goes straight to RingtoneManager as the type; saveasalarm passes
            // RingtoneManager.TYPE_ALARM.
            RingtoneManager.setActualDefaultRingtoneUri(frs1.getApplicationContext(), alarmflag, uri);
            return true;
        } else {
            // Below API 29 the row points at the file on disk, and any older row for the same path
            // is removed first.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
            // As in SetAsRingtoneOrNotification, the old row for this path is removed before
            // the new one is inserted.
            frs1.getApplicationContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});

            Uri newUri = frs1.getApplicationContext().getContentResolver().insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(frs1.getApplicationContext(), alarmflag, newUri);
            return true;
        }


    }


    public void saveascontact(int sound_id) { //Sound is saved and opens default contact selection app
        // Copies the raw sound to "<title>.mp3" like the other savers, then calls SetAsContact,
        // which opens the contact chooser. No success message is shown here; the only feedback
        // comes from a failure toast.
        InputStream sound = frs1.getBaseContext().getResources().openRawResource(sound_id);

        byte[] buffer;
        try {
            buffer = new byte[sound.available()];
            sound.read(buffer);
            sound.close();
        } catch (IOException e) {
            return;
        }

        File path = frs1.getApplicationContext().getExternalFilesDir(null);
        if (path == null) {
            Toast.makeText(frs1, "Contact Failed, external storage not found" , Toast .LENGTH_SHORT).show();
            return;
        }

        String directoryname = path.getAbsolutePath() + "/";
        String contactName = soundTitle + ".mp3";
        File file = new File(directoryname, contactName);
        if (!new File(directoryname).exists()) {
            new File(directoryname).mkdirs();
        }


        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.flush();
            fos.close();

        } catch (IOException e4) {
            Toast.makeText(frs1, "Contact Failed, try again, try reinstalling app if this message continues" , Toast .LENGTH_SHORT).show();
            return;
        }


        // add file to our ringtones directory and set as contact
        if (!SetAsContact(file, 1)) {
            // A false result covers copy failures on API 29+ and a chooser that could not be
            // started.
            Toast.makeText(frs1, "Contact Failed, try again, try reinstalling app if this message continues" , Toast .LENGTH_SHORT).show();

        }
    }


    private boolean SetAsContact(File k, int notUsed) {


        // Registers the file as a ringtone without changing any system default, then starts
        // ChooseContactActivity with ACTION_EDIT and the new media URI. The second argument is
        // ignored.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, soundTitle);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);

        // Contact sounds are stored as ringtones, so on API 29+ they go under Ringtones/ like
        // saveasring's files.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Ringtones" + "/" + getString(R.string.app_name_in_english));

            Uri uri = frs1.getApplicationContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream outStream = frs1.getApplicationContext().getContentResolver().openOutputStream(uri)) {
                byte[] data = new byte[(int) k.length()];
                try {
                    BufferedInputStream is = new BufferedInputStream(new FileInputStream(k));
                    is.read(data, 0, data.length);
                    is.close();

                    outStream.write(data);
                    outStream.flush();
                    outStream.close();

                } catch (IOException e) {
                    return false;
                }

            } catch (Exception da) {
                return false;
            }

            try { // scoped style
                // The explicit class name is built from the package_url string, so that string
                // must match the package declaring ChooseContactActivity.
                Intent intent = new Intent(Intent.ACTION_EDIT, uri);
                // open the app's contact chooser for the saved sound

                intent.setClassName(getString(R.string.package_url), getString(R.string.package_url) +  ".ChooseContactActivity");
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                // startActivity throws, for example ActivityNotFoundException, when no such
                // activity exists; that becomes false and the caller shows a toast.
                return false;
            }

        } else {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());

            // Below API 29 the old row for the file path is deleted before the new one is
            // inserted, and the inserted row's URI is handed to the chooser.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
            frs1.getApplicationContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});

            Uri newUri = frs1.getApplicationContext().getContentResolver().insert(uri, values);
            try {
                Intent intent = new Intent(Intent.ACTION_EDIT, newUri);
                intent.setClassName(getString(R.string.package_url), getString(R.string.package_url) + ".ChooseContactActivity");
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                return false;
            }


        }

    }


    @Override
    public void onResume() {
        // Favorites are reloaded on every resume so favoriteList matches storage before
        // setFavorite or removeItem modifies it.
        loadFavorites(); // reload favorites in case they changed elsewhere

        // The toggle view exists by now because onResume runs after onCreateView.
        refreshLoopButton();

        super.onResume();
    }

    private void refreshLoopButton() {

        // Brings the toggle in line with the stored "looping" value. refreshingToggle is set only
        // when the toggle really changes, because setChecked with an unchanged value does not call
        // the listener, and a flag left set would swallow the user's next tap.
        SharedPreferences settings2 = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);

        boolean loopBtnChecked = settings2.getBoolean("looping", false);
        if (loopBtnChecked) {
            if (!toggle.isChecked()) {
                refreshingToggle = true;
                toggle.setChecked(true); // Set the Toggle on
                useLooping = true; // set looping to be true
            }
        } else if (!loopBtnChecked) {
            if (toggle.isChecked()) {
                refreshingToggle = true;
                toggle.setChecked(false); // toggle is off
                useLooping = false;
            }
        }


    }

    public void dismissThePopUp() {
        // Public so the host can close the menu, for example when the user leaves this page.
        if (popup != null) {
            try {
                popup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // Closing the popup here keeps a menu from outliving the paused page.
        if (popup != null) {
            try {
                popup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Playback is paused whenever the page loses the foreground.
        MyMediaPlayer.getInstance(frs1).pauseSound();
        super.onPause();
    }

}
