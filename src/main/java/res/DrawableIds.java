/*
 * Gives drawable resource ids constant names for the rest of the app. Each field copies one id
 * from R.drawable, so its value is an int id to hand to setImageResource or a Drawable lookup, not
 * a Drawable itself. Fields are sorted by name, and many come in pairs where a _selected field
 * sits beside its plain one.
 */
package res;

import com.briderio.videoandimageeditor.R;

/**
 * Drawable resources; a camelCase field names the snake_case file.
 */
public final class DrawableIds {
    /**
     * Field names follow two patterns: a camelCase name is the file name with the underscores
     * dropped and the following letters capitalised, as backgroundImageOff for
     * background_image_off, while a snake_case name is the file name unchanged. Keeping a new
     * field to one of these patterns lets its file be found from the name.
     */
    public static final int backgroundImageOff = R.drawable.background_image_off;
    public static final int backgroundImageOn = R.drawable.background_image_on;
    public static final int dialogIcon = R.drawable.dialog_icon;
    public static final int enhanceIcon = R.drawable.enhance_icon;
    public static final int highlightBackground = R.drawable.highlight_background;
    /**
     * The ic_ fields keep the file name exactly, so a search for the resource name finds both the
     * file and its field.
     */
    public static final int ic_blur = R.drawable.ic_blur;
    public static final int ic_blur_solid = R.drawable.ic_blur_solid;
    public static final int ic_blur_transparent = R.drawable.ic_blur_transparent;
    /**
     * Each emoji icon from here on has a _selected twin holding a separate id; removing one of a
     * pair leaves the other with no counterpart.
     */
    public static final int ic_emoji_face = R.drawable.ic_emoji_face;
    public static final int ic_emoji_face_color = R.drawable.ic_emoji_face_color;
    public static final int ic_emoji_face_color_selected = R.drawable.ic_emoji_face_color_selected;
    public static final int ic_emoji_face_selected = R.drawable.ic_emoji_face_selected;
    public static final int ic_emoji_face_x = R.drawable.ic_emoji_face_x;
    public static final int ic_emoji_face_x_selected = R.drawable.ic_emoji_face_x_selected;
    public static final int ic_emoji_faces = R.drawable.ic_emoji_faces;
    public static final int ic_emoji_faces_selected = R.drawable.ic_emoji_faces_selected;
    public static final int ic_emoji_ht = R.drawable.ic_emoji_ht;
    public static final int ic_emoji_ht_selected = R.drawable.ic_emoji_ht_selected;
    public static final int ic_emoji_ntf = R.drawable.ic_emoji_ntf;
    public static final int ic_emoji_ntf_selected = R.drawable.ic_emoji_ntf_selected;
    public static final int ic_emoji_object = R.drawable.ic_emoji_object;
    public static final int ic_emoji_object_selected = R.drawable.ic_emoji_object_selected;
    public static final int ic_emoji_time = R.drawable.ic_emoji_time;
    public static final int ic_emoji_time_selected = R.drawable.ic_emoji_time_selected;
    public static final int ic_emoji_wsf = R.drawable.ic_emoji_wsf;
    public static final int ic_emoji_wsf_selected = R.drawable.ic_emoji_wsf_selected;
    public static final int ic_filter_applied = R.drawable.ic_filter_applied;
    public static final int ic_format_color_24dp = R.drawable.ic_format_color_24dp;
    public static final int ic_format_color_24dp_selected = R.drawable.ic_format_color_24dp_selected;
    public static final int ic_format_font_24dp = R.drawable.ic_format_font_24dp;
    public static final int ic_format_font_24dp_selected = R.drawable.ic_format_font_24dp_selected;
    public static final int ic_format_letter_color_24dp = R.drawable.ic_format_letter_color_24dp;
    public static final int ic_format_letter_color_24dp_selected = R.drawable.ic_format_letter_color_24dp_selected;
    public static final int ic_hide = R.drawable.ic_hide;
    public static final int ic_keyboard_arrow_down_24dp = R.drawable.ic_keyboard_arrow_down_24dp;
    public static final int ic_keyboard_arrow_up_24dp = R.drawable.ic_keyboard_arrow_up_24dp;
    public static final int ic_keyboard_hide_24dp = R.drawable.ic_keyboard_hide_24dp;
    public static final int ic_keyboard_show_24dp = R.drawable.ic_keyboard_show_24dp;
    public static final int ic_opacity_24dp = R.drawable.ic_opacity_24dp;
    public static final int ic_opacity_24dp_selected = R.drawable.ic_opacity_24dp_selected;
    public static final int ic_radius_large = R.drawable.ic_radius_large;
    public static final int ic_radius_small = R.drawable.ic_radius_small;
    public static final int ic_show = R.drawable.ic_show;
    public static final int ic_volume_off = R.drawable.ic_volume_off;
    public static final int ic_volume_on = R.drawable.ic_volume_on;
    /**
     * musicOffIcon and musicOnIcon are two distinct ids, as are pauseIcon and playIcon below;
     * neither pair shares a resource.
     */
    public static final int musicOffIcon = R.drawable.music_off_icon;
    public static final int musicOnIcon = R.drawable.music_on_icon;
    public static final int muteIcon = R.drawable.mute_icon;
    public static final int pauseIcon = R.drawable.pause_icon;
    public static final int playIcon = R.drawable.play_icon;
    public static final int rotateButtonBackground = R.drawable.rotate_button_background;
    public static final int rotateHandle = R.drawable.rotate_handle;

    /**
     * Private, since the class is only a set of static constants and an instance would have no
     * use.
     */
    private DrawableIds() {
    }
}
