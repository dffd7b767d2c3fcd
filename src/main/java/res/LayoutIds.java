/*
 * Gives layout resource ids constant names, each copied from R.layout, for passing to
 * setContentView or a LayoutInflater. The fields cover activities, dialogs, fragments and list
 * items, sorted by name apart from the last one, which follows the constructor. Naming follows the
 * DrawableIds rule: camelCase fields drop the underscores of the file name, snake_case fields keep
 * it unchanged.
 */
package res;

import com.briderio.videoandimageeditor.R;

/**
 * Layout resources; a camelCase field names the snake_case file.
 */
public final class LayoutIds {
    /**
     * activityMain maps to activity_main; the activity fields mix both naming forms, since
     * activity_media_gallery keeps its file name as it is.
     */
    public static final int activityMain = R.layout.activity_main;
    public static final int activityMediaProcessing = R.layout.activity_media_processing;
    public static final int activityMediaInfo = R.layout.activity_media_info;
    public static final int activity_media_gallery = R.layout.activity_media_gallery;
    public static final int addItem = R.layout.add_item;
    /**
     * The dialog_ fields keep file names unchanged, so each resolves to the dialog_ layout file of
     * the same name.
     */
    public static final int dialog_edit_time = R.layout.dialog_edit_time;
    public static final int dialog_font_picker = R.layout.dialog_font_picker;
    public static final int dialog_message = R.layout.dialog_message;
    public static final int dialog_pager = R.layout.dialog_pager;
    public static final int dialog_resolution = R.layout.dialog_resolution;
    public static final int dialog_salon_picker = R.layout.dialog_salon_picker;
    public static final int dialog_size_input = R.layout.dialog_size_input;
    public static final int dialog_text_style = R.layout.dialog_text_style;
    public static final int dialog_video_settings = R.layout.dialog_video_settings;
    public static final int dialog_video_size = R.layout.dialog_video_size;
    public static final int dialog_video_trim = R.layout.dialog_video_trim;
    public static final int dialog_volume = R.layout.dialog_volume;
    public static final int emoji_picker_layout = R.layout.emoji_picker_layout;
    public static final int fontPickerFragment = R.layout.font_picker_fragment;
    /**
     * The fragment layouts appear in two runs, camelCase first and snake_case after, because an
     * uppercase letter sorts before an underscore: fragmentVisualGallery comes before
     * fragment_blur.
     */
    public static final int fragmentAdjust = R.layout.fragment_adjust;
    public static final int fragmentAspectRatio = R.layout.fragment_aspect_ratio;
    public static final int fragmentBlurBackground = R.layout.fragment_blur_background;
    public static final int fragmentCrop = R.layout.fragment_crop;
    public static final int fragmentPlaybackSpeed = R.layout.fragment_playback_speed;
    public static final int fragmentPlaylist = R.layout.fragment_playlist;
    public static final int fragmentPreview = R.layout.fragment_preview;
    public static final int fragmentSalonVideo = R.layout.fragment_salon_video;
    public static final int fragmentStickerList = R.layout.fragment_sticker_list;
    public static final int fragmentTextList = R.layout.fragment_text_list;
    public static final int fragmentToolMenu = R.layout.fragment_tool_menu;
    public static final int fragmentTrim = R.layout.fragment_trim;
    public static final int fragmentVideoSize = R.layout.fragment_video_size;
    public static final int fragmentVisualGallery = R.layout.fragment_visual_gallery;
    public static final int fragment_blur = R.layout.fragment_blur;
    public static final int fragment_blur_controls = R.layout.fragment_blur_controls;
    public static final int fragment_color_picker = R.layout.fragment_color_picker;
    public static final int fragment_image_preview = R.layout.fragment_image_preview;
    public static final int fragment_sound_picker = R.layout.fragment_sound_picker;
    public static final int fragment_sticker_overlay = R.layout.fragment_sticker_overlay;
    public static final int fragment_video_preview = R.layout.fragment_video_preview;
    /**
     * gifSticker, imageSticker, stickerVideo and textSticker are separate layouts; each id
     * inflates its own view tree.
     */
    public static final int gifSticker = R.layout.gif_sticker;
    public static final int imageSticker = R.layout.image_sticker;
    public static final int inputDialog = R.layout.input_dialog;
    public static final int item_audio_gallery = R.layout.item_audio_gallery;
    public static final int item_section_header = R.layout.item_section_header;
    public static final int list_empty_view = R.layout.list_empty_view;
    public static final int mediaToolbar = R.layout.media_toolbar;
    public static final int messageDialog = R.layout.message_dialog;
    public static final int music_filter_list_item = R.layout.music_filter_list_item;
    public static final int opacityFragment = R.layout.opacity_fragment;
    public static final int removeAdsFragment = R.layout.remove_ads_fragment;
    public static final int stickerItem = R.layout.sticker_item;
    public static final int stickerVideo = R.layout.sticker_video;
    public static final int textOptionFragment = R.layout.text_option_fragment;
    public static final int textSticker = R.layout.text_sticker;
    public static final int video_activity_preview = R.layout.video_activity_preview;
    public static final int video_list_item = R.layout.video_list_item;

    /**
     * Private: only the static fields are meant to be used.
     */
    private LayoutIds() {
    }
    /**
     * Sits after the constructor, outside the sorted list; a field's place in the class has no
     * effect on its value, so it can be moved into order freely.
     */
    public static final int activity_edit_media = R.layout.activity_edit_media;
}
