/*
 * Produces a crop= filter chain from a rectangle, putting a comma-ended rotation first when its
 * text is non-empty and optional scale and colour filters after. A 640x360 rectangle at the origin
 * gives crop=640.0:360.0:0.0:0.0. The colour filter is given "," as its input, so it chains on by
 * comma.
 */
package app.ffmpeg;

import app.constants.FloatRect;

class CropFilter {

    private final float x;
    private final float y;
    private final float height;
    float width;

    CropFilter(FloatRect cropRect ) {

        this.x = cropRect.left;
        this.y = cropRect.top;
        this.width = cropRect.width();
        this.height = cropRect.height();
    }

    String toFilter(RotateFilter rotate, ScaleFilter scaleFilter, EqFilter colorFilter) {
        return String.format("%scrop=%s:%s:%s:%s%s%s",
                rotate == null || rotate.toFilter().isEmpty() ? "" : String.format("%s,",rotate.toFilter()),
                width,
                height,
                x,
                y,
                scaleFilter == null ? "" : String.format(",%s",scaleFilter.toFilter()),
                colorFilter != null ? String.format("%s", colorFilter.toFilter(",")) : "");
    }
}
