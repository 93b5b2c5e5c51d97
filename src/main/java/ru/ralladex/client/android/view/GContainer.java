/*
 * Table of item cells that supports dragging items out. addItem creates rows as TableRows on
 * demand, and setSize, setMargins and setCellSize describe the grid geometry that getItem uses to
 * turn a touch point into a cell. getStartDragNDrop returns a drag copy of the item under the
 * point, and stopDragNDrop passes the drop on to every registered view listener. destroy clears
 * those listeners.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.HashSet;
import java.util.Set;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.dragndrop.IDragNDropListener;
import ru.ralladex.client.android.ui.dragndrop.IDragNDropViewListener;
import ru.ralladex.client.android.utils.ViewHelper;

public class GContainer extends TableLayout implements IDragNDropListener, AndroidArea.IRemovable {

    /**
     * Grid geometry in cells and pixels. All values are zero until set, and in that state getItem
     * finds no cell.
     */
    private int m_rows = 0;
    private int m_columns = 0;
    private int m_leftMargin = 0;
    private int m_topMargin = 0;
    private int m_cellWidth = 0;
    private int m_cellHeight = 0;

    public GContainer(Context context) {
        super(context);
    }

    public GContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void cancelDragNDrop() {

    }

    @Override
    public GContainerItem getStartDragNDrop(int x, int y) {
        GContainerItem result = null;

        GContainerItem item = getItem(x, y);
        if (item != null) {
            // Items without a drag image cannot be dragged, so they yield null.
            if (item.getDragImage() != null) {
                result = item.dragItem(GameActivity.getInstance().getActiveScreen().getViewGroup().getContext());
            }

        }
        return result;
    }

    @Override
    public void onTouch(MotionEvent event) {
        // Touches are handed to the parent view rather than handled here.
        if ((View) this.getParent() != null) {
            ((View) this.getParent()).dispatchTouchEvent(event);
        }
    }

    @Override
    public void stopDragNDrop(GContainerItem item, int x, int y) {
        if (!m_listeners.isEmpty()) {
            synchronized (m_listeners) {
                for (IDragNDropViewListener l : m_listeners) {
                    l.stopDragNDrop(item, x, y);
                }
            }
        }
    }

    public void setSize(int rows, int columns) {
        m_rows = rows;
        m_columns = columns;
    }

    public void setMargins(int leftMargin, int topMargin) {
        m_leftMargin = leftMargin;
        m_topMargin = topMargin;
    }

    public void setCellSize(int width, int height) {
        m_cellWidth = width;
        m_cellHeight = height;
    }

    public void addItem(int row, GContainerItem containerItem) {
        // Missing rows up to the requested index are added first, so adding to row 3 of an empty
        // table creates rows 0 to 3.
        if (row >= getChildCount()) {
            for (int r = getChildCount(); r <= row; r++) {
                TableRow tableRow = new TableRow(this.getContext());
                this.addView(tableRow);

                LayoutParams lp = (LayoutParams) tableRow.getLayoutParams();
                // The first row takes the configured top margin. Later rows get a gap of the
                // density rounded to whole pixels, except row 2, which gets exactly 1.
                lp.topMargin = r == 0 ? m_topMargin : r == 2 ? 1 : (int) Math.round(ViewHelper.getDensity());
                lp.leftMargin = m_leftMargin;
                tableRow.requestLayout();
            }
        }
        TableRow tableRow = (TableRow) getChildAt(row);
        tableRow.addView(containerItem);
        TableRow.LayoutParams lp = (TableRow.LayoutParams) containerItem.getLayoutParams();
        // Cells follow the same spacing rule: the third cell in a row gets a 1-pixel left margin,
        // and the others get the density rounded to whole pixels.
        lp.leftMargin = (tableRow.getChildCount() - 1) == 2 ? 1 : (int) Math.round(ViewHelper.getDensity());
        containerItem.requestLayout();
    }

    public GContainerItem getItem(int x, int y) {
        GContainerItem item = null;
        // Each cell's stride is its size plus the density, truncated to int. The bounds come from
        // setSize, not from the actual children.
        Rect rect = new Rect(m_leftMargin, m_topMargin, m_leftMargin + ((int) (m_cellWidth + ViewHelper.getDensity())) * m_columns, m_topMargin + ((int) (m_cellHeight + ViewHelper.getDensity())) * m_rows);
        if (rect.contains(x, y)) {
            // For example, top margin 10, cell height 40 and density 2 give a stride of 42, so y =
            // 100 lands in row (100-10)/42 = 2.
            int row = (y - m_topMargin) / ((int) (m_cellHeight + ViewHelper.getDensity()));
            // A point inside the nominal grid can still hit a row or column that has no view yet,
            // and that yields null.
            if (row < getChildCount()) {
                TableRow tableRow = (TableRow) getChildAt(row);
                int col = (x - m_leftMargin) / ((int) (m_cellWidth + ViewHelper.getDensity()));
                if (col < tableRow.getChildCount()) {
                    item = (GContainerItem) tableRow.getChildAt(col);
                }
            }
        }
        return item;
    }

    /**
     * The set is guarded by its own monitor in each add, remove and clear and in the dispatch
     * loop.
     */
    protected final Set<IDragNDropViewListener> m_listeners = new HashSet<IDragNDropViewListener>();

    public void addDragNDropViewListener(IDragNDropViewListener listener) {
        synchronized (m_listeners) {
            m_listeners.add(listener);
        }
    }

    public void removeDragNDropViewListener(IDragNDropViewListener listener) {
        synchronized (m_listeners) {
            m_listeners.remove(listener);
        }
    }

    public void clearDragNDropViewListeners() {
        synchronized (m_listeners) {
            m_listeners.clear();
        }
    }

    @Override
    public void destroy() {
        clearDragNDropViewListeners();
    }
}
