/*
 * Describes how a clip is trimmed. In continuous mode it is one range from startPosition to
 * endPosition; in other modes it is two kept ranges, splitStart–splitEnd and
 * splitResume–splitEndResume. The mode field chooses which fields the length and position checks
 * read.
 */
package app.project.model;

import app.constants.EditorConstants;
import java.io.Serializable;

public class TrimSettings implements Serializable {

    public long startPosition, endPosition, startMarker, splitStart, splitEnd, splitResume, splitEndResume;
    public int mode = EditorConstants.PermissionCodes.CONTINUOUS;
    public boolean active = false;

    public TrimSettings() {
        // startMarker begins at -1 rather than 0, and copyTo carries that value across.
        this.startMarker = -1;
    }

    public void copyTo(TrimSettings copy) {
        copy.startMarker = this.startMarker;
        copy.startPosition = this.startPosition;
        copy.endPosition = this.endPosition;
        copy.mode = this.mode;
        copy.splitStart = this.splitStart;
        copy.splitEnd = this.splitEnd;
        copy.splitResume = this.splitResume;
        copy.splitEndResume = this.splitEndResume;
        copy.active = this.active;
    }

    public long getLength() {
        if (mode == EditorConstants.PermissionCodes.CONTINUOUS) {
            return endPosition - startPosition;
        }
        // Non-continuous modes add the two ranges, so 0–3000 and 5000–8000 give 3000 + 3000 =
        // 6000.
        return (splitEnd - splitStart) + (splitEndResume - splitResume);
    }

    public boolean isActiveAt(long position) {
        if (mode == EditorConstants.PermissionCodes.CONTINUOUS) {
            // Only the upper bound is checked here, so a position before startPosition still
            // counts.
            return position <= endPosition;
        }
        // A position counts up to splitEnd, or inside splitResume to splitEndResume; for example,
        // 4000 falls outside both 0–3000 and 5000–8000.
        return (position <= splitEnd || (position >= splitResume && position <= splitEndResume));
    }

    public boolean hasSplitRanges() {
        // Both boundaries at 0 means no split has been set.
        return mode == EditorConstants.PermissionCodes.SPLIT && (splitEnd != 0 || splitResume != 0);
    }

    public boolean isTrimOpen(long videoDuration) {
        // A trim is open when it is continuous and either the start has moved past 0 or an end has
        // been set that differs from the full video duration.
        return (mode == EditorConstants.PermissionCodes.CONTINUOUS) && (startPosition > 0 || (endPosition > 0 && endPosition != videoDuration));
    }
}
