/*
 * Callbacks used by DragNDropLayout: a listener supplies an item on press, receives touches, and
 * gets drops or cancels.
 */
package ru.ralladex.client.android.ui.dragndrop;

import android.view.MotionEvent;

import ru.ralladex.client.android.view.GContainerItem;

public interface IDragNDropListener
{
    void stopDragNDrop(GContainerItem dragItem, int x, int y);
    GContainerItem getStartDragNDrop(int x, int y);
    void onTouch(MotionEvent event);
    void cancelDragNDrop();
}
