package ru.ralladex.client.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import ru.ralladex.client.android.ui.AndroidArea;

/**
 * A row of the adapter's item views, scrolled horizontally. Every item has a child view, and
 * child i shows position i. The list takes all touches itself: a tap selects the item and clicks
 * it, a long press fires the long-click listener and then the click, a drag scrolls.
 */
public class HorizontialListView extends AdapterView<ListAdapter> implements AndroidArea.IRemovable, View.OnClickListener, View.OnLongClickListener
{
	/**
	 * Unlike AdapterView.OnItemLongClickListener, returns nothing: the click always follows.
	 */
	public interface OnItemLongClickListener
	{
		void onItemLongClick(AdapterView<?> parent, View view, int position, long id);
	}

	private ListAdapter m_adapter;
	private OnItemLongClickListener m_longClickListener;
	private int m_fixedWidth;
	private int m_selected = INVALID_POSITION;
	private int m_contentWidth;

	private final DataSetObserver m_observer = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			fill();
		}

		@Override
		public void onInvalidated()
		{
			fill();
		}
	};

	private final GestureDetector m_gestures;

	public HorizontialListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				View child = childAt(e);
				if (child != null)
				{
					onClick(child);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				View child = childAt(e);
				if (child != null)
				{
					onLongClick(child);
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				scrollTo(getScrollX() + (int) distanceX, false);
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter()
	{
		return m_adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (m_adapter != null)
		{
			m_adapter.unregisterDataSetObserver(m_observer);
		}
		m_adapter = adapter;
		m_selected = INVALID_POSITION;
		removeAllViewsInLayout();
		if (adapter != null)
		{
			adapter.registerDataSetObserver(m_observer);
		}
		fill();
	}

	/**
	 * Fires onItemSelected synchronously, with the item's child view, for every valid position,
	 * even one that is already selected.
	 */
	@Override
	public void setSelection(int position)
	{
		m_selected = position;
		fill();
		if (getOnItemSelectedListener() != null && position >= 0 && position < getChildCount())
		{
			getOnItemSelectedListener().onItemSelected(this, getChildAt(position), position, getItemIdAtPosition(position));
		}
	}

	public void clearSelection()
	{
		m_selected = INVALID_POSITION;
		fill();
		if (getOnItemSelectedListener() != null)
		{
			getOnItemSelectedListener().onNothingSelected(this);
		}
	}

	@Override
	public int getSelectedItemPosition()
	{
		return m_selected;
	}

	@Override
	public View getSelectedView()
	{
		return getChildAt(m_selected);
	}

	/**
	 * Selects the item before its click listener runs.
	 */
	@Override
	public boolean performItemClick(View view, int position, long id)
	{
		setSelection(position);
		return super.performItemClick(view, position, id);
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener)
	{
		m_longClickListener = listener;
	}

	/**
	 * Width of every item in px; 0 lets each item take its measured width.
	 */
	public void setFixedWidth(int px)
	{
		m_fixedWidth = px;
		requestLayout();
	}

	/**
	 * Jumps to the horizontal offset px; smooth is not animated. Before a pending layout the
	 * offset is kept as it is and that layout clamps it to the content.
	 */
	public void scrollTo(int px, boolean smooth)
	{
		super.scrollTo(isLayoutRequested() ? px : clampScroll(px), 0);
	}

	public int getScrollPosition()
	{
		return getScrollX();
	}

	@Override
	public void destroy()
	{
		setAdapter(null);
		setOnItemSelectedListener(null);
		setOnItemClickListener(null);
		m_longClickListener = null;
	}

	/**
	 * Clicks on an item view, from a tap or from performClick, click that item.
	 */
	@Override
	public void onClick(View v)
	{
		int position = indexOfChild(v);
		performItemClick(v, position, getItemIdAtPosition(position));
	}

	@Override
	public boolean onLongClick(View v)
	{
		int position = indexOfChild(v);
		if (m_longClickListener != null)
		{
			m_longClickListener.onItemLongClick(this, v, position, getItemIdAtPosition(position));
		}
		onClick(v);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		m_gestures.onTouchEvent(ev);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			child.measure(m_fixedWidth > 0 ? MeasureSpec.makeMeasureSpec(m_fixedWidth, MeasureSpec.EXACTLY)
					: getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		m_contentWidth = x + getPaddingRight();
		super.scrollTo(clampScroll(getScrollX()), 0);
	}

	private int clampScroll(int px)
	{
		return Math.max(0, Math.min(px, m_contentWidth - getWidth()));
	}

	private View childAt(MotionEvent e)
	{
		int x = (int) e.getX() + getScrollX();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight())
			{
				return child;
			}
		}
		return null;
	}

	/**
	 * Binds every position to its child, reusing the child as convertView, so the adapters can
	 * show the selection; the selected child is also setSelected.
	 */
	private void fill()
	{
		int count = m_adapter == null ? 0 : m_adapter.getCount();
		if (m_selected >= count)
		{
			m_selected = INVALID_POSITION;
		}
		for (int i = 0; i < count; i++)
		{
			View old = getChildAt(i);
			View child = m_adapter.getView(i, old, this);
			if (child != old)
			{
				if (old != null)
				{
					removeViewInLayout(old);
				}
				LayoutParams lp = child.getLayoutParams();
				addViewInLayout(child, i, lp != null ? lp : generateDefaultLayoutParams(), true);
				child.setOnClickListener(this);
				child.setOnLongClickListener(this);
			}
			child.setSelected(i == m_selected);
		}
		removeViewsInLayout(count, getChildCount() - count);
		requestLayout();
		invalidate();
	}
}
