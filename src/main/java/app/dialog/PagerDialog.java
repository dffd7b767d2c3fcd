/*
 * Shows a tabbed ViewPager whose pages report chosen content back through this dialog. The dialog
 * forwards that content to the listener given to newInstance and then closes. It passes itself to
 * TabPagerAdapter as the PlayerControlCallbacks, so a selection in any page arrives at
 * onContentSelected here.
 */
package app.dialog;

import app.edit.callbacks.PlayerControlCallbacks;

import app.model.ContentInfo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;

import res.LayoutIds;
import res.ViewIds;

import app.editor.adapters.TabPagerAdapter;

public class PagerDialog extends DialogFragment implements PlayerControlCallbacks
{
    /**
     * Set only by newInstance; after recreation through the empty constructor it is null, and a
     * selection then just dismisses.
     */
    private PlayerControlCallbacks listener;

    public PagerDialog()
    { }

    public static PagerDialog newInstance(final PlayerControlCallbacks listener)
    {
        PagerDialog dlg = new PagerDialog();
        dlg.listener = listener;
        return dlg;
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        if (this.getDialog().getWindow() != null)
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View view = inflater.inflate(LayoutIds.dialog_pager, container, false);
        this.setUpTabs(view);
        return view;
    }

    private void setUpTabs(final View view)
    {
        // The child fragment manager scopes the page fragments to this dialog. An offscreen limit
        // of 2 keeps up to two pages on each side of the current one alive, and the true flag
        // makes the tabs refresh when the adapter changes.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), this);
        ((androidx.viewpager.widget.ViewPager)view.findViewById(ViewIds.view_pager)).setAdapter(adapter);
        ((androidx.viewpager.widget.ViewPager)view.findViewById(ViewIds.view_pager)).setOffscreenPageLimit(2);
        ((TabLayout)view.findViewById(ViewIds.tab_layout)).setupWithViewPager((androidx.viewpager.widget.ViewPager)view.findViewById(ViewIds.view_pager), true);
    }

    /**
     * Dismisses even when no listener is set.
     */
    @Override
    public void onContentSelected(final ContentInfo contentInfo)
    {
        if (this.listener != null)
            this.listener.onContentSelected(contentInfo);
        this.dismiss();
    }
}
