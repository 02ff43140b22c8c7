/*
 * Shows sounds 73 to 144 of a shared sound table in a grid, and on a long press lets the user set
 * the chosen sound as the ringtone, notification sound, alarm or a contact's ringtone, or add it
 * to favorites. The popup menu stores the chosen raw resource id, title and a type code in fields.
 * A chain of permission launchers (write-settings screen, storage permission, contact permissions)
 * then re-enters checkPermissionsAndSave until every grant is present, and that method calls the
 * matching save method. Favorites live in the "shared preferences" file as a Gson JSON list plus
 * one boolean flag per sound name, and the loop toggle state is stored there under "looping".
 * onAttach must run before onCreateView, because building the sound table reads frs1 and
 * mPackageName.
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

public class Fragment1b extends Fragment {

    /**
     * Set in onAttach only when the context is a FragmentActivity, and cleared in onDetach. Nearly
     * every method dereferences it directly, so they expect to run while the fragment is attached.
     */
    private FragmentActivity frs1;
    /**
     * Filled by buildSoundDB with one entry per sound number from 1 to lastSoundNumberOfPage2, so
     * sound n sits at index n - 1. setFavorite relies on this indexing.
     */
    ArrayList<SoundListItem> soundDB;
    /**
     * Deserialized from the "favorite list" JSON by loadFavorites, which never leaves it null.
     * saveFavorites writes the whole list back.
     */
    ArrayList<SoundListItem> favoriteList;
    /**
     * Built as a subList view of soundDB, not as a copy, so removing an item here also removes it
     * from soundDB. The adapter is backed by this list.
     */
    List<SoundListItem> lstSound;

    public @Override
    void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentActivity) {
            frs1 = (FragmentActivity) activity;
        }

        // Used in every getIdentifier lookup of raw and string resources. It is set here so it is
        // ready before onCreateView builds the sound table.
        mPackageName = activity.getPackageName();

    }

    public @Override
    void onDetach() {
        super.onDetach();
        frs1 = null; // avoid leaking the activity
    }


    /**
     * Keys under which newInstance stores its two strings in the arguments bundle and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mPackageName;
    /**
     * These hold the result of the most recent check. askForModifyPermission reads the two contact
     * flags as they were last set by showMenu or checkPermissionsAndSave, without checking again.
     */
    public boolean settingsCanWrite;
    public boolean writeContactCheck;
    public boolean readContactCheck;

    private PopupMenu popup;
    /**
     * The raw resource id of the sound picked in the popup. It stays in a field so permission
     * callbacks that return later can still finish the save.
     */
    private int theSound;
    /**
     * Used as the output file name (soundTitle + ".mp3"), as the MediaStore title and display
     * name, and in the success message.
     */
    private String soundTitle;
    private ImageButton helpBtn;
    private ImageButton stopBtn;
    private ToggleButton toggle;
    private TextView noFavoritesTxt;
    /**
     * Save target chosen in the popup: 1 ringtone, 2 contact, 3 notification, 4 alarm. 0 means no
     * menu choice has been made yet, which checkPermissionsAndSave reports as an error.
     */
    private int RINGTONE_TYPE = 0;
    private RecyclerViewAdapter myAdapter;
    private RecyclerView myrv;

    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the fragment is created. The callback runs when the user comes back from the system
     * write-settings screen.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    // Checks again because the user can leave the settings screen without
                    // granting. If the grant is present, the chain continues with the next missing
                    // permission or with the save itself.
                    if (ModifySystemSettingsGranted()) {
                        checkPermissionsAndSave();

                    } else {
                        Toast.makeText(frs1, frs1.getString(R.string.pleasetryagainandallow), Toast.LENGTH_SHORT).show();
                    }

                }
            });

    /**
     * Receives the result of the single WRITE_EXTERNAL_STORAGE request launched from
     * askForRingtonePermission.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    // is this permission request for ringtone or contact ?
                    if (RINGTONE_TYPE != 2) {
                        // Every type except contact (2) can go straight back to
                        // checkPermissionsAndSave. The contact type still needs both contact
                        // permissions, so the chain goes on to that request instead.
                        checkPermissionsAndSave();
                    } else {
                        askForContactPermission();
                    }


                } else {
                    Toast.makeText(getActivity(), getString(R.string.pleasetryagainandallow), Toast.LENGTH_SHORT).show();
                }
            });

    /**
     * The result maps each requested permission name to whether it was granted.
     * askForContactPermission launches it for the two contact permissions.
     */
    private ActivityResultLauncher<String[]> requestMultiplePermissionsLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), grantResults -> {
                // Handle each permission result based on the key
                boolean allPermissionsGranted = true;
                // One denial is enough to stop the chain. An empty map leaves the flag true, and
                // checkPermissionsAndSave then checks every grant again on its own.
                for (Map.Entry<String, Boolean> entry : grantResults.entrySet()) {
                    if (!entry.getValue()) {
                        allPermissionsGranted = false;
                        break;
                    }
                }
                if (allPermissionsGranted) {
                    // All permissions are granted
                    checkPermissionsAndSave();
                } else {
                    // One or more permissions are denied
                    Toast.makeText(getActivity(), getString(R.string.pleasetryagainandallow), Toast.LENGTH_SHORT).show();
                }
            });


    private String mParam1;
    private String mParam2;
    /**
     * Mirrors the "looping" preference. It is updated when the view is created, by the toggle
     * listener and by refreshLoopButton.
     */
    private boolean useLooping = false;
    /**
     * Only toggleRemoveMode flips this. It records whether every item in lstSound currently has
     * editMode set.
     */
    private boolean isEditModeOn = false;
    /**
     * Vibration lengths in milliseconds for sound taps, settings actions and the stop button,
     * passed to vibrateDevice.
     */
    private int vibrateTimeForSounds = 10;
    private int vibrateTimeForSettings = 20;
    private int vibrateTimeForStop = 30;
    /**
     * When true, a tapped grid cell plays the bounce animation.
     */
    private boolean useAnimatedSoundButtons = true;
    /**
     * Inclusive, 1-based range of the sounds on this page. With 73 and 144 the page holds 144 - 73
     * + 1 = 72 sounds, and setFavorite and loadAllSounds both depend on these bounds.
     */
    private int firstSoundNumberOfPage2 = 73;
    private int lastSoundNumberOfPage2 = 144;
    private boolean refreshingToggle = false; // keeps the toggle listener from reacting when refreshLoopButton changes the toggle state

    /**
     * The framework recreates fragments through this no-argument constructor, so any input has to
     * come in through the arguments bundle that newInstance sets.
     */
    public Fragment1b() {
        // Required empty public constructor
    }

    /**
     * Packs the two strings into the arguments bundle. Because they are in the bundle rather than
     * in constructor fields, they survive the fragment being recreated.
     */
    public static Fragment1b newInstance(String param1, String param2) {
        Fragment1b fragment = new Fragment1b();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The favorites and the sound table must be loaded before the adapter is created, since
        // the adapter takes lstSound. Both steps read frs1, so onAttach must already have run.
        loadFavorites();
        buildSoundDB();
        View view = inflater.inflate(R.layout.fragment_1b, container, false);
        myrv = view.findViewById(R.id.recyclerview_id);
        myAdapter = new RecyclerViewAdapter(getActivity(), lstSound);
        // The number of grid columns comes from the spancount integer resource.
        myrv.setLayoutManager(new GridLayoutManager(getActivity(), frs1.getResources().getInteger(R.integer.spancount)));
        myrv.setAdapter(myAdapter);

        //loop toggle
        toggle = view.findViewById(R.id.toggle);
        SharedPreferences prefs = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        // setChecked is called here before the listener is attached, so restoring the saved state
        // does not trigger the listener's flip logic.
        if (prefs.getBoolean("looping", false)) {
            toggle.setChecked(true);
            useLooping = true;
        } else {
            toggle.setChecked(false);
            useLooping = false;
        }
        // The listener ignores isChecked and instead flips the stored preference. If "looping" is
        // false, it is stored as true and the toggle is checked; if it is true, it is stored as
        // false and the toggle is unchecked. Playback is then paused.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Animation myAnim = AnimationUtils.loadAnimation(frs1, R.anim.bounce);
                toggle.startAnimation(myAnim);
                vibrateDevice(vibrateTimeForSettings);
                SharedPreferences prefs = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
                useLooping = prefs.getBoolean("looping", false);
                // This check comes after the bounce and vibration, so a change made by
                // refreshLoopButton still animates and vibrates. It then clears the flag and
                // stops, so the preference is left as refreshLoopButton read it.
                if (refreshingToggle) {
                    refreshingToggle = false;
                    return; // Do nothing if we're refreshing the toggle
                }
                if (!useLooping) {
                    StyleableToast.makeText(frs1, getString(R.string.looping_enabled),
                            Toast.LENGTH_SHORT, R.style.toast_normal).show();

                    // commit writes synchronously. setChecked(true) matches the state the user's
                    // tap already produced, and CompoundButton only notifies on an actual change,
                    // so the listener does not fire a second time.
                    prefs.edit().putBoolean("looping", true).commit();
                    toggle.setChecked(true);
                    useLooping = true;

                } else {
                    StyleableToast.makeText(frs1, getString(R.string.looping_disabled),
                            Toast.LENGTH_SHORT, R.style.toast_normal).show();

                    prefs.edit().putBoolean("looping", false).commit();
                    toggle.setChecked(false);
                    useLooping = false;
                }
                MyMediaPlayer.getInstance(getActivity()).pauseSound();
            }
        });

        // stop btn
        stopBtn = view.findViewById(R.id.stopBtn);
        // Stopping goes through the same MyMediaPlayer instance the other handlers pause, with a
        // longer vibration than the settings buttons.
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Animation myAnim = AnimationUtils.loadAnimation(frs1, R.anim.bounce);
                stopBtn.startAnimation(myAnim);
                vibrateDevice(vibrateTimeForStop);
                MyMediaPlayer.getInstance(getActivity()).pauseSound();
            }
        });

// help btn
        helpBtn = view.findViewById(R.id.help);
        // Opens the about box and gives settings-length vibration feedback.
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Animation myAnim = AnimationUtils.loadAnimation(frs1, R.anim.bounce);
                helpBtn.startAnimation(myAnim);
                AboutBox.Show(getActivity());
                vibrateDevice(vibrateTimeForSettings);


            }
        });

        // In this listener a tap only gives feedback (vibration, plus a bounce when
        // useAnimatedSoundButtons is true). A long press opens the save menu.
        myrv.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), myrv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override

            public void onItemClick(View view, final int position) {

                vibrateDevice(vibrateTimeForSounds);
                if (useAnimatedSoundButtons) {
                    Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
                    view.startAnimation(myAnim);
                }

            }


            @Override
            public void onItemLongClick(View view, final int position) {
                vibrateDevice(vibrateTimeForSettings);
                // Before the menu opens, the current time is recorded as the ad shown time and any
                // playing sound is paused.
                SendNewDateTimeToAppOpenManager();
                showMenu(view, position);
                MyMediaPlayer.getInstance(frs1).pauseSound();

            }

            private void showMenu(View finalView, int position) {
                Activity MA = getActivity();
                // The cast assumes the host activity is MainActivity. The menu opens only while
                // TabPosition() returns 1, so a long press that arrives while another tab is
                // current does nothing.
                if (MA != null && ((MainActivity) MA).TabPosition() == 1) {

                    popup = new PopupMenu(MA, finalView);
                    popup.inflate(R.menu.main_menu);


                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            int id = item.getItemId();

                            // The item's file name, for example "sound73", is resolved to its raw
                            // resource id. The id and title are kept in fields so a later
                            // permission callback can still finish the save.
                            String newSoundName = lstSound.get(position).getFileName();

                            theSound = MA.getResources().getIdentifier(newSoundName, "raw", mPackageName);
                            soundTitle = lstSound.get(position).getSoundTitle();

                            if (id == R.id.setringtone) {
                                RINGTONE_TYPE = 1;
                                // Below Android 6.0 these permissions are granted at install time,
                                // so the sound is saved at once.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    saveasring(theSound);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // From Android 6.0, writing system settings needs the special
                                    // write-settings grant. If that or storage access is missing,
                                    // askForModifyPermission starts the chain, asking for one
                                    // missing grant at a time.
                                    settingsCanWrite = Settings.System.canWrite(MA);
                                    if (settingsCanWrite && StoragePermissionGranted()) {
                                        saveasring(theSound);
                                    } else {
                                        askForModifyPermission();
                                    }
                                }

                                return true;
                            } else if (id == R.id.setnotification) {
                                RINGTONE_TYPE = 3;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    saveasnot(theSound);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    settingsCanWrite = Settings.System.canWrite(MA);
                                    if (settingsCanWrite && StoragePermissionGranted()) {
                                        saveasnot(theSound);
                                    } else {
                                        askForModifyPermission();
                                    }
                                }
                                return true;
                            } else if (id == R.id.setcontact) {
                                RINGTONE_TYPE = 2;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    saveascontact(theSound);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    settingsCanWrite = Settings.System.canWrite(MA);
                                    // The contact path also needs both contact permissions. Their
                                    // results are kept in fields that askForModifyPermission reads
                                    // later.
                                    writeContactCheck = ContextCompat.checkSelfPermission(MA, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                                    readContactCheck = ContextCompat.checkSelfPermission(MA, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

                                    if (settingsCanWrite && StoragePermissionGranted() && writeContactCheck && readContactCheck) {
                                        saveascontact(theSound);
                                    } else {
                                        askForModifyPermission();
                                    }
                                }
                                return true;
                            } else if (id == R.id.setalarm) {
                                RINGTONE_TYPE = 4; // ALERT
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    saveasalarm(theSound);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    settingsCanWrite = Settings.System.canWrite(MA);

                                    if (settingsCanWrite && StoragePermissionGranted()) {
                                        saveasalarm(theSound);
                                    } else {
                                        askForModifyPermission();
                                    }
                                }
                                return true;
                            } else if (id == R.id.removefav) {
                                // This menu item adds the sound to favorites. setFavorite reports
                                // whether it was added or was already a favorite.
                                setFavorite(theSound);
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });

                    popup.show();


                } // end for null check of activity

            } // end for showMenu

        }));  // end for add on touch


        return view;

    } //end of onCreateView

    /**
     * Stores the current time in milliseconds as adShownTime on AppOpenManager's instance. Any
     * exception is printed and swallowed, so the long press still goes on to open the menu.
     */
    private void SendNewDateTimeToAppOpenManager() {
        try {
            AppOpenManager.getmInstanceActivity().adShownTime = (new Date()).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * The argument is a duration in milliseconds. Nothing happens when the fragment is detached,
     * when there is no vibrator service, or when the device has no vibrator.
     */
    private void vibrateDevice(int mscSeconds) {
        if (getActivity() != null) {
            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                if (v.hasVibrator()) {
                    v.vibrate(mscSeconds);
                }
            }
        }
    }

    /**
     * Takes a raw resource id and finds its sound name by looking it up in this page's id-to-name
     * map. The method then checks the per-sound preference flag; if the sound is not yet a
     * favorite, it appends the matching soundDB entry to favoriteList, saves the list and sets the
     * flag.
     */
    private void setFavorite(int theSound) {

        if (frs1 != null) {

            SharedPreferences prefs = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
            String foundFavSound = null;
            // create a HashMap for quick lookups
            Map<Integer, String> soundMap = new HashMap<>();
            // Maps each raw id in the page range to its name. For example, the id of raw "sound73"
            // maps to "sound73", giving 72 entries for 73 to 144.
            for (int i = firstSoundNumberOfPage2; i <= lastSoundNumberOfPage2; i++) {
                soundMap.put(getResources().getIdentifier("sound" + i, "raw", mPackageName), "sound" + i);
            }
            // find the corresponding foundFavSound using the HashMap
            if (soundMap.containsKey(theSound)) {
                foundFavSound = soundMap.get(theSound);
            } else {
                // An id from outside this page's range falls back to "sound1".
                foundFavSound = "sound1";
            }

            if (foundFavSound != null) {
                // substring(5) drops the "sound" prefix, so "sound73" becomes 73 and
                // soundDB.get(72) is the matching entry.
                int soundNumber = Integer.parseInt(foundFavSound.substring(5));
                // The boolean flag keyed by the sound name keeps a sound from being added twice.
                // The JSON list and the flag are two separate writes.
                if (!prefs.getBoolean(foundFavSound, false)) {
                    // Add the selected song to the user's list of favorites

                    SoundListItem theItem = soundDB.get(soundNumber - 1);
                    favoriteList.add(theItem);

                    // Save the user's list of favorites back to SharedPreferences
                    saveFavorites();
                    // The display name comes from the string resource that has the same key as the
                    // sound, for example string "sound73".
                    String soundName = getString(getResources().getIdentifier(foundFavSound, "string", mPackageName)) + " " + getString(R.string.added_to_favs);
                    StyleableToast.makeText(frs1, soundName,
                            Toast.LENGTH_SHORT, R.style.toast_fav).show();
                    prefs.edit().putBoolean(foundFavSound, true).commit();
                } else {
                    String soundName = getString(getResources().getIdentifier(foundFavSound, "string", mPackageName)) + " " + getString(R.string.is_already_fav);
                    StyleableToast.makeText(frs1, soundName,
                            Toast.LENGTH_SHORT, R.style.toast_notification_green).show();

                }

            } // end for if foundFavSound not null
        } // end for if frs1 not null


    }


    /**
     * Flips editMode on every item in lstSound and redraws all cells with notifyDataSetChanged.
     */
    private void toggleRemoveMode() {
        // Toggle the edit mode in the adapter

        if (!isEditModeOn) {
            for (SoundListItem yourObject : lstSound) {
                // Turn edit mode on
                yourObject.editMode = true;
                isEditModeOn = true;
            }

// Call the adapter's notifyDataSetChanged method to update the UI
            myAdapter.notifyDataSetChanged();

        } else {
            for (SoundListItem yourObject : lstSound) {
                // Turn edit mode off
                yourObject.editMode = false;
                isEditModeOn = false;
            }

// Call the adapter's notifyDataSetChanged method to update the UI
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the sound's favorite flag, removes every entry with that file name from the stored
     * favorite list, and removes the item from the grid.
     */
    private void removeItem(int position) {
        // Get the SoundListItem at the selected position
        String soundToRemove = lstSound.get(position).getFileName();
        // Mark the sound as no longer a favorite in SharedPreferences
        SharedPreferences prefs = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        // With the flag set to false, setFavorite can add this sound again later.
        prefs.edit().putBoolean(soundToRemove, false).commit();

        // The list is reloaded from storage first, so the removal applies to the saved favorites
        // rather than to a possibly older copy in memory.
        loadFavorites();
        // Remove the sound from the favoriteList
        favoriteList.removeIf(item -> item.getFileName().equals(soundToRemove));

        // Save the favorites list back to SharedPreferences
        saveFavorites();
        // Remove the item from the lstSound
        lstSound.remove(position);
        // The removal above goes through the subList view, so soundDB loses the same entry.
        myAdapter.notifyItemRemoved(position);
        // Cells after the removed position have shifted down by one, so they are rebound to their
        // new positions.
        myAdapter.notifyItemRangeChanged(position, lstSound.size());

    }


    /**
     * Serializes the whole favoriteList to JSON under "favorite list" and commits synchronously,
     * replacing any earlier stored list.
     */
    private void saveFavorites() {
        // Get a reference to SharedPreferences
        SharedPreferences prefs = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);

        // Save the favoriteList to SharedPreferences as a JSON string
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(favoriteList);
        editor.putString("favorite list", json);
        editor.commit();
    }


    /**
     * If nothing is stored under the key, json is null, Gson returns null, and an empty list is
     * used instead.
     */
    private void loadFavorites() {
        // Get a reference to SharedPreferences
        SharedPreferences prefs = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);

        // Load the favoriteList from SharedPreferences as a JSON string
        Gson gson = new Gson();
        String json = prefs.getString("favorite list", null);
        Type type = new TypeToken<ArrayList<SoundListItem>>() {
        }.getType();
        favoriteList = gson.fromJson(json, type);
        if (favoriteList == null) {
            // Create a new list if none exists
            favoriteList = new ArrayList<>();
        }

    }

    /**
     * With 73 and 144 this is subList(72, 144), the 72 entries for sounds 73 to 144. It is a view,
     * so soundDB must already hold at least lastSoundNumberOfPage2 entries.
     */
    private void loadAllSounds() {

        lstSound = soundDB.subList(firstSoundNumberOfPage2 - 1, lastSoundNumberOfPage2);
        if (lstSound == null) {
            lstSound = new ArrayList<>();
        }

    }

    /**
     * Rebuilds the table for sounds 1 to lastSoundNumberOfPage2. Each title comes from string
     * resource "sound<i>", and the file key and button key are kept beside it, for example
     * ("sound5", "button_5").
     */
    private void buildSoundDB() {
        if (soundDB == null) {
            soundDB = new ArrayList<>();
        }
        // Clearing changes soundDB's structure, and an older subList view may not be used after
        // that, so loadAllSounds always assigns a fresh view once the table has been refilled.
        soundDB.clear();
        for (int i = 1; i <= lastSoundNumberOfPage2; i++) {
            String soundKey = "sound" + i;
            String buttonKey = "button_" + i;
            int resId = frs1.getResources().getIdentifier(soundKey, "string", mPackageName);
            soundDB.add(new SoundListItem(getString(resId), soundKey, buttonKey));
        }
        loadAllSounds();

    }

    /**
     * Views are looked up in this fragment's own view, since page 0 holds the same ids. Clearing
     * lstSound also removes sounds 73 to 144 from soundDB because of the subList view, so
     * buildSoundDB refills both. The empty-state text is shown when nothing is left.
     */
    public void refreshAdapter() {
        if (lstSound != null) {
            noFavoritesTxt = requireView().findViewById(R.id.no_favorites_text);
            noFavoritesTxt.setVisibility(View.GONE);
            lstSound.clear();
            loadFavorites();
            buildSoundDB();
            myrv = requireView().findViewById(R.id.recyclerview_id);
            // A new adapter is built over the fresh subList, because the old adapter held the view
            // that was cleared.
            myAdapter = new RecyclerViewAdapter(frs1, lstSound);
            myrv.setLayoutManager(new GridLayoutManager(frs1, frs1.getResources().getInteger(R.integer.spancount)));
            myrv.setAdapter(myAdapter);
            myAdapter.notifyDataSetChanged();
        }

        // This check also runs when nothing was refreshed, showing the empty-state text whenever
        // the list has no items.
        if (lstSound.size() == 0) {
            noFavoritesTxt = requireView().findViewById(R.id.no_favorites_text);
            noFavoritesTxt.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Asks for whichever grant is missing first, in this order: write-settings, then storage, then
     * (for type 2 only) contacts. Each result callback re-enters checkPermissionsAndSave, which
     * calls back here if something is still missing.
     */
    private void askForModifyPermission() {

        //Request PERMISSION_WRITE_SETTINGS here
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Context context = frs1.getApplicationContext();
            // The "package:" URI opens the write-settings screen for this app in particular.
            final Uri my_settings_uri = Uri.parse("package:" + mPackageName);
            settingsCanWrite = Settings.System.canWrite(context);
            if (!settingsCanWrite) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, my_settings_uri);
                // Use the registered someActivityResultLauncher to start the activity

                someActivityResultLauncher.launch(myIntent);
            } else {
                // Write-settings is already granted, so storage is the next grant to check.
                if (!StoragePermissionGranted()) {


                    askForRingtonePermission();


                } else { // settings can be written but contact permissions are missing
                    // Contact permissions are requested here only for type 2, when either is
                    // missing.
                    if ((!writeContactCheck || !readContactCheck) && RINGTONE_TYPE == 2) {
                        askForContactPermission();
                    }

                }
            }
        }
    }


    /**
     * Central re-entry point for all permission callbacks. It checks write-settings and storage
     * again and, if both are present, dispatches on RINGTONE_TYPE to the matching save method;
     * otherwise it goes back to askForModifyPermission.
     */
    private void checkPermissionsAndSave() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsCanWrite = Settings.System.canWrite(frs1);
        } else {
            settingsCanWrite = true; // No need for ACTION_MANAGE_WRITE_SETTINGS permission
            // on devices below API 23
        }
        if (settingsCanWrite && StoragePermissionGranted()) {
            switch (RINGTONE_TYPE) {
                case 0:
                    // this means that value was not set somehow
                    Toast.makeText(frs1, "Ringtone type not set error, try again, please contact support", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    saveasring(theSound);
                    break;

                case 2:
                    // The contact type needs both contact permissions on top of the general ones.
                    // If either is missing, the contact request callback brings the flow back
                    // here.
                    writeContactCheck = ContextCompat.checkSelfPermission(frs1,
                            Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;

                    readContactCheck = ContextCompat.checkSelfPermission(frs1,
                            Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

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


    /**
     * Shows a dialog whose OK button runs the given listener. Cancel has no listener and only
     * dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(frs1)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * WRITE_EXTERNAL_STORAGE is checked only from API 23 through API 28. Below that range it is
     * granted at install, and from API 29 the MediaStore path does not need it.
     */
    private boolean StoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(frs1,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else { // granted at install below API 23, not needed from API 29
            return true;
        }
    }


    /**
     * Updates settingsCanWrite as a side effect, so later steps see the result of this check.
     */
    private boolean ModifySystemSettingsGranted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true; // on devices below 6.0 this will not be requested and set to true
        } else { // now check
            settingsCanWrite = Settings.System.canWrite(frs1);
            return settingsCanWrite;

        }
    }


    /**
     * Both contact permissions are requested together. requestMultiplePermissionsLauncher handles
     * the result and continues the chain only if both were granted.
     */
    private void askForContactPermission() {
        requestMultiplePermissionsLauncher.launch(new String[]{
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS
        });
    }

    /**
     * From API 29 the save runs at once for types 1, 3 and 4, and type 2 does nothing here. Below
     * API 29, a granted permission leads to saveasring; otherwise the request goes through
     * requestPermissionLauncher, whose callback resumes the chain.
     */
    private void askForRingtonePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // If SDK version is 29 or higher, you don't need to request WRITE_EXTERNAL_STORAGE permission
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

                default:
                    break;
            }


        } else {
            if (ContextCompat.checkSelfPermission(frs1,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {

                saveasring(theSound);

            } else if (shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // explain why the permission is needed, then ask again
                Toast.makeText(frs1, getString(R.string.permissions_rationale), Toast.LENGTH_SHORT).show();

                requestPermissionLauncher.launch(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);


            } else {
                // You can directly ask for the permission.
                // The registered ActivityResultCallback gets the result of this request.
                requestPermissionLauncher.launch(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // end of else for sdk< Q

        }

    }


    /**
     * Copies the raw resource to "<soundTitle>.mp3" in the app's external files directory, then
     * registers that file as the default ringtone. The buffer is sized from available() and filled
     * by a single read(). A failed read returns with no message; a failed write shows the storage
     * error.
     */
    public void saveasring(int theTune) {
        String path;

        InputStream ins = frs1.getBaseContext().getResources().openRawResource(theTune);
        int size;
        byte[] buffer;
        try {
            size = ins.available();

            // Read the entire resource into a buffer
            buffer = new byte[size];
            ins.read(buffer);
            ins.close();
        } catch (IOException e) {
            return;
        }
        File file;
        // getExternalFilesDir returns null when shared storage is not available. In that case
        // nothing is written and the storage error is shown.
        if (frs1.getApplicationContext().getExternalFilesDir(null) != null) {
            path = frs1.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
            // The file is named after the title, so saving the same sound again overwrites the
            // same file.
            file = new File(path, soundTitle + ".mp3");
            // Write the buffer to that file.
            if (!new File(path).exists()) {
                new File(path).mkdirs();
            }
            try {
                FileOutputStream fs = new FileOutputStream(file);
                fs.write(buffer);
                fs.flush();
                fs.close();
            } catch (IOException e) {
                Toast.makeText(frs1, "Storage error, no external storage found, try again", Toast.LENGTH_SHORT).show();
                return;
            } // end of try/catch for file output stream
        } else {
            Toast.makeText(frs1, "Storage error, no external storage found, try again", Toast.LENGTH_SHORT).show();
            return;
        }

        // Copying the bytes only puts the file in app storage. This call is what registers it with
        // MediaStore and makes it the default ringtone.
        if (SetAsRingtoneOrNotification(file, RingtoneManager.TYPE_RINGTONE)) {
            String soundName = soundTitle + " " + getString(R.string.setasringtone);
            showFullScreenAd(soundName, 1);
        } else {
            Toast.makeText(frs1, "Storage error, no external storage found, try again", Toast.LENGTH_SHORT).show();
        }

    } // end for saveasring function


    /**
     * Same flow as saveasring, but registers the file with TYPE_NOTIFICATION as the notification
     * sound.
     */
    public void saveasnot(int theTune) {
        String path;

        // Reads the whole raw resource into memory, the same way saveasring does.
        InputStream ins = frs1.getBaseContext().getResources().openRawResource(theTune);
        int size;
        byte[] buffer;
        try {
            size = ins.available();

            // Read the entire resource into a buffer
            buffer = new byte[size];
            ins.read(buffer);
            ins.close();
        } catch (IOException e) {
            return;
        }
        File file;
        // The same app-specific directory and "<soundTitle>.mp3" name as saveasring are used, so a
        // sound saved for both purposes shares one file.
        if (frs1.getApplicationContext().getExternalFilesDir(null) != null) {
            path = frs1.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
            file = new File(path, soundTitle + ".mp3");

            // Write the buffer to that file.
            if (!new File(path).exists()) {
                new File(path).mkdirs();
            }
            try {
                FileOutputStream fs = new FileOutputStream(file);
                fs.write(buffer);
                fs.flush();
                fs.close();
            } catch (IOException e) {
                Toast.makeText(frs1, "Storage error, no external storage found, try again", Toast.LENGTH_SHORT).show();
                return;
            } // end of try/catch for file output stream
        } else {
            Toast.makeText(frs1, "Storage error, no external storage found, try again", Toast.LENGTH_SHORT).show();
            return;
        }
        if (SetAsRingtoneOrNotification(file, RingtoneManager.TYPE_NOTIFICATION)) {
            String soundName = soundTitle + " " + getString(R.string.setasnotification);
            // Here ringOrNotFlag is TYPE_NOTIFICATION (2) but the ad number is 3. The ad number
            // picks the notification toast style in showFullScreenAd.
            showFullScreenAd(soundName, 3);
        } else {
            Toast.makeText(frs1, "Storage error, no external storage found, try again", Toast.LENGTH_SHORT).show();
        }
    } // end for save as not method

    /**
     * ringOrNotFlag is RingtoneManager.TYPE_RINGTONE or TYPE_NOTIFICATION. It is also passed
     * unchanged to setActualDefaultRingtoneUri.
     */
    private boolean SetAsRingtoneOrNotification(File k, int ringOrNotFlag) {
        ContentValues values = new ContentValues();


        if (RingtoneManager.TYPE_RINGTONE == ringOrNotFlag) {

            values.put(MediaStore.MediaColumns.TITLE, soundTitle);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } else if (RingtoneManager.TYPE_NOTIFICATION == ringOrNotFlag) {
            values.put(MediaStore.MediaColumns.TITLE, soundTitle);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }

        // From API 29 a new MediaStore row is inserted under Ringtones/ or Notifications/ plus the
        // English app name, and the bytes are copied into it through the content resolver. Older
        // versions register the existing file path instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            if (RingtoneManager.TYPE_RINGTONE == ringOrNotFlag) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Ringtones/" + (getString(R.string.app_name_in_english)));


            } else if (RingtoneManager.TYPE_NOTIFICATION == ringOrNotFlag) {

                values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Notifications/" + (getString(R.string.app_name_in_english)));
            }


            Uri uri = frs1.getApplicationContext().getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);


            try {
                try (OutputStream os = frs1.getApplicationContext().getContentResolver().openOutputStream(uri)) {
                    byte[] buffer;

                    // The whole file is read into one buffer sized from its length, cast to int.
                    buffer = new byte[(int) k.length()];
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(k));
                    bis.read(buffer, 0, (int) k.length());
                    bis.close();
                    os.write(buffer);

                    os.close();
                    os.flush();
                }

            } catch (Exception e) {
                return false;
            }


            // ringOrNotFlag decides which default sound is replaced. For example,
            // TYPE_NOTIFICATION replaces the notification sound and leaves the ringtone as it was.
            RingtoneManager.setActualDefaultRingtoneUri(frs1.getApplicationContext(), ringOrNotFlag, uri);

        } else { // so  if < android 10
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());


            Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

            // Deleting any row that already has the same DATA path means saving the same title
            // again replaces the earlier row rather than adding a second one.
            frs1.getApplicationContext().getContentResolver().delete(
                    ringtoneUri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
            Uri uriasring = frs1.getApplicationContext().getContentResolver().insert(ringtoneUri, values);
            RingtoneManager.setActualDefaultRingtoneUri(frs1.getApplicationContext(), ringOrNotFlag, uriasring);

        }

        // Only the API 29 copy step can return false. The older path returns true whatever the
        // insert returns.
        return true;

    }


    /**
     * Follows the same read, write and register steps as saveasring, but registers the file as the
     * default alarm sound. Every failure shows the code 4 message, and success passes ad number 4
     * to showFullScreenAd.
     */
    public void saveasalarm(int theTune) {
        String path;

        InputStream ins = frs1.getBaseContext().getResources().openRawResource(theTune);
        int size = 0;
        byte[] buffer;
        try {
            size = ins.available();

            // Read the entire resource into a buffer
            buffer = new byte[size];
            ins.read(buffer);
            ins.close();
        } catch (IOException e) {
            return;
        }
        File file;
        if (frs1.getApplicationContext().getExternalFilesDir(null) != null) {
            path = frs1.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
            file = new File(path, soundTitle + ".mp3");
            // Write the buffer to that file.
            if (!new File(path).exists()) {
                new File(path).mkdirs();
            }
            try {
                FileOutputStream fs = new FileOutputStream(file);
                fs.write(buffer);
                fs.flush();
                fs.close();
            } catch (IOException e) {
                Toast.makeText(frs1, "Unknown alarm error, please report : code 4", Toast.LENGTH_SHORT).show();
                return;
            } // end of try/catch for file output stream
        } else {
            Toast.makeText(frs1, "Unknown alarm error, please report : code 4", Toast.LENGTH_SHORT).show();
            return;
        }
        if (SetAsAlarm(file, RingtoneManager.TYPE_ALARM)) {
            String soundName = soundTitle + " " + getString(R.string.setasalarm);
            showFullScreenAd(soundName, 4);
        } else {
            Toast.makeText(frs1, "Unknown alarm error, please report : code 4", Toast.LENGTH_SHORT).show();
        }
    } // end for save as alarm method

    /**
     * When MainActivity.showFullScreenAd() returns true, the message appears as a plain toast and
     * then as a styled toast picked by adNumber: 1 ringtone, 2 contact, 3 notification, 4 alarm. A
     * null message shows the generic success toast instead. When it returns false, the message is
     * handed to showSaveSettingsDialog. If the fragment is detached, nothing is shown.
     */
    private void showFullScreenAd(String toast, Integer adNumber) {

        if (getActivity() != null) {
            if (((MainActivity) getActivity()).showFullScreenAd()) {
                Toast.makeText(frs1, toast, Toast.LENGTH_SHORT).show();

                if (toast != null) {

                    switch (adNumber) {
                        case 1:
                            StyleableToast.makeText(frs1, toast,
                                    Toast.LENGTH_SHORT, R.style.toast_ringtone).show();
                            break;
                        case 2:
                            StyleableToast.makeText(frs1, toast,
                                    Toast.LENGTH_SHORT, R.style.toast_contact).show();
                            break;
                        case 3:
                            StyleableToast.makeText(frs1, toast,
                                    Toast.LENGTH_SHORT, R.style.toast_notification).show();
                            break;
                        case 4:
                            StyleableToast.makeText(frs1, toast,
                                    Toast.LENGTH_SHORT, R.style.toast_alarm).show();
                            break;
                    }

                } else {
                    StyleableToast.makeText(frs1, getString(R.string.success),
                            Toast.LENGTH_SHORT, R.style.toast_normal).show();
                }


            } else {

                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSaveSettingsDialog(toast);

                }
            }

        }
    }

    /**
     * Like SetAsRingtoneOrNotification, but the row is marked IS_ALARM and placed under Alarms/.
     * The alarm type is always used directly, so the second argument is not read.
     */
    private boolean SetAsAlarm(File k, int notUsed) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.TITLE, soundTitle);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);

        values.put(MediaStore.Audio.Media.IS_ALARM, true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");

            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Alarms/" + (getString(R.string.app_name_in_english)));


            Uri uri = frs1.getApplicationContext().getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);


            try {
                try (OutputStream os = frs1.getApplicationContext().getContentResolver().openOutputStream(uri)) {
                    byte[] buffer;

                    buffer = new byte[(int) k.length()];
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(k));
                    // The copy reads the whole saved file into memory and writes it to the new
                    // MediaStore entry in one call. Any exception makes the method return false
                    // before the default alarm is changed.
                    bis.read(buffer, 0, (int) k.length());
                    bis.close();
                    os.write(buffer);

                    os.close();
                    os.flush();
                }

            } catch (Exception e) {
                return false;
            }


            RingtoneManager.setActualDefaultRingtoneUri(frs1.getApplicationContext(), RingtoneManager.TYPE_ALARM, uri);

        } else { // so  if < android 10
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());


            Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

            frs1.getApplicationContext().getContentResolver().delete(
                    ringtoneUri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
            Uri uriasring = frs1.getApplicationContext().getContentResolver().insert(ringtoneUri, values);
            // On versions before API 29, the row registered by file path becomes the default
            // alarm. This path returns true without checking the insert result.
            RingtoneManager.setActualDefaultRingtoneUri(frs1.getApplicationContext(), RingtoneManager.TYPE_ALARM, uriasring);

        }


        return true;

    }

    /**
     * Writes the sound file the same way as saveasring, then hands it to SetAsContact. Only
     * failures show a message here; on success the contact-choosing activity takes over.
     */
    public void saveascontact(int theTune) {
        String path;

        InputStream ins = frs1.getBaseContext().getResources().openRawResource(theTune);
        int size;
        byte[] buffer;
        try {
            size = ins.available();

            // Read the entire resource into a buffer
            buffer = new byte[size];
            ins.read(buffer);
            ins.close();
        } catch (IOException e) {
            return;
        }
        File file;
        if (frs1.getApplicationContext().getExternalFilesDir(null) != null) {
            path = frs1.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
            file = new File(path, soundTitle + ".mp3");
            // Write the buffer to that file.
            if (!new File(path).exists()) {
                new File(path).mkdirs();
            }
            try {
                FileOutputStream fs = new FileOutputStream(file);
                fs.write(buffer);
                fs.flush();
                fs.close();
            } catch (IOException e) {
                Toast.makeText(frs1, "Contact Failed, try again, try reinstalling app if this message continues", Toast.LENGTH_SHORT).show();
                return;
            } // end of try/catch for file output stream
        } else {
            Toast.makeText(frs1, "Contact Failed, external storage not found", Toast.LENGTH_SHORT).show();
            return;
        }

        // SetAsContact returns false if the copy or the launch of the contact chooser throws.
        if (!SetAsContact(file, 1)) {
            Toast.makeText(frs1, "Contact Failed, try again, try reinstalling app if this message continues", Toast.LENGTH_SHORT).show();
        }

    } // end for saveascontact



    /**
     * The row is marked IS_RINGTONE. The second argument is not read.
     */
    private boolean SetAsContact(File k, int notUsed) {
        ContentValues values = new ContentValues();


        values.put(MediaStore.MediaColumns.TITLE, soundTitle);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Ringtones/" + (getString(R.string.app_name_in_english)));
            Uri uri = frs1.getApplicationContext().getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);


            try {
                try (OutputStream os = frs1.getApplicationContext().getContentResolver().openOutputStream(uri)) {
                    byte[] buffer;

                    buffer = new byte[(int) k.length()];
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(k));
                    bis.read(buffer, 0, (int) k.length());
                    bis.close();
                    os.write(buffer);

                    os.close();
                    os.flush();
                }

            } catch (Exception e) {
                return false;
            }


            try {
                // Opens ChooseContactActivity explicitly, by the package name from the package_url
                // string, with ACTION_EDIT and the new media URI. If the activity cannot be
                // started, startActivity throws, and the method returns false.
                Intent inte = new Intent(Intent.ACTION_EDIT, uri);
                inte.setClassName(getString(R.string.package_url), getString(R.string.package_url) + ".ChooseContactActivity");
                startActivity(inte);
                return true;
            } catch (Exception e) {
                return false;
            }


        } else { // so  if < android 10
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());


            Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

            frs1.getApplicationContext().getContentResolver().delete(
                    ringtoneUri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
            // On versions before API 29, the URI of the row just inserted by file path is what the
            // contact chooser receives.
            Uri uri = frs1.getApplicationContext().getContentResolver().insert(ringtoneUri, values);

            // the contact is chosen in a separate activity
            try {
                Intent inte = new Intent(Intent.ACTION_EDIT, uri);
                inte.setClassName(getString(R.string.package_url), getString(R.string.package_url) + ".ChooseContactActivity");
                startActivity(inte);
                return true;
            } catch (Exception e) {
                return false;
            }


        }


    }


    /**
     * The favorites are reloaded from preferences, so a later saveFavorites writes back the stored
     * list plus the new item rather than an older copy kept in memory.
     */
    @Override
    public void onResume() {
        loadFavorites();
        refreshLoopButton();
        super.onResume();
    }

    /**
     * Brings the toggle in line with the stored "looping" value. refreshingToggle is set only when
     * the state actually changes, because only then does setChecked fire the listener that
     * consumes and clears the flag.
     */
    private void refreshLoopButton() {
        SharedPreferences prefs = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        boolean isLooping = prefs.getBoolean("looping", false);

        if (isLooping) {
            if (!toggle.isChecked()) {
                refreshingToggle = true; // Indicate that we're refreshing the toggle
                toggle.setChecked(true);
                useLooping = true;
            }
        } else {
            if (!isLooping && toggle.isChecked()) {
                refreshingToggle = true; // Indicate that we're refreshing the toggle
                toggle.setChecked(false);
                useLooping = false;
            }
        }
    }

    /**
     * Public so the host can close an open menu. Any exception from dismiss is printed and
     * ignored.
     */
    public void dismissThePopUp() {
        if (popup != null) {
            try {
                popup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Closes any open popup and pauses playback, so neither outlives the page being visible.
     */
    @Override
    public void onPause() {
        if (popup != null) {
            try {
                popup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyMediaPlayer.getInstance(frs1).pauseSound();
        super.onPause();
    }


}
