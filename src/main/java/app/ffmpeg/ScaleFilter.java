/*
 * Produces the ffmpeg scale step for a target size. It can stand alone, follow a rotation, or
 * close a chain labeled [vmscaled].
 */
package app.ffmpeg;

import app.project.model.VideoSize;

class ScaleFilter {
    private VideoSize videoSize;

    /**
     * Odd sizes round down to even and are written back into the VideoSize passed in, so 1281x721
     * becomes 1280x720.
     */
    ScaleFilter(VideoSize vid) {
        if (vid.height % 2 != 0) {
            vid.height -= vid.height % 2;
        }
        if (vid.width % 2 != 0) {
            vid.width -= vid.width % 2;
        }
        this.videoSize = vid;
    }

    public String toFilter() {
        return "scale=" + this.videoSize.width + ":" + this.videoSize.height;
    }

    /**
     * With a 90 rotation this gives transpose=1,scale=1280:720.
     */
    String toFilterWithRotation(RotateFilter filter) {
        String str = "";
        if (filter != null && !filter.toFilter().isEmpty()) {
            str = String.format("%s,", filter.toFilter());
        }
        return String.format("%sscale=%s:%s", str, String.valueOf(this.videoSize.width), String.valueOf(this.videoSize.height));
    }

    public String chainAfter(String prevFilter) {
        return prevFilter + "scale=" + this.videoSize.width + ":" + this.videoSize.height + "[vmscaled]";
    }
}
