/*
 * A RelativeLayout that drives drag and drop of GContainerItem views between registered
 * IDragNDropListener objects. On touch down it asks the shown View listeners under the finger for
 * an item. Holding still for 500 ms adds that item as a child floating near the finger and sets
 * m_drag; moving more than 10 px before then cancels the hold. During a drag, moves reposition the
 * item, and on release the item is handed to listeners at the release point. A release without a
 * drag sends touch and cancel events instead. m_listeners is shared by all these paths, guarded by
 * its own lock, and its order decides which listener is asked first.
 */
package ru.ralladex.client.android.ui.dragndrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.areas.BackpackPanel;
import ru.ralladex.client.android.utils.GVibrator;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GContainerItem;
import ru.ralladex.client.android.view.GDummyImageView;
import ru.ralladex.client.android.view.GSelectImage;

public class DragNDropLayout<T extends IDragNDropListener> extends RelativeLayout
{
    /**
     * Iteration order matters: startDragNDrop and the View and AndroidArea cases of stopDragNDrop
     * stop at the first match, and addDragNdropListener puts some types at the front.
     */
    protected final List<T> m_listeners = new ArrayList<T>();

    private GContainerItem m_dragItem = null;
    /**
     * Point of the last ACTION_DOWN in this layout's coordinates; both the 10 px move threshold
     * and the item's initial position are measured from it.
     */
    private int xPress = 0, yPress = 0;
    /**
     * True only from the moment the long-press callback adds the item until the gesture ends.
     */
    private boolean m_drag = false;

    /**
     * Created without a Looper argument, so it posts to the thread that constructs the view, and
     * mLongPressed runs on that thread.
     */
    final Handler handler = new Handler();

    public DragNDropLayout(Context context)
    {
        super(context);

        createListeners();
    }

    public DragNDropLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        createListeners();
    }

    public DragNDropLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        createListeners();
    }

    /**
     * Posted 500 ms after a down that found an item, and removed on a large move, a release or a
     * cancel, so it runs only on a press held still. destroy sets it to null.
     */
    private Runnable mLongPressed = new Runnable()
    {
        @Override
        public void run()
        {
            initDragItem();
        }
    };

    private void initDragItem()
    {
        if(m_dragItem != null)
        {
            // addView gives the item RelativeLayout params when it has none of that type, which
            // makes the cast below hold. The item must not already have a parent, and the removal
            // on release and cancel detaches it.
            addView(m_dragItem);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)m_dragItem.getLayoutParams();
            // The offsets are in dp: at density 2.0, a press at (100, 200) puts the item's
            // top-left at (130, 124), up and to the right of the finger.
            lp.leftMargin = (int)(xPress + 15.0 * ViewHelper.getDensity());
            lp.topMargin = (int)(yPress - 38.0 * ViewHelper.getDensity());

            requestLayout();
            m_dragItem.requestLayout();

            m_drag = true;

            GVibrator.shortVibrate();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createListeners()
    {
        this.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean result = false;

                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:

                        // Start of a gesture: remember the point and ask the listeners for an item
                        // there.
                        xPress = (int)event.getX();
                        yPress = (int)event.getY();

                        m_dragItem = startDragNDrop(xPress, yPress);

                        // Returning true only when an item exists claims the gesture for this
                        // layout; otherwise false leaves the event to the view's default touch
                        // handling.
                        if(m_dragItem != null)
                        {
                            fireOnTouchEvent(event);

                            handler.postDelayed(mLongPressed, 500);

                            result = true;
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Moves under 10 px on both axes count as holding still, so the long-press
                        // timer keeps running.
                        if((Math.abs(xPress - (int)event.getX()) < 10) && (Math.abs(yPress - (int)event.getY()) < 10))
                        {
                            result = (m_dragItem != null);
                        }
                        else
                        {
                            // A larger move ends any chance of a long press; if a drag has already
                            // started, the item follows the finger.
                            handler.removeCallbacks(mLongPressed);

                            if((m_dragItem != null) && (m_drag == true))
                            {
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)m_dragItem.getLayoutParams();

                                if(lp == null)
                                {
                                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    m_dragItem.setLayoutParams(lp);
                                }

                                // Raw pixel offsets put the item's bottom 30 px above the finger
                                // and 20 px to its right: at (100, 300) with height 50, the
                                // top-left goes to (120, 220).
                                lp.leftMargin = (int)(event.getX() + 20);
                                lp.topMargin = (int)(event.getY() - 30 - m_dragItem.getHeight());

                                m_dragItem.requestLayout();

                                result = true;
                            }
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacks(mLongPressed);

                        // No drag started, either because the tap was short or the finger moved
                        // before 500 ms: listeners get the up event, then a cancel at the release
                        // point.
                        if (m_drag == false)
                        {
                            fireOnTouchEvent(event);
                            fireOnCancelEvent((int)event.getX(), (int)event.getY());
                            result = true;
                        }
                        else
                        {
                            // A drag ends: the item is offered to listeners at the release point,
                            // and m_drag is reset after they return.
                            GVibrator.shortVibrate();
                            stopDragNDrop((int)event.getX(), (int)event.getY());
                            m_drag = false;
                        }

                        // The item is removed from any parent it has, and m_dragItem is nulled
                        // only in that case; otherwise the next ACTION_DOWN replaces it.
                        if(m_dragItem != null)
                        {
                            if((ViewGroup)m_dragItem.getParent() != null)
                            {
                                ((ViewGroup)m_dragItem.getParent()).removeView(m_dragItem);
                                m_dragItem = null;
                            }
                        }

                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // The gesture was cancelled: the timer, the drag flag and the floating
                        // item are all cleared with no listener callbacks.
                        handler.removeCallbacks(mLongPressed);
                        m_drag = false;

                        if(m_dragItem != null)
                        {
                            if(m_dragItem.getParent() != null)
                            {
                                ((ViewGroup)m_dragItem.getParent()).removeView(m_dragItem);
                            }
                            m_dragItem = null;
                        }

                        break;
                }

                return result;
            }
        });
    }

    protected void fireOnCancelEvent(int x, int y)
    {
        if(!m_listeners.isEmpty())
        {
            synchronized(m_listeners)
            {
                for(T l : m_listeners)
                {
                    // A View listener is cancelled only if the point lies inside its bounds, while
                    // other listeners are always cancelled; every matching listener gets the call.
                    if(l instanceof View)
                    {
                        Rect rect = getRect((View)l);

                        if(rect.contains(x, y))
                        {
                            l.cancelDragNDrop();
                        }
                    }
                    else
                    {
                        l.cancelDragNDrop();
                    }
                }
            }
        }
    }

    protected void stopDragNDrop(int x, int y)
    {
        if(!m_listeners.isEmpty())
        {
            synchronized(m_listeners)
            {
                for(T l : m_listeners)
                {
                    // A View listener under the point gets coordinates relative to its own
                    // top-left and ends the loop: a drop at (150, 420) on a view whose rect starts
                    // at (100, 400) gives (50, 20).
                    if(l instanceof View)
                    {
                        Rect rect = getRect((View)l);
                        if(rect.contains(x, y))
                        {
                            l.stopDragNDrop(m_dragItem, (x - rect.left), (y - rect.top));
                            break;
                        }
                    }
                    else if(l instanceof AndroidArea)
                    {
                        ViewGroup layout = ((AndroidArea)l).getViewGroup();

                        if(layout == null)
                        {
                            continue;
                        }

                        int location[] = new int[2];
                        layout.getLocationOnScreen(location);
                        int origin[] = new int[2];
                        getLocationOnScreen(origin);
                        location[0] -= origin[0];
                        location[1] -= origin[1];

                        Rect rect = new Rect(location[0], location[1], location[0] + layout.getWidth(), location[1] + layout.getHeight());

                        if(rect.contains(x, y))
                        {
                            l.stopDragNDrop(m_dragItem, x + origin[0], y + origin[1]);
                            break;
                        }
                    }
                    else
                    {
                        // Other listeners get the layout-relative point and the loop continues, so
                        // several can receive the same item until a View or AndroidArea match
                        // stops the loop.
                        l.stopDragNDrop(m_dragItem, x, y);
                    }
                }
            }
        }
    }

    public void addDragNdropListener(T listener)
    {
        synchronized(m_listeners)
        {
            // These three types go to the front, so they are checked before earlier-registered
            // listeners when a drag starts or ends. Repeated adds are not filtered, so a listener
            // added twice is called twice.
            if((listener instanceof BackpackPanel) || (listener instanceof GDummyImageView) || (listener instanceof GSelectImage))
            {
                m_listeners.add(0, listener);
            }
            else
            {
                m_listeners.add(listener);
            }
        }
    }

    public void removeDragNdropListener(T listener)
    {
        synchronized(m_listeners)
        {
            // Removes only the first occurrence of the listener.
            m_listeners.remove(listener);
        }
    }

    public void clearDragNdropListeners()
    {
        synchronized(m_listeners)
        {
            m_listeners.clear();
        }
    }

    private void fireOnTouchEvent(MotionEvent event)
    {
        if(!m_listeners.isEmpty())
        {
            synchronized(m_listeners)
            {
                for(T l : m_listeners)
                {
                    // Same hit rule as fireOnCancelEvent: View listeners are called only when the
                    // point falls inside their bounds, and every other listener always.
                    if(l instanceof View)
                    {
                        Rect rect = getRect((View)l);

                        if(rect.contains((int)event.getX(), (int)event.getY()))
                        {
                            l.onTouch(event);
                        }
                    }
                    else
                    {
                        l.onTouch(event);
                    }
                }
            }
        }
    }

    /**
     * Bounds of v in this layout's coordinates.
     */
    protected Rect getRect(View v)
    {
        // A view at screen position (300, 500), 80 by 40 in size, inside a layout at screen
        // position (0, 100), yields Rect(300, 400, 380, 440); Rect.contains includes the left and
        // top edges and excludes the right and bottom edges.
        int location[] = new int[2];
        v.getLocationOnScreen(location);
        int origin[] = new int[2];
        getLocationOnScreen(origin);
        location[0] -= origin[0];
        location[1] -= origin[1];
        return new Rect(location[0], location[1], (location[0] + v.getWidth()), (location[1] + v.getHeight()));
    }

    /**
     * Only shown View listeners can start a drag (a hidden page keeps its old place). The first
     * one under the point that returns an item wins; it gets coordinates relative to itself.
     */
    protected GContainerItem startDragNDrop(int x, int y)
    {
        if(!m_listeners.isEmpty())
        {
            synchronized(m_listeners)
            {
                for(T l : m_listeners)
                {
                    if(l instanceof View)
                    {
                        Rect rect = getRect((View)l);
                        if(rect.contains(x, y) && ((View)l).isShown())
                        {
                            // The first non-null item is returned; a listener that returns null
                            // lets the search move on to the next listener under the point.
                            GContainerItem item = l.getStartDragNDrop((x - rect.left), (y - rect.top));

                            if(item != null)
                            {
                                return item;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void destroy()
    {
        // Drops every listener and the long-press callback, then detaches the touch listener so
        // the layout handles no further gestures.
        m_listeners.clear();
        mLongPressed = null;

        setOnTouchListener(null);
        setBackgroundDrawable(null);
    }
}
