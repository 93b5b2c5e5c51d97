/*
 * Button that steps through a palette of colors on each click and tints its background with the
 * chosen one. The per-instance list starts as a copy of the fixed palette on first use. select
 * appends any color not yet in the list, so the cycle can include custom colors.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GColorPicker extends GButton {
    private static List<Integer> COLORS = Arrays.asList(Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA);
    private List<Integer> colors = null;
    private int current = 0;

    public GColorPicker(Context context) {
        super(context);
        init();

    }

    public GColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the first click current is reset to 0 and then advanced, so the first click
                // selects the second palette entry, dark gray.
                if (colors == null) {
                    colors = new ArrayList<Integer>(COLORS);
                    current = 0;
                }

                // Wraps to the first entry after the last; with the 11 base colors, index 10 goes
                // back to 0.
                if (colors.size() > (current + 1)) {
                    current++;
                } else {
                    current = 0;
                }

                select(colors.get(current));
            }
        });
    }

    protected void setTextColorExt(Integer color) {
        if (color != Color.WHITE && color != Color.YELLOW && color != Color.GREEN && color != Color.CYAN && color != Color.LTGRAY) {
            this.setTextColor(Color.WHITE);
        } else {
            this.setTextColor(Color.BLACK);
        }
    }

    public void select(int color) {
        if (colors == null) {
            colors = new ArrayList<Integer>(COLORS);
        }
        current = colors.indexOf(color);
        if (current == -1) {
            colors.add(color);
            current = colors.size() - 1;
        }

        // mutate gives this button its own drawable state, so the color filter does not tint other
        // views that share the same background.
        Drawable drawable = this.getBackground().mutate();
        drawable.setColorFilter(colors.get(current), PorterDuff.Mode.SRC_ATOP);

        setTextColorExt(colors.get(current));
        this.invalidate();
    }

    /**
     * Before any click or select the list is null, and black, the first palette entry, is
     * reported.
     */
    public int getColor() {
        if (colors == null) {
            return COLORS.get(0);
        } else {
            return colors.get(current);
        }
    }
}
