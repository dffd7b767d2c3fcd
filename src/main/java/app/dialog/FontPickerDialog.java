/*
 * Lets the user pick font files found on external storage and hands the chosen items to a
 * FontListener. onCreateView inflates the layout and calls setUpList, which scans storage on a
 * background thread and posts the result to the main thread. There it either fills the
 * RecyclerView through FontListAdapter2 or shows the empty text. Cancel and Save are wired at
 * once, before the scan ends. Save passes the adapter's selected items on only when both the
 * adapter and the listener exist, and it always dismisses.
 */
package app.dialog;

import app.adapter.FontListAdapter2;

import model.FontItem;

import listener.FontListener;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import res.LayoutIds;
import res.ViewIds;

public class FontPickerDialog extends DialogFragment implements FontListener
{
    /**
     * Stays null until the scan finishes and finds at least one font, so pressing Save before then
     * only dismisses.
     */
    private FontListAdapter2 adapter;
    private FontListener listener;

    public FontPickerDialog()
    { }

    /**
     * The listener is kept only in a field. A dialog recreated through the empty constructor takes
     * its host fragment as the listener when the host is one; otherwise Save only dismisses.
     */
    public static FontPickerDialog newInstance(final FontListener listener)
    {
        FontPickerDialog dlg = new FontPickerDialog();
        dlg.listener = listener;
        return dlg;
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        // Fills the listener only when newInstance did not, so a listener given at creation wins
        // over the parent fragment.
        if (this.listener == null && this.getParentFragment() instanceof FontListener)
            this.listener = (FontListener) this.getParentFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        if (this.getDialog().getWindow() != null)
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View view = inflater.inflate(LayoutIds.dialog_font_picker, container, false);
        this.setUpList(view);
        return view;
    }

    private void setUpList(final View view)
    {
        // The storage walk can visit many directories, so it runs off the main thread; the view
        // changes go back through a main-looper Handler because views may only be touched there.
        new Thread(() -> {
            final ArrayList<FontItem> items = findFontFiles();
            new Handler(Looper.getMainLooper()).post(() -> {
                // findFontFiles returns null rather than an empty list when nothing is found, so
                // the null check sends that case to the empty-text branch.
                if (items != null && items.size() > 0)
                {
                    adapter = new FontListAdapter2(items);
                    RecyclerView list = view.findViewById(ViewIds.recycler_fonts);
                    list.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                    list.setAdapter(adapter);
                }
                else
                {
                    view.findViewById(ViewIds.text_empty).setVisibility(View.VISIBLE);
                    view.findViewById(ViewIds.recycler_fonts).setVisibility(View.GONE);
                }
            });
        }).start();
        view.findViewById(ViewIds.button_cancel).setOnClickListener(this::onCancelClick);
        view.findViewById(ViewIds.button_confirm).setOnClickListener(this::onSaveClick);
    }

    /**
     * Walks external storage breadth-first, using files as a FIFO queue: each readable directory's
     * entries are appended and its .otf/.ttf children collected. Regular files enter the queue too
     * but are dropped when dequeued, since isDirectory is false for them. Returns null when no
     * font is found.
     */
    private ArrayList<FontItem> findFontFiles()
    {
        List<File> files = new ArrayList<>();
        List<File> fonts = new ArrayList<>();
        files.add(Environment.getExternalStorageDirectory());
        while(files.size() != 0)
        {
            File current = files.remove(0);
            if(current.isDirectory())
            {
                String[] cFiles = current.list();
                // Directories whose list returns null (unreadable) or an empty array are skipped
                // without listing them again.
                if(cFiles != null && cFiles.length > 0)
                {
                    List<File> directory = Arrays.asList(current.listFiles());
                    fonts.addAll(Arrays.asList(current.listFiles(FontPickerDialog::isFontFile)));
                    files.addAll(directory);
                }
            }
        }
        if(fonts.size() > 0)
        {
            ArrayList<FontItem> items = new ArrayList<>();
            for(File font : fonts)
                items.add(new FontItem(font.getName(), font.getAbsolutePath()));
            return items;
        }
        return null;
    }

    /**
     * Present to satisfy FontListener; selections made here go out through the listener field
     * instead.
     */
    @Override
    public void onFontsSelected(final ArrayList<FontItem> items)
    {
    }

    private static boolean isFontFile(final File dir, final String name)
    {
        // Matches on the suffix only, ignoring case: "Roboto.TTF" passes and "font.woff" does not;
        // dir is not consulted.
        return name.toLowerCase().endsWith(".otf") || name.toLowerCase().endsWith(".ttf");
    }

    private void onCancelClick(final View view)
    {
        this.dismiss();
    }

    private void onSaveClick(final View view)
    {
        if(this.adapter != null)
        {
            ArrayList<FontItem> items = this.adapter.getSelectedItems();
            if(this.listener != null)
            {
                this.listener.onFontsSelected(items);
            }
        }
        this.dismiss();
    }
}
