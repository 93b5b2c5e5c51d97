/*
 * Lets the user pick one object from each of two horizontal lists, shows a description of the
 * current pair and runs the model's action on that pair. The constructor creates the picture
 * model, has the subclass create the action model in createModel and registers for its callbacks.
 * requestData starts the model update, onUpdateFinish requests the pictures of both lists, and
 * updateControls binds the adapters, asks for info and sets the buttons. Selection changes and
 * clear call getInfo, which locks the screen until onInfo or onFail unlocks it; onSuccess shows
 * the message and re-initializes with m_refresh set, so the pictures are requested again.
 */
package ru.ralladex.client.android.ui.areas.buttonactions;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.ui.areas.ButtonActionArea;
import ru.ralladex.client.android.ui.areas.adapters.CircleAdapter;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.impl.buttonactions.AbstractButtonActionsTwoListsModel;
import ru.ralladex.client.core.model.data.ObjectData;

public abstract class AbstractButtonActionsTwoListsArea extends ButtonActionArea implements AbstractButtonActionsTwoListsModel.IAbstracButtonActionsTwoListsModelListener {
	/**
	 * Built by the subclass in createModel, before the constructor registers the listener on it.
	 */
	protected AbstractButtonActionsTwoListsModel	m_mdlAction		= null;
	protected MobilePicturesModel					m_mdlPictures	= null;

	protected HorizontialListView					m_list1			= null;
	protected HorizontialListView 					m_list2			= null;
	private GTextView								m_description	= null;
	protected Button								m_btnClear		= null;
	protected Button								m_btnAction		= null;

    /**
     * Set by onSuccess so that the next onUpdateFinish requests pictures again even though the
     * controls already exist; cleared once that request is made.
     */
    private boolean              m_refresh = false;

	public AbstractButtonActionsTwoListsArea(String strTitle, int selector) {
		super(strTitle, selector);
		
		m_mdlPictures = createModelInstance(MobilePicturesModel.class);		
		createModel();
		
		registerListener(m_mdlAction, this);
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_buttonactions_twolists;
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		
		ViewGroup viewGroup = getViewGroup();

		m_list1 = (HorizontialListView)viewGroup.findViewById(R.id.id_area_buttonactions_twolists_list1);
		// Each item is 64 density-independent pixels wide, converted with the screen density;
		// density 2.0 gives 128 px.
		m_list1.setFixedWidth((int) (ViewHelper.getDensity() * 64f));
		m_list1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	// Info is fetched only when an actual view is selected, but the buttons are
		    	// updated in every case.
		    	if (view != null)
		    		getInfo();
		    	toggleButtons();
		    }
	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        }
		});
		
		m_list2 = (HorizontialListView)viewGroup.findViewById(R.id.id_area_buttonactions_twolists_list2);
		m_list2.setFixedWidth((int) (ViewHelper.getDensity() * 64f));
		m_list2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	if (view != null)
			    	getInfo();
		    	toggleButtons();
		    }
	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        }
		});
		
		m_description = (GTextView) viewGroup.findViewById(R.id.id_area_buttonactions_twolists_description);
		// Seven visible lines with scrolling movement, so a longer description scrolls inside the
		// view.
		m_description.setLines(7);
		m_description.setMovementMethod(new ScrollingMovementMethod());
		
		m_btnClear = (Button) viewGroup.findViewById(R.id.id_area_buttonactions_twolists_clear);
		registerClickListener(m_btnClear, new View.OnClickListener() {
            @Override
            public void onClick(View button) {
            	clear();
            }
		});
		m_btnAction = (Button) viewGroup.findViewById(R.id.id_area_buttonactions_twolists_action);
		registerClickListener(m_btnAction, new View.OnClickListener() {
            @Override
            public void onClick(View button) {
            	ObjectData data1 = (ObjectData)m_list1.getSelectedItem();
            	ObjectData data2 = (ObjectData)m_list2.getSelectedItem();
            	
            	// The action needs both selections; the button is enabled only then, and this
            	// check still returns early if either is missing.
            	if (data1 == null || data2 == null)
            		return;
            	
            	// onFail releases this lock.
            	lock();
            	m_mdlAction.action(data1.getId(), data2.getId());
            }
		});
	}

	protected void getInfo() {
		lock();
    	ObjectData data1 = (ObjectData)m_list1.getSelectedItem();
    	ObjectData data2 = (ObjectData)m_list2.getSelectedItem();
		// -1 stands for a list with no selection, so info can be asked for one object, both or
		// neither.
		m_mdlAction.info(data1 != null ? data1.getId() : -1, data2 != null ? data2.getId() : -1);
	}

	protected void toggleButtons() {
    	// Clear needs at least one selection, and the action needs both.
    	m_btnClear.setEnabled( m_list1.getSelectedItem() != null || m_list2.getSelectedItem() != null ? true : false);
    	m_btnAction.setEnabled( m_list1.getSelectedItem() != null && m_list2.getSelectedItem() != null ? true : false);
	}

	/**
	 * After both selections are cleared, the buttons are disabled and info is requested with -1
	 * for both ids.
	 */
	protected void clear() {
    	m_list1.clearSelection();
    	m_list2.clearSelection();
    	toggleButtons();
    	getInfo();
	}

	@Override
	public void updateControls() {
		// New adapters are built from the current lists on each update, with images drawn from the
		// shared picture model and size arguments of 42 and 42.
		m_list1.setAdapter(new CircleAdapter( getViewGroup().getContext(), new GSelectImageGroup(), m_mdlPictures, m_mdlAction.getList1(), 42, 42 ));
		m_list2.setAdapter(new CircleAdapter( getViewGroup().getContext(), new GSelectImageGroup(), m_mdlPictures, m_mdlAction.getList2(), 42, 42 ));
    	// Info for the current selections is requested after the lists are rebound.
    	getInfo();
    	toggleButtons();
	}

	@Override
	public void onSuccess(String msg) {
		showDialog(getViewGroup().getContext(), null, getTitle(), msg, null, null, null, null, null, null, null, null, getSelector());
        // Marks that the lists may have changed, so the following onUpdateFinish requests their
        // pictures again.
        m_refresh = true;
		init(true);
	}
	
	@Override
	public void onFail(Throwable ex) {
		// Unlocks first, then clears the description and disables the action through
		// runOnUiThreadIfNot, so the view changes are posted to the UI thread.
		unlock();
    	runOnUiThreadIfNot( new Runnable() {
			@Override
			public void run() {
		    	m_description.setText("");
		        m_btnAction.setEnabled(false);				
			}
    	});
	}

	@Override
	public void requestData() {
		m_mdlAction.update();
	}

	@Override
	public boolean isDataReady() {
		return m_mdlAction.isDataReady() && m_mdlPictures.isDataReady();
	}

	@Override
	public void onUpdateFinish(AbstractButtonActionsTwoListsModel source) {
	    // Pictures are requested only on the first load or after a successful action; other
	    // updates keep the pictures already loaded.
	    if (!isControlsInitialized() || m_refresh) {
		    // Ids from both lists go into one request, duplicates included.
		    List<Integer> pictures = new ArrayList<Integer>();
	        for (ObjectData data : m_mdlAction.getList1()) {
	            pictures.add( Integer.valueOf( data.getPictureId() ) );
	        }
	        for (ObjectData data : m_mdlAction.getList2()) {
	            pictures.add( Integer.valueOf( data.getPictureId() ) );
	        }
	        m_mdlPictures.request( pictures );
	        m_mdlPictures.update();

	        m_refresh = false;
	    }
	}

	@Override
	public void onInfo(final String str) {
		unlock();
    	runOnUiThreadIfNot( new Runnable() {
			@Override
			public void run() {
		        // Scrolls back to the top before showing the new text, so an earlier scroll offset
		        // does not hide its start.
		        m_description.scrollTo(0, 0);
		    	m_description.setText(str);			
			}
    	});
	}
	
	protected abstract void createModel();
}
