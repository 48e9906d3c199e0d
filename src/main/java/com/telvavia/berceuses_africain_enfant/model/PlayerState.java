package com.telvavia.berceuses_africain_enfant.model;

/**
 * A mutable snapshot of player data. The empty constructor leaves the ints at 0, the booleans
 * false and the strings null, so readers must handle those defaults before the setters run.
 */
public class PlayerState {

    private int id, positionIndex,duration;

    private boolean looping, playing, muted;

    private String sourceUrl, albumName, songTitle, coverUrl, lyrics, author;


    public PlayerState()
    {

    }


    public void setId(int id) {
        this.id = id;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public void setPlaying(boolean playing)
    {
        this.playing=playing;
    }

    public boolean isPlaying()
    {
        return playing;
    }



    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setProgress(int progress) {
    }





    /**
     * The value is stored as given, with no check against any list size, so callers must keep it
     * within range.
     */
    public void setPositionIndex(int positionIndex) {

        this.positionIndex = positionIndex;
    }

    public int getPositionIndex() {

        return positionIndex;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }


    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }


    /**
     * The looping, playing and muted flags are independent, and nothing here keeps them consistent
     * with each other.
     */
    public void setLooping(boolean looping) {

        this.looping = looping;
    }

    public boolean isLooping() {

        return looping;
    }

    public void setMuted(boolean muted) {

        this.muted = muted;

    }

    public boolean isMuted() {

        return muted;
    }



}
