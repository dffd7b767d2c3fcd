package app.editor.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.briderio.videoandimageeditor.VideoEditorApplication;

import app.constants.EditorConstants;
import app.edit.callbacks.PlayerControlCallbacks;
import app.sound.picker.SoundPickerFragment;
import res.StringIds;

/**
 * The pages of the sound picker dialog: the device's music, then the bundled sound effects. A
 * sound chosen on either page goes to the callbacks.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final PlayerControlCallbacks callbacks;

    public TabPagerAdapter(FragmentManager fragmentManager, PlayerControlCallbacks callbacks) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.callbacks = callbacks;
    }

    @Override
    public Fragment getItem(int position) {
        return SoundPickerFragment.newInstance(null, callbacks,
                position == 0 ? EditorConstants.CodeRange.AUDIO_MEDIA_TYPE : EditorConstants.MEDIA_TYPE_AUDIO);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return VideoEditorApplication.getInstance().getString(position == 0 ? StringIds.header_music : StringIds.header_effects);
    }
}
