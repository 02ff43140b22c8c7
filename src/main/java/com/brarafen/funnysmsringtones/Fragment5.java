/*
 * Runs a countdown timer screen that plays a sound when time runs out, with an optional repeat
 * that restarts the countdown after each sound, and a separate button for previewing sounds. The
 * user enters minutes and seconds, and Set stores them as mStartTimeInMillis. Start runs a
 * CountDownTimer whose ticks write mTimeLeftInMillis and redraw the text. updateWatchInterface is
 * the hub: when the timer is stopped and time left is below the start time without a user pause,
 * it plays the alarm through playSound and resets the time, and with repeat on the alarm's
 * completion listener calls startTimer again. Two MediaPlayer fields, mediaPlayer for the alarm
 * and mediaPlayer2 for the preview, are shared across the listeners and released by StopAllMedia
 * and the lifecycle callbacks. onAttach must run before onCreateView, which needs the package name
 * and activity, and onCreateView before onViewCreated, which wires the preview button.
 */
package com.brarafen.funnysmsringtones;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;

import io.github.muddz.styleabletoast.StyleableToast;

import java.util.Locale;
import java.util.Random;

public class Fragment5 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private EditText mEditTextInput;
    private EditText mEditTextInputSeconds;
    private TextView mTextViewCountDown;
    private TextView playText;
    private String mPackageName;
    /**
     * Preview player started by the play button; it is released on its own completion or when
     * stopped.
     */
    private MediaPlayer mediaPlayer2;
    /**
     * Alarm player started by playSound when the countdown ends; with repeat on it is kept after
     * completion and released by StopAllMedia or the next playSound.
     */
    private MediaPlayer mediaPlayer;
    private boolean isRepeatEnabled;
    private SwitchCompat repeatSwitchCompat;
    private Button mButtonSet;
    private Button mButtonStartPause;
    private Button mButtonReset;
    private CountDownTimer mCountDownTimer;
    /**
     * True only between startTimer and either pauseTimer or the timer's onFinish;
     * updateWatchInterface uses it to choose between the running and idle layouts.
     */
    private boolean mTimerRunning;
    /**
     * Duration chosen with Set; resetTimer copies it into mTimeLeftInMillis, and time left
     * dropping below it marks a paused or finished countdown.
     */
    private long mStartTimeInMillis;
    /**
     * Remaining time, written by each tick; it starts at 0, so pressing Start before any Set only
     * shows the please-set toast.
     */
    private long mTimeLeftInMillis;
    private long mEndTime;
    private FragmentActivity fragmentActivity;
    private AppCompatImageButton myImageButton;
    private LottieAnimationView lottieAnimationView;
    private Spinner spinner;
    /**
     * Raw resource picked in the spinner; it is used only when playRandom is false.
     */
    private int selectedSoundResourceId;
    private int[] soundResourceIds;
    private String mParam1;
    private String mParam2;
    /**
     * Count of raw sounds sound1 to sound144; the spinner lists one more entry, sound0, at
     * position 0, which selects random play.
     */
    private int totalNumberOfSoundsInThisApp = 144;
    /**
     * Theme number 1 to 9, used minus one as an index into the four parallel arrays below; 9 also
     * sets useAppBG.
     */
    private int pageTheme = 9;
    private boolean inFocus = true;
    /**
     * When true, updateActivityBackground leaves the layout's own background untouched.
     */
    private boolean useAppBG = false;
    private ConstraintLayout rootLayout;
    /**
     * Parallel to spinnerLayouts, countDownTextColors and timeFinishedColors: the same index,
     * pageTheme minus one, picks one entry from each.
     */
    int[] layoutIds = {
            R.layout.fragment_5, R.layout.fragment_5b, R.layout.fragment_5c, R.layout.fragment_5d,
            R.layout.fragment_5e, R.layout.fragment_5f, R.layout.fragment_5g, R.layout.fragment_5h, R.layout.fragment_5i
    };
    int[] spinnerLayouts = {
            R.layout.spinner_item_text, R.layout.spinner_item_text_white, R.layout.spinner_item_text_white, R.layout.spinner_item_text_white,
            R.layout.spinner_item_text_white, R.layout.spinner_item_text_white, R.layout.spinner_item_text_white, R.layout.spinner_item_text_white, R.layout.spinner_item_text_white
    };
    String[] countDownTextColors = {
            "#39FF14", "#FFBF00", "#EE9B01", "#BACBD9", "#CCFF00", "#F2AC29", "#fc0100", "#8b988b", "#CCFF00"
    };
    /**
     * Background while counting down, applied only when useAppBG is false.
     */
    String timerRunningColor = "#000000";
    String[] timeFinishedColors = {
            "#FFFFFF", "#202A44", "#14471E", "#314759", "#262626", "#3F1140", "#0E1140", "#000000", "#0D0D0D"
    };
    private String timeFinishedColor;
    /**
     * True at start and after a user pause, false once Start is pressed; updateWatchInterface uses
     * it to tell a paused countdown from a finished one, since both leave time left below the
     * start time.
     */
    private boolean mTimerisPaused = true;
    /**
     * Set by spinner position 0 or by no selection; playSound and the preview button then draw a
     * random entry of soundResourceIds.
     */
    private boolean playRandom = true;
    /**
     * True from the moment a finished countdown fires the alarm with repeat on until that sound
     * completes or is stopped; while true, Start/Pause ends the repeat cycle instead of pausing.
     */
    private boolean loopRunning = false;
    /**
     * Set when the user ends a repeat cycle, which stops the alarm's completion listener from
     * restarting the timer; Start and onPause clear it again.
     */
    private boolean isPaused;

    public Fragment5() {
    }

    /**
     * Captures the package name for the getIdentifier lookups and the host activity for the font
     * load; onCreateView reads both, and the fragment lifecycle runs it after this.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mPackageName = context.getPackageName();
        if (context instanceof FragmentActivity) {
            fragmentActivity = (FragmentActivity) context;
        }
    }

    /**
     * Stores the two strings in the arguments bundle so they survive re-creation; onCreate reads
     * them back into mParam1 and mParam2.
     */
    public static Fragment5 newInstance(String param1, String param2) {
        Fragment5 fragment = new Fragment5();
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

    /**
     * The preview button is wired here because onCreateView runs first and has already filled
     * soundResourceIds and mButtonStartPause, which the listener uses.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupImageButton(view);
    }

    /**
     * The button toggles: a press while the alarm or a preview plays stops it, otherwise it starts
     * a preview. Each press gives a short vibration.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupImageButton(View view) {
        myImageButton = view.findViewById(R.id.mPlayBtn);
        myImageButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View v) {
                vibrateDevice(15);
                boolean isMediaPlayerPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
                boolean isMediaPlayer2BackgroundRunning = mediaPlayer2 != null && mediaPlayer2.isPlaying();

                // An alarm in progress is stopped first, which also ends a repeat cycle, so the
                // label returns to Start and loopRunning is cleared. An alarm player kept after
                // completion is no longer playing, so it falls through to the preview branch.
                if (isMediaPlayerPlaying) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    myImageButton.setImageResource(R.drawable.play);
                    mButtonStartPause.setText(getString(R.string.btn_start));
                    loopRunning = false;
                } else {
                    if (isMediaPlayer2BackgroundRunning) {
                        if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
                            mediaPlayer2.stop();
                            mediaPlayer2.release();
                            mediaPlayer2 = null;
                        }
                        myImageButton.setImageResource(R.drawable.play);
                    } else {
                        // Chooses the sound the same way playSound does: random over all 144 ids
                        // when the spinner is on position 0, otherwise the selected one.
                        final int soundResourceId;
                        if (playRandom) {
                            final int randomIndex = new Random().nextInt(soundResourceIds.length);
                            soundResourceId = soundResourceIds[randomIndex];
                        } else {
                            soundResourceId = getSoundResourceId();
                        }

                        mediaPlayer2 = MediaPlayer.create(requireContext(), soundResourceId);
                        mediaPlayer2.start();
                        myImageButton.setImageResource(R.drawable.stop2);

                        // Releasing on completion lets the next press find mediaPlayer2 null and
                        // start a new preview.
                        mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mediaPlayer2.release();
                                mediaPlayer2 = null;
                                myImageButton.setImageResource(R.drawable.play);
                            }
                        });
                    }
                }
            }
        });
    }

    private int getSoundResourceId() {
        return selectedSoundResourceId;
    }

    /**
     * Builds the sound id table, inflates the themed layout, fills the spinner and wires the
     * repeat switch and the Set, Start/Pause and Reset buttons; the returned view becomes the
     * fragment's root.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        soundResourceIds = buildSoundResourceIds();
        String timerForegroundColor;
        int spinnerResourceId = 0;
        View inflatedView;

        if (pageTheme >= 1 && pageTheme <= 9) {
            // Example: pageTheme 9 gives index 8, which selects fragment_5i, white spinner text,
            // countdown colour #CCFF00 and finished colour #0D0D0D; useAppBG then keeps the
            // layout's own background.
            int layoutIndex = pageTheme - 1;
            inflatedView = inflater.inflate(layoutIds[layoutIndex], container, false);
            spinnerResourceId = spinnerLayouts[layoutIndex];
            timerForegroundColor = countDownTextColors[layoutIndex];
            timeFinishedColor = timeFinishedColors[layoutIndex];
            if (pageTheme == 9) {
                useAppBG = true;
            }
        } else {
            inflatedView = inflater.inflate(R.layout.fragment_5i, container, false);
            timerForegroundColor = null;
        }
        mEditTextInput = inflatedView.findViewById(R.id.edit_text_input);
        mEditTextInputSeconds = inflatedView.findViewById(R.id.edit_text_input_seconds);
        mTextViewCountDown = inflatedView.findViewById(R.id.text_view_countdown);
        repeatSwitchCompat = inflatedView.findViewById(R.id.repeat_switch_compat);
        myImageButton = inflatedView.findViewById(R.id.mPlayBtn);
        lottieAnimationView = inflatedView.findViewById(R.id.animation_view);
        playText = inflatedView.findViewById(R.id.play_text_view);
        spinner = inflatedView.findViewById(R.id.play_dropdown);
        // Adapter positions line up with soundResourceIds shifted by one, and the spinner listener
        // relies on this.
        String[] allSoundsArray = getLocalizedSounds();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), spinnerResourceId, allSoundsArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Uses fragmentActivity from onAttach to load the digital font for the countdown text.
        Typeface digital72 = ResourcesCompat.getFont(fragmentActivity, R.font.digital72);
        mTextViewCountDown.setTypeface(digital72);
        mTextViewCountDown.setTextColor(Color.parseColor(timerForegroundColor));

        mButtonSet = inflatedView.findViewById(R.id.button_set);
        mButtonStartPause = inflatedView.findViewById(R.id.button_start_pause);
        mButtonReset = inflatedView.findViewById(R.id.button_reset);
        rootLayout = inflatedView.findViewById(R.id.fragment5);

        // Keeps isRepeatEnabled in step with the switch. Turning it off also sets the label to
        // Start and shows one toast; turning it on shows a different toast.
        repeatSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isRepeatEnabled = isChecked;

                if (!isChecked) {
                    mButtonStartPause.setText(getString(R.string.btn_start));
                    if (getContext() != null) {
                        StyleableToast.makeText(getContext(), getContext().getString(R.string.timer_no_repeat), Toast.LENGTH_SHORT, R.style.toast_normal_grey_red).show();
                    }
                } else {
                    if (getContext() != null) {
                        StyleableToast.makeText(getContext(), getContext().getString(R.string.timer_will_repeat), Toast.LENGTH_SHORT, R.style.toast_normal_orange_white).show();
                    }
                }
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // Position 0 means random; position i maps to soundResourceIds[i - 1], so position
                // 5 gives raw sound5.
                if (i == 0) {
                    playRandom = true;
                } else {
                    playRandom = false;
                    selectedSoundResourceId = soundResourceIds[i - 1];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                playRandom = true;
            }
        });

        // Converts the two fields to milliseconds and applies them through setTime. Either field
        // may be empty but not both, and a total of zero is refused with the same toast.
        mButtonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateDevice(15);
                String inputMinutes = mEditTextInput.getText().toString();
                String inputSeconds = mEditTextInputSeconds.getText().toString();

                if (inputMinutes.length() == 0 && inputSeconds.length() == 0) {
                    if (getContext() != null) {
                        StyleableToast.makeText(getContext(), getContext().getString(R.string.please_set), Toast.LENGTH_SHORT, R.style.toast_normal_grey_red_center).show();
                    }
                    return;
                }

                long userInputInMillis = 0;

                // Calculate milliseconds from minutes and/or seconds
                if (inputMinutes.length() > 0) {
                    // Example: 2 minutes and 30 seconds give 120000 plus 30000, so 150000 ms.
                    long minutesInMillis = Long.parseLong(inputMinutes) * 60000;
                    userInputInMillis += minutesInMillis;
                }

                if (inputSeconds.length() > 0) {
                    long secondsInMillis = Long.parseLong(inputSeconds) * 1000;
                    userInputInMillis += secondsInMillis;
                }

                // Catches entries such as 0 and 00, which pass the emptiness test but add up to
                // nothing.
                if (userInputInMillis == 0) {
                    if (getContext() != null) {
                        StyleableToast.makeText(getContext(), getContext().getString(R.string.please_set), Toast.LENGTH_SHORT, R.style.toast_normal_grey_red_center).show();
                    }
                    return;
                }

                setTime(userInputInMillis);
            }
        });

        // The one button has three roles, checked in order: ending a repeat cycle while its alarm
        // plays, pausing a running countdown, or starting one.
        mButtonStartPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bounce));
                // Turn off repeating
                if (loopRunning && !isPaused) {
                    // Setting isPaused keeps the alarm's completion listener from starting another
                    // countdown, and StopAllMedia silences the alarm and clears loopRunning.
                    isPaused = true;
                    mButtonStartPause.setText(getString(R.string.btn_start));
                    StopAllMedia();
                    vibrateDevice(25);
                } else {
                    // A running countdown is paused here; the time left is kept, so a later Start
                    // resumes from it.
                    if (mTimerRunning) {
                        vibrateDevice(25);
                        pauseTimer();
                    } else {
                        vibrateDevice(15);
                        // Clearing both flags before startTimer lets updateWatchInterface show the
                        // running layout and later treat the end as a finish rather than a pause.
                        // StopAllMedia then silences any alarm or preview still sounding.
                        isPaused = false;
                        mTimerisPaused = false;
                        startTimer();
                        StopAllMedia();
                    }
                }
            }
        });

        // Restores the time left to the last Set value; updateWatchInterface shows this button
        // only while idle with part of the time already used.
        mButtonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTimer();
            }
        });

        return inflatedView;
    }

    /**
     * Vibrates for the given milliseconds when the device has a vibrator; callers use 15 ms for
     * ordinary taps and 25 ms for stopping or pausing.
     */
    private void vibrateDevice(int time) {
        if (getActivity() != null) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                if (vibrator.hasVibrator()) {
                    vibrator.vibrate(time);
                }
            }
        }
    }

    /**
     * The preview player is stopped and released only while playing; the alarm player also once
     * it has finished, as it stays kept for a repeat. The repeat flag and the play icon are reset
     * in every case.
     */
    private void StopAllMedia() {
        if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
            mediaPlayer2.stop();
            mediaPlayer2.release();
            mediaPlayer2 = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Clearing loopRunning returns Start/Pause to its start-or-pause role on the next press.
        loopRunning = false;
        myImageButton.setImageResource(R.drawable.play);
    }


    /**
     * Storing the new duration and then resetting shows it at once and makes time left equal the
     * start time, so updateWatchInterface hides Reset and plays no alarm.
     */
    private void setTime(long milliseconds) {
        mStartTimeInMillis = milliseconds;
        resetTimer();
        closeKeyboard();
    }

    /**
     * Builds a fresh CountDownTimer from the time left, so after a pause it resumes where it
     * stopped; with nothing set it only shows a toast.
     */
    private void startTimer() {
        closeKeyboard();

        if (mTimeLeftInMillis == 0) {
            if (getContext() != null) {
                StyleableToast.makeText(getContext(), getContext().getString(R.string.please_set), Toast.LENGTH_SHORT, R.style.toast_normal_grey_red_center).show();
            }
        } else {
            mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;

            // Ticks once a second, and each tick stores the remaining time and redraws the text.
            mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mTimeLeftInMillis = millisUntilFinished;
                    updateCountDownText();
                }

                @Override
                public void onFinish() {
                    mTimerRunning = false;
                    updateWatchInterface();
                }
            }.start();

            // The flag is set before updateWatchInterface so that it switches to the running
            // layout and the Pause label.
            mTimerRunning = true;
            updateWatchInterface();
            updateActivityBackground();
        }
    }

    /**
     * Black while counting and the theme's finished colour otherwise; with useAppBG both are
     * skipped.
     */
    private void updateActivityBackground() {
        if (mTimerRunning) {
            if (!useAppBG) {
                rootLayout.setBackgroundColor(Color.parseColor(timerRunningColor));
            }
        } else {
            if (!useAppBG) {
                rootLayout.setBackgroundColor(Color.parseColor(timeFinishedColor));
            }
        }
    }

    /**
     * Reached only while the timer runs, so mCountDownTimer exists. Setting mTimerisPaused before
     * updateWatchInterface makes the idle layout show Reset without treating the shortened time as
     * a finished countdown.
     */
    private void pauseTimer() {
        mCountDownTimer.cancel();
        mTimerRunning = false;
        mTimerisPaused = true;
        updateWatchInterface();
        updateActivityBackground();
    }

    /**
     * Copies the start time back into time left, then refreshes text and layout. With equal values
     * updateWatchInterface takes the no-alarm path, which also ends the nested call when the alarm
     * branch calls this.
     */
    private void resetTimer() {
        mTimeLeftInMillis = mStartTimeInMillis;
        updateCountDownText();
        updateWatchInterface();
    }

    /**
     * Splits whole seconds into hours, minutes and seconds, then rounds up by one second when the
     * tenths digit is nonzero, carrying into minutes and hours.
     */
    private void updateCountDownText() {
        int hours = (int) ((mTimeLeftInMillis / 1000) / 3600);
        int minutes = (int) (((mTimeLeftInMillis / 1000) % 3600) / 60);
        int seconds = (int) ((mTimeLeftInMillis / 1000) % 60);

        String timeLeftFormatted;
        int tenths = (int) ((mTimeLeftInMillis / 100) % 10);

        // Example: 59950 ms gives 59 s with tenths 9, so the 60 s carries to 1 minute and shows
        // 01:00; 2500 ms shows 3, while 2050 ms has tenths 0 and shows 2.
        if (tenths > 0) {
            seconds++;
        }
        if (seconds == 60) {
            minutes++;
            seconds = 0;
        }
        if (minutes == 60) {
            hours++;
            minutes = 0;
        }

        // Shows h:mm:ss when there are hours, mm:ss when there are minutes, 00:ss above 3 seconds,
        // and a bare number for the last 3 seconds.
        if (hours > 0) {
            timeLeftFormatted = String.format(Locale.getDefault(), "%d:%02d:%02d",
                    hours, minutes, seconds);
        } else if (minutes > 0) {
            timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d",
                    minutes, seconds);
        } else if (seconds > 3) {
            timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d",
                    minutes, seconds);
        } else {
            timeLeftFormatted = String.format(Locale.getDefault(), "%d", seconds);
        }

        // Under 3001 ms every redraw also plays the bounce animation on the text.
        if (mTimeLeftInMillis < 3001) {
            if (getActivity() != null) {
                mTextViewCountDown.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bounce));
            }
        }
        mTextViewCountDown.setText(timeLeftFormatted);
    }

    /**
     * Switches between the running layout, which hides the inputs, spinner and other controls
     * except Start/Pause, and the idle layout. In the idle branch it also detects a finished
     * countdown and fires the alarm.
     */
    private void updateWatchInterface() {
        // Calls can arrive from the timer or a completion listener after the fragment is detached,
        // and getString needs an attached fragment.
        if (isAdded()) {
            if (mTimerRunning && !isPaused) {
                mEditTextInput.setVisibility(View.INVISIBLE);
                mEditTextInputSeconds.setVisibility(View.INVISIBLE);
                spinner.setVisibility(View.INVISIBLE);
                playText.setVisibility(View.INVISIBLE);
                mButtonSet.setVisibility(View.INVISIBLE);
                mButtonReset.setVisibility(View.INVISIBLE);
                mButtonStartPause.setText(getString(R.string.btn_pause));
                repeatSwitchCompat.setVisibility(View.INVISIBLE);
                myImageButton.setVisibility(View.INVISIBLE);
            } else {
                mEditTextInput.setVisibility(View.VISIBLE);
                mEditTextInputSeconds.setVisibility(View.VISIBLE);
                mButtonSet.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.VISIBLE);
                playText.setVisibility(View.VISIBLE);

                // Pause is shown only while a repeat cycle's alarm plays and the user has not
                // paused, because Start/Pause then ends the cycle.
                if (!isRepeatEnabled || mTimerisPaused || !loopRunning) {
                    mButtonStartPause.setText(getString(R.string.btn_start));
                } else {
                    mButtonStartPause.setText(getString(R.string.btn_pause));
                }

                repeatSwitchCompat.setVisibility(View.VISIBLE);
                myImageButton.setVisibility(View.VISIBLE);

                // Less than one second left hides Start/Pause, as before any Set, when time left
                // is 0.
                if (mTimeLeftInMillis < 1000) {
                    mButtonStartPause.setVisibility(View.INVISIBLE);
                } else {
                    mButtonStartPause.setVisibility(View.VISIBLE);
                }

                // Time left below the start time means the countdown was paused or has finished;
                // mTimerisPaused tells the two apart.
                if (mTimeLeftInMillis < mStartTimeInMillis) {
                    mButtonReset.setVisibility(View.VISIBLE);
                    if (!mTimerisPaused) {
                        // On a finish, loopRunning marks a repeat cycle when repeat is on. Then
                        // the animation, stop icon and alarm sound start, the time is reset for
                        // the next round and the background takes the finished colour.
                        if (isRepeatEnabled) {
                            loopRunning = true;
                        }
                        lottieAnimationView.setVisibility(View.VISIBLE);
                        lottieAnimationView.playAnimation();
                        myImageButton.setImageResource(R.drawable.stop2);
                        playSound(selectedSoundResourceId);
                        resetTimer();
                        updateActivityBackground();
                    }
                } else {
                    mButtonReset.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Hides the soft keyboard from whichever view holds focus; nothing happens when no view has
     * focus or the fragment has no activity.
     */
    private void closeKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Reads string resources sound0 to sound144 into 145 spinner labels; label 0 sits at the
     * random position, and label x belongs to raw sound x.
     */
    private String[] getLocalizedSounds() {
        int arraySize = totalNumberOfSoundsInThisApp + 1;
        String[] arraySoundText = new String[arraySize];
        for (int x = 0; x < arraySize; x++) {
            String soundTextId = "sound" + x; // soundX from strings.xml sound title for dropdown menu
            int soundTextResourceId = getResources().getIdentifier(soundTextId, "string", mPackageName);
            String localizedSound = getString(soundTextResourceId);
            arraySoundText[x] = localizedSound;
        }
        return arraySoundText;
    }

    /**
     * Looks up raw resources sound1 to sound144 by name; index i holds sound i+1, so spinner
     * position i uses index i - 1.
     */
    private int[] buildSoundResourceIds() {
        int[] ids = new int[totalNumberOfSoundsInThisApp];
        for (int i = 0; i < totalNumberOfSoundsInThisApp; i++) {
            int soundId = i + 1;
            String soundRawResource = "sound" + soundId;
            ids[i] = getResources().getIdentifier(soundRawResource, "raw", mPackageName);
        }
        return ids;
    }

    /**
     * Plays the alarm, and is skipped while inFocus is false, which onPause and onDestroy set.
     */
    private void playSound(int resourceId) {
        if (!inFocus) {
            return;
        }
        // With random on, the passed id is replaced by a random one from the full table.
        if (playRandom) {
            int randomIndex = new Random().nextInt(soundResourceIds.length);
            // nextInt never reaches soundResourceIds.length (144), so every index is kept.
            if (randomIndex > totalNumberOfSoundsInThisApp) {
                randomIndex = 1;
            }
            resourceId = soundResourceIds[randomIndex];
        }

        // A player kept from an earlier repeat round is released before the new one replaces it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // Create a new MediaPlayer instance
        mediaPlayer = MediaPlayer.create(getActivity(), resourceId);

        mediaPlayer.start();

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With repeat on, the finished sound starts the next countdown unless the user
                // paused; the player is kept and loopRunning cleared, so Start/Pause goes back to
                // pausing. Without repeat the player is released and the icon reset.
                if (isRepeatEnabled) {
                    if (!isPaused) {
                        startTimer();
                    }
                    loopRunning = false;
                } else {
                    myImageButton.setImageResource(R.drawable.play);
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
    }

    /**
     * Pauses the countdown and silences everything when leaving the screen, so a return shows the
     * inputs and Start resumes from the time left. Clearing isPaused and loopRunning means a
     * return starts with no repeat cycle in progress.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mTimerRunning) {
            pauseTimer();
        }
        StopAllMedia();
        isPaused = false;
        loopRunning = false;
        // Keeps playSound silent until onResume sets it back.
        inFocus = false;
    }

    /**
     * Releases any player still held and blocks further alarms.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        StopAllMedia();
        inFocus = false;
    }

    /**
     * Resets the label to Start, matching the paused state onPause leaves, and allows playSound
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        mButtonStartPause.setText(getString(R.string.btn_start));
        inFocus = true;
    }

    /**
     * Cancels the countdown so that no ticks run while the screen is hidden; mTimerRunning stays
     * as onPause left it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
