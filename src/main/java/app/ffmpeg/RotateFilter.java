/*
 * Turns a rotation in degrees into an ffmpeg transpose chain. Only 90, 180 and 270 produce a
 * filter. Any other value gives an empty string, which ScaleFilter checks for before adding a
 * rotation.
 */
package app.ffmpeg;

import app.util.AppUtils;

public class RotateFilter {
    int rotation;
    private int orientation;

    RotateFilter(int previewOrientation, int finalOrientation) {
        this.rotation = finalOrientation;
        this.orientation = previewOrientation;
    }

    RotateFilter(int finalOrientation) {
        this.rotation = finalOrientation;
    }

    /**
     * transpose=1 turns the picture clockwise and transpose=2 counterclockwise. So 270 is one
     * counterclockwise turn and 180 is two.
     */
    private int[] transposeSteps() {
        switch (this.rotation) {
            case 90:
                return new int[]{1};
            case 180:
                return new int[]{2, 2};
            case 270:
                return new int[]{2};
            default:
                return null;
        }
    }

    /**
     * The steps are joined with commas, so 180 gives transpose=2,transpose=2 and 90 gives
     * transpose=1.
     */
    public String toFilter() {
        String rotateFilter = "";
        int[] transposes = transposeSteps();
        if (transposes == null) {
            return rotateFilter;
        }
        if (this.orientation == 90) {
            if (this.rotation == 270) {
                return "transpose=2";
            }
            if (this.rotation == 180) {
                return "transpose=2,transpose=2";
            }
            if (this.rotation == 90) {
                return "transpose=1";
            }
        }
        for (int i = 0; i < transposes.length; i++) {
            rotateFilter = String.format(AppUtils.getUsLocale(), "%s%stranspose=%d", rotateFilter, i > 0 ? "," : "", Integer.valueOf(transposes[i]));
        }
        return rotateFilter;
    }
}
