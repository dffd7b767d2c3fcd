/*
 * Shows a full-screen dialog with a grid of emoji and sticker cells for one of eight categories
 * plus a combined recent view, and reports taps to a caller-supplied listener. The hosting code
 * builds it through newInstance, and onCreateView then runs initViews, which fixes the column
 * count, decides folderId, fills emojiList and wires a StickerAdapter into a GridLayoutManager.
 * Each category button calls refreshCategory, which re-runs checkFolderExists and
 * populateEmojiList and hands the new list to the same adapter. Recently pressed paths build up in
 * recentEmojis and are written to default SharedPreferences under "RecentEmojiList:" plus the
 * category number, as a serialized ArrayList encoded as letters. They are written when the
 * category changes and when Done is pressed.
 */
package app.dialog;

import app.constants.EditorConstants;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.MediaUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.StickerAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import res.DrawableIds;
import res.ViewIds;
import res.LayoutIds;

/**
 * The fields below are shared by the view setup, the category click handlers and the adapter
 * callbacks, so their order of update matters. emojiType must still hold the outgoing category
 * when populateEmojiList runs.
 */
public class EmojiPickerDialogFragment extends DialogFragment {

    /**
     * Set only by newInstance and never put into the Bundle, so every use is null-checked before
     * it is called.
     */
    private OnEmojiSelectedListener listener;
    private StickerAdapter adapter;
    /**
     * Grid column count from computeColumnWidth. It also bounds how many recent paths are saved
     * per category and how many padding cells populateEmojiList appends.
     */
    private int spanCount;
    /**
     * Category currently shown. Category handlers assign it only after refreshCategory returns, so
     * populateEmojiList can still save recents under the previous category's key.
     */
    private int emojiType;
    /**
     * Raw list of cell strings given to the adapter: asset paths, local sticker paths prefixed
     * with "|", entries loaded from saved recent lists, and "dummy row" padding cells. It is
     * replaced with a new list on every populateEmojiList call.
     */
    private ArrayList emojiList;
    /**
     * Nonzero only when checkFolderExists keeps the category type. In that case the span lookup
     * stretches the last cell across the whole row and the adapter receives the value through its
     * constructor and setStickers.
     */
    private int folderId = 0;
    /**
     * Paths pressed in the current category, newest first. The list is replaced from preferences
     * when the category changes and emptied when the combined recent view is shown.
     */
    private ArrayList recentEmojis = new ArrayList(); // recently clicked emoji list
    /**
     * Callbacks to the host: onEmojiPicked on a long press with the path parsed as an int, and
     * onRecentEmojiAdded on a normal press.
     */
    public interface OnEmojiSelectedListener {
        void onEmojiPicked(int id);
        void onRecentEmojiAdded(String emojiPath);
    }
    /**
     * Must run after the layout is inflated. spanCount is computed before populateEmojiList
     * because the padding and recent truncation there divide by it, and folderId is decided before
     * the adapter is built with it.
     */
    private void initViews(View root) {
        root.findViewById(ViewIds.emojiCloseBtn).setOnClickListener(this::onCloseClick);
        // Reads the category passed to newInstance; without arguments getArguments() is null and
        // this line throws.
        emojiType = getArguments().getInt("emojiType", EditorConstants.EmojiFolder.EMOJI_FOLDER_FIRST_SCREEN_EMOJI);
        checkFolderExists(root.getContext(), emojiType);
        // Integer division of the screen width by 120 pixels, so a 1080-pixel-wide screen gives
        // 1080 / 120 = 9 columns and a 720-pixel one gives 6.
        spanCount = computeColumnWidth(root.getContext(), 120); // cell width in pixels; a larger value gives fewer columns
        populateEmojiList(root.getContext(), emojiType);
        // The adapter keeps the emojiList reference passed here; later categories are pushed to it
        // through setStickers in refreshCategory.
        adapter = new StickerAdapter(root.getContext(), emojiList, folderId, new StickerAdapter.StickerListener() {
            @Override
            public void onStickerLongPressed(String emojiPath) {
                if (listener != null) {
                    // Integer.parseInt throws NumberFormatException unless the trimmed path is a
                    // plain integer, so long presses only reach the listener for cells whose
                    // string is numeric.
                    listener.onEmojiPicked(Integer.parseInt(emojiPath.trim()));
                }
            }

            @Override
            public void onStickerPressed(String emojiPath) {
                // Looks up an earlier entry for the same path; when indexOf's result differs from
                // the constant it is removed before the path is added again.
                int containerIndex = recentEmojis.indexOf(emojiPath);
                if (containerIndex != EditorConstants.EmojiFolder.EMOJI_FOLDER_ALL_SCREENS) {
                    recentEmojis.remove(containerIndex);
                }
                // Inserting at index 0 keeps the most recent press first, which is the end that
                // the truncation in populateEmojiList and onDoneClick keeps.
                recentEmojis.add(0, emojiPath);
                if (listener != null) {
                    listener.onRecentEmojiAdded(emojiPath);
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) root.findViewById(ViewIds.stickerRecyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        // Gives every cell one column, except that the last cell fills a whole row when folderId
        // is positive.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With spanCount 9 and 18 cells, position 17 returns 9 and takes a row by itself,
                // pushing it onto a new line.
                if (folderId > 0) {
                    if (position == emojiList.size() - 1)
                        return spanCount; // span entire row
                    return 1; // single cell Sticker
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        root.findViewById(ViewIds.emojiCategoryFace).setOnClickListener(this::onFirstCategoryClick);
        root.findViewById(ViewIds.emojiCategoryFaceColor).setOnClickListener(this::onSecondCategoryClick);
        root.findViewById(ViewIds.emojiCategoryFaceX).setOnClickListener(this::onThirdCategoryClick);
        root.findViewById(ViewIds.emojiCategoryObject).setOnClickListener(this::onFourthCategoryClick);
        root.findViewById(ViewIds.emojiCategoryFaces).setOnClickListener(this::onFifthCategoryClick);
        root.findViewById(ViewIds.emojiCategoryWsf).setOnClickListener(this::onSixthCategoryClick);
        root.findViewById(ViewIds.emojiCategoryNtf).setOnClickListener(this::onSeventhCategoryClick);
        root.findViewById(ViewIds.emojiCategoryHt).setOnClickListener(this::onEighthCategoryClick);

        // Loads all eight saved recent lists only to decide whether the recent button is shown.
        // Each load decodes and deserializes its preference value.
        ArrayList recent1 = loadRecentList("RecentEmojiList:1"), recent2 = loadRecentList("RecentEmojiList:2"),
                recent3 = loadRecentList("RecentEmojiList:3"), recent4 = loadRecentList("RecentEmojiList:4"),
                recent5 = loadRecentList("RecentEmojiList:5"), recent6 = loadRecentList("RecentEmojiList:6"),
                recent7 = loadRecentList("RecentEmojiList:7"), recent8 = loadRecentList("RecentEmojiList:8");
        // Becomes true as soon as any of the eight lists is non-null and non-empty, and stays true
        // for the remaining checks.
        boolean hasRecent = false;
        if ((recent1 != null && recent1.size() > 0) || hasRecent) hasRecent = true;
        if ((recent2 != null && recent2.size() > 0) || hasRecent) hasRecent = true;
        if ((recent3 != null && recent3.size() > 0) || hasRecent) hasRecent = true;
        if ((recent4 != null && recent4.size() > 0) || hasRecent) hasRecent = true;
        if ((recent5 != null && recent5.size() > 0) || hasRecent) hasRecent = true;
        if ((recent6 != null && recent6.size() > 0) || hasRecent) hasRecent = true;
        if ((recent7 != null && recent7.size() > 0) || hasRecent) hasRecent = true;
        if ((recent8 != null && recent8.size() > 0) || hasRecent) hasRecent = true;
        // With no saved recents anywhere, the recent button is removed from the layout and gets no
        // click handler. The category handlers still find it by id and reset its image.
        if (hasRecent) {
            root.findViewById(ViewIds.emojiCategoryTime).setOnClickListener(this::onRecentCategoryClick);
        } else {
            root.findViewById(ViewIds.emojiCategoryTime).setVisibility(View.GONE);
        }
        root.findViewById(ViewIds.emojiDoneBtn).setOnClickListener(this::onDoneClick);
    }
    /**
     * Returns how many cells of the given pixel width fit across the display, rounded down. A
     * screen narrower than the width gives 0.
     */
    private int computeColumnWidth(Context context, int pixels) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels / pixels;
    }
    /**
     * Decides folderId for the given category from the media-folder state reported by AppUtils2
     * and from the contents of the category's folder under the stickers directory.
     */
    private void checkFolderExists(Context context, int type) { // folderId keeps the type only while its sticker folder has no files
        this.folderId = type;
        // It is cleared when AppUtils2 reports no empty media folders, and always for the sixth
        // and eighth categories, whatever their folders hold.
        if (!(AppUtils2.hasEmptyMediaFolders()) || type == EditorConstants.EmojiFolder.EMOJI_FOLDER_SIXTH_SCREEN_FOLLOWING || type == EditorConstants.EmojiFolder.EMOJI_FOLDER_EIGHTH_SCREEN_HT) {
            this.folderId = 0;
        } else {
            // Zero and negative types never look at the disk, so folderId keeps that value. Only
            // positive values affect the span lookup.
            if (type > 0) {
                File dir = new File(AppUtils.getStickersDirectory() + File.separator + type);
                // If the path is missing, is not a directory, or listFiles returns null, folderId
                // keeps the type.
                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0) {
                        this.folderId = 0; // reset
                    }
                }
            }
        }
    }
    /**
     * Closes without saving recentEmojis, so presses since the last category change are kept only
     * when Done is used.
     */
    private void onCloseClick(View view) {
        dismiss();
    }
    /**
     * Shows the combined recent view: it highlights the clock button, resets the other eight
     * category buttons to their plain images, and reloads the grid. Nothing happens when that view
     * is already shown.
     */
    private void onRecentCategoryClick(View view) {
        if (emojiType != EditorConstants.EmojiFolder.EMOJI_FOLDER_ALL_SCREENS) {
            ImageButton emojiCategoryTime = (ImageButton) view;
            emojiCategoryTime.setImageResource(DrawableIds.ic_emoji_time_selected);
            ImageButton emojiCategoryFaceColor = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaceColor);
            emojiCategoryFaceColor.setImageResource(DrawableIds.ic_emoji_face_color);
            ImageButton emojiCategoryFaceX = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaceX);
            emojiCategoryFaceX.setImageResource(DrawableIds.ic_emoji_face_x);
            ImageButton emojiCategoryObject = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryObject);
            emojiCategoryObject.setImageResource(DrawableIds.ic_emoji_object);
            ImageButton emojiCategoryFaces = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaces);
            emojiCategoryFaces.setImageResource(DrawableIds.ic_emoji_faces);
            ImageButton emojiCategoryWsf = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryWsf);
            emojiCategoryWsf.setImageResource(DrawableIds.ic_emoji_wsf);
            ImageButton emojiCategoryNtf = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryNtf);
            emojiCategoryNtf.setImageResource(DrawableIds.ic_emoji_ntf);
            ImageButton emojiCategoryHt = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryHt);
            emojiCategoryHt.setImageResource(DrawableIds.ic_emoji_ht);
            ImageButton emojiCategoryFace = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFace);
            emojiCategoryFace.setImageResource(DrawableIds.ic_emoji_face);
            // Runs before emojiType is reassigned, so populateEmojiList still sees the old
            // category and saves its recents under that key.
            refreshCategory(view.getContext(), EditorConstants.EmojiFolder.EMOJI_FOLDER_ALL_SCREENS);
            emojiType = EditorConstants.EmojiFolder.EMOJI_FOLDER_ALL_SCREENS;
        }
    }
    /**
     * Saves the current category's recent paths and closes the dialog.
     */
    private void onDoneClick(View view) {
        // Skips the save when nothing was pressed, when emojiType is -1, or when the grid has only
        // one column or none.
        if (recentEmojis != null && recentEmojis.size() > 0 && emojiType != -1 && spanCount > 1) {
            // Keeps the whole list when it has fewer than spanCount entries, else its first
            // spanCount - 1. With spanCount 9 and 12 recents, 8 are stored. The copy into a new
            // ArrayList gives writeObject a standalone list rather than a subList view.
            saveRecentList("RecentEmojiList:" + emojiType, (recentEmojis.size() < spanCount) ? recentEmojis : new ArrayList(recentEmojis.subList(0, spanCount - 1)));
        }
        dismiss();
    }
    /**
     * Each category handler follows the same pattern: skip if its category is already shown, set
     * its own button to the selected image, reset the other eight buttons to their plain images,
     * refresh the grid, and only then record the new emojiType.
     */
    private void onFirstCategoryClick(View view) {
        if (emojiType != 1) {
            ImageButton emojiCategoryFace = (ImageButton) view;
            emojiCategoryFace.setImageResource(DrawableIds.ic_emoji_face_selected);
            ImageButton emojiCategoryFaceX = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaceX);
            emojiCategoryFaceX.setImageResource(DrawableIds.ic_emoji_face_x);
            ImageButton emojiCategoryObject = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryObject);
            emojiCategoryObject.setImageResource(DrawableIds.ic_emoji_object);
            ImageButton emojiCategoryFaces = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaces);
            emojiCategoryFaces.setImageResource(DrawableIds.ic_emoji_faces);
            ImageButton emojiCategoryWsf = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryWsf);
            emojiCategoryWsf.setImageResource(DrawableIds.ic_emoji_wsf);
            ImageButton emojiCategoryNtf = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryNtf);
            emojiCategoryNtf.setImageResource(DrawableIds.ic_emoji_ntf);
            ImageButton emojiCategoryHt = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryHt);
            emojiCategoryHt.setImageResource(DrawableIds.ic_emoji_ht);
            ImageButton emojiCategoryFaceColor = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaceColor);
            emojiCategoryFaceColor.setImageResource(DrawableIds.ic_emoji_face_color);
            ImageButton emojiCategoryTime = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryTime);
            emojiCategoryTime.setImageResource(DrawableIds.ic_emoji_time);
            // Reloads folderId and emojiList for the first category and pushes them to the
            // adapter.
            refreshCategory(view.getContext(), EditorConstants.EmojiFolder.EMOJI_FOLDER_FIRST_SCREEN_EMOJI);
            emojiType = EditorConstants.EmojiFolder.EMOJI_FOLDER_FIRST_SCREEN_EMOJI;
        }
    }
    /**
     * Same pattern for the second category, highlighting the face-color button.
     */
    private void onSecondCategoryClick(View view) {
        if (emojiType != EditorConstants.EmojiFolder.EMOJI_FOLDER_SECOND_SCREEN_FACE_COLOR) {
            ImageButton emojiCategoryFaceColor = (ImageButton) view;
            emojiCategoryFaceColor.setImageResource(DrawableIds.ic_emoji_face_color_selected);
            ImageButton emojiCategoryFace = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFace);
            emojiCategoryFace.setImageResource(DrawableIds.ic_emoji_face);
            ImageButton emojiCategoryFaceX = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaceX);
            emojiCategoryFaceX.setImageResource(DrawableIds.ic_emoji_face_x);
            ImageButton emojiCategoryObject = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryObject);
            emojiCategoryObject.setImageResource(DrawableIds.ic_emoji_object);
            ImageButton emojiCategoryFaces = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaces);
            emojiCategoryFaces.setImageResource(DrawableIds.ic_emoji_faces);
            ImageButton emojiCategoryNtf = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryNtf);
            emojiCategoryNtf.setImageResource(DrawableIds.ic_emoji_ntf);
            ImageButton emojiCategoryHt = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryHt);
            emojiCategoryHt.setImageResource(DrawableIds.ic_emoji_ht);
            ImageButton emojiCategoryWsf = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryWsf);
            emojiCategoryWsf.setImageResource(DrawableIds.ic_emoji_wsf);
            ImageButton emojiCategoryTime = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryTime);
            emojiCategoryTime.setImageResource(DrawableIds.ic_emoji_time);
            refreshCategory(view.getContext(), EditorConstants.EmojiFolder.EMOJI_FOLDER_SECOND_SCREEN_FACE_COLOR);
            emojiType = EditorConstants.EmojiFolder.EMOJI_FOLDER_SECOND_SCREEN_FACE_COLOR;
        }
    }
    /**
     * Same pattern for the third category, highlighting the FaceX button.
     */
    private void onThirdCategoryClick(View view) {
        if (emojiType != EditorConstants.EmojiFolder.EMOJI_FOLDER_THIRD_SCREEN_FACE_GESTURE) {
            ImageButton emojiCategoryFaceX = (ImageButton) view;
            emojiCategoryFaceX.setImageResource(DrawableIds.ic_emoji_face_x_selected);
            ImageButton emojiCategoryFace = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFace);
            emojiCategoryFace.setImageResource(DrawableIds.ic_emoji_face);
            ImageButton emojiCategoryFaceColor = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaceColor);
            emojiCategoryFaceColor.setImageResource(DrawableIds.ic_emoji_face_color);
            ImageButton emojiCategoryObject = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryObject);
            emojiCategoryObject.setImageResource(DrawableIds.ic_emoji_object);
            ImageButton emojiCategoryFaces = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaces);
            emojiCategoryFaces.setImageResource(DrawableIds.ic_emoji_faces);
            ImageButton emojiCategoryWsf = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryWsf);
            emojiCategoryWsf.setImageResource(DrawableIds.ic_emoji_wsf);
            ImageButton emojiCategoryNtf = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryNtf);
            emojiCategoryNtf.setImageResource(DrawableIds.ic_emoji_ntf);
            ImageButton emojiCategoryHt = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryHt);
            emojiCategoryHt.setImageResource(DrawableIds.ic_emoji_ht);
            ImageButton emojiCategoryTime = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryTime);
            emojiCategoryTime.setImageResource(DrawableIds.ic_emoji_time);
            refreshCategory(view.getContext(), EditorConstants.EmojiFolder.EMOJI_FOLDER_THIRD_SCREEN_FACE_GESTURE);
            emojiType = EditorConstants.EmojiFolder.EMOJI_FOLDER_THIRD_SCREEN_FACE_GESTURE;
        }
    }
    /**
     * Same pattern for the fourth category, highlighting the object button.
     */
    private void onFourthCategoryClick(View view) {
        if (emojiType != EditorConstants.EmojiFolder.EMOJI_FOLDER_FOURTH_SCREEN_OBJECT) {
            ImageButton emojiCategoryObject = (ImageButton) view;
            emojiCategoryObject.setImageResource(DrawableIds.ic_emoji_object_selected);
            ImageButton emojiCategoryFace = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFace);
            emojiCategoryFace.setImageResource(DrawableIds.ic_emoji_face);
            ImageButton emojiCategoryFaceX = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaceX);
            emojiCategoryFaceX.setImageResource(DrawableIds.ic_emoji_face_x);
            ImageButton emojiCategoryFaceColor = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaceColor);
            emojiCategoryFaceColor.setImageResource(DrawableIds.ic_emoji_face_color);
            ImageButton emojiCategoryFaces = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaces);
            emojiCategoryFaces.setImageResource(DrawableIds.ic_emoji_faces);
            ImageButton emojiCategoryWsf = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryWsf);
            emojiCategoryWsf.setImageResource(DrawableIds.ic_emoji_wsf);
            ImageButton emojiCategoryNtf = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryNtf);
            emojiCategoryNtf.setImageResource(DrawableIds.ic_emoji_ntf);
            ImageButton emojiCategoryHt = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryHt);
            emojiCategoryHt.setImageResource(DrawableIds.ic_emoji_ht);
            ImageButton emojiCategoryTime = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryTime);
            emojiCategoryTime.setImageResource(DrawableIds.ic_emoji_time);
            refreshCategory(view.getContext(), EditorConstants.EmojiFolder.EMOJI_FOLDER_FOURTH_SCREEN_OBJECT);
            emojiType = EditorConstants.EmojiFolder.EMOJI_FOLDER_FOURTH_SCREEN_OBJECT;
        }
    }
    /**
     * Same pattern for the fifth category, highlighting the faces button.
     */
    private void onFifthCategoryClick(View view) {
        if (emojiType != EditorConstants.EmojiFolder.EMOJI_FOLDER_FIFTH_SCREEN_FACES) {
            ImageButton emojiCategoryFaces = (ImageButton) view;
            emojiCategoryFaces.setImageResource(DrawableIds.ic_emoji_faces_selected);
            ImageButton emojiCategoryFace = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFace);
            emojiCategoryFace.setImageResource(DrawableIds.ic_emoji_face);
            ImageButton emojiCategoryFaceX = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaceX);
            emojiCategoryFaceX.setImageResource(DrawableIds.ic_emoji_face_x);
            ImageButton emojiCategoryFaceColor = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaceColor);
            emojiCategoryFaceColor.setImageResource(DrawableIds.ic_emoji_face_color);
            ImageButton emojiCategoryObject = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryObject);
            emojiCategoryObject.setImageResource(DrawableIds.ic_emoji_object);
            ImageButton emojiCategoryWsf = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryWsf);
            emojiCategoryWsf.setImageResource(DrawableIds.ic_emoji_wsf);
            ImageButton emojiCategoryNtf = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryNtf);
            emojiCategoryNtf.setImageResource(DrawableIds.ic_emoji_ntf);
            ImageButton emojiCategoryHt = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryHt);
            emojiCategoryHt.setImageResource(DrawableIds.ic_emoji_ht);
            ImageButton emojiCategoryTime = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryTime);
            emojiCategoryTime.setImageResource(DrawableIds.ic_emoji_time);
            refreshCategory(view.getContext(), EditorConstants.EmojiFolder.EMOJI_FOLDER_FIFTH_SCREEN_FACES);
            emojiType = EditorConstants.EmojiFolder.EMOJI_FOLDER_FIFTH_SCREEN_FACES;
        }
    }
    /**
     * Same pattern for the sixth category; checkFolderExists always clears folderId for this type.
     */
    private void onSixthCategoryClick(View view) {
        if (emojiType != EditorConstants.EmojiFolder.EMOJI_FOLDER_SIXTH_SCREEN_FOLLOWING) {
            ImageButton emojiCategoryWsf = (ImageButton) view;
            emojiCategoryWsf.setImageResource(DrawableIds.ic_emoji_wsf_selected);
            ImageButton emojiCategoryFace = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFace);
            emojiCategoryFace.setImageResource(DrawableIds.ic_emoji_face);
            ImageButton emojiCategoryFaceX = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaceX);
            emojiCategoryFaceX.setImageResource(DrawableIds.ic_emoji_face_x);
            ImageButton emojiCategoryFaceColor = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaceColor);
            emojiCategoryFaceColor.setImageResource(DrawableIds.ic_emoji_face_color);
            ImageButton emojiCategoryObject = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryObject);
            emojiCategoryObject.setImageResource(DrawableIds.ic_emoji_object);
            ImageButton emojiCategoryFaces = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaces);
            emojiCategoryFaces.setImageResource(DrawableIds.ic_emoji_faces);
            ImageButton emojiCategoryNtf = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryNtf);
            emojiCategoryNtf.setImageResource(DrawableIds.ic_emoji_ntf);
            ImageButton emojiCategoryHt = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryHt);
            emojiCategoryHt.setImageResource(DrawableIds.ic_emoji_ht);
            ImageButton emojiCategoryTime = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryTime);
            emojiCategoryTime.setImageResource(DrawableIds.ic_emoji_time);
            refreshCategory(view.getContext(), EditorConstants.EmojiFolder.EMOJI_FOLDER_SIXTH_SCREEN_FOLLOWING);
            emojiType = EditorConstants.EmojiFolder.EMOJI_FOLDER_SIXTH_SCREEN_FOLLOWING;
        }
    }
    /**
     * Same pattern for the seventh category, highlighting the Ntf button.
     */
    private void onSeventhCategoryClick(View view) {
        if (emojiType != EditorConstants.EmojiFolder.EMOJI_FOLDER_SEVENTH_SCREEN_NTF) {
            ImageButton emojiCategoryNtf = (ImageButton) view;
            emojiCategoryNtf.setImageResource(DrawableIds.ic_emoji_ntf_selected);
            ImageButton emojiCategoryFace = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFace);
            emojiCategoryFace.setImageResource(DrawableIds.ic_emoji_face);
            ImageButton emojiCategoryFaceX = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaceX);
            emojiCategoryFaceX.setImageResource(DrawableIds.ic_emoji_face_x);
            ImageButton emojiCategoryFaceColor = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaceColor);
            emojiCategoryFaceColor.setImageResource(DrawableIds.ic_emoji_face_color);
            ImageButton emojiCategoryObject = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryObject);
            emojiCategoryObject.setImageResource(DrawableIds.ic_emoji_object);
            ImageButton emojiCategoryFaces = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaces);
            emojiCategoryFaces.setImageResource(DrawableIds.ic_emoji_faces);
            ImageButton emojiCategoryWsf = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryWsf);
            emojiCategoryWsf.setImageResource(DrawableIds.ic_emoji_wsf);
            ImageButton emojiCategoryHt = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryHt);
            emojiCategoryHt.setImageResource(DrawableIds.ic_emoji_ht);
            ImageButton emojiCategoryTime = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryTime);
            emojiCategoryTime.setImageResource(DrawableIds.ic_emoji_time);
            refreshCategory(view.getContext(), EditorConstants.EmojiFolder.EMOJI_FOLDER_SEVENTH_SCREEN_NTF);
            emojiType = EditorConstants.EmojiFolder.EMOJI_FOLDER_SEVENTH_SCREEN_NTF;
        }
    }
    /**
     * Same pattern for the eighth category; checkFolderExists always clears folderId for this type
     * too.
     */
    private void onEighthCategoryClick(View view) {
        if (emojiType != EditorConstants.EmojiFolder.EMOJI_FOLDER_EIGHTH_SCREEN_HT) {
            ImageButton emojiCategoryHt = (ImageButton) view;
            emojiCategoryHt.setImageResource(DrawableIds.ic_emoji_ht_selected);
            ImageButton emojiCategoryFace = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFace);
            emojiCategoryFace.setImageResource(DrawableIds.ic_emoji_face);
            ImageButton emojiCategoryFaceX = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaceX);
            emojiCategoryFaceX.setImageResource(DrawableIds.ic_emoji_face_x);
            ImageButton emojiCategoryFaceColor = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaceColor);
            emojiCategoryFaceColor.setImageResource(DrawableIds.ic_emoji_face_color);
            ImageButton emojiCategoryObject = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryObject);
            emojiCategoryObject.setImageResource(DrawableIds.ic_emoji_object);
            ImageButton emojiCategoryFaces = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryFaces);
            emojiCategoryFaces.setImageResource(DrawableIds.ic_emoji_faces);
            ImageButton emojiCategoryWsf = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryWsf);
            emojiCategoryWsf.setImageResource(DrawableIds.ic_emoji_wsf);
            ImageButton emojiCategoryNtf = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryNtf);
            emojiCategoryNtf.setImageResource(DrawableIds.ic_emoji_ntf);
            ImageButton emojiCategoryTime = (ImageButton) view.getRootView().findViewById(ViewIds.emojiCategoryTime);
            emojiCategoryTime.setImageResource(DrawableIds.ic_emoji_time);
            refreshCategory(view.getContext(), EditorConstants.EmojiFolder.EMOJI_FOLDER_EIGHTH_SCREEN_HT);
            emojiType = EditorConstants.EmojiFolder.EMOJI_FOLDER_EIGHTH_SCREEN_HT;
        }
    }
    /**
     * Spreads the nine category buttons and the Done button evenly across the bar when their
     * natural widths leave spare room. Widths are only valid after layout, hence the call from a
     * posted runnable.
     */
    private static void layoutButtonsEvenly(View root) {
        try {
            // Sums the measured widths of the ten views; a missing view makes findViewById return
            // null and the catch below swallows the resulting exception.
            int totalWidth = root.findViewById(ViewIds.emojiCategoryFace).getWidth() + root.findViewById(ViewIds.emojiCategoryFaceColor).getWidth() +
                    root.findViewById(ViewIds.emojiCategoryFaceX).getWidth() + root.findViewById(ViewIds.emojiCategoryObject).getWidth() +
                    root.findViewById(ViewIds.emojiCategoryFaces).getWidth() + root.findViewById(ViewIds.emojiCategoryWsf).getWidth() +
                    root.findViewById(ViewIds.emojiCategoryNtf).getWidth() + root.findViewById(ViewIds.emojiCategoryHt).getWidth() +
                    root.findViewById(ViewIds.emojiCategoryTime).getWidth() + root.findViewById(ViewIds.emojiDoneBtn).getWidth();
            // When the buttons already fill or exceed the root width, their layout params are left
            // untouched.
            if (totalWidth < root.getWidth()) {
                // Width 0 with a weight lets LinearLayout divide the space; ten views at 0.1 each
                // add up to 1.0. One params object is shared by all ten views.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 0.1f;
                root.findViewById(ViewIds.emojiCategoryFace).setLayoutParams(params);
                root.findViewById(ViewIds.emojiCategoryFaceColor).setLayoutParams(params);
                root.findViewById(ViewIds.emojiCategoryFaceX).setLayoutParams(params);
                root.findViewById(ViewIds.emojiCategoryObject).setLayoutParams(params);
                root.findViewById(ViewIds.emojiCategoryFaces).setLayoutParams(params);
                root.findViewById(ViewIds.emojiCategoryWsf).setLayoutParams(params);
                root.findViewById(ViewIds.emojiCategoryNtf).setLayoutParams(params);
                root.findViewById(ViewIds.emojiCategoryHt).setLayoutParams(params);
                root.findViewById(ViewIds.emojiCategoryTime).setLayoutParams(params);
                root.findViewById(ViewIds.emojiDoneBtn).setLayoutParams(params);
            }
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * Builds the fragment with the category in its arguments, where initViews reads it, and the
     * listener in a field.
     */
    public static EmojiPickerDialogFragment newInstance(int emojiFolder , OnEmojiSelectedListener listener) {
        Bundle args = new Bundle();
        EmojiPickerDialogFragment fragment = new EmojiPickerDialogFragment();
        // Assigned directly rather than through the Bundle, so an instance created by the
        // framework's no-argument constructor has a null listener.
        fragment.listener = listener;
        args.putInt("emojiType", emojiFolder);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Rebuilds emojiList for emojiFolder and swaps recentEmojis to that category's saved list. The
     * steps run in this order: save the outgoing recents, load the incoming ones, add built-in
     * asset paths or saved recents, add MediaUtils entries, then local stickers and padding.
     */
    private void populateEmojiList(Context context, int emojiFolder) {
        emojiList = new ArrayList();
        // Saves the outgoing category's presses under the key of emojiType, which still names the
        // old category. It keeps at most spanCount entries: with spanCount 9 and 12 recents, the
        // first 9 are kept. The combined recent view is never saved back.
        if (emojiType != EditorConstants.EmojiFolder.EMOJI_FOLDER_ALL_SCREENS && recentEmojis.size() > 0 && spanCount > 1) {
            saveRecentList("RecentEmojiList:" + emojiType, (recentEmojis.size() < spanCount) ? recentEmojis : new ArrayList(recentEmojis.subList(0, spanCount)));
        }
        // With one column or none, or a category of -1, recentEmojis is not reloaded and keeps its
        // previous contents.
        if (emojiFolder != -1 && spanCount > 1) {
            // loadRecentList returns null for a missing key, an empty value or a failed
            // deserialization, and the next lines replace that null with an empty list.
            recentEmojis = loadRecentList("RecentEmojiList:" + emojiFolder); // load current category recent items
            if (recentEmojis == null) {
                recentEmojis = new ArrayList(); // reset
            }
        }
        // Each numbered category adds a fixed set of asset paths whose leading directory matches
        // the category number. For example, the first adds 15 paths and the eighth adds 5.
        if (emojiFolder == EditorConstants.EmojiFolder.EMOJI_FOLDER_FIRST_SCREEN_EMOJI) {
            emojiList.add("1/ff_1.png");
            emojiList.add("1/ff_2.png");
            emojiList.add("1/ff_3.png");
            emojiList.add("1/ff_4.png");
            emojiList.add("1/ff_5.png");
            emojiList.add("1/ff_6.png");
            emojiList.add("1/ff_7.png");
            emojiList.add("1/ff_8.png");
            emojiList.add("1/ff_9.png");
            emojiList.add("1/ff_10.png");
            emojiList.add("1/ff_11.png");
            emojiList.add("1/ff_12.png");
            emojiList.add("1/ff_13.png");
            emojiList.add("1/ff_14.png");
            emojiList.add("1/ff_15.png");
        } else if (emojiFolder == EditorConstants.EmojiFolder.EMOJI_FOLDER_SECOND_SCREEN_FACE_COLOR) {
            emojiList.add("2/fe_1.png");
            emojiList.add("2/fe_2.png");
            emojiList.add("2/fe_3.png");
            emojiList.add("2/fe_4.png");
            emojiList.add("2/fe_5.png");
            emojiList.add("2/fe_6.png");
            emojiList.add("2/fe_7.png");
            emojiList.add("2/fe_8.png");
            emojiList.add("2/fe_9.png");
            emojiList.add("2/fe_10.png");
            emojiList.add("2/fe_11.png");
            emojiList.add("2/fe_12.png");
        } else if (emojiFolder == EditorConstants.EmojiFolder.EMOJI_FOLDER_THIRD_SCREEN_FACE_GESTURE) {
            emojiList.add("3/fex_1.png");
            emojiList.add("3/fex_2.png");
            emojiList.add("3/fex_3.png");
            emojiList.add("3/fex_4.png");
            emojiList.add("3/fex_5.png");
            emojiList.add("3/fex_6.png");
            emojiList.add("3/fex_7.png");
            emojiList.add("3/fex_8.png");
        } else if (emojiFolder == EditorConstants.EmojiFolder.EMOJI_FOLDER_FOURTH_SCREEN_OBJECT) {
            emojiList.add("4/of_1.png");
            emojiList.add("4/of_2.png");
            emojiList.add("4/of_3.png");
            emojiList.add("4/of_4.png");
            emojiList.add("4/of_5.png");
            emojiList.add("4/of_6.png");
            emojiList.add("4/of_7.png");
            emojiList.add("4/of_8.png");
            emojiList.add("4/of_9.png");
        } else if (emojiFolder == EditorConstants.EmojiFolder.EMOJI_FOLDER_FIFTH_SCREEN_FACES) {
            emojiList.add("5/fc_1.png");
            emojiList.add("5/fc_2.png");
            emojiList.add("5/fc_3.png");
            emojiList.add("5/fc_4.png");
            emojiList.add("5/fc_5.png");
            emojiList.add("5/fc_6.png");
            emojiList.add("5/fc_7.png");
            emojiList.add("5/fc_8.png");
            emojiList.add("5/fc_9.png");
        } else if (emojiFolder == EditorConstants.EmojiFolder.EMOJI_FOLDER_SIXTH_SCREEN_FOLLOWING) {
            emojiList.add("6/fws_1.png");
            emojiList.add("6/fws_2.png");
            emojiList.add("6/fws_3.png");
            emojiList.add("6/fws_4.png");
            emojiList.add("6/fws_5.png");
            emojiList.add("6/fws_6.png");
            emojiList.add("6/fws_7.png");
            emojiList.add("6/fws_8.png");
        } else if (emojiFolder == EditorConstants.EmojiFolder.EMOJI_FOLDER_SEVENTH_SCREEN_NTF) {
            emojiList.add("7/ntf_1.png");
            emojiList.add("7/ntf_2.png");
            emojiList.add("7/ntf_3.png");
            emojiList.add("7/ntf_4.png");
            emojiList.add("7/ntf_5.png");
            emojiList.add("7/ntf_6.png");
            emojiList.add("7/ntf_7.png");
            emojiList.add("7/ntf_8.png");
            emojiList.add("7/ntf_9.png");
            emojiList.add("7/ntf_10.png");
            emojiList.add("7/ntf_11.png");
            emojiList.add("7/ntf_12.png");
        } else if (emojiFolder == EditorConstants.EmojiFolder.EMOJI_FOLDER_EIGHTH_SCREEN_HT) {
            emojiList.add("8/ht_1.png");
            emojiList.add("8/ht_2.png");
            emojiList.add("8/ht_3.png");
            emojiList.add("8/ht_4.png");
            emojiList.add("8/ht_5.png");
        } else if (emojiFolder == EditorConstants.EmojiFolder.EMOJI_FOLDER_ALL_SCREENS) {
            ArrayList list = loadRecentList("RecentEmojiList:1");
            if (list != null && list.size() > 0) emojiList.addAll(list);
            list = loadRecentList("RecentEmojiList:2");
            if (list != null && list.size() > 0) emojiList.addAll(list);
            list = loadRecentList("RecentEmojiList:3");
            if (list != null && list.size() > 0) emojiList.addAll(list);
            list = loadRecentList("RecentEmojiList:4");
            if (list != null && list.size() > 0) emojiList.addAll(list);
            list = loadRecentList("RecentEmojiList:5");
            if (list != null && list.size() > 0) emojiList.addAll(list);
            list = loadRecentList("RecentEmojiList:6");
            if (list != null && list.size() > 0) emojiList.addAll(list);
            list = loadRecentList("RecentEmojiList:7");
            if (list != null && list.size() > 0) emojiList.addAll(list);
            list = loadRecentList("RecentEmojiList:8");
            if (list != null && list.size() > 0) emojiList.addAll(list);
            // Presses made in the combined view start from an empty list and are not saved when
            // leaving it, because the save above is skipped for this category.
            recentEmojis = new ArrayList(); // reset
        }
        // Appends whatever MediaUtils produces for the folder after the built-in or recent
        // entries.
        emojiList.addAll(MediaUtils.createList(emojiFolder));
        // The combined view gets no local stickers and no padding, so its last row may be partly
        // empty.
        if (emojiFolder != EditorConstants.EmojiFolder.EMOJI_FOLDER_ALL_SCREENS) {
            File dir = new File(AppUtils.getStickersDirectory() + File.separator + emojiFolder); // "|" prefix indicates local sticker
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        // Local sticker files are listed in whatever order listFiles returns them,
                        // each prefixed with "|".
                        emojiList.add("|" + f.getAbsolutePath());
                    }
                }
            }
            // fill the last row with dummy cells
            if (emojiList.size() % spanCount != 0) {
                // Pads to a whole number of rows: with spanCount 9 and 15 entries, 15 % 9 = 6, so
                // 3 "dummy row" cells bring the total to 18.
                int divide = spanCount - (emojiList.size() % spanCount);
                for (int i = 0; i < divide; i++) {
                    emojiList.add("dummy row");
                }
            }
        }
    }

    /**
     * Called by every category handler. The order matters because populateEmojiList does not touch
     * folderId, so checkFolderExists must run first for setStickers to receive the new value.
     */
    public void refreshCategory(Context context, int emojiFolder) {
        checkFolderExists(context, emojiFolder); // check if folder exists
        populateEmojiList(context, emojiFolder);
        // Hands the adapter the newly built list. The grid layout manager is not recreated, but
        // its span lookup reads the updated emojiList and folderId fields.
        adapter.setStickers(emojiList, folderId);
    }

    /**
     * Removes the dialog's title bar and makes its window background transparent so only the
     * inflated layout is drawn.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container, then wires everything in initViews before
        // the view is returned.
        View root = inflater.inflate(LayoutIds.emoji_picker_layout, container, false);
        initViews(root);
        return root;
    }
    /**
     * Runs each time the dialog starts. It stretches the window to fill the screen both ways,
     * keeps the background transparent and turns off the dimming behind it.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // setDimAmount updates the window's attributes, and the attributes object read
                // here is then written back through setAttributes.
                WindowManager.LayoutParams attr = window.getAttributes();
                window.setDimAmount(0f);
                window.setAttributes(attr);
            }
        }
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Posting defers layoutButtonsEvenly until after the first layout pass, when getWidth
        // returns measured sizes instead of 0.
        super.onViewCreated(view, savedInstanceState);
        // button widths are only known after layout
        view.post(() -> {
            layoutButtonsEvenly(view);
        });
    }
    // get Recent List using SharedPreferences
    // each byte is stored as two letters 'a'..'p', one per nibble
    public ArrayList loadRecentList(String key) {
        // Uses the activity context, so this must only be called while the fragment is attached.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String codeString = preferences.getString(key, "");
        // An empty or missing value skips decoding and falls through to return null.
        if (codeString.length() > 0) {
            // Two letters per byte, so an 8-letter value gives 4 bytes. An odd length makes
            // charAt(i + 1) throw StringIndexOutOfBoundsException on the last pair.
            byte[] bytes = new byte[codeString.length() / 2];
            for (int i = 0; i < codeString.length(); i += 2) {
                // Subtraction binds before the shift, so the first letter's offset from 'a'
                // becomes the high nibble: 'p' gives 15 << 4 = 240, which the cast turns into -16.
                bytes[i / 2] = (byte) ((codeString.charAt(i) - 'a' << 4));
                // Adds the second letter's offset as the low nibble: continuing the example, -16 +
                // ('p' - 'a') = -16 + 15 = -1, the byte 0xFF.
                bytes[i / 2] += codeString.charAt(i + 1) - 'a';
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois;
            try {
                // Deserializes whatever object the bytes hold and casts it to ArrayList; a value
                // that is not an ArrayList would throw ClassCastException, which these catch
                // blocks do not handle.
                ois = new ObjectInputStream(bis);
                return (ArrayList) ois.readObject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Reached for an empty value and after either caught exception, so callers must handle
        // null.
        return null;
    }
    // save Recent List using SharedPreferences
    public void saveRecentList(String key, ArrayList recentList) {
        // Encodes the list with Java serialization and writes it as letters under the given key.
        // Like loadRecentList, it needs an attached fragment for getActivity.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();
        ByteArrayOutputStream outputStream;
        ObjectOutputStream oos;
        try {
            String codeString = "";
            // A null list stores an empty string, which loadRecentList treats the same as a
            // missing key.
            if (recentList != null) {
                outputStream = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(outputStream);
                oos.writeObject(recentList);
                // Closing flushes the object stream, so the byte array read next holds the
                // complete serialized list.
                oos.close();
                // store the serialized object as letters, one per nibble
                StringBuffer stringBuffer = new StringBuffer();
                byte[] bytes = outputStream.toByteArray();
                for (int i = 0; i < bytes.length; i++) {
                    // Arithmetic shift and then masking yields the high nibble even for negative
                    // bytes: byte -1 gives (-1 >> 4) & 0xf = 15, written as 'p', and the next line
                    // also writes 'p'.
                    stringBuffer.append((char) ('a' + ((bytes[i] >> 4) & 0xf)));
                    stringBuffer.append((char) ('a' + (bytes[i] & 0xf)));
                }
                codeString = stringBuffer.toString();
            }
            // Only reached when serialization succeeds; after an IOException the key is left
            // unchanged.
            editor.putString(key, codeString);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // apply commits asynchronously and runs even after a failed serialization, in which case
        // the editor has no pending change.
        editor.apply();
    }
}
