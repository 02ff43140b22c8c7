/*
 * Holds one sound's display title, its raw resource name and an image name. The tests read the
 * favourites list from preferences as JSON fields named soundTitle and fileName.
 */
package com.brarafen.funnysmsringtones;

public class SoundListItem {

    private String soundTitle;
    private String fileName;
    private String imageName;
    public boolean editMode = false;

    public SoundListItem(String soundTitle, String fileName, String imageName) {
        this.soundTitle = soundTitle;
        this.fileName = fileName;
        this.imageName = imageName;
    }

    public String getSoundTitle() {
        return soundTitle;
    }

    public String getFileName() {
        return fileName;
    }
}
