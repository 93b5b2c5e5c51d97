/*
 * Grid cell view that carries an item type, an item id, a drag bitmap and a scale. dragItem builds
 * a detached copy that holds an ImageView of the drag bitmap for use while dragging.
 * setImageBitmap shows a bitmap in the cell itself.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.utils.ViewHelper;

public class GContainerItem extends FrameLayout {

    /**
     * Stays -1 until a type is set.
     */
    private int typeItem = -1;
    private int idItem = 0;
    private Bitmap dragImage = null;
    /**
     * Factors applied together with the screen density to the drag image size in dragItem; a value
     * of 1 means density scaling only.
     */
    private float scaleX = 1f, scaleY = 1f;

    public GContainerItem(Context context) {
        super(context);
    }

    public GContainerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GContainerItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Bitmap getDragImage() {
        return dragImage;
    }

    public void setDragImage(Bitmap dragImage) {
        this.dragImage = dragImage;
    }

    public int getTypeItem() {
        return typeItem;
    }

    public void setTypeItem(int typeItem) {
        this.typeItem = typeItem;
    }

    public int getIdItem() {
        return idItem;
    }

    public void setIdItem(int idItem) {
        this.idItem = idItem;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Requires a non-null drag image, which GContainer checks before calling. The copy shares the
     * type, view id and item id with this item.
     */
    public GContainerItem dragItem(Context context) {
        GContainerItem result = new GContainerItem(GameActivity.getInstance().getActiveScreen().getViewGroup().getContext());
        result.setTypeItem(this.typeItem);
        result.setId(this.getId());
        result.setIdItem(this.idItem);
        ImageView image = new ImageView(GameActivity.getInstance().getActiveScreen().getViewGroup().getContext());
        image.setImageBitmap(dragImage);
        // For example, a 32x32 bitmap at density 2 with scale 1.5 gives a 96x96 image view.
        LayoutParams params = new LayoutParams((int) (dragImage.getWidth() * ViewHelper.getDensity() * scaleX), (int) (dragImage.getHeight() * ViewHelper.getDensity() * scaleY));
        image.setLayoutParams(params);
        result.addView(image);
        return result;
    }

    public void setImageBitmap(Bitmap bm) {
        ImageView view;
        // An existing leading ImageView is reused. Otherwise every child is removed and a new
        // ImageView becomes the only child.
        if (getChildCount() > 0 && getChildAt(0) instanceof ImageView) {
            view = (ImageView) getChildAt(0);
        } else {
            this.removeAllViews();
            view = new ImageView(getContext());
            this.addView(view);
        }

        if (view != null) {
            view.setImageBitmap(bm);
        }
    }
}
