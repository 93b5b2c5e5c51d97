/*
 * A CheckBox that applies a font and a shadow from its layout attributes through GUtilities when
 * inflated from XML; the constructor taking only a Context skips both.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class GCheckBox extends CheckBox {

    public GCheckBox(Context context) {
        super(context);
    }

    /**
     * defStyle goes to both the superclass and the styling helpers, so they resolve attributes
     * against the same default style.
     */
    public GCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public GCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        GUtilities.setFont(context, attrs, defStyle, this);
        GUtilities.setShadow(context, attrs, defStyle, this);
    }
}
