/*
 * Shows a model's list of objects in a list view, each row with a picture, a quantity, a name and
 * an optional guild line, and runs the model's action on the item the user taps or long-presses.
 * The constructor creates the picture model, lets the subclass create the list model through
 * createModel and registers this area as its listener. When the list model reports new data,
 * onDataChanged requests the picture of every item and re-initializes the area if its controls
 * exist, and updateControls rebuilds the adapter. A tap may lock the screen before the action, and
 * onSuccess, onFail and updateControls each unlock it.
 */
package ru.ralladex.client.android.ui.areas.buttonactions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.ui.areas.ButtonActionArea;
import ru.ralladex.client.android.view.GBorderedTextView;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.datamodels.impl.buttonactions.AbstractButtonActionsListModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.utils.StringUtils;

public abstract class AbstractButtonActionsListObjectsArea extends ButtonActionArea implements AbstractButtonActionsListModel.IAbstractButtonActionsListModelListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	/**
	 * List model built by the subclass in createModel; it must be assigned there, because the
	 * constructor registers a listener on it right afterwards.
	 */
	protected AbstractButtonActionsListModel  	m_mdlModel 			= null;
	/**
	 * Bitmap source for the row images, looked up by picture id and filled in onDataChanged.
	 */
	protected AbstractResourceModel<Bitmap, ?>	m_mdlLocalPictures	= null;
	protected ListView	  						m_list				= null;
	/**
	 * Item from the last tap or long press, used by handle and returned by getSelectedItem.
	 */
	protected ObjectData						m_selectedData;
	
	public AbstractButtonActionsListObjectsArea(String strTitle, int selector) {
		super(strTitle, selector);
		
		m_mdlLocalPictures	= createModelInstance(PCPicturesModel.class);

		createModel();
		
		registerListener(m_mdlModel, this);
	}
	
	/**
	 * Checked by handle before each action; a subclass returns false to run the action without
	 * locking the screen.
	 */
	protected boolean needLockScreen() {
		return true;
	}
	
	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_listview;
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		
		// The list view must be the first child of the content frame; if the frame has no
		// children, getChildAt gives null and no click listeners are set.
		m_list = (ListView)(((FrameLayout)getViewGroup().findViewById(R.id.id_area_button_content_layout)).getChildAt(0));
		if (m_list != null) {
			m_list.setOnItemClickListener(this);
			m_list.setOnItemLongClickListener(this);
		}
	}
	
	/**
	 * A long press does the same as a tap unless a subclass overrides this.
	 */
	protected void handleLong() {
		handle();
	}

	/**
	 * Does nothing until an item has been selected; onSuccess and onFail both release the lock
	 * taken here.
	 */
	protected void handle() {
		if (m_selectedData != null) {
			if (needLockScreen())
				lock();
			m_mdlModel.action(m_selectedData);
		}
	}

	@Override
	public void updateControls() {
		if (m_list != null) {
            // A new adapter is built on each update over the model's current list; since getView
            // is overridden, the resource id passed here is not used to inflate rows.
            ArrayAdapter<ObjectData> adaptor = new ArrayAdapter<ObjectData> (m_list.getContext(), -1, m_mdlModel.getList()) {
            	@SuppressLint("InflateParams")
				@Override
                public View getView(int position, View convertView, ViewGroup parent){
                    
                	// Recycled rows are reused, and a row is inflated only when there is none to
                	// recycle.
                	RelativeLayout raw = (RelativeLayout)convertView;
                    if (convertView == null) {
                        raw = (RelativeLayout)((LayoutInflater)m_list.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_buttonactions_help, null);
                        convertView = raw;
                    }
                    
                    ObjectData val = getItem(position);
                    
                    ImageView imageView = (ImageView)raw.findViewById(R.id.id_row_buttonactions_help_image);
                    imageView.setImageBitmap(m_mdlLocalPictures.getResource(val.getPictureId()));
                    
                    GBorderedTextView number = (GBorderedTextView)raw.findViewById(R.id.id_row_buttonactions_help_number);
                    
                    // Quantity is optional; a row without it gets empty text so that a recycled
                    // row does not keep an old number.
                    Integer quantity = val.getProperty(ObjectProperty.QUANTITY);
                    if (quantity != null)
                    	number.setText(StringUtils.number(quantity.intValue()));
                    else
                    	number.setText("");
                    
                    GTextView unionname = (GTextView)raw.findViewById(R.id.id_row_buttonactions_help_unionname);
                    unionname.setText(val.getName());
                    
                    String guildname = val.getProperty(ObjectProperty.GUILD_NAME);

                    int param = LinearLayout.LayoutParams.WRAP_CONTENT;

                    GTextView guild = (GTextView)raw.findViewById(R.id.id_row_buttonactions_help_guildname);
                    // Hide the guild line when there is no guild name
                    if ( (guildname != null) 
                            && !guildname.toString().isEmpty() ) {
                        
                        guild.setText(guildname.toString());
                    } else
                        param = 0;
	                
	                // The height is set on every bind, WRAP_CONTENT when a guild name exists and 0
	                // otherwise, so a recycled row that was hidden shows again; requestLayout
	                // applies it.
	                LinearLayout.LayoutParams pars = (android.widget.LinearLayout.LayoutParams) guild.getLayoutParams();
	                pars.height = param;
	                guild.requestLayout();
                                        
                    return(convertView);
                }
            };
            m_list.setAdapter(adaptor);
        }
        // Unlocks even when there is no list view.
        unlock();
	}

	protected abstract void createModel();

	@Override
	public void onDataChanged() {
		// Fill pictures model from local datamodel
		List<Integer> pictures = new ArrayList<Integer>();
		// Every item's picture id goes into one request, duplicates included, before update
		// fetches them; isDataReady waits for this picture model too.
		for (ObjectData union : m_mdlModel.getList()) {
			pictures.add( Integer.valueOf( union.getPictureId() ) );
		}
		m_mdlLocalPictures.request( pictures );
		m_mdlLocalPictures.update();

		// Re-initialization is skipped until the controls have been created.
		if (isControlsInitialized())
			init(true);
	}

	@Override
	public void onUpdateFinish(AbstractButtonActionsListModel source) {
	}
	
    /**
     * The code and message are ignored; only the lock taken in handle is released.
     */
    @Override
    public void onSuccess(byte btErrorCode, String msg) {
    	unlock();
    }
    
    @Override
    public void onFail(Throwable ex) {
    	unlock();
    }
    
    @Override
    public void requestData() {
    	m_mdlModel.update();
    }
    
    @Override
    public boolean isDataReady() {
        // Ready only when both the list and its pictures have loaded.
        return m_mdlModel.isDataReady() && m_mdlLocalPictures.isDataReady();
    }
    
    protected ObjectData getSelectedItem() {
    	return m_selectedData;
    }

	@Override
	public void onItemClick(AdapterView<?> list, View view, int nPosition, long nID) {
		// The row id picks the item rather than the position; ArrayAdapter reports each item's
		// position as its id, so both give the same item.
		m_selectedData = (ObjectData) m_list.getItemAtPosition((int) nID);
		handle();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> list, View view, int nPosition, long nID) {
		m_selectedData = (ObjectData) m_list.getItemAtPosition((int) nID);

		handleLong();
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

}
