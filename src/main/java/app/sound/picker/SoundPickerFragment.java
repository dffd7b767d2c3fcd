/*
 * Shows a scrollable list of sounds the user can preview and pick. The media type passed in the
 * arguments decides the source: device audio files found through the media store, or a fixed
 * catalogue of built-in effects grouped under category headers. onCreateView calls setupSoundList,
 * which first checks storage and then, for the audio type, may request permissions and wait for
 * onPermissionResult to call it again. Once past those checks it creates the SoundEffectPlayer,
 * builds the rows with buildSoundItems, puts recently used entries in front, and wires a
 * SoundListAdapter whose clicks drive the player and the two listeners set by newInstance. The
 * pause, destroy, update and release paths null-check the player and adapter, because setup may
 * have returned before creating them.
 */
package app.sound.picker;

import app.brarovio.PendingRunnableFragment;

import app.edit.callbacks.PlayerControlCallbacks;
import app.listeners.SoundPickListener;
import app.listeners.SoundUpdateListener;

import app.util.PrefsStore;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.GalleryQuery;
import app.util.MediaColumns;

import app.constants.EditorConstants;

import app.editor.adapters.SoundListAdapter;

import app.model.ContentInfo;
import media.MediaItem;

import com.briderio.videoandimageeditor.components.SoundEffectPlayer;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

/**
 * Implements SoundUpdateListener, so updates arriving through onSoundUpdated are passed on to the
 * adapter. The fragment is also handed to the player when an item is loaded for preview.
 */
public class SoundPickerFragment extends PendingRunnableFragment implements SoundUpdateListener {

    /**
     * Set by the attach callbacks and cleared in onDetach. setupSoundList reads it for the
     * permission check and for the adapter, so setup has to run between attach and detach. The
     * storage dialog and buildSoundItems take the view's own context instead.
     */
    private Context context;

    /**
     * Created only once setupSoundList gets past the storage and permission checks, so it stays
     * null when the list never loads. onDestroy stops it and sets it back to null, while
     * releaseResources and onPause only stop or pause it.
     */
    private SoundEffectPlayer player;
    /**
     * Null until setupSoundList builds the list. onSoundUpdated, onPause and releaseResources all
     * skip it while it is null.
     */
    private SoundListAdapter soundAdapter;

    /**
     * Set directly by newInstance rather than through the arguments bundle, so only this
     * instance's field holds it. onItemClicked checks it for null before telling it which item was
     * tapped.
     */
    private SoundPickListener pickListener;
    /**
     * Told in onItemChosen which item was committed, after that item has been added to the recent
     * list. Like pickListener, it lives only in this field and is null-checked before use.
     */
    private PlayerControlCallbacks sourceListener;

    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the fragment is created. Granted or denied results arrive as a permission-to-boolean map in
     * onPermissionResult.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

    /**
     * Fills the given root view with the list, or stops early. With no storage it shows a dialog
     * and returns. For the audio type without the needed permissions, it launches the request and
     * leaves both the player and the adapter null. This method can run twice: once from
     * onCreateView, and again from onPermissionResult after a grant. Each full pass makes a new
     * player and adapter.
     */
    private void setupSoundList(View contentView) {

        if (!AppUtils.isStorageAvailable()) {
            // The dialog's action is closeActivity, which finishes the hosting activity. The
            // return that follows keeps the player and adapter null, which the lifecycle methods
            // rely on.
            DialogUtils.showMessageDialogWithAction(contentView.getContext(),
                    getString(StringIds.storage_dialog_title),
                    getString(StringIds.storage_dialog_message),
                    getString(StringIds.storage_dialog_button),
                    this::closeActivity);
            return;
        }

        // Reads back the int that newInstance stored. The same value chooses between device audio
        // and built-in effects here, in buildSoundItems and in the click handlers.
        int mediaType = getArguments().getInt(EditorConstants.MEDIA_TYPE_EXTRA);

        // Only the audio type asks for runtime permissions; the built-in effects go straight to
        // loading. The check and the request both use the array built for REQUEST_CODE_I, so they
        // cover the same permissions.
        if (mediaType == EditorConstants.CodeRange.AUDIO_MEDIA_TYPE && !AppUtils.hasAllPermissions(context,
                EditorConstants.getRequiredPermissions(EditorConstants.REQUEST_CODE_I))) {

            // The request is asynchronous, so this pass ends with no list. onPermissionResult
            // re-enters setupSoundList with the fragment's current view once every requested
            // permission comes back granted.
            permissionLauncher.launch(EditorConstants.getRequiredPermissions(EditorConstants.REQUEST_CODE_I));

        } else {

            // A fresh player is created on each pass that reaches this branch, using the hosting
            // activity.
            player = new SoundEffectPlayer(getActivity());

            // Kept as a raw list because recent entries and headers are inserted into it below.
            // The recents are added only when more than five rows were built. An audio query that
            // returns five or fewer files therefore shows no recent section. The effects list
            // always qualifies with its 113 rows.
            ArrayList items = buildSoundItems(contentView.getContext());

            // Prepend the recently used sounds under their own header
            if (items != null && items.size() > 5) {

                // Each media type reads its own stored recent list: music for the audio type and
                // recent audios for the effects.
                ArrayList recentList;
                if (mediaType == EditorConstants.CodeRange.AUDIO_MEDIA_TYPE) {
                    recentList = PrefsStore.getList("PreferenceRecentMusic");
                } else {
                    recentList = PrefsStore.getList("PreferenceRecentAudios");
                }

                if (recentList != null && recentList.size() > 0) {

                    // For the audio type a music header goes in at index 0 first. The recents and
                    // the recent header are then pushed in front of it, so this header ends up
                    // between the recents and the queried files. The effects list needs no such
                    // header, because its first category header already follows the recents.
                    if (mediaType == EditorConstants.CodeRange.AUDIO_MEDIA_TYPE) {
                        ContentInfo category = new ContentInfo(getString(StringIds.header_music), "", 0);
                        category.isHeader = true;
                        items.add(0, category);
                    }

                    // Walking backwards while inserting at index 0 keeps the stored order. Recents
                    // A, B, C are inserted as C, then B, then A, which leaves A, B, C at the top
                    // in their saved order.
                    for (int i = recentList.size() - 1; i >= 0; i--) {
                        ContentInfo item = (ContentInfo) recentList.get(i);
                        // Shifts each recent entry's id by 200. A built-in effect with id -5 shows
                        // here as 195, so it no longer shares its id with the same effect lower in
                        // the list. The objects returned by PrefsStore are modified directly.
                        item.id += 200;
                        items.add(0, item);
                    }

                    // Inserted last at index 0, so the final order is the recent header, the
                    // recents, then, for audio, the music header and the queried files.
                    ContentInfo category = new ContentInfo(getString(StringIds.header_recent), "", 0);
                    category.isHeader = true;
                    items.add(0, category);
                }
            }

            // The adapter reports taps through this listener. Play/pause toggles the loaded
            // preview, a tap on a row loads it and notifies pickListener, and a confirmed choice
            // is recorded and passed to sourceListener.
            soundAdapter = new SoundListAdapter(context, items, new SoundListAdapter.SoundClickListener() {
                @Override
                public void onPlayPauseClicked(ContentInfo itemInfo) {
                    // Reads the flag as the adapter hands it over: set means play, clear means
                    // pause. The player acts on whatever item was last loaded through
                    // onItemClicked.
                    if (itemInfo.isPlaying) {
                        player.play();
                    } else {
                        player.pause();
                    }
                }

                @Override
                public void onItemClicked(ContentInfo itemInfo) {

                    // Loads the tapped item into the player for preview, passing this fragment
                    // along with it. The pick listener then gets the media type, read again from
                    // the arguments, together with the item.
                    player.load(SoundPickerFragment.this, itemInfo);

                    if (pickListener != null) {
                        pickListener.onSoundSelected(getArguments().getInt(EditorConstants.MEDIA_TYPE_EXTRA), itemInfo);
                    }
                }

                @Override
                public void onItemChosen(ContentInfo itemInfo) {

                    // Records the choice under its media type before telling the source listener.
                    // The next setupSoundList pass can then list it among the recents, with its id
                    // shifted by 200.
                    AppUtils.addToRecentList(getArguments().getInt(EditorConstants.MEDIA_TYPE_EXTRA), itemInfo);

                    if (sourceListener != null) {
                        sourceListener.onContentSelected(itemInfo);
                    }
                }

                @Override
                public void onItemAction(ContentInfo itemInfo) {
                }
            });

            // A vertical, non-reversed layout puts index 0 of the built list at the top. That row
            // is the recent header when recents were added.
            RecyclerView recyclerView = contentView.findViewById(ViewIds.sound_list);

            RecyclerView.LayoutManager layoutMan = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

            recyclerView.setLayoutManager(layoutMan);
            recyclerView.setAdapter(soundAdapter);
        }
    }

    /**
     * Builds the rows for the current media type: a media store query for the audio type, or the
     * fixed effect catalogue otherwise. A null context yields an empty list, never null.
     */
    private ArrayList<ContentInfo> buildSoundItems(Context context) {

        if (context != null) {

            if (getArguments().getInt(EditorConstants.MEDIA_TYPE_EXTRA) == EditorConstants.CodeRange.AUDIO_MEDIA_TYPE) {

                // Supplies the content URI and the data and title column names for the same
                // request code that the permission check used.
                MediaColumns details = new MediaColumns(EditorConstants.REQUEST_CODE_I);

                // Skip audio files stored in the app's own folder
                String selection = details.getDataColumn() + " not like ?";
                // The LIKE argument wraps the last path segment of the app directory in separators
                // and wildcards. For a directory named X the argument is %/X/%, so any file under
                // a folder named X, at any depth, is left out of the results.
                String[] selectionArgs = {"%" + File.separator + new File(AppUtils.getAppDirectory()).getName() + File.separator + "%"};
                String sortColumn = details.getTitleColumn();

                // Results are sorted by title in ascending order. setupSoundList checks this
                // result for null before it counts rows or adds recents.
                return GalleryQuery.queryAudioItems(context, details.getContentUri(), selection, selectionArgs, sortColumn + " ASC", false);

            } else {

                // Each category header is followed by its effects. Every effect is marked isAsset
                // and gets a duration and a negative id. Across the catalogue the ids cover -1 to
                // -102, each used once.
                ArrayList<ContentInfo> items = new ArrayList<>();

                // Header rows set only a localised title and isHeader, with no duration or asset
                // flag. The headers made in setupSoundList pass their title and a different third
                // value straight to the constructor.
                ContentInfo category = new ContentInfo("", "", 1);
                category.title = getString(StringIds.category_cartoon);
                category.isHeader = true;
                items.add(category);

                ContentInfo item1 = new ContentInfo("", "", 1);
                item1.title = "Cartoon";
                item1.isAsset = true;
                // Durations are stored exactly as given for each effect, with no computation.
                item1.setDuration(941);
                // After the +200 shift in setupSoundList, a recent copy of this effect gets id
                // 199. Across the whole catalogue, the shifted ids span 98 to 199.
                item1.id = -1;
                items.add(item1);

                ContentInfo item2 = new ContentInfo("", "", 1);
                item2.title = "Cartoon 2";
                item2.isAsset = true;
                item2.setDuration(2221);
                item2.id = -2;
                items.add(item2);

                ContentInfo item3 = new ContentInfo("", "", 1);
                item3.title = "Censor Beep (long)";
                item3.isAsset = true;
                item3.setDuration(1056);
                item3.id = -3;
                items.add(item3);

                ContentInfo item4 = new ContentInfo("", "", 1);
                item4.title = "Censor Beep (short)";
                item4.isAsset = true;
                item4.setDuration(672);
                item4.id = -4;
                items.add(item4);

                ContentInfo item5 = new ContentInfo("", "", 1);
                item5.title = "Disco Hit";
                item5.isAsset = true;
                item5.setDuration(3030);
                item5.id = -5;
                items.add(item5);

                ContentInfo item6 = new ContentInfo("", "", 1);
                item6.title = "Dramatic";
                item6.isAsset = true;
                item6.setDuration(2795);
                item6.id = -6;
                items.add(item6);

                ContentInfo item7 = new ContentInfo("", "", 1);
                item7.title = "Dreaming";
                item7.isAsset = true;
                item7.setDuration(1952);
                item7.id = -7;
                items.add(item7);

                ContentInfo item8 = new ContentInfo("", "", 1);
                item8.title = "Dreaming 2";
                item8.isAsset = true;
                item8.setDuration(2847);
                item8.id = -8;
                items.add(item8);

                ContentInfo item9 = new ContentInfo("", "", 1);
                item9.title = "Frightening";
                item9.isAsset = true;
                item9.setDuration(4937);
                item9.id = -9;
                items.add(item9);

                ContentInfo item10 = new ContentInfo("", "", 1);
                item10.title = "Gong";
                item10.isAsset = true;
                item10.setDuration(2594);
                item10.id = -10;
                items.add(item10);

                ContentInfo item11 = new ContentInfo("", "", 1);
                item11.title = "Good Idea";
                item11.isAsset = true;
                item11.setDuration(2456);
                item11.id = -11;
                items.add(item11);

                ContentInfo item12 = new ContentInfo("", "", 1);
                item12.title = "Horrified";
                item12.isAsset = true;
                item12.setDuration(4545);
                item12.id = -12;
                items.add(item12);

                ContentInfo item13 = new ContentInfo("", "", 1);
                item13.title = "Impact";
                item13.isAsset = true;
                item13.setDuration(3788);
                item13.id = -13;
                items.add(item13);

                ContentInfo item14 = new ContentInfo("", "", 1);
                item14.title = "Monster Impact";
                item14.isAsset = true;
                item14.setDuration(3239);
                item14.id = -14;
                items.add(item14);

                ContentInfo item15 = new ContentInfo("", "", 1);
                item15.title = "Music Stops";
                item15.isAsset = true;
                item15.setDuration(1306);
                item15.id = -15;
                items.add(item15);

                ContentInfo item16 = new ContentInfo("", "", 1);
                item16.title = "Organ";
                item16.isAsset = true;
                item16.setDuration(2508);
                item16.id = -16;
                items.add(item16);

                ContentInfo item17 = new ContentInfo("", "", 1);
                item17.title = "Piano";
                item17.isAsset = true;
                item17.setDuration(2011);
                item17.id = -17;
                items.add(item17);

                ContentInfo item18 = new ContentInfo("", "", 1);
                item18.title = "Piano 2";
                item18.isAsset = true;
                item18.setDuration(2847);
                item18.id = -18;
                items.add(item18);

                ContentInfo item19 = new ContentInfo("", "", 1);
                item19.title = "Spooky";
                item19.isAsset = true;
                item19.setDuration(3336);
                item19.id = -19;
                items.add(item19);

                ContentInfo item20 = new ContentInfo("", "", 1);
                item20.title = "Wind Impact";
                item20.isAsset = true;
                item20.setDuration(2116);
                item20.id = -20;
                items.add(item20);

                ContentInfo category2 = new ContentInfo("", "", 1);
                // Animals group of ten effects, whose ids are -102 and then -21 to -29.
                category2.title = getString(StringIds.category_animals);
                category2.isHeader = true;
                items.add(category2);

                ContentInfo item21 = new ContentInfo("", "", 1);
                item21.title = "Chicken";
                item21.isAsset = true;
                item21.setDuration(600);
                // The lowest id in the catalogue. The next animal entry continues from -21, where
                // the cartoon group's -20 left off, so no two effects share an id.
                item21.id = -102;
                items.add(item21);

                ContentInfo item22 = new ContentInfo("", "", 1);
                item22.title = "Chicken 2";
                item22.isAsset = true;
                item22.setDuration(680);
                item22.id = -21;
                items.add(item22);

                ContentInfo item23 = new ContentInfo("", "", 1);
                item23.title = "Cow Moo";
                item23.isAsset = true;
                item23.setDuration(1959);
                item23.id = -22;
                items.add(item23);

                ContentInfo item24 = new ContentInfo("", "", 1);
                item24.title = "Crickets";
                item24.isAsset = true;
                item24.setDuration(2507);
                item24.id = -23;
                items.add(item24);

                ContentInfo item25 = new ContentInfo("", "", 1);
                item25.title = "Elephant";
                item25.isAsset = true;
                item25.setDuration(2220);
                item25.id = -24;
                items.add(item25);

                ContentInfo item26 = new ContentInfo("", "", 1);
                item26.title = "Lion Growl";
                item26.isAsset = true;
                item26.setDuration(3997);
                item26.id = -25;
                items.add(item26);

                ContentInfo item27 = new ContentInfo("", "", 1);
                item27.title = "Owl";
                item27.isAsset = true;
                item27.setDuration(2743);
                item27.id = -26;
                items.add(item27);

                ContentInfo item28 = new ContentInfo("", "", 1);
                item28.title = "Pig Screams";
                item28.isAsset = true;
                item28.setDuration(2638);
                item28.id = -27;
                items.add(item28);

                ContentInfo item29 = new ContentInfo("", "", 1);
                item29.title = "Wolf";
                item29.isAsset = true;
                item29.setDuration(3448);
                item29.id = -28;
                items.add(item29);

                ContentInfo item30 = new ContentInfo("", "", 1);
                item30.title = "Wolf 2";
                item30.isAsset = true;
                item30.setDuration(4963);
                item30.id = -29;
                items.add(item30);

                ContentInfo category3 = new ContentInfo("", "", 1);
                // Crowd group of twelve effects, ids -30 to -41.
                category3.title = getString(StringIds.category_crowd);
                category3.isHeader = true;
                items.add(category3);

                ContentInfo item31 = new ContentInfo("", "", 1);
                item31.title = "Aww ";
                item31.isAsset = true;
                item31.setDuration(1750);
                item31.id = -30;
                items.add(item31);

                ContentInfo item32 = new ContentInfo("", "", 1);
                item32.title = "Aww 2";
                item32.isAsset = true;
                item32.setDuration(1750);
                item32.id = -31;
                items.add(item32);

                ContentInfo item33 = new ContentInfo("", "", 1);
                item33.title = "Boo";
                item33.isAsset = true;
                item33.setDuration(4728);
                item33.id = -32;
                items.add(item33);

                ContentInfo item34 = new ContentInfo("", "", 1);
                item34.title = "Cheer";
                item34.isAsset = true;
                item34.setDuration(5642);
                item34.id = -33;
                items.add(item34);

                ContentInfo item35 = new ContentInfo("", "", 1);
                item35.title = "Gasp";
                item35.isAsset = true;
                item35.setDuration(1724);
                item35.id = -34;
                items.add(item35);

                ContentInfo item36 = new ContentInfo("", "", 1);
                item36.title = "Gasp 2";
                item36.isAsset = true;
                item36.setDuration(1254);
                item36.id = -35;
                items.add(item36);

                ContentInfo item37 = new ContentInfo("", "", 1);
                item37.title = "Giggle Kids";
                item37.isAsset = true;
                item37.setDuration(2116);
                item37.id = -36;
                items.add(item37);

                ContentInfo item38 = new ContentInfo("", "", 1);
                item38.title = "Laugh";
                item38.isAsset = true;
                item38.setDuration(6139);
                item38.id = -37;
                items.add(item38);

                ContentInfo item39 = new ContentInfo("", "", 1);
                item39.title = "Laugh 2";
                item39.isAsset = true;
                item39.setDuration(5616);
                item39.id = -38;
                items.add(item39);

                ContentInfo item40 = new ContentInfo("", "", 1);
                item40.title = "Ohh";
                item40.isAsset = true;
                item40.setDuration(2064);
                item40.id = -39;
                items.add(item40);

                ContentInfo item41 = new ContentInfo("", "", 1);
                item41.title = "Shock";
                item41.isAsset = true;
                item41.setDuration(2456);
                item41.id = -40;
                items.add(item41);

                ContentInfo item42 = new ContentInfo("", "", 1);
                item42.title = "Sigh";
                item42.isAsset = true;
                item42.setDuration(2194);
                item42.id = -41;
                items.add(item42);

                ContentInfo category4 = new ContentInfo("", "", 1);
                // Funny group of sixteen effects, ids -42 to -57. Rows keep the order in which
                // they are added here, not alphabetical order.
                category4.title = getString(StringIds.category_funny);
                category4.isHeader = true;
                items.add(category4);

                ContentInfo item43 = new ContentInfo("", "", 1);
                item43.title = "Boing";
                item43.isAsset = true;
                item43.setDuration(4780);
                item43.id = -42;
                items.add(item43);

                ContentInfo item44 = new ContentInfo("", "", 1);
                item44.title = "Cha Ching";
                item44.isAsset = true;
                item44.setDuration(3344);
                item44.id = -43;
                items.add(item44);

                ContentInfo item45 = new ContentInfo("", "", 1);
                item45.title = "Heavenly Choir";
                item45.isAsset = true;
                item45.setDuration(6792);
                item45.id = -44;
                items.add(item45);

                ContentInfo item46 = new ContentInfo("", "", 1);
                item46.title = "Heavenly Choir 3";
                item46.isAsset = true;
                item46.setDuration(3396);
                item46.id = -45;
                items.add(item46);

                ContentInfo item47 = new ContentInfo("", "", 1);
                item47.title = "Heavenly Choir 2";
                item47.isAsset = true;
                item47.setDuration(4545);
                item47.id = -46;
                items.add(item47);

                ContentInfo item48 = new ContentInfo("", "", 1);
                item48.title = "Laugh Girly";
                item48.isAsset = true;
                item48.setDuration(2273);
                item48.id = -47;
                items.add(item48);

                ContentInfo item49 = new ContentInfo("", "", 1);
                item49.title = "Long Fall";
                item49.isAsset = true;
                item49.setDuration(6635);
                item49.id = -48;
                items.add(item49);

                ContentInfo item50 = new ContentInfo("", "", 1);
                item50.title = "Magic Wand";
                item50.isAsset = true;
                item50.setDuration(2325);
                item50.id = -49;
                items.add(item50);

                ContentInfo item51 = new ContentInfo("", "", 1);
                item51.title = "Magic Wand 2";
                item51.isAsset = true;
                item51.setDuration(2168);
                item51.id = -50;
                items.add(item51);

                ContentInfo item52 = new ContentInfo("", "", 1);
                item52.title = "Slip and Fall";
                item52.isAsset = true;
                item52.setDuration(2926);
                item52.id = -51;
                items.add(item52);

                ContentInfo item53 = new ContentInfo("", "", 1);
                item53.title = "Trombone Talk";
                item53.isAsset = true;
                item53.setDuration(1437);
                item53.id = -52;
                items.add(item53);

                ContentInfo item54 = new ContentInfo("", "", 1);
                item54.title = "Trombone Talk 2";
                item54.isAsset = true;
                item54.setDuration(1567);
                item54.id = -53;
                items.add(item54);

                ContentInfo item55 = new ContentInfo("", "", 1);
                item55.title = "Trombone Talk 3";
                item55.isAsset = true;
                item55.setDuration(549);
                item55.id = -54;
                items.add(item55);

                ContentInfo item56 = new ContentInfo("", "", 1);
                item56.title = "Trombone Talk 4";
                item56.isAsset = true;
                item56.setDuration(1385);
                item56.id = -55;
                items.add(item56);

                ContentInfo item57 = new ContentInfo("", "", 1);
                item57.title = "Twinkle";
                item57.isAsset = true;
                item57.setDuration(4467);
                item57.id = -56;
                items.add(item57);

                ContentInfo item58 = new ContentInfo("", "", 1);
                item58.title = "Whistle";
                item58.isAsset = true;
                item58.setDuration(1045);
                item58.id = -57;
                items.add(item58);

                ContentInfo category5 = new ContentInfo("", "", 1);
                // Fighting group of nine effects, ids -58 to -66.
                category5.title = getString(StringIds.category_fighting);
                category5.isHeader = true;
                items.add(category5);

                ContentInfo item59 = new ContentInfo("", "", 1);
                item59.title = "Punch Body";
                item59.isAsset = true;
                item59.setDuration(4389);
                item59.id = -58;
                items.add(item59);

                ContentInfo item60 = new ContentInfo("", "", 1);
                item60.title = "Punch Face";
                item60.isAsset = true;
                item60.setDuration(993);
                item60.id = -59;
                items.add(item60);

                ContentInfo item61 = new ContentInfo("", "", 1);
                item61.title = "Punch Kick";
                item61.isAsset = true;
                item61.setDuration(731);
                item61.id = -60;
                items.add(item61);

                ContentInfo item62 = new ContentInfo("", "", 1);
                item62.title = "Punch Smack";
                item62.isAsset = true;
                item62.setDuration(992);
                item62.id = -61;
                items.add(item62);

                ContentInfo item63 = new ContentInfo("", "", 1);
                item63.title = "Punch Swish";
                item63.isAsset = true;
                item63.setDuration(314);
                item63.id = -62;
                items.add(item63);

                ContentInfo item64 = new ContentInfo("", "", 1);
                item64.title = "Weapons Ninja Star";
                item64.isAsset = true;
                item64.setDuration(627);
                item64.id = -63;
                items.add(item64);

                ContentInfo item65 = new ContentInfo("", "", 1);
                item65.title = "Weapons Sword";
                item65.isAsset = true;
                item65.setDuration(993);
                item65.id = -64;
                items.add(item65);

                ContentInfo item66 = new ContentInfo("", "", 1);
                item66.title = "Weapons Sword 2";
                item66.isAsset = true;
                item66.setDuration(575);
                item66.id = -65;
                items.add(item66);

                ContentInfo item67 = new ContentInfo("", "", 1);
                item67.title = "Weapons Sword 3";
                item67.isAsset = true;
                item67.setDuration(967);
                item67.id = -66;
                items.add(item67);

                ContentInfo category6 = new ContentInfo("", "", 1);
                // Destruction group of seven effects, ids -67 to -73.
                category6.title = getString(StringIds.category_destruction);
                category6.isHeader = true;
                items.add(category6);

                ContentInfo item68 = new ContentInfo("", "", 1);
                item68.title = "Computer Voice-3 2 1";
                item68.isAsset = true;
                item68.setDuration(2534);
                item68.id = -67;
                items.add(item68);

                ContentInfo item69 = new ContentInfo("", "", 1);
                item69.title = "Computer Voice Self Destruct";
                item69.isAsset = true;
                item69.setDuration(2612);
                item69.id = -68;
                items.add(item69);

                ContentInfo item70 = new ContentInfo("", "", 1);
                item70.title = "Computer Voice Warning";
                item70.isAsset = true;
                item70.setDuration(784);
                item70.id = -69;
                items.add(item70);

                ContentInfo item71 = new ContentInfo("", "", 1);
                item71.title = "Demolition";
                item71.isAsset = true;
                item71.setDuration(10815);
                item71.id = -70;
                items.add(item71);

                ContentInfo item72 = new ContentInfo("", "", 1);
                item72.title = "Glass";
                item72.isAsset = true;
                item72.setDuration(6635);
                item72.id = -71;
                items.add(item72);

                ContentInfo item73 = new ContentInfo("", "", 1);
                item73.title = "Wood";
                item73.isAsset = true;
                item73.setDuration(9195);
                item73.id = -72;
                items.add(item73);

                ContentInfo item74 = new ContentInfo("", "", 1);
                item74.title = "Zoom";
                item74.isAsset = true;
                item74.setDuration(4649);
                item74.id = -73;
                items.add(item74);

                ContentInfo category7 = new ContentInfo("", "", 1);
                // Farts group of three effects, ids -74 to -76.
                category7.title = getString(StringIds.category_farts);
                category7.isHeader = true;
                items.add(category7);

                ContentInfo item75 = new ContentInfo("", "", 1);
                item75.title = "Big";
                item75.isAsset = true;
                item75.setDuration(4127);
                item75.id = -74;
                items.add(item75);

                ContentInfo item76 = new ContentInfo("", "", 1);
                item76.title = "Short";
                item76.isAsset = true;
                item76.setDuration(365);
                item76.id = -75;
                items.add(item76);

                ContentInfo item77 = new ContentInfo("", "", 1);
                item77.title = "Squeaky";
                item77.isAsset = true;
                item77.setDuration(4049);
                item77.id = -76;
                items.add(item77);

                ContentInfo category8 = new ContentInfo("", "", 1);
                // Guns group of seven effects, ids -77 to -83.
                category8.title = getString(StringIds.category_guns);
                category8.isHeader = true;
                items.add(category8);

                ContentInfo item78 = new ContentInfo("", "", 1);
                item78.title = "AK47";
                item78.isAsset = true;
                item78.setDuration(993);
                item78.id = -77;
                items.add(item78);

                ContentInfo item79 = new ContentInfo("", "", 1);
                item79.title = "Laser";
                item79.isAsset = true;
                item79.setDuration(784);
                item79.id = -78;
                items.add(item79);

                ContentInfo item80 = new ContentInfo("", "", 1);
                item80.title = "Machine Gun";
                item80.isAsset = true;
                item80.setDuration(3553);
                item80.id = -79;
                items.add(item80);

                ContentInfo item81 = new ContentInfo("", "", 1);
                item81.title = "Machine Gun 2";
                item81.isAsset = true;
                item81.setDuration(1019);
                item81.id = -80;
                items.add(item81);

                ContentInfo item82 = new ContentInfo("", "", 1);
                item82.title = "Pistol";
                item82.isAsset = true;
                item82.setDuration(1594);
                item82.id = -81;
                items.add(item82);

                ContentInfo item83 = new ContentInfo("", "", 1);
                item83.title = "Reload";
                item83.isAsset = true;
                item83.setDuration(966);
                item83.id = -82;
                items.add(item83);

                ContentInfo item84 = new ContentInfo("", "", 1);
                item84.title = "Shotgun";
                item84.isAsset = true;
                item84.setDuration(1411);
                item84.id = -83;
                items.add(item84);

                ContentInfo category9 = new ContentInfo("", "", 1);
                // Screams group of three effects, ids -84 to -86.
                category9.title = getString(StringIds.category_screams);
                category9.isHeader = true;
                items.add(category9);

                ContentInfo item85 = new ContentInfo("", "", 1);
                item85.title = "Scream Children";
                item85.isAsset = true;
                item85.setDuration(2351);
                item85.id = -84;
                items.add(item85);

                ContentInfo item86 = new ContentInfo("", "", 1);
                item86.title = "Scream Girl";
                item86.isAsset = true;
                item86.setDuration(2403);
                item86.id = -85;
                items.add(item86);

                ContentInfo item87 = new ContentInfo("", "", 1);
                item87.title = "Scream Girl 2";
                item87.isAsset = true;
                item87.setDuration(3709);
                item87.id = -86;
                items.add(item87);

                ContentInfo category10 = new ContentInfo("", "", 1);
                // Sirens group of five effects, ids -87 to -91.
                category10.title = getString(StringIds.category_sirens);
                category10.isHeader = true;
                items.add(category10);

                ContentInfo item88 = new ContentInfo("", "", 1);
                item88.title = "Emergency Siren 1";
                item88.isAsset = true;
                item88.setDuration(4310);
                item88.id = -87;
                items.add(item88);

                ContentInfo item89 = new ContentInfo("", "", 1);
                item89.title = "Emergency Siren 2";
                item89.isAsset = true;
                item89.setDuration(3527);
                item89.id = -88;
                items.add(item89);

                ContentInfo item90 = new ContentInfo("", "", 1);
                item90.title = "Emergency Siren 3";
                item90.isAsset = true;
                item90.setDuration(6217);
                item90.id = -89;
                items.add(item90);

                ContentInfo item91 = new ContentInfo("", "", 1);
                item91.title = "Emergency Siren 4";
                item91.isAsset = true;
                item91.setDuration(3762);
                item91.id = -90;
                items.add(item91);

                ContentInfo item92 = new ContentInfo("", "", 1);
                item92.title = "Emergency Siren 5";
                item92.isAsset = true;
                item92.setDuration(10292);
                item92.id = -91;
                items.add(item92);

                ContentInfo category11 = new ContentInfo("", "", 1);
                // Stingers group of ten effects, ids -92 to -101, closing the catalogue.
                category11.title = getString(StringIds.category_stingers);
                category11.isHeader = true;
                items.add(category11);

                ContentInfo item93 = new ContentInfo("", "", 1);
                item93.title = "Charge";
                item93.isAsset = true;
                item93.setDuration(7393);
                item93.id = -92;
                items.add(item93);

                ContentInfo item94 = new ContentInfo("", "", 1);
                item94.title = "Dun Dun Duuun";
                item94.isAsset = true;
                item94.setDuration(3772);
                item94.id = -93;
                items.add(item94);

                ContentInfo item95 = new ContentInfo("", "", 1);
                item95.title = "Joke Drums";
                item95.isAsset = true;
                item95.setDuration(1646);
                item95.id = -94;
                items.add(item95);

                ContentInfo item96 = new ContentInfo("", "", 1);
                item96.title = "Organ Red Handed";
                item96.isAsset = true;
                item96.setDuration(2664);
                item96.id = -95;
                items.add(item96);

                ContentInfo item97 = new ContentInfo("", "", 1);
                item97.title = "Organ Shock";
                item97.isAsset = true;
                item97.setDuration(8255);
                item97.id = -96;
                items.add(item97);

                ContentInfo item98 = new ContentInfo("", "", 1);
                item98.title = "Oriental";
                item98.isAsset = true;
                item98.setDuration(3892);
                item98.id = -97;
                items.add(item98);

                ContentInfo item99 = new ContentInfo("", "", 1);
                item99.title = "Piano Sadness";
                item99.isAsset = true;
                item99.setDuration(5712);
                item99.id = -98;
                items.add(item99);

                ContentInfo item100 = new ContentInfo("", "", 1);
                item100.title = "Piano Sadness 2";
                item100.isAsset = true;
                item100.setDuration(4008);
                item100.id = -99;
                items.add(item100);

                ContentInfo item101 = new ContentInfo("", "", 1);
                item101.title = "Tada";
                item101.isAsset = true;
                item101.setDuration(6243);
                item101.id = -100;
                items.add(item101);

                ContentInfo item102 = new ContentInfo("", "", 1);
                item102.title = "Womp Womp";
                item102.isAsset = true;
                item102.setDuration(5068);
                item102.id = -101;
                items.add(item102);

                // The finished list holds 113 rows: 11 headers and 102 effects, so the
                // more-than-five check in setupSoundList always passes for it.
                return items;
            }
        }

        // With a null context no rows are built, but callers still get a list whose size they can
        // read.
        return new ArrayList<>();

    }

    /**
     * Runs as the storage dialog's action and finishes the whole hosting activity, not just this
     * fragment.
     */
    private void closeActivity() {
        getActivity().finish();
    }

    /**
     * Counts the request as granted only if every returned permission is true. Once one value is
     * false the flag stays false, and an empty map leaves it true. Setup is retried only while the
     * fragment still has a view.
     */
    private void onPermissionResult(Map<String, Boolean> results) {

        boolean success = true;

        // For a result of A true and B false, the flag turns false at B and no list is built. For
        // A true and B true it stays true, and setupSoundList runs again.
        for (Boolean isGranted : results.values()) {
            if (!success || !isGranted) {
                success = false;
            }
        }

        if (success && getView() != null) {
            setupSoundList(getView());
        }

    }

    /**
     * The media type goes into the arguments as a boxed Integer via putSerializable, and the
     * getInt calls elsewhere read it back. The two listeners are assigned straight to the new
     * instance's fields and may be null.
     */
    public static SoundPickerFragment newInstance(SoundPickListener pickListener, PlayerControlCallbacks sourceListener, int mediaId) {

        SoundPickerFragment pickerFragment = new SoundPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EditorConstants.MEDIA_TYPE_EXTRA, mediaId);
        pickerFragment.setArguments(bundle);

        pickerFragment.pickListener = pickListener;
        pickerFragment.sourceListener = sourceListener;

        return pickerFragment;
    }

    /**
     * Releases resources used by this fragment
     */
    public void releaseResources() {

        // Stops the player but keeps the reference, whereas onDestroy also clears it. The adapter
        // is released after the player is stopped. Either step is skipped when setup never created
        // that object.
        if (player != null) {
            player.stop();
        }

        if (soundAdapter != null) {
            soundAdapter.release();
        }
    }

    /**
     * Hands the updated sound to the adapter's updateItem. This does nothing before setupSoundList
     * has created the adapter.
     */
    @Override
    public void onSoundUpdated(MediaItem updatedSound) {

        if (soundAdapter != null) {

            soundAdapter.updateItem(updatedSound);

        }
    }

    /**
     * Stores the context that setupSoundList later uses for the permission check and the adapter.
     * onCreateView calls setup after this callback has run.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Below API level 23 the activity passed to this older callback also becomes the stored
        // context.
        if (Build.VERSION.SDK_INT < 23) {
            this.context = activity;
        }
    }

    /**
     * Runs setupSoundList on the freshly inflated view before returning it. The storage dialog or
     * the permission request can therefore appear while the view is still being created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.fragment_sound_picker, container, false);

        setupSoundList(view);

        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopping and then clearing the player means a later onPause or releaseResources finds
        // null and skips it.
        if (player != null) {
            player.stop();
            player = null;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the reference taken in the attach callbacks, so the fragment no longer holds the
        // host after detaching.
        this.context = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Before pausing, the player's current effect, if it has one, goes to the adapter's
        // updateItem, the same path onSoundUpdated uses. Nothing happens when setup never created
        // the player.
        if (player != null) {
            if (soundAdapter != null) {
                if (player.currentEffect != null) {
                    soundAdapter.updateItem(player.currentEffect);

                }
            }
            // Pauses even when no adapter exists, as long as a player was created.
            player.pause();

        }
    }

}
