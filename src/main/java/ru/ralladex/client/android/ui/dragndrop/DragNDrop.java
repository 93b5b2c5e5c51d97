/*
 * Gives callers one shared point for registering drag-and-drop listeners without holding a layout
 * reference. Each call looks up the DragNDropLayout in GameActivity's active screen, trying
 * id_location_dnd first and then id_battle_dnd, and forwards to it. When no screen, view group or
 * layout is found, the call does nothing. Listeners therefore attach to whichever layout is
 * current when the call is made.
 */
package ru.ralladex.client.android.ui.dragndrop;

import android.view.ViewGroup;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.Screen;

public class DragNDrop
{
    private static DragNDrop s_dnd = null;

    /**
     * Created on first use and kept afterwards; destroy does not clear it.
     */
    public static DragNDrop getInstance()
    {
        if(s_dnd == null)
        {
            s_dnd = new DragNDrop();
        }

        return s_dnd;
    }

    public void addDragNDropListener(IDragNDropListener listener)
    {
        DragNDropLayout<IDragNDropListener> dnd = getDndLayout();

        if(dnd != null)
        {
            dnd.addDragNdropListener(listener);
        }
    }

    @SuppressWarnings("unchecked")
    private DragNDropLayout<IDragNDropListener> getDndLayout()
    {
        DragNDropLayout<IDragNDropListener> result = null;

        Screen currentScreen = GameActivity.getInstance().getActiveScreen();

        if(currentScreen != null)
        {
            ViewGroup layout = currentScreen.getViewGroup();

            if(layout != null)
            {
                result = (DragNDropLayout<IDragNDropListener>)layout.findViewById(R.id.id_location_dnd);

                // Falls back to the battle layout when the active screen has no location layout.
                if(result == null)
                {
                    result = (DragNDropLayout<IDragNDropListener>)layout.findViewById(R.id.id_battle_dnd);
                }
            }
        }

        return result;
    }

    public void removeDragNDropListener(IDragNDropListener listener)
    {
        DragNDropLayout<IDragNDropListener> dnd = getDndLayout();

        if(dnd != null)
        {
            dnd.removeDragNdropListener(listener);
        }
    }

    public static void destroy()
    {
        // Acts only if getInstance has been called before; it tears down the layout of the current
        // screen and keeps s_dnd.
        if(s_dnd != null)
        {
            DragNDropLayout<IDragNDropListener> layout = s_dnd.getDndLayout();

            if(layout != null)
            {
                layout.destroy();
            }
        }
    }
}
