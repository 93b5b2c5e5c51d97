/*
 * Shows a hero as a layered figure: the figure itself, the items in four equipment slots, a level
 * label, and optional spouse, ring and tablet icons. `setHeroData` and `setMdlPictures` must be
 * called before `setFigure`, which reads every picture from those models. During drag and drop,
 * `getStartDragNDrop` uses `getItemData` to find the slot under a touch and wraps that item's
 * picture in a `GContainerItem`; `stopDragNDrop` passes the drop to the registered view listeners.
 * A long press on the spouse locks the active screen and requests a description, which
 * `m_descListener` shows once it arrives. `destroy` drops the models and every listener.
 */
package ru.ralladex.client.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.BigSizePicturesModel;
import ru.ralladex.client.android.datamodels.impl.WebPicturesModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.dragndrop.DragNDrop;
import ru.ralladex.client.android.ui.dragndrop.IDragNDropListener;
import ru.ralladex.client.android.ui.dragndrop.IDragNDropViewListener;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.core.datamodels.impl.DescriptionModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class GDummyImageView extends FrameLayout implements IDragNDropListener,
        View.OnClickListener, AndroidArea.IRemovable {

    /**
     * Source of every property the view reads; `setFigure` and `getItemData` dereference it, so it
     * must be set first.
     */
    private HeroData                    m_heroData   = null;
    /**
     * Supplies the figure, item and spouse bitmaps; `destroy` sets it to null.
     */
    private BigSizePicturesModel        m_mdlPictures = null;
    /**
     * Supplies only the ring image, through `idsPicts[0]`.
     */
    private WebPicturesModel            m_mdlWebPictures = null;
    private ImageView                   m_dummy = null;
    private ImageView                   m_body = null;
    private ImageView                   m_arrows = null;
    private ImageView                   m_right = null;
    private ImageView                   m_left = null;
    private ImageView                   m_spouse = null;
    private ImageView                   m_ring = null;
    private ImageView                   m_tablets = null;
    private GBorderedTextView           m_level = null;
    
    /**
     * The same instance is registered on each long press of the spouse and is removed again when a
     * reply or a failure arrives.
     */
    DescriptionModel.IDescriptionModelListener m_descListener = 
            new DescriptionModel.IDescriptionModelListener() {
        
            @Override
            public void onUpdateFinish(DescriptionModel model) {
            }
            
            // The listener is unregistered first, so later description updates do not reach this
            // view. The unlock balances the lock taken in the long-click handler.
            @Override
            public void onOnGetDescription(byte type, int id, String data) {
                UnionModel.getInstance().getMdlDescription().removeDataModelListener(GDummyImageView.this.m_descListener);
                GameActivity.getInstance().getActiveScreen().unlock();
                GameActivity act = GameActivity.getInstance();
                if (null != act) {
                    Bitmap pict = null;
                    // SPOUSE_DATA is non-null here because setFigure attaches the long click only
                    // when it was non-null. Index 0 is tested here, while setFigure tests index 1.
                    // A view destroyed before the reply has no pictures: the text comes alone.
                    int[] spouseData = m_heroData.getProperty(ObjectProperty.SPOUSE_DATA);
                    if (spouseData[0] > 0 && null != m_mdlPictures) {
                        pict = m_mdlPictures.getResource(spouseData[1]);
                    }
                    
                    // pict stays null when spouseData[0] is not positive or the view is destroyed.
                    act.showMessage(null, pict, null, data, 0);
                }
            }
            
            // Failure path: it unlocks the screen locked by the long click and unregisters, as on
            // success, but shows no message.
            @Override
            public void onFail(Throwable thr) {
                GameActivity.getInstance().getActiveScreen().unlock();
                UnionModel.getInstance().getMdlDescription().removeDataModelListener(GDummyImageView.this.m_descListener);
            }
        };
    /**
     * Only index 0 is read here; it selects the ring image from the web pictures model.
     */
    private final int[] idsPicts = {76, 75};
    
    public GDummyImageView(Context context) {
        super(context);
        init(context);
    }

    public GDummyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context);
    }

    public GDummyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.gview_dummy, null, true);
        
        m_dummy = (ImageView) view.findViewById(R.id.id_gview_dummy_dummy);
        m_body = (ImageView) view.findViewById(R.id.id_gview_dummy_body);
        m_arrows = (ImageView) view.findViewById(R.id.id_gview_dummy_arrows);
        m_right = (ImageView) view.findViewById(R.id.id_gview_dummy_right);
        m_left = (ImageView) view.findViewById(R.id.id_gview_dummy_left);
        m_level = (GBorderedTextView) view.findViewById(R.id.id_gview_dummy_level);
        m_spouse = (ImageView) view.findViewById(R.id.id_gview_dummy_spouse);
        m_ring = (ImageView) view.findViewById(R.id.id_gview_dummy_ring);
        m_tablets = (ImageView) view.findViewById(R.id.id_gview_dummy_tablet);
        addView(view);
    }
    
    @Override
    public GContainerItem getStartDragNDrop(int x, int y) {
        GContainerItem gcont = null;

        ObjectData od = getItemData(x, y);
        if (null != od) {
            Bitmap pictBig = m_mdlPictures.getResource(od.getPictureId());
            if (null != pictBig) {
                gcont = new GContainerItem(GameActivity.getInstance().getActiveScreen().getViewGroup().getContext());
                gcont.setTypeItem(1);
                gcont.setId(od.getId());
                gcont.setIdItem(od.getId());
                
                ImageView view = new ImageView(GameActivity.getInstance().getActiveScreen().getViewGroup().getContext());
                view.setImageBitmap(pictBig);
                
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        (int)(pictBig.getWidth()*ViewHelper.getDensity()*0.75), 
                        (int)(pictBig.getHeight()*ViewHelper.getDensity()*0.75));
                view.setLayoutParams(lp);
                gcont.addView(view);
            }
        }
        
        return gcont;
    }

    /**
     * Feeds touches from the drag-and-drop framework into this view's normal touch dispatch.
     */
    @Override
    public void onTouch(MotionEvent ev) {
        dispatchTouchEvent(ev);
    }

    @Override
    public void cancelDragNDrop() {
    }

    @Override
    public void stopDragNDrop(GContainerItem cont, int x, int y) {
        // The unlocked `isEmpty` check only skips the common empty case; the listeners are
        // iterated under the lock, so add, remove and clear wait until it ends. A listener that
        // changes the set from inside this callback would alter it during the iteration.
        if (!m_listeners.isEmpty()) {
            synchronized (m_listeners) {
                Iterator<IDragNDropViewListener> it = m_listeners.iterator();
                IDragNDropViewListener l;
                while (it.hasNext()) {
                    l = it.next();
                    l.stopDragNDrop(cont, x, y);
                }
            }
        }
    }

    /**
     * Set figure hero
     * @param scaleXs horizontal scale
     * @param scaleYs vertical scale
     */
    public void setFigure(float scaleXs, float scaleYs) {
        // Requires `m_heroData` and `m_mdlPictures` to be set. The `DUMMY` property is the picture
        // id of the base figure.
        setImage(scaleXs, scaleYs, m_dummy, m_mdlPictures.getResource(m_heroData.<Integer>getProperty(ObjectProperty.DUMMY)));

        setImage(scaleXs, scaleYs, m_body, getDummyItem(ObjectProperty.BODY_ITEM));
        setImage(scaleXs, scaleYs, m_arrows, getDummyItem(ObjectProperty.ARROWS_SLOT_ITEM));
        setImage(scaleXs, scaleYs, m_right, getDummyItem(ObjectProperty.RIGHT_HAND_ITEM));
        setImage(scaleXs, scaleYs, m_left, getDummyItem(ObjectProperty.LEFT_HAND_ITEM));
        
        m_level.setText(Integer.toString(m_heroData.<Integer>getProperty(ObjectProperty.LEVEL)));
        
        final int[] spouseData = m_heroData.<int[]>getProperty(ObjectProperty.SPOUSE_DATA);
        // Index 1 of `SPOUSE_DATA` is the spouse picture id, and it must be positive for the
        // spouse to show; index 0 is the id sent in the description request. The array is captured
        // by the long-click listener below.
        if (null != spouseData && spouseData[1] > 0) {
            setImage(scaleXs, scaleYs, m_spouse, m_mdlPictures.getResource(spouseData[1]));
            setImage(scaleXs, scaleYs, m_ring, m_mdlWebPictures.getResource(idsPicts[0]));
            
            // Returning false leaves the long click unconsumed.
            m_spouse.setOnLongClickListener(new OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    GameActivity.getInstance().getActiveScreen().lock();
                    UnionModel.getInstance().getMdlDescription().addDataModelListener(GDummyImageView.this.m_descListener);
                    // The reply arrives in `m_descListener.onOnGetDescription`, or in `onFail`.
                    UnionModel.getInstance().getMdlDescription().update((byte) 2, spouseData[0]);
                    return false;
                }
            });
        }
        
        final String tablets = m_heroData.<String>getProperty(ObjectProperty.ADDRESS);
        // The tablet icon becomes visible and clickable only for a non-empty `ADDRESS`; `onClick`
        // shows that same text.
        if (null != tablets && tablets.length() > 0) {
            m_tablets.setVisibility(View.VISIBLE);
            m_tablets.setOnClickListener(this);
        }
    }

    /**
     * Set preview image
     * @param view
     * @param pict
     */
    private void setImage(float scaleX, float scaleY, ImageView view, Bitmap pict) {
        // A null bitmap clears the image but leaves the previous size in place. Otherwise the size
        // is the bitmap size times the scales: a 100×80 bitmap at 1.5, 1.5 becomes 150×120.
        if (null != pict) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lp.width = (int)(pict.getWidth() * scaleX);
            lp.height = (int)(pict.getHeight() * scaleY);
            view.requestLayout();
        }
        view.setImageBitmap(pict);
    }
    
    /**
     * Get bitmap for preview
     * @param prop
     * @return
     */
    private Bitmap getDummyItem(final ObjectProperty<ObjectData> prop) {
        // An empty slot yields null, which `setImage` turns into a cleared image. Otherwise the
        // item's `PICTURE_DUMMY` id picks its bitmap.
        ObjectData ods = m_heroData.<ObjectData>getProperty(prop);
        Bitmap pict = null;
        if (null != ods) {
            Integer pictId = ods.<Integer>getProperty(ObjectProperty.PICTURE_DUMMY);
            pict = m_mdlPictures.getResource(pictId);
        }
        
        return pict;
    }
    
    public void setHeroData(HeroData mdl) {
        m_heroData = mdl;
    }
    
    /**
     * Set picture models
     * @param mdl
     */
    public void setMdlPictures(BigSizePicturesModel mdl, WebPicturesModel mdlWeb) {
        m_mdlPictures = mdl;
        m_mdlWebPictures = mdlWeb;
    }
    
    /**
     * List of listeners
     */
    protected final Set<IDragNDropViewListener> m_listeners = new HashSet<IDragNDropViewListener>();
    
    public void addDragNDropViewListener(IDragNDropViewListener l) {
        // Being a `HashSet`, the set ignores a listener that is already registered.
        synchronized (m_listeners) {
            m_listeners.add(l);
        }
    }

    public void removeDragNDropViewListener(IDragNDropViewListener l) {
        synchronized (m_listeners) {
            m_listeners.remove(l);
        }
    }
    
    public void clearDragNDropViewListeners() {
        synchronized (m_listeners) {
            m_listeners.clear();
        }
    }
    
    /**
     * Get object data
     * @param x
     * @param y
     * @return
     */
    public ObjectData getItemData(int x, int y) {
        // The scale factors are fixed at 1, so every region is a plain fraction of the current
        // view size in pixels.
        double sx = 1.;
        double sy = 1.;
        
        // Example for a 300×400 view: the spouse region is (200,0)-(300,100). With a spouse shown,
        // a touch at (250,50) returns null; without one, it falls through to the left-hand slot.
        Rect spouse = new Rect((int) (sx*getWidth() / 3. * 2.), 0, (int) (sx*getWidth()), (int) (sy*getHeight() / 4.));
        
        final int[] spouseData = m_heroData.<int[]>getProperty(ObjectProperty.SPOUSE_DATA);
        if (null != spouseData && spouseData[1] > 0) {
            if (spouse.contains(x, y)) {
                return null;
            }
        }
        
        final String tablet = m_heroData.<String>getProperty(ObjectProperty.ADDRESS);
        Rect tablets = new Rect(0, 0, (int)(25. * ViewHelper.getDensity()), (int)(25. * ViewHelper.getDensity()));
        // The 25 dp top-left square blocks a drag whenever `ADDRESS` is non-null.
        if (null != tablet) {
            if (tablets.contains(x, y)) {
                return null;
            }
        }
        
        // For a 300×400 view: right is x 10–100 over the full height; left is x 200–300; body is x
        // 100–200, y 0–200; arrows is x 100–200, y 200–400. `Rect.contains` excludes the right and
        // bottom edges, so x = 100 is in body, not right.
        Rect right = new Rect(10, 0, (int) (sx*getWidth() / 3.), (int) (sy*getHeight()));
        
        Rect left = new Rect((int) (sx*getWidth() / 3. * 2.), 0, (int) (sx*getWidth()), (int) (sy*getHeight()));
        
        Rect body = new Rect((int) (sx*getWidth() / 3.), 0, (int) (sx*getWidth() / 3. * 2), (int) (sy*getHeight() / 2.));
        
        Rect arrows = new Rect((int) (sx*getWidth() / 3.), (int) (sy*getHeight() / 2.), (int) (sx*getWidth() / 3. * 2), (int) (sy*getHeight()));
        
        Rect arrowsRemove = new Rect(0, 0, (int) (sx*getWidth() / 3.), (int) (sy*getHeight() / 4.));
        
        ObjectProperty<ObjectData> prop = null;
        
        ObjectData od = m_heroData.<ObjectData>getProperty(ObjectProperty.ARROWS_SLOT_ITEM);
        Integer cPict = null;
        if (null != od) {
            cPict = od.<Integer>getProperty(ObjectProperty.PICTURE_DUMMY);
        }
        
        // The top-left region for removing arrows, 0–100 by 0–100 in the example, takes priority
        // over the other regions. It applies only when the arrows item's `PICTURE_DUMMY` equals
        // its picture id. The tests run in order, so an overlap goes to the first match.
        if (null != cPict && null != od && cPict == od.getPictureId() && arrowsRemove.contains(x, y)) {
            prop = ObjectProperty.ARROWS_SLOT_ITEM;
        } else if (left.contains(x, y)) {
            prop = ObjectProperty.LEFT_HAND_ITEM;
        } else if (right.contains(x, y)) {
            prop = ObjectProperty.RIGHT_HAND_ITEM;
        } else if (body.contains(x, y)) {
            prop = ObjectProperty.BODY_ITEM;
        } else if (arrows.contains(x, y)) {
            prop = ObjectProperty.ARROWS_SLOT_ITEM;
        }
        
        // It can still return null when the chosen slot is empty.
        return null == prop ? null : m_heroData.<ObjectData>getProperty(prop);
    }

    @Override
    public void onClick(View v) {
        final String tablet = m_heroData.<String>getProperty(ObjectProperty.ADDRESS);
        
        AbstractDialogBuilder.createDefaultDialogBuilder().setText(tablet).show();
    }

    @Override
    public void destroy() {
        m_mdlPictures = null;
        m_mdlWebPictures = null;
        
        DragNDrop.getInstance().removeDragNDropListener(this);
        clearDragNDropViewListeners();
        setOnTouchListener(null);
    }
}
