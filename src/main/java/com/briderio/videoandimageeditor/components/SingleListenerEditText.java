/*
 * Keeps its own list of every TextWatcher added through addTextChangedListener, so that
 * clearTextChangedListeners can detach all of them from the underlying field in one call, while
 * removeTextChangedListener drops a watcher from that list as well as from the field.
 */
package com.briderio.videoandimageeditor.components;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Iterator;

public class SingleListenerEditText extends CustomEditText {

    private ArrayList textWatchers = null;

    public SingleListenerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (this.textWatchers == null) {
            this.textWatchers = new ArrayList();
        }
        this.textWatchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    public void clearTextChangedListeners() {
        if (this.textWatchers != null) {
            Iterator it = this.textWatchers.iterator();
            while (it.hasNext()) {
                super.removeTextChangedListener((TextWatcher) it.next());
            }
            this.textWatchers.clear();
            // Setting the list to null afterwards lets the next add start a fresh list.
            this.textWatchers = null;
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (this.textWatchers != null) {
            // indexOf matches by equals and removes only the first entry, so a watcher added twice
            // stays listed once.
            int idx = this.textWatchers.indexOf(watcher);
            if (idx >= 0) {
                this.textWatchers.remove(idx);
            }
        }
        super.removeTextChangedListener(watcher);
    }

}
