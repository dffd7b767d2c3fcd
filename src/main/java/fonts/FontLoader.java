package fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.briderio.videoandimageeditor.VideoEditorApplication;

import app.util.AppUtils;
import app.util.AppUtils2;

/**
 * Fonts by file name (e.g. "Elegant.ttf"): the bundled ones in the "fonts/" assets, and the
 * downloaded or picked ones in the fonts directory, which win over an asset of the same name.
 */
public class FontLoader {

    /** The font new text overlays start with; bundled under fonts/ (a copy of the system's DejaVu Serif). */
    public static final String DEFAULT_FONT = "DejaVuSerif.ttf";

    private static final String ASSET_FOLDER = "fonts";

    private static final Map<String, Typeface> cache = new HashMap<>();

    public static String getDefaultFont() {
        return DEFAULT_FONT;
    }

    /** The bundled font names, then the files of the fonts directory that are not bundled. */
    public static List<String> getFontNames() {
        List<String> names = new ArrayList<>();
        try {
            String[] assets = VideoEditorApplication.getInstance().getAssets().list(ASSET_FOLDER);
            if (assets != null) {
                Arrays.sort(assets);
                names.addAll(Arrays.asList(assets));
            }
        } catch (IOException e) {
            AppUtils2.logException(e);
        }
        File[] files = new File(AppUtils.getFontsDirectory()).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && !names.contains(file.getName())) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }

    /** The font's file in the fonts directory when it is there, else the bare name. */
    public static String getFontPath(String name) {
        File file = new File(AppUtils.getFontsDirectory(), name);
        return file.exists() ? file.getAbsolutePath() : name;
    }

    public static Typeface getTypeface(String name) {
        return getTypeface(VideoEditorApplication.getInstance(), name);
    }

    /** The font's typeface, cached by name; null when neither a file nor an asset loads. */
    public static synchronized Typeface getTypeface(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        Typeface typeface = cache.get(name);
        if (typeface != null) {
            return typeface;
        }
        try {
            File file = new File(AppUtils.getFontsDirectory(), name);
            if (file.exists()) {
                typeface = Typeface.createFromFile(file);
            } else {
                typeface = Typeface.createFromAsset(context.getAssets(), ASSET_FOLDER + "/" + name);
            }
        } catch (RuntimeException e) {
            AppUtils2.logException(e);
            return null;
        }
        cache.put(name, typeface);
        return typeface;
    }

    /** Forgets the loaded typefaces, so changed font files are read again. */
    public static synchronized void clearCache() {
        cache.clear();
    }
}
