/*
 * Holds one track's file path, duration in milliseconds, title and artist, and formats millisecond
 * durations as minutes and seconds for display in the player screen and the song list.
 */
package com.jalbebex.smartbulb;

public class MusicBean {
    private String filePath;
    private long musicDuration;
    private String musicName;
    private String musicArtist;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getMusicDuration() {
        return musicDuration;
    }

    public void setMusicDuration(long musicDuration) {
        this.musicDuration = musicDuration;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    public void setMusicArtist(String musicArtist) {
        this.musicArtist = musicArtist;
    }

    /**
     * Truncates to whole seconds and never wraps minutes into hours: 59999 gives 00:59, and
     * 3725000 gives 3725 seconds, shown as 62:05.
     */
    public static String showTime(long time) {
        int seconds = (int) (time / 1000);
        int minute = seconds / 60;
        int second = seconds % 60;
        return String.format("%02d:%02d", minute, second);
    }
}
