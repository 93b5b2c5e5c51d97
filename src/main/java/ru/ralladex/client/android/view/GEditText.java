/*
 * Applies the font and shadow from its XML attributes through `GUtilities`; the constructor that
 * takes only a context has no attributes and skips this.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class GEditText extends EditText {
    
    public GEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init(context, attrs, defStyle);
    }

    public GEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context, attrs, 0);
    }

    public GEditText(Context context) {
        super(context);
    }
    
    private void init(Context context, AttributeSet attrs, int defStyle) {
        GUtilities.setFont(context, attrs, defStyle, this);
        GUtilities.setShadow(context, attrs, defStyle, this);
    }
}
