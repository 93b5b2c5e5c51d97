/*
 * Base for full-screen areas opened through GameActivity. Child areas live as views in the
 * screen's ViewGroup, each tagged with its AndroidArea, and the screen searches that view stack to
 * switch to, detect, find or close them. A locker view inflated from R.layout.scr_locker covers
 * the screen while it is locked. It is created once and afterwards only hidden and shown again.
 * Back presses close the topmost area when it is modal or marked CloseOnBackArea.
 */
package ru.ralladex.client.android.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.annotations.CloseOnBackArea;
import ru.ralladex.client.android.ui.areas.IModal;
import ru.ralladex.client.android.ui.dragndrop.DragNDropLayout;
import ru.ralladex.client.core.datamodels.impl.EventsModel;

public abstract class Screen extends AndroidArea implements IBackPressed {

    public Screen() {
    }

    @Override
	public void show() {
		GameActivity.getInstance().openScreen(this);
	}

	@Override
	protected int getLayoutResorce() {
		return 0;
	}

	/**
	 * Only the topmost area is considered. It is closed, and the press counted as handled, when
	 * its class carries CloseOnBackArea or it is an IModal. Otherwise false leaves back handling
	 * to the caller.
	 */
	@Override
	public boolean onBackPressed() {

        boolean bPressed = false;
        View topView = getTopView(this);
        if (topView != null && AndroidArea.class.isInstance(topView.getTag())) {
            Object closeableObject = (AndroidArea)topView.getTag();
            if (closeableObject.getClass().isAnnotationPresent(CloseOnBackArea.class) || closeableObject instanceof IModal) {
                AndroidArea area = (AndroidArea) closeableObject;
                area.close();
                bPressed = true;
            }
        }
		return bPressed;
	}

	private ViewGroup m_lockView = null;

    /**
     * Returns the last child of the screen layout, first skipping the locker and then a
     * DragNDropLayout when they sit on top. For example, children [A, B, drag layout, locker] give
     * B. A lone locker or drag layout is returned itself, and an empty or missing layout gives
     * null.
     */
    static public View getTopView(Screen screen) {
        ViewGroup layout = screen.getViewGroup();
        View result = null;

        if (layout != null) {
            int topIdx = layout.getChildCount() - 1;

            if (topIdx >= 0 ) {
                result = layout.getChildAt(topIdx);

                if (result == screen.m_lockView) {
                    if (topIdx > 0) {
                        result = layout.getChildAt(--topIdx);
                    }
                }

                if (result instanceof DragNDropLayout) {
                    if (topIdx > 0) {
                        result = layout.getChildAt(--topIdx);
                    }
                }
            }
        }

        return result;
    }

	public boolean switchTo(Class<? extends AndroidArea> clazz) {
		ViewGroup layout = getViewGroup();
		if (layout != null) {
			// Searches from the top of the stack down, so the topmost area of the class is the one
			// brought to the front.
			for (int index = layout.getChildCount() - 1; index >= 0; index--) {
				View view = layout.getChildAt(index);
				if (view != null && clazz.isInstance(view.getTag())) {
					view.bringToFront();
					view.invalidate();
					return true;
				}
			}
		}
		return false;
	}

	public boolean isOpen(Class<? extends AndroidArea> clazz) {
		ViewGroup layout = getViewGroup();
		if (layout != null) {
			for (int index = layout.getChildCount() - 1; index >= 0; index--) {
				View view = layout.getChildAt(index);
				if (view != null && clazz.isInstance(view.getTag())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Looks the view up by id anywhere under the screen layout and returns its tag only when the
	 * tag is an instance of clazz. Otherwise, or when there is no layout, it returns null.
	 */
	protected <T extends Object> T findAreaByLayoutId(Class<? extends T> clazz,
			int id) {
		ViewGroup layout = getViewGroup();
		T context = null;
		if (layout != null) {
			View view = layout.findViewById(id);
			if (view != null) {
				Object tag = view.getTag();
				if (tag != null && clazz.isInstance(tag)) {
					context = (T) tag;
				}
			}
		}
		return context;
	}

	public void close() {
		unlock();
		GameActivity.getInstance().closeActiveScreen();
	}

	public synchronized void lock() {
		final ViewGroup screenView = getViewGroup();
		if (screenView != null) {
			// View changes run through runOnUiThreadIfNot. The locker is inflated and added only
			// once, sized to the screen's width and height at that moment. Later calls just show
			// it again and raise it above the other children.
			runOnUiThreadIfNot(new Runnable() {

				@Override
				public void run() {
					if (m_lockView == null) {
						LayoutInflater inflater = getInflater();
						m_lockView = (ViewGroup) inflater.inflate(
								R.layout.scr_locker, null);
						screenView.addView(m_lockView, screenView.getWidth(),
								screenView.getHeight());
					}
					m_lockView.setVisibility(View.VISIBLE);
					m_lockView.bringToFront();
				}
			});
		}
	}

	public synchronized void unlock() {
		if (m_lockView != null) {
			runOnUiThreadIfNot(new Runnable() {

                @Override
                public void run() {
                    // The locker stays attached and is only hidden, so the next lock() reuses it.
                    // The root view is made focusable again.
                    if (m_lockView != null) {
                        m_lockView.setVisibility(View.INVISIBLE);
                    }
                    getViewGroup().setFocusable(true);
                }
            });
		}
	}

	/**
	 * Locked means the locker exists and is visible, so this is false before the first lock().
	 */
	public synchronized boolean isLocked() {
		boolean result = false;
		if (m_lockView != null && m_lockView.getVisibility() == View.VISIBLE) {
			result = true;
		}
		return result;
	}


    @Override
    public void onDestroy() {
        // Singleton areas are closed before the base class tears the screen down.
        closeSingletonAreas();
        super.onDestroy();
    }

    private EventsModel events = new EventsModel();

    @Override
    public void initializeControls() {
        super.initializeControls();
        // Backgrounds are compared by ConstantState, so only a screen still using the default
        // anf0001 drawable gets swapped. Any other background is kept.
        Drawable.ConstantState bg = m_layout.getBackground().getConstantState();
        Drawable.ConstantState temp = GameActivity.getInstance().getResources().getDrawable(R.drawable.anf0001).getConstantState();
        EventsModel.Event event = events.todayIs();

        // replace the default background with the holiday one on New Year
        if (bg.equals(temp) && event != null) {
            if (event == EventsModel.Event.NEW_YEAR)
                m_layout.setBackgroundResource(R.drawable.anf0384);
        }
    }

    @Override
	public void requestData() {
        // Refreshes the events model whose todayIs() decides the holiday background in
        // initializeControls.
        events.update();
	}

    protected void onUpdateFinishUnionModel() {
    }
}
