/*
 * Names ffmpeg's hflip filter, which FfmpegCommand prepends to its video chains.
 */
package app.ffmpeg;

class HorizontalFlip {

    public String getFilterName() {
        return "hflip";
    }
}
