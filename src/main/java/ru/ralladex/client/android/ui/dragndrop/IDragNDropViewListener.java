/*
 * A single callback that receives a dropped item together with the point where it landed.
 */
package ru.ralladex.client.android.ui.dragndrop;

import ru.ralladex.client.android.view.GContainerItem;

public interface IDragNDropViewListener
{
    void stopDragNDrop(GContainerItem dragItem, int x, int y);
}
