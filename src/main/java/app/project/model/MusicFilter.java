/*
 * Describes one music entry: its id, path or resource flag, stream index, title and stereo flag.
 * It holds two position pairs: startPosition/endPosition and musicStartPosition/musicEndPosition.
 * Flags mark muting the video, trimming to the end position and fitting to the video. toString
 * dumps every field except id and sourceDuration.
 */
package app.project.model;

import java.io.Serializable;

public class MusicFilter implements Serializable {

    public int id, inputStreamIndex;
    public boolean trimToEndPosition, muteVideo, fitToVideo;
    public long startPosition, endPosition, musicStartPosition, musicEndPosition, sourceDuration;
    public boolean isStereo = false, isResource;
    public String title, contentPath, streamIdentifier;

    /**
     * The id is fixed at construction; MusicFilterList.createMusicFilter supplies one above every
     * id already in its list.
     */
    public MusicFilter(int id) {
        this.id = id;
    }


    /**
     * Uses only startPosition and endPosition, so 2000 to 9000 gives 7000; the music positions
     * play no part. The result is negative if end precedes start.
     */
    public long getDuration() {
        return this.endPosition - this.startPosition;
    }

    public String toString() {
        try {
            return "MuteVideo=" +
                    muteVideo +
                    " TrimToEndPosition=" +
                    trimToEndPosition +
                    " IsStereo=" +
                    isStereo +
                    " StreamIdentifier=" +
                    streamIdentifier +
                    " InputStreamIndex=" +
                    inputStreamIndex +
                    " Title=" +
                    title +
                    " MusicEndPosition=" +
                    musicEndPosition +
                    " MusicStartPosition=" +
                    musicStartPosition +
                    " EndPosition=" +
                    endPosition +
                    " StartPosition=" +
                    startPosition +
                    " FitToVideo=" +
                    fitToVideo +
                    " ContentPath=" +
                    contentPath +
                    " IsResource=" +
                    isResource;
        } catch (Exception ex) {
            return super.toString();
        }
    }
}
