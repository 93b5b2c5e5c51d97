/*
 * Shows the backpack's artefacts as pages of fixed-size grids inside a navigate dialog, and lets
 * the user take items out or drag them away. requestData refreshes the backpack model, and
 * onUpdateFinish then requests a picture for every item. Once the pictures are ready,
 * updateControls rebuilds every page on the UI thread; filter changes and picture updates also
 * trigger a rebuild. Tapping an item asks the description model for its text and locks the panel;
 * the description callback opens a dialog whose button calls outItem. Drag listeners are attached
 * only to the page currently displayed, so page switches must move them.
 */
package ru.ralladex.client.android.ui.areas;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.annotations.SingletonArea;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.dragndrop.DragNDrop;
import ru.ralladex.client.android.ui.dragndrop.IDragNDropListener;
import ru.ralladex.client.android.ui.dragndrop.IDragNDropViewListener;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GArtefactViewSmall;
import ru.ralladex.client.android.view.GContainer;
import ru.ralladex.client.android.view.GContainerItem;
import ru.ralladex.client.android.view.GNavigateDialogBuilder;
import ru.ralladex.client.android.view.GSpinner;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BackpackModel;
import ru.ralladex.client.core.datamodels.impl.DescriptionModel;
import ru.ralladex.client.core.datamodels.impl.FilterModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.model.data.UnionData;

@SingletonArea
public class BackpackPanel extends AndroidArea 
implements BackpackModel.IBackpackModelListener, IDragNDropViewListener, IDragNDropListener{
    
    /**
     * Pixel gap between cells, scaled by screen density; it is also added to CELL_SIZE when
     * working out how many columns fit.
     */
    private static int LEFT_MARGIN = ((int)(5 * ViewHelper.getDensity()));
    
    private static int TOP_MARGIN = ((int)(5 * ViewHelper.getDensity()));
    
    
    private MobilePicturesModel m_mdlPictures = createModelInstance(MobilePicturesModel.class);
    
    private StringsModel m_mdlStrings = new StringsModel();
    
    private PCStringsModel m_mdlPCStrings = new PCStringsModel();
    
    private BackpackModel m_backpackModel = UnionModel.getInstance().getMdlBackpack();
    
    private DescriptionModel m_descriptionModel = UnionModel.getInstance().getMdlDescription();
    
    /**
     * Default grid size per page; initializeControls replaces both values with what fits the
     * dialog at the current density.
     */
    private int ROWS = 3;
    
    private int COLUMNS = 5;
    
    private int CELL_SIZE = (int) (45 * ViewHelper.getDensity());
    
    private UnionData m_unionData = null;
    
    private GNavigateDialogBuilder m_builder = registerRemovable(new GNavigateDialogBuilder());
    
    private ViewFlipper m_items = null;
    
    /**
     * Gate for updateControls: a rebuild runs only while this is zero, and the picture callbacks
     * reset it to zero right before calling updateControls.
     */
    private AtomicInteger m_refresh = new AtomicInteger(0);
    
    /**
     * Filtered item list the current pages were built from; a page's cells map onto consecutive
     * indices of this list.
     */
    private List<ObjectData> m_currentItems = null;
    
    /**
     * Index of the flipper child shown; updateControls restores it after a rebuild and clamps it
     * to the pages that exist.
     */
    private int currentPage = 0;
    
    private DescriptionModel.IDescriptionModelListener m_descListener = new DescriptionModel.IDescriptionModelListener() {
        
        @Override
        public void onUpdateFinish(DescriptionModel model) {
            
        }
        
        @Override
        public void onOnGetDescription(byte descId, int id, String description) {
            // Descriptor 1 is the one the touch listener requests, so only those replies open the
            // removal dialog.
            if(descId == 1) {
                // Scans all items, not just the filtered ones; each item with a matching id gets
                // the description cached and a dialog shown.
                for(ObjectData it : m_unionData.getItems(null)) {
                    if(it.getId() == id) {
                        it.setProperty(ObjectProperty.DESCRIPTION, description);
                        showDialog(it, description);
                    }
                }
            }
        }

        @Override
        public void onFail(Throwable th) {
            // Releases the lock the touch listener took, so a failed description request does not
            // leave the panel blocked.
            unlock();
        }
    };
    
    private FilterModel.IFilterModelListener m_filterListener = new FilterModel.IFilterModelListener() {
        
        @Override
        public void onUpdateFinish(FilterModel model) {
            
        }

        @Override
        public void onDataChanged(int typeFilter) {
            // Locks first; updateControls unlocks when its rebuild finishes.
            lock();
            if(isControlsInitialized()) {
                runOnUiThreadIfNot(new Runnable() {
                    @Override
                    public void run() {
                        updateControls();
                    }
                });
            }
        }
        
        @Override
        public void onFail(Throwable th) {
            
        }
    };
    
    /**
     * String ids requested from the two strings models in requestData; the single PC string is the
     * label of the removal dialog's button.
     */
    private int[] ids = new int[] {9, 10};
    
    private int[] idsPC = new int[] {151};

    private ViewGroup m_parent;
    
    public BackpackPanel(ViewGroup parent) {
        m_parent = parent;
        m_unionData = UnionModel.getInstance().getUnionData();
        // Each listener is registered through the area, which pairs the backpack, description,
        // filter and picture models with this panel.
        registerListener(m_backpackModel, this);
        registerListener(m_descriptionModel, m_descListener);
        registerListener(FilterModel.getInstance(), m_filterListener);
        registerListener(m_mdlPictures, new IDataModelListener<MobilePicturesModel>() {
            @Override
            public void onUpdateFinish(MobilePicturesModel model) {
                if(isControlsInitialized()) {
                    runOnUiThreadIfNot(new Runnable() {
                        @Override
                        public void run() {
                            // Zeroing the counter makes updateControls do a full rebuild instead
                            // of just decrementing it.
                            m_refresh.set(0);
                            updateControls();
                        }
                    });
                }
            }

            @Override
            public void onFail(Throwable th) {
            }
        });
    }

    @Override
    public void requestData() {
        m_backpackModel.update();
        // If the backpack data is already present, no update callback may come, so the finish
        // handler is run directly to request pictures.
        if(m_backpackModel.isDataReady()) {
            onUpdateFinish(m_backpackModel);
        }
        m_mdlStrings.request(ids);
        m_mdlStrings.update();
        m_mdlPCStrings.request(idsPC);
        m_mdlPCStrings.update();
    }

    @Override
    public boolean isDataReady() {
        // The panel counts as ready only when the backpack, both string sets and the pictures are
        // all loaded.
        return m_unionData.backpackInintialized() && m_mdlStrings.isDataReady() && m_mdlPCStrings.isDataReady() && m_mdlPictures.isDataReady();
    }

    @Override
    public void initializeControls() {
        m_builder.setArea(this);
        m_layout = (ViewGroup) m_builder.buildView();
        // Only as big as the dialog (centred as before): DragNDropLayout hit-tests the panel by this
        // layout, and filling the centre view it took the drops meant for the union strip above it.
        m_layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        m_items = m_builder.getFlipper();
        m_builder.addFlipListener(new GNavigateDialogBuilder.IDialogFlipperListener() {
            
            @Override
            public void onActive(int id) {
                // Looks up the page that was showing before the flip by the stored index and
                // detaches it, then attaches whatever page the flipper now shows.
                GContainer c = (GContainer) m_items.getChildAt(currentPage);
                if(c != null) {
                    removeDragNDropListeners(c);
                }
                addDragNDropListeners(null);
                // Stored after the swap so the next flip can find the page being left.
                currentPage = id;
            }
        });
        // Taps on the flipper are handled by m_touchListener, which opens an item's description on
        // ACTION_UP.
        m_items.setOnTouchListener(m_touchListener);
        int w = ((int)(295 * ViewHelper.getDensity()));
        int h = (int)(200 * ViewHelper.getDensity());
        // Cells that fit after a 30dp allowance; at density 1: (295 - 30) / (45 + 5) = 5.3, so 5
        // columns, and likewise (200 - 30) / 50 = 3.4, so 3 rows.
        COLUMNS = (int)((w - 30 * ViewHelper.getDensity()) / (CELL_SIZE + LEFT_MARGIN));
        ROWS = (int)((h - 30 * ViewHelper.getDensity()) / (CELL_SIZE + TOP_MARGIN));
        // The panel listens for drag ends itself, so an item dropped anywhere triggers
        // stopDragNDrop.
        DragNDrop.getInstance().addDragNDropListener(this);
    }

    @Override
    public void updateControls() {
        // Any non-zero counter skips this rebuild and is only decremented.
        if(m_refresh.intValue() == 0) {
            synchronized(m_refresh) {
                // Detaches the old page and remembers its index before the pages are destroyed, so
                // the same page can be reshown afterwards.
                removeDragNDropListeners(null);
                currentPage = m_items.getDisplayedChild();
                destroyContainers();
                // Only artefacts that pass the global filter are laid out; the result is kept so
                // cell indices stay valid until the next rebuild.
                m_currentItems = FilterModel.getInstance().filter(m_unionData.getItems(null), FilterModel.FilterType.FILTER_ARTEFACTS, true);
                int listCounter = 0;
                boolean end = false;

                do {
                    GContainer list = new GContainer(getViewGroup().getContext());
                    list.setSize(ROWS, COLUMNS);
                    list.setMargins(LEFT_MARGIN, TOP_MARGIN);
                    list.setCellSize(CELL_SIZE, CELL_SIZE);

                    for(int row = 0; row < ROWS; ++row) {
                        for(int col = 0; col < COLUMNS; ++col) {
                            // Flat list index for the cell: with 3 rows and 5 columns, page 1, row
                            // 0, col 0 is 0 + 0 + 3 * 1 * 5 = 15.
                            int index = row * COLUMNS + col + ROWS * listCounter * COLUMNS;
                            
                            // The first index past the list ends both loops and the outer page
                            // loop; with 17 items, page 1 holds indices 15 and 16.
                            if(index >= m_currentItems.size()) {
                                end = true;
                                break;
                            }

                            ObjectData data = m_currentItems.get(index);
                            // A null entry or one without a loaded picture leaves its cell empty,
                            // but the index still advances past it.
                            if(data!=null){
                                Bitmap dragBm = m_mdlPictures.getResource(data.getPictureId());
                                if(dragBm != null) {
                                    GArtefactViewSmall view = new GArtefactViewSmall(getViewGroup().getContext(), data, m_mdlPictures);
                                    
                                    GContainerItem containerItem = new GContainerItem(getViewGroup().getContext());
                                    TableRow.LayoutParams params = new TableRow.LayoutParams(CELL_SIZE, CELL_SIZE);
                                    containerItem.setLayoutParams(params);
                                    containerItem.addView(view);
                                    containerItem.setScale(0.75f, 0.75f);
                                    containerItem.setDragImage(dragBm);
                                    // Type 1 and the object id identify what the drag carries;
                                    // stopDragNDrop and the touch listener read the id back.
                                    containerItem.setTypeItem(1);
                                    containerItem.setIdItem(data.getId());
                                    
                                    list.addItem(row, containerItem);
                                }
                            }
                        }
                        if(end) {
                            break;
                        }
                    }

                    // A page with no visible cells is not added, so empty blocks produce no blank
                    // pages.
                    if(list.getChildCount() > 0) {
                        m_items.addView(list);
                    }
                    // advance to the next block of items even when this page got no visible entries
                    ++listCounter;

                    if(end) {
                        // Attaches drag listeners to the page now current, after all pages are
                        // built.
                        addDragNDropListeners(null);
                        
                        // Clamps the remembered index so a rebuild with fewer pages still shows a
                        // valid one, the last one if it was past the end.
                        if(currentPage < 0)
                            currentPage = 0;
                        else 
                            if(currentPage >= m_items.getChildCount())
                                currentPage = m_items.getChildCount() - 1;
                        
                        m_items.setDisplayedChild(currentPage);
                        break;
                    }
                } while(true);
            }

            Button leftButton = (Button) m_layout.findViewById(R.id.id_dialog_left);
            Button rightButton = (Button) m_layout.findViewById(R.id.id_dialog_right);
            // Updates the left and right buttons for the new page count and position.
            GNavigateDialogBuilder.updateNavigateButtons(m_items, leftButton, rightButton);

            // Releases the lock taken by a filter change or any other caller before the rebuild.
            unlock();
        } else {
            m_refresh.decrementAndGet();
        }
    }

    private void destroyContainers() {
        if(isControlsInitialized()) {
            for(int index = 0; index < m_items.getChildCount(); ++index) {
                View v = m_items.getChildAt(index);
                // Pages that hold resources are destroyed before the views are dropped from the
                // flipper.
                if(v instanceof AndroidArea.IRemovable) {
                    ((AndroidArea.IRemovable)v).destroy();
                }
            }
            m_items.removeAllViews();
        }
    }

    @Override
    protected int getLayoutResorce() {
        // Returns 0 because the layout comes from the dialog builder in initializeControls, not
        // from a layout resource.
        return 0;
    }

    @Override
    public void onDestroy() {
        // Drag listeners are removed before the pages are destroyed, while the current page can
        // still be looked up.
        removeDragNDropListeners(null);
        DragNDrop.getInstance().removeDragNDropListener(this);
        destroyContainers();
        m_touchListener = null;
        m_descListener = null;
        m_filterListener = null;
        super.onDestroy();
    }
    
    @Override
    public void onTouch(MotionEvent event) {
    }

    private View.OnTouchListener m_touchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Only the page on display is hit-tested.
                    GContainer list = (GContainer) m_items.getChildAt(m_items.getDisplayedChild());
                    if (list != null) {
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        // Converts the raw screen point into flipper-local coordinates by
                        // subtracting the view's screen position and its padding.
                        GContainerItem item = list.getItem((int)event.getRawX() - location[0] - v.getPaddingLeft(), (int)event.getRawY() - location[1] - v.getPaddingTop());
                        // Only cells holding a positive item id request a description; the panel
                        // stays locked until the reply or onFail.
                        if (item != null && item.getIdItem() > 0) {
                            UnionModel.getInstance().getMdlDescription().update((byte) 1, item.getIdItem());
                            lock();
                        }
                    }
                    break;
            }
            // Returns true for every event, so the flipper consumes all touches it receives.
            return true;
        }
    };
    
    @Override
    public ViewGroup getParent() {
        return m_parent;
    }

    @SuppressLint("InflateParams")
    private void showDialog(ObjectData it, String description) {
        // Releases the lock taken when the description was requested.
        unlock();
        
        int pictureId = it.getPictureId();
        
        Bitmap icon = null;
        if(pictureId > 0) {
            icon = m_mdlPictures.getResource(pictureId);
        }
        String text = null;
        String desc;
        
        // A first line ending in CRLF becomes the dialog title; "Sword\r\nSharp" gives title
        // "Sword" and body "Sharp". If CRLF is missing or at index 0, there is no title and the
        // whole text is the body.
        int indexOf = description.indexOf("\r\n");
        if(indexOf > 0) {
            text = description.substring(0, indexOf);
            desc = description.substring(indexOf + 2);
        } else {
            desc = description;
        }
        final LinearLayout view = (LinearLayout) LayoutInflater.from(getViewGroup().getContext()).inflate(R.layout.dlg_remove_artefact, null);
        GTextView desc2 = (GTextView) view.findViewById(R.id.id_dlg_removeartefact_description);
        desc2.setLines(10);
        desc2.setMovementMethod(new ScrollingMovementMethod());
        desc2.setText(desc);
        
        final Integer number = it.getProperty(ObjectProperty.QUANTITY);
        
        // A quantity selector is added only when the stack holds more than one unit; it ranges
        // from 1 to the full count and starts at the full count.
        if(number != null && number > 1) {
            runOnUiThreadIfNot(new Runnable() {
                @Override
                public void run() {
                    GSpinner spinner = registerRemovable(new GSpinner(getViewGroup().getContext()));
                    spinner.setMinMax(1, number);
                    spinner.setValue(number.intValue());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    params.topMargin = ((int)(5 * ViewHelper.getDensity()));
                    spinner.setLayoutParams(params);
                    view.addView(spinner);
                }
            });
        }

        String left = m_mdlPCStrings.getResource(idsPC[0]);
        
        final int id = it.getId();
        
        IDialogBuilder.OnButtonClickListener leftInterface = new IDialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick() {
                lock();
                GSpinner spinner = null;
                // The spinner, if any, is read as the second child of the inflated layout; without
                // it, a single unit is taken out.
                if(view.getChildCount() > 1) {
                    spinner = ((GSpinner)view.getChildAt(1));
                }
                // Locks before asking the backpack model to remove the chosen quantity.
                m_backpackModel.outItem(id, spinner != null ? spinner.getValue() : 1);
            }
        };
    
        
        showDialog(getViewGroup().getContext(), icon, text, null, view, left, leftInterface, null, null, null, null, null, 0);
    }
    
    @Override
    public void onUpdateFinish(BackpackModel model) {
        // Collects the picture id of every item so all of them can be loaded before the grid is
        // drawn.
        List<Integer> ids = new ArrayList<Integer>();
        List<ObjectData> items = m_unionData.getItems(null);
        for(ObjectData it : items) {
            ids.add(it.getPictureId());
        }
        m_mdlPictures.request(ids);
        m_mdlPictures.update();
        // Rebuilds at once only if the pictures are already loaded; otherwise the picture model's
        // finish callback does it.
        if(isControlsInitialized() && m_mdlPictures.isDataReady()) {
            runOnUiThreadIfNot(new Runnable() {
                @Override
                public void run() {
                    m_refresh.set(0);
                    updateControls();
                }
            });
        }
    }

    @Override
    public void onBackpackChanged(List<Integer> types) {
        // Only items of the changed types are passed on, and their pictures are requested; the
        // rebuild follows when the picture model reports back.
        List<ObjectData> items = m_unionData.getItems(types);
        List<Integer> ids = new ArrayList<Integer>();
        for(ObjectData it : items) {
            ids.add(it.getPictureId());
        }
        m_mdlPictures.request(ids);
        m_mdlPictures.update();
    }

    @Override
    public void onFail(Throwable th) {
        unlock();
    }
    
    @Override
    public void show() {
        // Clears any lock left over before the area is shown again.
        unlock();
        super.show();
    }
    
    @Override
    public void stopDragNDrop(GContainerItem item, int dX, int dY) {
        // A finished drag puts the dragged item's id back through the union model.
        UnionModel.getInstance().layOffItem(item.getIdItem());
    }
    
    public void addDragNDropListeners(GContainer currentView) {
        if(currentView == null) {
            // A null argument means the page the flipper is showing now.
            currentView = (GContainer) m_items.getCurrentView();
        }
        if(currentView != null) {
            DragNDrop.getInstance().addDragNDropListener(currentView);
            currentView.addDragNDropViewListener(this);
        }
    }
    
    public void removeDragNDropListeners(GContainer currentView) {
        // Does nothing before the controls exist, because there is no flipper to read the current
        // page from yet.
        if(isControlsInitialized()) {
            if(currentView == null) {
                currentView = (GContainer)m_items.getCurrentView();
            }
            if(currentView != null) {
                DragNDrop.getInstance().removeDragNDropListener(currentView);
                currentView.removeDragNDropViewListener(this);
            }
        }
    }
    
    @Override
    public GContainerItem getStartDragNDrop(int dX, int dY) {
        // Returns null for every coordinate, so the panel itself never provides a drag item.
        return null;
    }

    @Override
    public void cancelDragNDrop() {
        
    }
}
