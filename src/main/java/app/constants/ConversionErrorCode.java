package app.constants;

/**
 * Outcomes of an ffmpeg run that BaseVideoProcessor classifies from the log, sent back as
 * "result_code". 0 is success; 2, 23 and 24 are the processor's own retry states, and the codes
 * here stay clear of them (all at least 3).
 */
public class ConversionErrorCode {
    public static final int FALLBACK = 3;
    public static final int AUDIO_ENCODER_UNAVAILABLE = 4;
    public static final int INCOMPATIBLE_CODEC = 5;
    public static final int NO_INPUT_FILE_FOUND = 6;
    public static final int ODD_DIMENSIONS = 7;
    public static final int BAD_OUTPUT_EXTENSION = 8;
    public static final int EXTENSION_UNRESOLVED = 9;
    public static final int INVALID_VIDEO_DIMENSION = 10;
    public static final int TOO_MANY_BITS_PER_FRAME = 11;
    public static final int BITRATE_TOO_LOW = 12;
    public static final int WEBM_UNSUPPORTED = 13;
    public static final int MOVE_ERROR = 14;
    public static final int FILE_NAME_TOO_LONG = 15;
    public static final int CONVERSION_ERROR_NO_SPACE = 16;
    public static final int UNKNOWN = 17;
    public static final int CONVERSION_CANCELLED = 18;
}
