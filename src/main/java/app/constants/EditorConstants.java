/*
 * Groups the editor's fixed numbers and strings, and a few lookups, as public static fields and
 * methods of nested abstract classes. None of the fields is final, so none is a compile-time
 * constant: they cannot be switch case labels, and any code can reassign them at run time. Many
 * values repeat across groups (74 to 80, 87, 88, 90, 91, 92), so a bare int does not show which
 * group it came from. The ad getters branch on AppConfig.USE_TEST_ADS, and getRequiredPermissions
 * branches on the running SDK level and a request code.
 */
package app.constants;

import android.Manifest;

import app.config.AppConfig;

public abstract class EditorConstants {

    /**
     * Mixes request codes with trim and timeline values: TRIM, CONTINUOUS and MODE_NORMAL are all
     * 1, and SPLIT and CUT are both 2, so an int comparison cannot tell which name a caller used.
     */
    public abstract static class PermissionCodes {
        public static int CODE_A = 94;
        public static int CODE_B = 95;
        public static int CODE_C = 96;

        /**
         * Trim modes: TRIM keeps one range (CONTINUOUS), CUT removes a middle part (SPLIT).
         */
        public static int CONTINUOUS = 1;
        public static int TRIM = 1;
        public static int SPLIT = 2;
        public static int CUT = 2;

        /**
         * Timeline mode that keeps the selection (trim), the mode TrimFragment2 sets as TRIM; any
         * other mode (CUT) removes it.
         */
        public static int MODE_NORMAL = 1;

        /**
         * How a trim changed: a handle dragged (the trim screen reports 0), or the mode switched.
         */
        public static int STATE_DRAG = 0;
        /**
         * STATE_DRAG is 0 and MODE_CHANGED is 1, so as a plain int MODE_CHANGED also equals TRIM
         * and MODE_NORMAL.
         */
        public static int MODE_CHANGED = 1;
    }

    public abstract static class PrefKeys {
        public static String TEXT_MOVEMENT_FEATURE = "PrefTextMovementFeature";
        public static String SHADOW_HINT_SEEN = "PrefShadowHintSeen";
    }

    public abstract static class Limits {
        public static int LIMIT_A = -3;
        public static int LIMIT_B = 198766;
        public static int LIMIT_C = 98766522;
        public static int DEFAULT = 0;
    }


    public abstract static class RequestCodes {
        public static int CODE_1 = 1;
        public static int CODE_2 = 2;
        public static int CODE_3 = 3;
        public static int CODE_4 = 4;
        public static int CODE_5 = 5;
        public static int CODE_6 = 6;
        public static int CODE_7 = 7;
        public static int CODE_8 = 8;

        /**
         * -1 lies outside CODE_1 to CODE_8, so it never equals one of them.
         */
        public static int CODE_NONE = -1;
    }

    public abstract static class ActivityCodes {
        public static int ACTIVITY_A = 128;
        public static int ACTIVITY_B = 129;
        public static int ACTIVITY_C = 130;
        public static int ACTIVITY_D = 133;

    }

    public abstract static class ScrollModes {
        public static String NONE = "None";
        public static String LEFT_TO_RIGHT = "LeftToRight";
        public static String RIGHT_TO_LEFT = "RightToLeft";
        public static String TOP_TO_BOTTOM = "TopToBottom";
        public static String BOTTOM_TO_TOP = "BottomToTop";

        public static String SCROLL = "Scroll";

        /**
         * The renderer's names: SCROLL_LEFT enters from the left, SCROLL_RIGHT from the right,
         * SCROLL_UP from above; LOOP and MARQUEE wrap around.
         */
        public static String SCROLL_LEFT = LEFT_TO_RIGHT;
        /**
         * Each alias copies the value of the field it names when the class is initialised, so
         * reassigning LEFT_TO_RIGHT at run time leaves SCROLL_LEFT and MODE_SLIDE_IN unchanged.
         */
        public static String SCROLL_RIGHT = RIGHT_TO_LEFT;
        public static String SCROLL_UP = TOP_TO_BOTTOM;
        /**
         * LOOP and MARQUEE both hold "Scroll", the same as SCROLL, so a stored value cannot say
         * which of the three was picked.
         */
        public static String LOOP = SCROLL;
        public static String MARQUEE = SCROLL;

        /**
         * The choices of the text animation list.
         */
        public static String MODE_NONE = NONE;
        public static String MODE_SCROLL = SCROLL;
        /**
         * MODE_SCROLL and MODE_SCROLL_TEXT share "Scroll", and the slide and fade modes reuse the
         * four direction strings, so MODE_FADE_IN equals SCROLL_UP.
         */
        public static String MODE_SCROLL_TEXT = SCROLL;
        public static String MODE_SLIDE_IN = LEFT_TO_RIGHT;
        public static String MODE_SLIDE_OUT = RIGHT_TO_LEFT;
        public static String MODE_FADE_IN = TOP_TO_BOTTOM;
        public static String MODE_FADE_OUT = BOTTOM_TO_TOP;

        /**
         * The style a sticker's animation gets on every update (Animation.setMode).
         */
        public static String DEFAULT = "Default";

        /**
         * Animation lengths, in ms.
         */
        public static long DEFAULT_DURATION = 3000L;
        /**
         * These are three separate 3000L literals, so changing DEFAULT_DURATION does not change
         * DEFAULT_STYLE or SCROLL_OFFSET.
         */
        public static long DEFAULT_STYLE = 3000L;
        public static long SCROLL_OFFSET = 3000L;

        /**
         * Held as an int, unlike the long lengths above, so mixing it with them widens it to long.
         */
        public static int SCROLL_DELAY_MS = 5000;
    }

    public abstract static class CodeRange{
        /**
         * The hex values are 122 and 123, two consecutive codes.
         */
        public static int FIRST_CODE = 0x7a;
        public static int SECOND_CODE = 0x7b;

        /**
         * The audio types, from sounds (88) to music (90); the device's music is 90.
         */
        public static int rangeStart = 88;
        /**
         * rangeStart repeats MEDIA_TYPE_AUDIO's 88, and rangeEnd and AUDIO_MEDIA_TYPE repeat 90,
         * each as its own literal, so they have to be kept in step by hand.
         */
        public static int rangeEnd = 90;
        public static int AUDIO_MEDIA_TYPE = 90;
    }

    /**
     * Each getter returns one fixed string on every call and, unlike AdUnits, ignores
     * AppConfig.USE_TEST_ADS.
     */
    public abstract static class FacebookPlacements {
        public static String getBannerPlacementId() {
            return "YOUR_PLACEMENT_ID_A";
        }

        public static String getLeaderboardPlacementId() {
            return "YOUR_PLACEMENT_ID_B";
        }

        public static String getNativeBannerPlacementId() {
            return "YOUR_PLACEMENT_ID_C";
        }

        public static String getPlacementD() {
            return "YOUR_PLACEMENT_ID_D";
        }

        public static String getPlacementE() {
            return "YOUR_PLACEMENT_ID_E";
        }

        public static String getPlacementF() {
            return "YOUR_PLACEMENT_ID_F";
        }

        public static String getPlacementG() {
            return "YOUR_PLACEMENT_ID_G";
        }

    }

    /**
     * Default colour settings: SATURATION, CONTRAST and GAMMA all hold the same value, 1.
     */
    public abstract static class Toggles {
        public static float BRIGHTNESS = 0f;
        public static float SATURATION = 1f;
        public static float CONTRAST = 1f;
        public static float GAMMA = 1f;
    }

    /**
     * Each getter returns its test string whenever AppConfig.USE_TEST_ADS is true and its own
     * fixed string otherwise; several getters share the same test string.
     */
    public abstract static class AdUnits {
        public static String getBannerAdUnitId(int adType) {
            // The flag is checked first, so in test mode adType is ignored. Otherwise only 87
            // selects the alternate id, and passing MEDIA_TYPE_VIDEO or EDIT_MODE_VIDEO selects it
            // too, because they are also 87.
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/banner";
            } else if (adType == AD_TYPE_BANNER_ALT) {
                return "YOUR_AD_UNIT_ID_A_ALT";
            }
            return "YOUR_AD_UNIT_ID_A";
        }

        public static String getInterstitialAdUnitId() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/interstitial";
            } else {
                return "YOUR_AD_UNIT_ID_B";
            }
        }

        public static String getLeaderboardAdUnitId() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/banner";
            } else {
                return "YOUR_AD_UNIT_ID_C";
            }
        }

        public static String getNativeBannerAdUnitId() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/banner";
            } else {
                return "YOUR_AD_UNIT_ID_D";
            }
        }

        public static String getFirstAdUnitId() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/native";
            } else {
                return "YOUR_AD_UNIT_ID_E";
            }
        }

        public static String getAdUnitF() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/banner";
            } else {
                return "YOUR_AD_UNIT_ID_F";
            }
        }

        public static String getAdUnitG() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/app-open";
            } else {
                return "YOUR_AD_UNIT_ID_G";
            }
        }

        public static String getAdUnitH() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/banner";
            } else {
                return "YOUR_AD_UNIT_ID_H";
            }
        }

        public static String getAdManagerInterstitialAdUnitId() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/interstitial";
            } else {
                return "YOUR_AD_UNIT_ID_I";
            }
        }

        public static String getSecondAdUnitId() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/native";
            } else {
                return "YOUR_AD_UNIT_ID_J";
            }
        }

        public static String getAdUnitK() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/interstitial";
            } else {
                return "YOUR_AD_UNIT_ID_K";
            }
        }

        public static String getRewardedAdUnitId() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/rewarded";
            } else {
                return "YOUR_AD_UNIT_ID_L";
            }
        }

        public static String getAdUnitM() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/banner";
            } else {
                return "YOUR_AD_UNIT_ID_M";
            }
        }
        public static String getAdUnitN() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/banner";
            } else {
                return "YOUR_AD_UNIT_ID_N";
            }
        }
    }

    public static int AD_TYPE_BANNER_ALT = 87;

    public static String MEDIA_TYPE_EXTRA = "IntentDataMediaType";
    public static String MEDIA_SELECTION_HINT_EXTRA = "IntentDataMediaSelectionHint";
    /**
     * Holds the same string as MEDIA_SELECTION_HINT_EXTRA, so both names refer to one Intent extra
     * key.
     */
    public static String INTENT_DATA_MEDIA_SELECTION_HINT = "IntentDataMediaSelectionHint";

    /**
     * Media types, the values the permission and directory code branches on.
     */
    public static int MEDIA_TYPE_IMAGE = 86;
    public static int MEDIA_TYPE_VIDEO = 87;
    public static int MEDIA_TYPE_AUDIO = 88;
    /**
     * MEDIA_TYPE_GIF, MEDIA_TYPE_OTHER_IMAGE, REQUEST_CODE_GIF and REQUEST_CODE_K are all 91, so a
     * single equality test matches all of them.
     */
    public static int MEDIA_TYPE_GIF = 91;
    public static int MEDIA_TYPE_OTHER_IMAGE = 91;
    /**
     * 92 is also CALLBACK_STICKER_GROUP_ID and REQUEST_CODE_L.
     */
    public static int MEDIA_TYPE_TEXT = 92;
    public static int REQUEST_CODE_GIF = 91;

    /**
     * The editor's mode for a video, its media type.
     */
    public static int EDIT_MODE_VIDEO = 87;

    /**
     * Tools of the editor's tool bar (the others have fixed codes 65 to 73 and 81). The clip menu
     * is also what the preview's mode button opens (REQUEST_CODE_F).
     */
    public static int ACTION_FILTER = 75;
    public static int ACTION_EDITOR = 76;
    public static int ACTION_STICKER = 77;
    public static int ACTION_MUTE = 78;
    public static int ACTION_MENU = 79;
    public static int ACTION_CANCEL = 80;
    /** The picture, video and GIF overlays (PlaylistFragment). */
    public static int ACTION_OVERLAY = 82;

    /**
     * The mute tool, enabled with save (67) and add (65) once a clip is loaded.
     */
    public static int MEDIA_POSITION_EXTRA = 78;

    /**
     * Mode of the overlay screen for texts; text stickers take touches in it.
     */
    public static int MODE_ADD_TEXT = 74;

    /**
     * How a text is exported: as a picture or by ffmpeg's drawtext.
     */
    public static int RENDER_TYPE_IMAGE = 1;
    public static int RENDER_TYPE_DRAW_TEXT = 2;

    /**
     * The sticker group whose download the reward activity reports back.
     */
    public static int CALLBACK_STICKER_GROUP_ID = 92;

    /**
     * Emoji categories: the folders 1 to 8 of the emoji assets, and -1 for the recent ones.
     */
    public abstract static class EmojiFolder {
        /**
         * -1 lies outside the folder numbers 1 to 8, so it never matches a numbered folder.
         */
        public static int EMOJI_FOLDER_ALL_SCREENS = -1;
        public static int EMOJI_FOLDER_FIRST_SCREEN_EMOJI = 1;
        public static int EMOJI_FOLDER_SECOND_SCREEN_FACE_COLOR = 2;
        public static int EMOJI_FOLDER_THIRD_SCREEN_FACE_GESTURE = 3;
        public static int EMOJI_FOLDER_FOURTH_SCREEN_OBJECT = 4;
        public static int EMOJI_FOLDER_FIFTH_SCREEN_FACES = 5;
        public static int EMOJI_FOLDER_SIXTH_SCREEN_FOLLOWING = 6;
        public static int EMOJI_FOLDER_SEVENTH_SCREEN_NTF = 7;
        public static int EMOJI_FOLDER_EIGHTH_SCREEN_HT = 8;
    }
    public static int MEDIA_TYPE_REQUEST_CODE = 9837;
    public static int MEDIA_REQUEST_CODE = 93337;
    public static String RECENT_GIFS_PREF = "PreferenceRecentGIFs";

    /**
     * A to G run from 74 to 80 and equal MODE_ADD_TEXT and ACTION_FILTER to ACTION_CANCEL; H to L
     * reuse the media type values 86, 88, 90, 91 and 92, so a result handler cannot tell these
     * sets apart by value alone.
     */
    public static int REQUEST_CODE_A = 74;
    public static int REQUEST_CODE_B = 75;
    public static int REQUEST_CODE_C = 76;
    public static int REQUEST_CODE_D = 77;
    public static int REQUEST_CODE_E = 78;
    public static int REQUEST_CODE_F = 79;
    public static int REQUEST_CODE_G = 80;
    /**
     * H (86) and I (88) are the only codes getRequiredPermissions tests for; every other code gets
     * the video set on SDK 33 and up.
     */
    public static int REQUEST_CODE_H = 86;
    public static int REQUEST_CODE_I = 88;
    public static int REQUEST_CODE_J = 90;
    public static int REQUEST_CODE_K = 91;
    public static int REQUEST_CODE_L = 92;

    /**
     * Returns 29 on every call; getRequiredPermissions uses it as its first threshold.
     */
    public static int getMinSdkForScopedStorage() {
        return 29;
    }

    /**
     * Chooses by SDK level first and by request code second; each call returns a new array.
     */
    public static String[] getRequiredPermissions(int requestCode) {
        // Below 29 the answer is WRITE_EXTERNAL_STORAGE for any code, and levels 29 to 32 get
        // READ_EXTERNAL_STORAGE, also for any code.
        if (android.os.Build.VERSION.SDK_INT >= getMinSdkForScopedStorage()) {
            // Level 34 and up adds the literal READ_MEDIA_VISUAL_USER_SELECTED permission string
            // to the image and video sets but not to audio; for example, REQUEST_CODE_I (88) on 34
            // gives only READ_MEDIA_AUDIO.
            if (android.os.Build.VERSION.SDK_INT >= 34) {
                if (requestCode == REQUEST_CODE_H) {
                    return new String[]{Manifest.permission.READ_MEDIA_IMAGES, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"};
                } else if (requestCode == REQUEST_CODE_I) {
                    return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
                } else {
                    return new String[]{Manifest.permission.READ_MEDIA_VIDEO, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"};
                }
            } else if (android.os.Build.VERSION.SDK_INT >= 33) {
                if (requestCode == REQUEST_CODE_H) {
                    return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                } else if (requestCode == REQUEST_CODE_I) {
                    return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
                } else {
                    return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
                }
            } else {
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            }
        }
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
