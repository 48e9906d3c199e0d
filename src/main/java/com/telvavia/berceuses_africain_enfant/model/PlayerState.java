/*
 * Holds a snapshot of the player as a plain mutable bean: the loaded song (its id, list index,
 * source URL, file name, title, cover URL, lyrics and author), where playback stands, and flags
 * for looping, playing and lyrics shown. The only constructor leaves every field at its Java
 * default, so strings read null, numbers read 0 and flags read false until they are set. No method
 * checks or derives anything, and each getter returns what its setter last stored.
 */
package com.telvavia.berceuses_africain_enfant.model;

public class PlayerState {

    private int id, positionIndex,playbackPosition;

    private boolean looping, playing, lyricsShown;

    private String sourceUrl, fileName, songTitle, coverUrl, lyrics, author;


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



    /**
     * Stored exactly as given, with no range check, so a negative value is kept as is.
     */
    public void setPlaybackPosition(int playbackPosition) {
        this.playbackPosition = playbackPosition;
    }

    public int getPlaybackPosition() {
        return playbackPosition;
    }

    public void setProgress(int progress) {
    }





    /**
     * Not checked against the size of any list.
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

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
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
     * The looping, playing and lyrics-shown flags are independent, and nothing here keeps them
     * consistent with each other.
     */
    public void setLooping(boolean looping) {

        this.looping = looping;
    }

    public boolean isLooping() {

        return looping;
    }

    public void setLyricsShown(boolean lyricsShown) {

        this.lyricsShown = lyricsShown;

    }

    public boolean isLyricsShown() {

        return lyricsShown;
    }



}
