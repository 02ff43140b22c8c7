package com.brarafen.funnysmsringtones;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class MainActivity extends AppCompatActivity {

    private static final int[] PAGE_TITLES = {R.string.page_sounds_1, R.string.page_sounds_2, R.string.page_timer};

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // the fragments stamp the ad manager's time on a long press, so it exists before them
        if (AppOpenManager.getmInstanceActivity() == null) {
            new AppOpenManager();
        }

        viewPager = findViewById(R.id.viewpager);
        // only the page shown is resumed, so a sound page's onResume re-reads the looping flag
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new Fragment1();
                } else if (position == 1) {
                    return new Fragment1b();
                }
                return new Fragment5();
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // a long-press menu belongs to the page it was opened on
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof Fragment1) {
                        ((Fragment1) fragment).dismissThePopUp();
                    } else if (fragment instanceof Fragment1b) {
                        ((Fragment1b) fragment).dismissThePopUp();
                    }
                }
            }
        });
    }

    public int TabPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * Plain stand-in for the interstitial ad: there is no ad network here, so no ad is shown and
     * the fragments show their message in the save-settings dialog instead.
     */
    public boolean showFullScreenAd() {
        return false;
    }

    public void showSaveSettingsDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
