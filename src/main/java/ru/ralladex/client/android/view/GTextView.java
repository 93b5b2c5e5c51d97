/*
 * A TextView that applies a custom font and shadow from its attributes or a given style, and keeps
 * its parent from intercepting a touch gesture that starts on it.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class GTextView extends TextView {

    public GTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs, defStyle);
    }

    public GTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs, 0);
    }

    /**
     * Built from code with only a context, it gets no font or shadow set up.
     */
    public GTextView(Context context) {
        super(context);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (this.isInEditMode()) {
            return;
        }

        // defStyle is a text style resource (GExtButton passes its own, or -1 for none); a view
        // inflated from a layout passes 0, and its text keeps the layout's attributes.
        if (defStyle > 0) {
            this.setTextAppearance(context, defStyle);
        }

        GUtilities.setFont(context, attrs, defStyle, this);
        GUtilities.setShadow(context, attrs, defStyle, this);
    }

    /**
     * On press it asks the parent chain not to intercept the following events, such as a swipe a
     * flipper or scrolling container would otherwise claim, and allows interception again on
     * release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            this.getParent().requestDisallowInterceptTouchEvent(false);
        }

        return super.onTouchEvent(ev);
    }
}
