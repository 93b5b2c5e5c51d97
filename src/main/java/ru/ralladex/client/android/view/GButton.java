/*
 * Button that applies font and shadow settings from its attributes. It reports a control size
 * taken from its background bitmap when there is one, and otherwise falls back to the laid-out
 * size.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class GButton extends Button {

    /**
     * Unlike the other constructors, this one does not run init, so no font or shadow is applied.
     */
    public GButton(Context context) {
        super(context);
    }

    public GButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public GButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public int getCtrlWidth() {
        // With a BitmapDrawable background the size is the bitmap's pixel size, so a 120x48 image
        // gives 120 here even if the view is laid out wider. Any other background falls through to
        // getWidth.
        BitmapDrawable bgDrawable = this.getBackground() instanceof BitmapDrawable ? (BitmapDrawable) this.getBackground() : null;
        if (bgDrawable != null) {
            Bitmap bg = bgDrawable.getBitmap();
            if (bg != null) {
                return bg.getWidth();
            }
        }

        return this.getWidth();
    }

    public int getCtrlHeight() {
        BitmapDrawable bgDrawable = this.getBackground() instanceof BitmapDrawable ? (BitmapDrawable) this.getBackground() : null;
        if (bgDrawable != null) {
            Bitmap bg = bgDrawable.getBitmap();
            if (bg != null) {
                return bg.getHeight();
            }
        }

        return this.getHeight();
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        GUtilities.setFont(context, attrs, defStyle, this);
        GUtilities.setShadow(context, attrs, defStyle, this);
    }
}
