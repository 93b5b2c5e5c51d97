/*
 * A ViewFlipper that changes page on horizontal swipes or on left and right buttons, and builds a
 * page indicator bar beneath itself. A shared touch listener feeds touches on the flipper and on
 * registered children to a gesture detector, whose fling handler calls next or previous. Each page
 * change sets slide animations for its direction; when the incoming animation ends, flip listeners
 * get the new page index and the indicator and buttons are refreshed. initialize needs the flipper
 * already in its parent with its pages added, and destroy detaches the listeners.
 */
package ru.ralladex.client.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.HashSet;
import java.util.Set;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.utils.ViewHelper;

public class GViewFlipper extends ViewFlipper implements AndroidArea.IRemovable {
    public interface IGViewFlipperListener {
        void onMove(int id);
    }

    /**
     * One radio button per page; the checked one marks the displayed page.
     */
    private RadioGroup m_pageSelector = null;
    private GButton m_left = null;
    private GButton m_right = null;
    protected final Set<IGViewFlipperListener> m_listeners = new HashSet<IGViewFlipperListener>();
    /**
     * Children given the shared touch listener, kept so destroy can detach it.
     */
    protected final Set<View> m_views = new HashSet<View>();
    private GestureDetector m_gestureListener = null;
    /**
     * Passes every touch to the gesture detector. For list views, GSelectImage and text views the
     * detector's result is returned, so they can still handle the touch themselves; any other view
     * reports the touch as consumed.
     */
    private View.OnTouchListener m_touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = m_gestureListener.onTouchEvent(event);
            if (!(v instanceof ListView) && !(v instanceof GSelectImage) && !(v instanceof TextView)) {
                result = true;
            }

            return result;
        }
    };

    /**
     * Minimum horizontal swipe in pixels, 50 density-independent pixels; at density 2 that is 100.
     * In layout preview it is 1.
     */
    private final int m_distance = this.isInEditMode() ? 1 : (int) (50 * ViewHelper.getDensity());

    public GViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        this.m_gestureListener = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling can be reported without its starting event; such flings are ignored.
                if (e1 == null || e2 == null) {
                    return false;
                }

                // A leftward swipe longer than m_distance shows the next page and a rightward one
                // the previous; e.g. a finger moving from x 300 to 150 at density 2 covers 150 >
                // 100, so next() runs. Shorter or vertical flings change nothing.
                if (e1.getX() - e2.getX() > m_distance) {
                    next();
                } else if (e2.getX() - e1.getX() > m_distance) {
                    previous();
                }

                return false;
            }
        });

        this.setOnTouchListener(this.m_touchListener);
    }

    /**
     * Slides the new page in from the left; ViewFlipper wraps, so going back from the first page
     * shows the last.
     */
    public void previous() {
        this.setInAnimation(this.getContext(), R.anim.in_from_left);
        this.setOutAnimation(this.getContext(), R.anim.out_to_right);
        this.showPrevious();
        this.showAnimation();
    }

    public void next() {
        this.setInAnimation(this.getContext(), R.anim.in_from_right);
        this.setOutAnimation(this.getContext(), R.anim.out_to_left);
        this.showNext();
        this.showAnimation();
    }

    /**
     * Attaches the end callback to the in-animation after the switch has started it, replacing any
     * earlier one; when it ends the displayed index is reported and the indicator and buttons
     * updated.
     */
    private void showAnimation() {
        this.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fireOnTouch(GViewFlipper.this.getDisplayedChild());
                displayPage();
            }
        });
    }

    /**
     * Receives the displayed child index once a page change animation ends.
     */
    protected void fireOnTouch(int id) {
        if (!this.m_listeners.isEmpty()) {
            synchronized (this.m_listeners) {
                for (IGViewFlipperListener l : this.m_listeners) {
                    l.onMove(id);
                }
            }
        }
    }

    public void addFlipListener(IGViewFlipperListener listener) {
        synchronized (this.m_listeners) {
            this.m_listeners.add(listener);
        }
    }

    public void removeFlipListener(IGViewFlipperListener listener) {
        synchronized (this.m_listeners) {
            this.m_listeners.remove(listener);
        }
    }

    public void clearFlipListeners() {
        synchronized (this.m_listeners) {
            this.m_listeners.clear();
        }
    }

    public void setPageSelector(RadioGroup pageSelector) {
        this.m_pageSelector = pageSelector;
    }

    /**
     * Gives a child the shared touch listener, so swipes that start on it also reach the gesture
     * detector, and records it for destroy.
     */
    public void handleChild(View v) {
        this.m_views.add(v);
        v.setOnTouchListener(this.m_touchListener);
    }

    /**
     * Inflates the control bar with the indicator and arrow buttons and inserts it into the
     * parent, 220 dp wide and centered. Does nothing if the flipper has no parent yet. The
     * indicators are trimmed from the end down to one per page, so this runs after all pages are
     * added.
     */
    @SuppressLint("InflateParams")
    public void initialize() {
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            RelativeLayout ctrl = (RelativeLayout) LayoutInflater.from(this.getContext())
                    .inflate(R.layout.element_control_flipper, null, true);
            this.m_pageSelector = (RadioGroup) ctrl.findViewById(R.id.id_element_flipper_pagesindicator);

            this.m_left = (GButton) ctrl.findViewById(R.id.id_element_flipper_left);
            this.m_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previous();
                }
            });

            this.m_right = (GButton) ctrl.findViewById(R.id.id_element_flipper_right);
            this.m_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    next();
                }
            });

            // indexOfChild(this) + 1 places the bar directly after the flipper among the parent's
            // children.
            parent.addView(ctrl, parent.indexOfChild(this) + 1);

            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams((int) (220 * ViewHelper.getDensity()), LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            ctrl.setLayoutParams(lp);

            // Remove surplus page indicators
            while (this.m_pageSelector.getChildCount() != this.getChildCount()) {
                this.m_pageSelector.removeViewAt(this.m_pageSelector.getChildCount() - 1);
            }

            this.displayPage();
        }
    }

    /**
     * Checks the indicator at the displayed index and hides the left button on the first page and
     * the right on the last; e.g. with 3 pages, on page index 2 only left shows. Depends on the
     * controls built by initialize.
     */
    protected void displayPage() {
        int displayed = this.getDisplayedChild();
        this.m_pageSelector.check(this.m_pageSelector.getChildAt(displayed).getId());

        this.m_left.setVisibility(displayed == 0 ? View.INVISIBLE : View.VISIBLE);
        this.m_right.setVisibility(displayed == this.getChildCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Drops flip listeners, the animation and the touch listeners on the flipper, its arrow
     * buttons and every registered child, then releases the gesture detector and the shared touch
     * listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void destroy() {
        this.clearFlipListeners();
        this.clearAnimation();
        this.setInAnimation(null);
        this.setOnTouchListener(null);

        this.m_left.setOnClickListener(null);
        this.m_right.setOnClickListener(null);

        for (View v : this.m_views) {
            v.setOnTouchListener(null);
        }

        this.m_views.clear();

        this.m_gestureListener = null;
        this.m_touchListener = null;
    }
}
