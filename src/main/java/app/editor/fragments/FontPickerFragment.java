/*
 * Shows a vertical list of fonts for the host to pick from and lets the user add font files to it.
 * The list is built from FontLoader's names, the entry matching the "selectedFont" argument is
 * marked, and a click goes through the adapter callback to the public listener. The add button has
 * two paths. On newer SDKs the system document picker's result is copied into the fonts directory
 * by copyPickedFont. On older ones FontPickerDialog is shown, and its Save reaches
 * onFontsSelected, which merges into the stored "PreferenceSDCardFonts" list. Both paths write to
 * fontAdapter, which exists only once onCreateView has run.
 */
package app.editor.fragments;

import app.adapter.FontListAdapter;

import app.constants.EditFile;
import app.constants.EditorConstants;

import app.dialog.FontPickerDialog;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.PrefsStore;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import model.FontItem;

import listener.FontListener;

import fonts.FontLoader;

import res.LayoutIds;
import res.ViewIds;

public class FontPickerFragment extends Fragment implements FontListener {


    /**
     * Callback the host implements to receive the chosen typeface and its name.
     */
    public interface OnFontSelectedListener {
        void onFontSelected(Typeface typeface, String fontName);
    }

    /**
     * Created in setupFontList from onCreateView; both add paths call it, so they depend on the
     * view having been created.
     */
    private FontListAdapter fontAdapter;
    /**
     * Set by the host after construction; it may stay null, which notifyFontSelected tolerates.
     */
    public OnFontSelectedListener listener;
    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created; the result goes to copyPickedFont.
     */
    private final ActivityResultLauncher pickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::copyPickedFont);

    private void setupFontList(View view) {

        List<String> fontNames = FontLoader.getFontNames();
        ArrayList<FontItem> fontItems = new ArrayList<>();
        for (String name : fontNames) {
            fontItems.add(new FontItem(name));
        }

        String selectedFont = getArguments() != null && getArguments().containsKey("selectedFont") ? getArguments().getString("selectedFont") : "";

        // The extra "watch_video" item is appended after all fonts, so it is always last when
        // present.
        if (getArguments() != null && getArguments().containsKey("canDownloadNewFonts") && getArguments().getBoolean("canDownloadNewFonts")) {
            fontItems.add(new FontItem("watch_video"));
        }

        view.findViewById(ViewIds.addFontButton).setOnClickListener(v -> launchFilePicker(view, v));

        // The loop does not break, so for names [A, B, A] with selectedFont A both items 0 and 2
        // are flagged and selectedIndex ends as 2; with no match it stays -1.
        int selectedIndex = -1;
        for (int i = 0; i < fontItems.size(); i++) {
            FontItem item = fontItems.get(i);
            if (item.name.equals(selectedFont)) {
                item.selected = true;
                selectedIndex = i;
            }
        }

        // The adapter's click callback is routed through notifyFontSelected so a missing listener
        // is skipped.
        fontAdapter = new FontListAdapter(
                fontItems,
                selectedIndex,
                this::notifyFontSelected
        );
        RecyclerView rv = view.findViewById(ViewIds.fontList);
        rv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rv.setAdapter(fontAdapter);
    }

    /**
     * Persists fonts returned by the picker dialog and shows them; an empty list changes nothing.
     */
    private void mergeSdCardFonts(View view, ArrayList<FontItem> newFonts) {
        if (newFonts.size() > 0) {
            ArrayList<FontItem> fonts = PrefsStore.getList("PreferenceSDCardFonts");
            if (fonts != null && fonts.size() > 0) {
                // only prepend fonts whose path is not stored yet
                for (FontItem newFont : newFonts) {
                    // A font counts as new only if no stored entry has an equal non-null path.
                    // Entries added earlier in this loop are checked too, so repeated paths inside
                    // newFonts are stored once.
                    boolean isNew = true;
                    for (FontItem existing : fonts) {
                        if (existing.path != null && existing.path.equals(newFont.path)) {
                            isNew = false;
                            break;
                        }
                    }
                    if (isNew) {
                        // Each kept font goes to the front, which reverses their order: new [X, Y]
                        // with stored [S] becomes [Y, X, S].
                        fonts.add(0, newFont);
                    }
                }
            } else {
                // With no stored list, newFonts is stored as given, without the path check.
                fonts = newFonts;
            }
            PrefsStore.putList("PreferenceSDCardFonts", fonts);
            // The adapter receives the whole newFonts list, not only the entries kept by the path
            // check above.
            fontAdapter.addFonts(view.getContext(), newFonts);
        }
    }

    private void launchFilePicker(View view, View anchor) {
        // The SDK threshold comes from EditorConstants and decides between the document picker and
        // the dialog.
        if (Build.VERSION.SDK_INT >= EditorConstants.getMinSdkForScopedStorage()) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("ttf");
            String[] mimeTypes = {mimeType};
            Intent fileIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
            fileIntent.setType("*/*");
            fileIntent.putExtra("android.intent.extra.MIME_TYPES", mimeTypes);
            fileIntent.addCategory("android.intent.category.OPENABLE");
            // Single selection matches copyPickedFont, which reads only the one URI from getData.
            fileIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
            pickerLauncher.launch(fileIntent);
        } else {
            // The dialog is given this fragment, so its Save calls back into onFontsSelected.
            FontPickerDialog.newInstance(this).show(getChildFragmentManager(), FontPickerDialog.class.getName());
        }
    }

    /** The picker dialog's Save, also after the dialog was recreated. */
    @Override
    public void onFontsSelected(ArrayList<FontItem> items) {
        // getView() is used, so this needs the fragment's view to exist when the dialog saves.
        mergeSdCardFonts(getView(), items);
    }

    private void notifyFontSelected(Typeface typeface, String fontName) {
        if (listener != null) {
            listener.onFontSelected(typeface, fontName);
        }
    }

    // Copies the picked font file into the app's fonts directory and adds it to the list
    private void copyPickedFont(ActivityResult activityResult) {
        EditFile font;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        // Cancelled or failed picks are ignored.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            try {
                Uri uri = null;
                if (activityResult.getData() != null) {
                    uri = activityResult.getData().getData();
                }

                ContentResolver contentResolver = getActivity().getContentResolver();
                String fontName = null;
                try {
                    // The display name of the picked document becomes the file name in the fonts
                    // directory. Any query failure is swallowed, fontName stays null, and nothing
                    // is copied.
                    Cursor cursor = contentResolver.query(uri, new String[]{"_display_name"}, null, null, null);
                    if (cursor != null) {
                        // If reading the row throws, the cursor is closed and any close failure is
                        // attached as suppressed before rethrowing, as try-with-resources would.
                        try {
                            if (cursor.moveToFirst()) {
                                fontName = cursor.getString(cursor.getColumnIndex("_display_name"));
                            }
                        } catch (Throwable th) {
                            try {
                                cursor.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                }

                if (fontName != null) {
                    boolean exists = false;
                    File fontsDirectory = new File(AppUtils.getFontsDirectory());
                    // The name is joined to the fonts directory and checked with canonical paths.
                    // For example "a.ttf" stays inside, while "../a.ttf" or "sub/a.ttf" resolve
                    // elsewhere and return without copying.
                    if (!isInsideDirectory(fontsDirectory, new File(AppUtils.getFontsDirectory(), fontName))) {
                        return;
                    }
                    for (String name : fontsDirectory.list()) {
                        if (name.equals(fontName)) {
                            exists = true;
                            break;
                        }
                    }

                    font = new EditFile(new File(AppUtils.getFontsDirectory(), fontName).getAbsolutePath());
                    try {
                        // The target is written through the ContentResolver using a file Uri for
                        // the destination path.
                        outputStream = contentResolver.openOutputStream(Uri.fromFile(font.getFile()));
                        inputStream = contentResolver.openInputStream(uri);
                        // The copy uses 1024-byte chunks and stops on the first read that returns
                        // 0 or less, which includes -1 at end of stream.
                        byte[] bArr = new byte[1024];
                        while (true) {
                            int read = inputStream.read(bArr);
                            if (read <= 0) {
                                break;
                            }
                            outputStream.write(bArr, 0, read);
                        }
                    } finally {
                        // Each stream is closed in its own try, so a failure closing the input
                        // still lets the output be closed.
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }

                        try {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (Exception e5) {
                            e5.printStackTrace();
                        }
                    }

                    // The new font goes straight to the adapter with its absolute path. Unlike the
                    // dialog path, it is not added to "PreferenceSDCardFonts" here.
                    fontAdapter.addFont(getContext(), new FontItem(fontName, font.getFile().getAbsolutePath()));
                }
            } catch (IOException e2) {
                try {
                    AppUtils2.logException(e2);
                } catch (Exception e4) {
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the file's canonical parent equals the canonical directory, so only
     * direct children count. For example, directory /f with /f/a.ttf gives true, while /f/../a.ttf
     * resolves to parent / and gives false.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        File base = directory.getCanonicalFile();
        File parent = file.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(base);
    }

    /**
     * The values are stored as fragment arguments, which setupFontList reads when the view is
     * built.
     */
    public static FontPickerFragment newInstance(String selectedFont, boolean canDownloadNewFonts) {
        FontPickerFragment fragment = new FontPickerFragment();
        Bundle args = new Bundle();
        args.putString("selectedFont", selectedFont);
        args.putBoolean("canDownloadNewFonts", canDownloadNewFonts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fontPickerFragment, container, false);
        // The list, adapter and add button are wired here, so neither add path works before this
        // has run.
        setupFontList(view);
        return view;
    }
}
