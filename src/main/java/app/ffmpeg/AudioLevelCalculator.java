/*
 * Splits a target output size into total, audio and video bitrates. computeBudget writes the three
 * rates into the MediaInfo it is given and returns that same object, and the source bitrate stored
 * by the constructor sets how much margin the video share keeps.
 */
package app.ffmpeg;

import app.constants.MediaInfo;

public class AudioLevelCalculator {
    boolean useFileSize;
    String format;
    float targetSizeKbit;
    private float bitrate;

    public AudioLevelCalculator(float sourceBitrate, float targetSizeKbit, boolean capFileSize, String outputExtension) {
        this.targetSizeKbit = targetSizeKbit;
        this.useFileSize = capFileSize;
        this.format = outputExtension;
        this.bitrate = sourceBitrate;
    }

    /**
     * dur is in milliseconds, and 0 means use info.durationSeconds. The parameter targetSizeKbit
     * sets the budget, not the field. With no known stream bitrate the split is 25% audio and 74%
     * video, and audio above the total shrinks to total/2.3.
     */
    MediaInfo computeBudget(float dur, float targetSizeKbit, MediaInfo info) {
        float durForCalc = dur;
        if (durForCalc == 0.0f) {
            durForCalc = info.durationSeconds;
        } else {
            durForCalc /= 1000.0f;
        }
        float totalKbps = targetSizeKbit / durForCalc;
        float audioKbps = info.audioBitrate;
        float videoKbps;
        if (audioKbps == 0.0f && info.videoBitrate == 0.0f) {
            audioKbps = (25.0f * totalKbps) / 100.0f;
            videoKbps = (74.0f * totalKbps) / 100.0f;
        } else {
            float availableKbps;
            if (audioKbps == 0.0f) {
                availableKbps = totalKbps;
            } else {
                if (totalKbps < audioKbps) {
                    audioKbps = (float) (totalKbps / 2.3d);
                }
                availableKbps = totalKbps - audioKbps;
            }
            // Leave a small safety margin below the available video budget
            double margin;
            // Example: 80000 kbit over 40000 ms is 2000 kbps. Taking 128 kbps of audio leaves
            // 1872. A source of 1000000 divides to about 977, which is under 2000, so the margin
            // is 0.5% and video gets 1862.64.
            if (this.bitrate > 0.0f && (this.bitrate / 1024.0f) < 2000.0f) {
                margin = 0.5d;
            } else {
                margin = 1.5d;
            }
            videoKbps = (float) (availableKbps - ((margin * availableKbps) / 100.0d));
        }
        info.totalBitrate = totalKbps;
        info.videoBitrate = videoKbps;
        info.audioBitrate = audioKbps;
        return info;
    }
}
