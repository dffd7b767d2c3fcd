/*
 * Maps an audio codec name to a file extension by matching the start of the trimmed name, and
 * falls back to mkv when nothing matches.
 */
package app.util;

public abstract class CodecExtensions {
    public static String codecToExtension(String audioCodec) {
        String ret = "mkv";
        // Only the prefix counts: " aac (LC)" trims to "aac (LC)" and gives m4a. A null codec
        // throws on trim().
        if (audioCodec.trim().startsWith("aac") || audioCodec.trim().startsWith("ac3")) {
            ret = "m4a";
        } else if (audioCodec.trim().startsWith("mp3")) {
            ret = "mp3";
        } else if (audioCodec.trim().startsWith("mp2")) {
            ret = "mp2";
        } else if (audioCodec.trim().startsWith("vorbis")) {
            ret = "ogg";
        } else if (audioCodec.trim().startsWith("amr_nb")) {
            ret = "3gpa";
        }
        return ret;
    }
}
