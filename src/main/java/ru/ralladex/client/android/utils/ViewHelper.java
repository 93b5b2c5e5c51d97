/*
 * View and screen helpers for the game activity. Screen scale factors, density and pixel sizes are
 * computed on first use from the default display and kept in static fields, where 0 means "not
 * computed yet"; later calls return the cached value even if the display changes. Other methods
 * snapshot a layout into an image view placed at its position, or climb the view hierarchy to the
 * nearest view whose tag has a given type.
 */
package ru.ralladex.client.android.utils;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import ru.ralladex.client.android.GameActivity;

public class ViewHelper {
    private static double s_scaleX = 0;
    private static double s_scaleY = 0;
    private static int    s_screenWidth  = 0;
    private static int    s_screenHeight = 0;
    private static double s_density = 0;

    public static ImageView createImageView(ViewGroup layout) {
        ImageView result = null;
        try {
            // Enabling the drawing cache makes getDrawingCache render the layout into a bitmap;
            // when it yields null, the method returns null.
            layout.setDrawingCacheEnabled(true); // Create a bitmap from our current view
            final Bitmap bm = layout.getDrawingCache();
            if(bm != null) {
                final ViewGroup parent = (ViewGroup)layout.getParent();
                result = new ImageView(parent.getContext());
                result.setImageBitmap(Bitmap.createBitmap(bm)); // recreate bitmap for the view itself, because we destroy it at the end of the method
                bm.recycle(); // destroy the view cache
                result.setLayoutParams(layout.getLayoutParams());
                // The snapshot is inserted at the layout's current index, so it sits directly
                // before the original among the parent's children; any Throwable along the way
                // makes the method return null.
                if(parent != null)
                    parent.addView(result, parent.indexOfChild(layout));
            }
        } catch (Throwable e) { result = null; }
        return result;
    }

    public static double getScaleX() {
        if (s_scaleX == 0) {
            final Display display = GameActivity.getInstance().getWindowManager().getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Scale relative to a 320-dip-wide baseline: a display 480 pixels wide at density 1.5
            // is 320 dips wide, giving 1.0.
            s_scaleX = display.getWidth() / 320.0 / metrics.density;
        }
        return s_scaleX;
    }

    public static double getScaleY() {
        if (s_scaleY == 0) {
            final Display display = GameActivity.getInstance().getWindowManager().getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Same computation as getScaleX, but against a 480-dip-high baseline.
            s_scaleY = display.getHeight() / 480.0 / metrics.density;
        }
        return s_scaleY;
    }

    public static double getDensity() {
        if (s_density == 0) {
            final Display display = GameActivity.getInstance().getWindowManager().getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            s_density = metrics.density;
        } //ENDif
        return s_density;
    }

    public static int getScreenWidth() {
        if(s_screenWidth == 0) {
            final Display display = GameActivity.getInstance().getWindowManager().getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // The display width is multiplied by density, so 720 pixels at density 2 caches 1440;
            // getHorOffsetIfRequired applies the same scaling to view widths.
            s_screenWidth = (int)(display.getWidth() * metrics.density);
        }
        return s_screenWidth;
    }

    public static int getScreenHeight() {
        if(s_screenHeight == 0) {
            final Display display = GameActivity.getInstance().getWindowManager().getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            s_screenHeight = (int)(display.getHeight() * metrics.density);
        }
        return s_screenHeight;
    }

    public static <T> T searchTagRecursive(View view, Class<T> expectedClass) {
        final View viewWithTag = searchViewWithTagRecursive(view, expectedClass);
        // The unchecked cast matches the type because the view was selected by
        // expectedClass.isInstance on its tag; the result is null when no ancestor qualifies.
        return (viewWithTag != null ? (T)viewWithTag.getTag() : null);
    }

    public static View searchViewWithTagRecursive(View view, Class<?> expectedClass) {
        View result = null;
        if(view != null) {
            final Object tag = view.getTag();
            // isInstance is false for a null tag, so untagged views are skipped and the search
            // continues upward.
            if(expectedClass.isInstance(tag))
                result = view;
            else {
                final ViewParent parent = view.getParent();
                // The climb stops at the first parent that is not a View, which is the top of the
                // hierarchy.
                if(parent instanceof View)
                    result = searchViewWithTagRecursive((View)parent, expectedClass);
            }
        }
        return result;
    }

    /**
     * Возвращает смещение -40, если ширина вида совпадает с шириной экрана, иначе 0
     */
    public static int getHorOffsetIfRequired(View target) {
        // Scaled by density like getScreenWidth, so both sides of the comparison use the same
        // units; equality is exact, so a view one unit narrower than the screen gets 0.
        int width = (int) (target.getWidth() * ViewHelper.getDensity());
        int horOffset = 0;
        int scrWidth = ViewHelper.getScreenWidth();
        if(width == scrWidth) {
            horOffset = -40;
        }
        return horOffset;
    }
}
