/*
 * Shows a grid of hero figures and a row of command icons so the player can move heroes between
 * cells and assign each one a command, then sends the changes in one batch. The concrete model
 * comes from createModel in a subclass. requestData refreshes it, and onUpdateFinish then asks
 * three picture models for the icons, sprites and portraits it needs. Edits stay in
 * m_updatedTactics as {command id, column, row} triples until Commit, Clear, a server reply or a
 * failure. Each edit ends with updatePositions, which redraws every cell from the effective
 * positions and re-enables input.
 */
package ru.ralladex.client.android.ui.areas;

import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.BigSizePicturesModel;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.areas.building.BuildingActionArea;
import ru.ralladex.client.android.ui.dragndrop.DragNDrop;
import ru.ralladex.client.android.ui.dragndrop.IDragNDropListener;
import ru.ralladex.client.android.ui.paint.ModelSprite;
import ru.ralladex.client.android.view.GArtefactViewSmall;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GContainerItem;
import ru.ralladex.client.android.view.GFigureHeroView;
import ru.ralladex.client.android.view.GHeroView;
import ru.ralladex.client.android.view.GSelectImage;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.DescriptionModel;
import ru.ralladex.client.core.datamodels.impl.OrderModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.utils.IntToObjectHashMap;

public abstract class OrderArea extends BuildingActionArea implements OrderModel.IOrderModelListener, IDragNDropListener
{
    /**
     * Assigned by the subclass in createModel. Every data and UI method here reads it, so it must
     * be set before requestData runs.
     */
    protected OrderModel 				m_mdlOrder 			= null;
    private BigSizePicturesModel 		m_mdlPictures		= createModelInstance(BigSizePicturesModel.class);
    private MobilePicturesModel			m_mdlSprites		= createModelInstance(MobilePicturesModel.class);
    private DescriptionModel 			m_descriptionModel 	= UnionModel.getInstance().getMdlDescription();
    private PCPicturesModel				m_mdlPCPictures		= createModelInstance(PCPicturesModel.class);

    private RelativeLayout				m_tactics			= null;
    private RelativeLayout				m_positions			= null;
    private RelativeLayout				m_heroImage			= null;
    private GTextView					m_heroName			= null;
    private GTextView					m_heroCommand		= null;
    private GButton						m_clear 			= null;
    private GButton						m_commit			= null;

    /**
     * Maps a command id to the index of its child in m_tactics. It is rebuilt on each
     * updateControls in the order of getListCommands.
     */
    private SparseIntArray 				m_commandviews 		= null;
    /**
     * Pending edits keyed by hero id. Each value is {command id, column, row}. checkUpdatedTactics
     * keeps an entry only while it differs from the hero's TACTIC property, so the map's size
     * decides whether Clear and Commit are enabled.
     */
    private IntToObjectHashMap<int[]>	m_updatedTactics	= null;

    /**
     * The hero on the selected cell. Command choices apply to this hero, and updatePositions uses
     * it to keep the same hero selected after a redraw.
     */
    private ObjectData					m_currentHero		= null;

    public OrderArea(BuildingModel.ActionData action, BuildingModel buildingModel, ISwitcher<BuildingActionArea> switcher)
    {
        super(action, buildingModel, switcher);
        registerListener(m_descriptionModel, m_descListener);
        // This runs before the subclass's own field initializers, so createModel can only rely on
        // fields of this class and its parents.
        createModel();
    }

    @Override
    public void requestData()
    {
        m_mdlOrder.update();
    }

    @Override
    public boolean isDataReady()
    {
        // All four must be ready: the order data plus the command icons, figure sprites and hero
        // portraits requested in onUpdateFinish.
        return m_mdlOrder.isDataReady() && m_mdlPictures.isDataReady() && m_mdlSprites.isDataReady() && m_mdlPCPictures.isDataReady();
    }

    @Override
    public void initializeControls()
    {
        super.initializeControls();
        initializeParent();

        m_commandviews = new SparseIntArray();
        m_updatedTactics = new IntToObjectHashMap<>();

        m_tactics = (RelativeLayout)getViewGroup().findViewById(R.id.id_area_order_tactics);
        // The tactic images share one group, and the position cells get a separate group below.
        GSelectImageGroup group = new GSelectImageGroup();
        for (int index = 0; index < m_tactics.getChildCount(); index++)
        {
            GSelectImage item = (GSelectImage)registerRemovable((AndroidArea.IRemovable)m_tactics.getChildAt(index));
            item.setSize(64, 64);
            item.setGroup(group);
        }

        m_positions = (RelativeLayout)getViewGroup().findViewById(R.id.id_area_order_positions);
        group = new GSelectImageGroup();
        for (int index = 0; index < m_positions.getChildCount(); index++)
        {
            final GSelectImage item = (GSelectImage)registerRemovable((AndroidArea.IRemovable)m_positions.getChildAt(index));
            item.bottom();
            item.setSize(45, 45);
            item.setGroup(group);
            // Each cell's column and row are captured here so the drop handler knows which cell
            // was the target.
            final int[] colrow = getColRow(index);

            // Each cell registers as a drop target, which is how a dragged hero reaches the
            // stopDragNDrop below.
            DragNDrop.getInstance().addDragNDropListener(item);
            item.addSelectImageListener(new GSelectImage.ISelectImageListener()
            {
                @Override
                public void onSelect(GSelectImage v)
                {
                    // The tag is the hero on this cell as set by updatePositions, or null for an
                    // empty cell.
                    ObjectData data = (ObjectData)v.getTag();

                    m_heroImage.removeAllViews();
                    m_currentHero = data;
                    String name = "";
                    if (data != null)
                    {
                        HeroData hero = m_mdlOrder.getHero(data.getId());
                        // A pending edit takes precedence over the server value, so the command
                        // shown is the one that would be committed.
                        int[] tactic = m_updatedTactics.get(data.getId());
                        if (tactic == null)
                            tactic = data.getProperty(ObjectProperty.TACTIC);
                        if (hero != null)
                        {
                            GHeroView view = new GHeroView(m_heroImage.getContext(), hero, m_mdlPCPictures, null, false);
                            m_heroImage.addView(view, 0);
                        }
                        // tactic[0] is the command id. It is turned into a tactic child index
                        // through m_commandviews, and the index is -1 when the command is unknown
                        // or has no image.
                        ObjectData comData = m_mdlOrder.getCommand(tactic[0]);
                        int place = comData != null ? m_commandviews.get(comData.getId(), -1) : -1;
                        if (place >= 0)
                            ((GSelectImage)m_tactics.getChildAt(place)).select();
                        name = data.getName();
                    }
                    else
                    {
                        m_heroCommand.setText("");
                    }
                    m_heroName.setText(name);
                }

                @Override
                public void onClick(GSelectImage v)
                {
                }

                @Override
                public void onLongClick(GSelectImage v)
                {
                }
                @Override
                public void stopDragNDrop(GContainerItem drag, int x, int y)
                {
                    // The dragged item's id is the key used to look up the moving hero's position
                    // object.
                    int key = drag.getId();
                    ObjectData position = m_mdlOrder.getPosition(key);

                    int[] heroTactic = getPositionAtData(position);
                    // This copies the effective tactic, so editing it cannot change the array
                    // stored in m_updatedTactics or in the hero's TACTIC property before
                    // checkUpdatedTactics compares them.
                    int[] tactic = new int[]{heroTactic[0], heroTactic[1], heroTactic[2]};

                    // the hero already standing on the target cell moves to the dragged hero's cell
                    ObjectData data = (ObjectData)item.getTag();
                    if (data != null)
                    {
                        heroTactic = getPositionAtData(data);
                        // The displaced hero keeps its own command and takes the dragged hero's
                        // old cell. For example, if hero A at (2,1) is dropped on hero B at (4,0),
                        // B gets (2,1) and A gets (4,0).
                        int[] tacticData = new int[]{heroTactic[0], tactic[1], tactic[2]};
                        checkUpdatedTactics(data, tacticData);
                    }

                    // The dragged hero takes the target cell and keeps its command.
                    tactic[1] = colrow[0];
                    tactic[2] = colrow[1];
                    checkUpdatedTactics(position, tactic);
                    updatePositions();
                }
            });
        }

        m_heroImage = (RelativeLayout)getViewGroup().findViewById(R.id.id_area_order_hero_image);
        m_heroName = (GTextView)getViewGroup().findViewById(R.id.id_area_order_hero_name);
        m_heroCommand = (GTextView)getViewGroup().findViewById(R.id.id_area_order_hero_command);

        m_clear = (GButton)getViewGroup().findViewById(R.id.id_area_order_clear);
        registerClickListener(m_clear, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This discards every pending edit, so the grid falls back to the server positions
                // and both buttons disable.
                m_updatedTactics.clear();
                updatePositions();
                toggleButtons();
            }
        });

        m_commit = (GButton)getViewGroup().findViewById(R.id.id_area_order_action);
        registerClickListener(m_commit, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Input stays locked until the model reports success or failure. Both paths end in
                // updatePositions, which unlocks.
                lock();
                m_mdlOrder.action(m_updatedTactics);
            }
        });

        // The area also listens for the end or cancel of any drag, so the grid is redrawn even
        // when a drop lands outside a cell.
        DragNDrop.getInstance().addDragNDropListener(this);
    }

	private int[] getColRow(int index)
    {
        // Indices 0–5 form row 1 and indices 6–11 form row 0. For example, index 7 gives row = 1 -
        // 1 = 0 and col = 7 - 6 = 1, so {1, 0}.
        int row = 1 - (int)(index / 6.);
        int col = index - (1 - row) * 6;
        return new int[]{col, row};
    }

    /**
     * This is a hook for subclasses. It runs after the base controls are set up and before this
     * class looks up its own views.
     */
    protected void initializeParent()
    {
    }

    @Override
    public void updateControls()
    {
        int counter = 0;
        m_commandviews.clear();
        // Commands fill the tactic children in list order, so the list must hold no more commands
        // than m_tactics has children.
        for (final ObjectData command : m_mdlOrder.getListCommands())
        {
            final ObjectData finalData = command;
            m_commandviews.put(command.getId(), counter);
            GSelectImage item = (GSelectImage)m_tactics.getChildAt(counter++);
            item.setView(new GArtefactViewSmall(m_tactics.getContext(),
                                                 command,
                                                 m_mdlPictures));
            item.addSelectImageListener(new GSelectImage.ISelectImageListener()
            {
                @Override
                public void onSelect(GSelectImage v)
                {
                    m_heroCommand.setText(finalData.getName());
                    if (m_currentHero != null)
                    {
                        int[] heroTactic = getPositionAtData(m_currentHero);
                        int[] tactic = new int[]{heroTactic[0], heroTactic[1], heroTactic[2]};
                        // Only the command changes. The hero's effective column and row are kept.
                        tactic[0] = finalData.getId();
                        // A null hero makes checkUpdatedTactics apply the change to m_currentHero.
                        checkUpdatedTactics(null, tactic);
                        toggleButtons();
                    }
                }

                @Override
                public void onClick(GSelectImage v)
                {
                }

                @Override
                public void onLongClick(GSelectImage v)
                {
                }

                @Override
                public void stopDragNDrop(GContainerItem item, int x, int y)
                {
                }
            });
            item.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Type 3 is the same value m_descListener checks before it shows the command
                    // dialog.
                    UnionModel.getInstance().getMdlDescription().update((byte)3, finalData.getId());
                    // Input stays locked until the description arrives (showDialog unlocks) or the
                    // request fails.
                    lock();
                    return true;
                }
            });
        }

        updatePositions();
    }

    private void updatePositions()
    {
        // This tracks the tallest figure plus 10%. It stays 0 when no cell holds a hero.
        int height = 0;
        GSelectImage selectItem = null;
        for (int index = 0; index < m_positions.getChildCount(); index++)
        {
            int[] colrow = getColRow(index);
            ObjectData data = getDataAtPosition(colrow[0], colrow[1]);
			
            GSelectImage item = (GSelectImage)m_positions.getChildAt(index);
            // Every cell is deselected first, so at most the one chosen below ends up selected.
            item.select(false);
            GFigureHeroView view = null;
            if (data != null)
            {
                view = new GFigureHeroView(m_positions.getContext(), new ModelSprite(m_mdlSprites, data.getPictureId(), 12, 5, 8, null, false));
                height = Math.max(height, (int)(view.getFragmentHeight() * 1.1));
                // The chosen cell is the current hero's cell, or the first occupied cell when no
                // hero is current.
                if (selectItem == null && (m_currentHero == null || m_currentHero.getId() == data.getId()))
                    selectItem = item;
            }
            item.setView(view);
            item.setTag(data);
        }
        if (selectItem != null)
            selectItem.select();
        // The first 12 cells get a common height, so the positions layout must have at least 12
        // children.
        for (int index = 0; index < 12; index++)
            ((GSelectImage)m_positions.getChildAt(index)).setImageSize(45, height);
        toggleButtons();
        // Redrawing ends every edit, drag and server reply, so this is where the lock set by
        // Commit or a description request is released.
        unlock();
    }

    /**
     * This is a linear scan that uses effective positions, so pending moves count. It returns the
     * first hero on the cell, or null.
     */
    private ObjectData getDataAtPosition(int col, int row)
    {
        ObjectData data = null;
        for (ObjectData position : m_mdlOrder.getListPositions())
        {
            int[] pos = getPositionAtData(position);
            if (pos[1] == col && pos[2] == row)
            {
                data = position;
                break;
            }
        }
        return data;
    }

    private int[] getPositionAtData(ObjectData position)
    {
        // A pending edit overrides the server's TACTIC property.
        int[] pos = m_updatedTactics.get(position.getId());
        if (pos == null)
            pos = position.getProperty(ObjectProperty.TACTIC);
        return pos;
    }

    protected void checkUpdatedTactics(ObjectData hero, int[] tactic)
    {
        if (hero == null)
            hero = m_currentHero;
        // The comparison is against the server value, not a pending edit. Moving a hero back to
        // its original cell and command removes its entry instead of storing a no-op.
        int[] heroTactic = hero.getProperty(ObjectProperty.TACTIC);
        boolean update = false;
        for (int index = 0; index < 3; index++)
        {
            if (tactic[index] != heroTactic[index])
            {
                update = true;
                break;
            }
        }
        // The given array itself is stored, which is why callers pass fresh copies.
        if (update)
            m_updatedTactics.put(hero.getId(), tactic);
        else
            m_updatedTactics.remove(hero.getId());
    }

    private void toggleButtons()
    {
        // Clear and Commit are only meaningful with at least one pending edit, so both share this
        // condition.
        m_clear.setEnabled(m_updatedTactics != null && m_updatedTactics.size() > 0);
        m_commit.setEnabled(m_updatedTactics != null && m_updatedTactics.size() > 0);
    }

    @Override
    protected int getLayoutResorce()
    {
        return R.layout.area_order;
    }

    @Override
    public void onUpdateFinish(OrderModel orderModel)
    {
        // Once the order data arrives, this requests command icons, position sprites and hero
        // portraits. isDataReady stays false until all three finish.
        List<Integer> ids = new ArrayList<Integer>();
        for (ObjectData item : m_mdlOrder.getListCommands())
        {
           ids.add(item.getPictureId());
        }
        m_mdlPictures.request(ids);
        m_mdlPictures.update();

        List<Integer> idsSprites = new ArrayList<Integer>();
        for (ObjectData item : m_mdlOrder.getListPositions())
        {
            idsSprites.add(item.getPictureId());
         }
        m_mdlSprites.request(idsSprites);
        m_mdlSprites.update();

        List<HeroData> heroes = m_mdlOrder.getHeroes();
        List<Integer> idsPC = new ArrayList<Integer>();
        for (HeroData hero : heroes)
        {
            idsPC.add(hero.getPictureId());
        }
        m_mdlPCPictures.request(idsPC);
        m_mdlPCPictures.update();
    }

    @Override
    public void onFail(Throwable e)
    {
        // Pending edits are dropped on failure. The redraw then shows server positions and
        // releases the lock.
        m_updatedTactics.clear();
        runOnUiThreadIfNot(new Runnable()
        {
            @Override
            public void run()
            {
                updatePositions();
            }
        });
    }

    @Override
    public void onDataUpdated(ObjectData data)
    {
    }

    @Override
    public void onSuccess()
    {
        // The server now holds the committed tactics, so the pending map is emptied and the grid
        // is redrawn from the model.
        m_updatedTactics.clear();
        runOnUiThreadIfNot(new Runnable()
        {
            @Override
            public void run()
            {
                updatePositions();
            }
        });
    }

    private DescriptionModel.IDescriptionModelListener m_descListener = new DescriptionModel.IDescriptionModelListener()
    {
        @Override
        public void onUpdateFinish(DescriptionModel descriptionModel)
        {
        }

        @Override
        public void onOnGetDescription(byte btType, int id, String description)
        {
            // Only command descriptions (type 3) are shown here, and only for an id that matches a
            // current command.
            if (btType == 3)
            {
                for (ObjectData it : m_mdlOrder.getListCommands())
                {
                    if (it.getId() == id)
                    {
                        showDialog(it, description);
                    }
                }
            }
        }

        @Override
        public void onFail(Throwable e)
        {
            unlock();
        }
    };

    private void showDialog(ObjectData data, String description)
    {
        // This releases the lock taken by the long-click description request.
        unlock();
        int pictureId = data.getPictureId();
        Bitmap icon = null;
        // A picture id of 0 or less means the dialog is shown without an icon.
        if (pictureId > 0)
            icon = m_mdlPictures.getResource(pictureId);
        showDialog(getViewGroup().getContext(),
                   icon,
                   data.getName(),
                   description,
                   null, null,
                   null, null,
                   null, null,
                   null, null,
                   0);
    }

    protected abstract void createModel();

    @Override
    public void onDestroy()
    {
        // The area's drag listener is added only in initializeControls, so it is removed only if
        // that ran.
        if (isControlsInitialized())
        {
            DragNDrop.getInstance().removeDragNDropListener(this);
        }
        m_descListener = null;
        super.onDestroy();
    }

    @Override
    public GContainerItem getStartDragNDrop(int x, int y)
    {
        // This area never starts a drag itself. It only reacts to drags ending or being cancelled.
        return null;
    }

    @Override
    public void onTouch(MotionEvent event)
    {
    }

    @Override
    public void cancelDragNDrop()
    {
        // A cancelled drag may have left cells in an intermediate state, so the grid is rebuilt on
        // the UI thread.
        runOnUiThreadIfNot(new Runnable()
        {
            @Override
            public void run()
            {
                updatePositions();
            }
        });
    }

    @Override
    public void stopDragNDrop(GContainerItem drag, int x, int y)
    {
        runOnUiThreadIfNot(new Runnable()
        {
            @Override
            public void run()
            {
                updatePositions();
            }
        });
    }
}
