package com.brarafen.funnysmsringtones;

/**
 * Plain stand-in for the app-open ad manager: there is no ad network here, so it shows no ad. It
 * keeps the one instance and the time of the last ad or long press that the fragments stamp.
 */
public class AppOpenManager {

    private static AppOpenManager mInstanceActivity;

    public long adShownTime = 0;

    public AppOpenManager() {
        mInstanceActivity = this;
    }

    public static AppOpenManager getmInstanceActivity() {
        return mInstanceActivity;
    }
}
