package crop;

import android.graphics.Point;

import app.constants.FloatRect;

import java.io.Serializable;

/**
 * The crop of a clip: the chosen ratio button (0 for none) and the crop rectangle in pixels.
 */
public class ClipSettings implements Serializable {

    /**
     * Id of the ratio button: 292 free, 293 1:1, 294 4:3, 295 3:4, 296 16:9, 297 9:16, 298 3:2,
     * 299 2:3, 270 4:5, 271 5:4, 272 2:1, 273 1:2; 0 when no ratio is chosen.
     */
    public int ratioId;
    public FloatRect boundingRect;

    /**
     * The ratio of ratioId as x:y, 0:0 for the free crop, null when none is chosen.
     */
    public Point getAspectRatio() {
        switch (ratioId) {
            case 292: return new Point(0, 0);
            case 293: return new Point(1, 1);
            case 294: return new Point(4, 3);
            case 295: return new Point(3, 4);
            case 296: return new Point(16, 9);
            case 297: return new Point(9, 16);
            case 298: return new Point(3, 2);
            case 299: return new Point(2, 3);
            case 270: return new Point(4, 5);
            case 271: return new Point(5, 4);
            case 272: return new Point(2, 1);
            case 273: return new Point(1, 2);
            default: return null;
        }
    }

    public void copyTo(ClipSettings copy) {
        copy.ratioId = ratioId;
        copy.boundingRect = boundingRect == null ? null
                : new FloatRect(boundingRect.left, boundingRect.top, boundingRect.right, boundingRect.bottom);
    }

    @Override
    public String toString() {
        return "ratio=" + ratioId + " rect=" + boundingRect;
    }
}
