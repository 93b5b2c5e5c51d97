/*
 * Static helpers that style TextViews from XML attributes: the font helper reads a font file name
 * from the GTextFont styleable and a text style, then looks the typeface up in the game activity's
 * font storage; the shadow helper reads the four shadow attributes into a shadow layer.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;

class GUtilities {
    private static final int[] SHADOW_ATTRS = {
            android.R.attr.shadowColor,
            android.R.attr.shadowDx,
            android.R.attr.shadowDy,
            android.R.attr.shadowRadius
    };

    /**
     * A null name, or a name for which the storage gives no typeface, leaves the view's typeface
     * untouched.
     */
    public static void setFont(TextView textView, String fontFileName, int style) {
        if (textView.isInEditMode()) {
            return;
        }

        if (fontFileName != null) {
            Typeface tf = GameActivity.getInstance().getFontStorage().getTypeface(fontFileName);
            if (tf != null) {
                textView.setTypeface(tf, style);
            }
        }
    }

    public static void setFont(Context context, AttributeSet attrs, int defStyle, TextView view) {
        if (view.isInEditMode()) {
            return;
        }

        String fontFileName;
        // defStyle is passed as both default style attribute and default style resource, so a
        // style given there supplies the font when the layout does not.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GTextFont, defStyle, defStyle);
        try {
            fontFileName = ta.getString(0);
        } finally {
            ta.recycle();
        }

        int fontStyle;
        ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textStyle}, defStyle, defStyle);
        try {
            // Defaults to 0, normal, when textStyle is absent.
            fontStyle = ta.getInt(0, 0);
        } finally {
            ta.recycle();
        }

        GUtilities.setFont(view, fontFileName, fontStyle);
    }

    public static void setShadow(Context context, AttributeSet attrs, int defStyle, TextView view) {
        // Only the style resource supplies defaults here; missing attributes give black and zero
        // offsets and radius, so a view without shadow attributes still gets a zero-radius shadow
        // layer.
        TypedArray ta = context.obtainStyledAttributes(attrs, SHADOW_ATTRS, 0, defStyle);
        try {
            // Indices follow the order of SHADOW_ATTRS
            int color = ta.getColor(0, Color.BLACK);
            float dx = ta.getFloat(1, 0f);
            float dy = ta.getFloat(2, 0f);
            float radius = ta.getFloat(3, 0f);
            view.setShadowLayer(radius, dx, dy, color);
        } finally {
            ta.recycle();
        }
    }
}
