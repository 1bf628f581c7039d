/*
 * A TextView that can switch itself to bold or italic in a font loaded from the app's assets.
 * Whichever setter runs first reads the font and caches it in typeface, so later calls reuse the
 * same Typeface. The constructors only keep the Context that asset access needs.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    private Typeface typeface = null;
    private Context context;

    public CustomTextView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Loads the asset font if no earlier call has cached it, then applies it with the bold style;
     * setItalic does the same with the italic style.
     */
    public void setBold(){
        if (typeface != null){
            this.setTypeface(typeface, Typeface.BOLD);
        } else {
            typeface = Typeface.createFromAsset(context .getAssets(), "fonts/product-sans.ttf");
            this.setTypeface(typeface, Typeface.BOLD);
        }
    }

    public void setItalic(){
        if (typeface != null){
            this.setTypeface(typeface, Typeface.ITALIC);
        } else {
            typeface = Typeface.createFromAsset(context .getAssets(), "fonts/product-sans.ttf");
            this.setTypeface(typeface, Typeface.ITALIC);
        }
    }
}
