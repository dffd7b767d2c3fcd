package app.constants;

import android.Manifest;

import app.config.AppConfig;

/**
 * Constants here are public static fields that are not final, so any code can reassign them and
 * every reader sees the change.
 */
public abstract class EditorConstants {

    public abstract static class PermissionCodes {
        public static int CODE_A = 94;
        public static int CODE_B = 95;
        public static int CODE_C = 96;
    }

    public abstract static class PrefKeys {
        public static String TEXT_MOVEMENT_FEATURE = "PrefTextMovementFeature";
    }

    public abstract static class Limits {
        public static int LIMIT_A = -3;
        public static int LIMIT_B = 198766;
        public static int LIMIT_C = 98766522;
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
         * Negative, so it never equals CODE_1 through CODE_8.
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
         * 5000 ms, that is five seconds.
         */
        public static int SCROLL_DELAY_MS = 5000;
    }

    public abstract static class CodeRange{
        public static int FIRST_CODE = 0x7a;
        public static int SECOND_CODE = 0x7b;
    }

    /**
     * Each getter returns a fixed string; nothing here varies at runtime.
     */
    public abstract static class FacebookPlacements {
        public static String getPlacementA() {
            return "YOUR_PLACEMENT_ID_A";
        }

        public static String getPlacementB() {
            return "YOUR_PLACEMENT_ID_B";
        }

        public static String getPlacementC() {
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
     * FLAG_B, FLAG_C and FLAG_D all hold the same value, 1.
     */
    public abstract static class Toggles {
        public static int FLAG_A = 0;
        public static int FLAG_B = 1;
        public static int FLAG_C = 1;
        public static int FLAG_D = 1;
    }

    /**
     * Every getter follows one rule: the shared test unit while AppConfig.USE_TEST_ADS is set,
     * otherwise its own fixed id.
     */
    public abstract static class AdUnits {
        /**
         * The test-ads flag wins over adType; outside it, only AD_TYPE_BANNER_ALT selects the
         * alternate id.
         */
        public static String getAdUnitA(int adType) {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/banner";
            } else if (adType == AD_TYPE_BANNER_ALT) {
                return "YOUR_AD_UNIT_ID_A_ALT";
            }
            return "YOUR_AD_UNIT_ID_A";
        }

        public static String getAdUnitB() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/interstitial";
            } else {
                return "YOUR_AD_UNIT_ID_B";
            }
        }

        public static String getAdUnitC() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/banner";
            } else {
                return "YOUR_AD_UNIT_ID_C";
            }
        }

        public static String getAdUnitD() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/banner";
            } else {
                return "YOUR_AD_UNIT_ID_D";
            }
        }

        public static String getAdUnitE() {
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

        public static String getAdUnitI() {
            if (AppConfig.USE_TEST_ADS) {
                return "/6499/example/interstitial";
            } else {
                return "YOUR_AD_UNIT_ID_I";
            }
        }

        public static String getAdUnitJ() {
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

        public static String getAdUnitL() {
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

    /**
     * The only value getAdUnitA compares adType against.
     */
    public static int AD_TYPE_BANNER_ALT = 87;

    public static String MEDIA_TYPE_EXTRA = "IntentDataMediaType";
    public static String MEDIA_SELECTION_HINT_EXTRA = "IntentDataMediaSelectionHint";
    public static int MEDIA_TYPE_REQUEST_CODE = 9837;
    public static int MEDIA_REQUEST_CODE = 93337;
    public static String RECENT_GIFS_PREF = "PreferenceRecentGIFs";

    public static int REQUEST_CODE_A = 74;
    public static int REQUEST_CODE_B = 75;
    public static int REQUEST_CODE_C = 76;
    public static int REQUEST_CODE_D = 77;
    public static int REQUEST_CODE_E = 78;
    public static int REQUEST_CODE_F = 79;
    public static int REQUEST_CODE_G = 80;
    /**
     * REQUEST_CODE_H and REQUEST_CODE_I are the codes getRequiredPermissions branches on.
     */
    public static int REQUEST_CODE_H = 86;
    public static int REQUEST_CODE_I = 88;
    public static int REQUEST_CODE_J = 90;
    public static int REQUEST_CODE_K = 91;
    public static int REQUEST_CODE_L = 92;

    /**
     * Threshold API level for getRequiredPermissions; raising it moves more devices into the
     * write-permission branch.
     */
    public static int getMinSdkForScopedStorage() {
        return 29;
    }

    /**
     * Picks the runtime permissions by request code and device API level. REQUEST_CODE_H gets the
     * image permission, REQUEST_CODE_I audio, and every other code falls back to video.
     */
    public static String[] getRequiredPermissions(int requestCode) {
        if (android.os.Build.VERSION.SDK_INT >= getMinSdkForScopedStorage()) {
            // From API 34, image and video requests also ask for READ_MEDIA_VISUAL_USER_SELECTED,
            // which lets the user grant access to a chosen subset.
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
        // Below the threshold, the write permission is requested regardless of request code.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
