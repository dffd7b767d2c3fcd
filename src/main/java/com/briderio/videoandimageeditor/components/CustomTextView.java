/*
 * A text label whose typeface comes from a layout attribute: the constructor reads the font file
 * name into fontName, then applyFont loads "fonts/<name>" from the app's assets. Both steps run
 * once, during construction, in that order.
 */
package com.briderio.videoandimageeditor.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import res.Styleable;

public class CustomTextView extends AppCompatTextView {

    /**
     * An empty value means no custom font, and applyFont then does nothing.
     */
    private String fontName = "";

    public CustomTextView(Context context, AttributeSet set){
        super(context,set);
        readAttributes(context,set);
        applyFont();
    }

    private void applyFont() {

        // Nothing is loaded in the layout editor preview.
        if (!isInEditMode()) {
            if (fontName.length() > 0) {
                Typeface myTypeface;
                myTypeface = Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", fontName));
                setTypeface(myTypeface);
            }
        }

    }



    private void readAttributes(Context context,AttributeSet set) {
        TypedArray styledAttributes = context.obtainStyledAttributes(set,Styleable.CustomFont);
        CharSequence fontfamily = styledAttributes.getString(Styleable.CustomFont_fontName);
        if (fontfamily != null) {
            fontName = fontfamily.toString();
        }

        // The styled attributes are released once the name has been copied into fontName.
        styledAttributes.recycle();
    }
}
