/*
 * Lets the user pick a quantity of each artefact listed by a SeparatingModel and submit the
 * choices as id and quantity pairs. The chosen count lives in each ObjectData's SET_QUANTITY
 * property. List clicks, the spinner, clear, the trolley text, the action list and the button
 * enabling all read or write that shared state. requestData updates the action model and the
 * strings; onUpdateFinish then requests pictures and re-initialises the controls. updateControls
 * rebuilds the list and selects the first item. Descriptions are fetched lazily through the shared
 * DescriptionModel, and its callback stores the text and refreshes the view if that item is still
 * selected.
 */
package ru.ralladex.client.android.ui.areas.buttonactions;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.areas.ButtonActionArea;
import ru.ralladex.client.android.ui.areas.adapters.ArtefactsAdapter;
import ru.ralladex.client.android.view.GArtefactView;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GSpinner;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.DescriptionModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.ArtefactsModel;
import ru.ralladex.client.core.datamodels.impl.buttonactions.SeparatingModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class SeparatingArea extends ButtonActionArea implements IDataModelListener<SeparatingModel>, GSpinner.IGSpinnerNumberChangedListener 
{
	protected SeparatingModel m_mdlAction = null;
	protected StringsModel m_mdlStrings = new StringsModel();
	
	
	protected HorizontialListView m_artefacts = null;
	protected GPriceView m_cost = null;
	
	private GTextView m_name = null;
	protected GSpinner m_number = null;
	private GTextView m_description = null;
	private Button m_btnAction = null;
	private Button m_btnClear = null;
	private Button m_btnTrolley = null;
	
	public SeparatingArea(String title, int selector)
	{
		super(title, selector);
		m_mdlAction = registerListener(new SeparatingModel(), this);
		// The description listener is attached to the shared model from UnionModel; its callbacks
		// are filtered by getDescCode because other areas may request descriptions too.
		registerListener(UnionModel.getInstance().getMdlDescription(), m_descListener);
	}

	/**
	 * Registers the given ArtefactsModel with this area as its listener, for subclasses that need
	 * one.
	 */
	protected void registerModel(ArtefactsModel instance) 
	{
		registerListener(instance, this);		
	}
	
	/**
	 * Returns 0 when the list is not created yet or nothing is selected, and toggleButtons treats
	 * 0 as no selection.
	 */
	protected int selectionId()
	{
			ObjectData object = m_artefacts != null? (ObjectData) m_artefacts.getSelectedItem() : null;
			return object != null? object.getId() : 0;
	}

	/**
	 * This is the description type both requested and matched in the description listener;
	 * subclasses can override it.
	 */
	protected byte getDescCode()
	{
		return  1;
	}
		
	@Override
	protected int getLayoutResorce()
	{
		return R.layout.area_building_artefacts;
	}
	
	@Override
	public void requestData()
	{
		m_mdlAction.update();		
		m_mdlStrings.request(getIds());
		m_mdlStrings.update();
	}
	
	/**
	 * The first id is the row mask that getTrolleyText formats.
	 */
	protected int[] getIds()
	{
		return new int[]{35};
	}

	@Override
	public boolean isDataReady()
	{
		// This does not call super; the pictures, the action model and the strings must all be
		// ready.
		return m_mdlPictures.isDataReady()&&m_mdlAction.isDataReady()&&m_mdlStrings.isDataReady();
	}
	
	@Override
	public void initializeControls()
	{
		super.initializeControls();
		final ViewGroup layout = getViewGroup();
		
		m_artefacts = (HorizontialListView) layout.findViewById(R.id.id_area_building_artefacts_scroll_artefacts);
		
		m_artefacts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> adapter, View item, int index, long id) 
			{
				// The item is marked visually first, then setInfo syncs the name, description and
				// spinner to it.
				if (item != null)
					((GArtefactView)item).select();
				setInfo();
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
				
			}
		});
		
		m_artefacts.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int i, long l) 
			{
				// Each click on the selected artefact steps its quantity; see setCheckUncheck.
				if (view != null)
					setCheckUncheck(view);
			}
		});
	
		m_cost = (GPriceView) layout.findViewById(R.id.id_area_building_artefacts_cost);
	
		// The spinner is registered as removable, and its changes go to onNumberChanged.
		m_number = (GSpinner) registerRemovable((AndroidArea.IRemovable)layout.findViewById(R.id.id_area_building_artefacts_number));
		m_number.addNumberChangedListener(this);
		
		// The select button is taken out of its parent, so this area offers no separate select
		// control.
		GButton btnSel = (GButton) layout.findViewById(R.id.id_area_building_artefacts_select);
		ViewGroup parent = (ViewGroup) btnSel.getParent();
		parent.removeView(btnSel);
		
		// This finds the same view as m_cost, so the cost display is hidden.
		GPriceView btnPrice = (GPriceView) layout.findViewById(R.id.id_area_building_artefacts_cost);
		btnPrice.setVisibility(View.INVISIBLE);
	    
	    m_name = (GTextView)layout.findViewById(R.id.id_area_building_artefacts_name);
	    m_description = (GTextView) layout.findViewById(R.id.id_area_building_artefacts_description);
	    m_description.setMovementMethod(new ScrollingMovementMethod());
	    
	    m_btnAction = (Button) layout.findViewById(R.id.id_area_building_artefacts_action);
	    registerClickListener(m_btnAction, new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v)
			{
				lock();
				// The lock is released by updateControls after the model reports back, or by
				// onFail.
				m_mdlAction.action(getActionList());
			}
		});
	    
	    m_btnClear = (Button) layout.findViewById(R.id.id_area_building_artefacts_clear);
	    registerClickListener(m_btnClear, new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v)
			{
				clear();
			}
		});
	    
	    m_btnTrolley = (Button) layout.findViewById(R.id.id_area_building_artefacts_trolley);	    
	    registerClickListener(m_btnTrolley, new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				showDialog(getViewGroup().getContext(), null, getTitle(), getTrolleyText(), null, null, null, null, null, null, null, null, getSelector());
			}
		});		    
	}
	
	protected String getTrolleyText()
	{
		StringBuffer sb = new StringBuffer();
		// Mask arguments are {0} name, {1} available QUANTITY, {2} chosen count and {3} an empty
		// string; for example, the mask "{0}: {2}/{1}" with Ring, 5 and 2 gives "Ring: 2/5".
		String sRowMask = m_mdlStrings.getResource(getIds()[0]);
		for (ObjectData obj : m_mdlAction.getArtefacts())
		{
			if (obj == null)
				continue;
			Integer nQuantity = obj.getProperty(ObjectProperty.SET_QUANTITY);
			if (nQuantity!= null && nQuantity > 0) 
			{
				// Rows are joined with CRLF, with no separator before the first row.
				if (sb.length() > 0)
					sb.append("\r\n");
				sb.append(MessageFormat.format(sRowMask, obj.getName(), obj.getProperty(ObjectProperty.QUANTITY), nQuantity.toString(), ""));
			}							
		}
		return sb.toString();
	}

	protected void clear() 
	{
		// The model quantities are reset first; then each child view currently held by the list is
		// unchecked and zeroed.
		for (ObjectData obj : m_mdlAction.getArtefacts())
			if (obj != null)
				obj.setProperty(ObjectProperty.SET_QUANTITY, 0);
		
		int nCount = m_artefacts.getChildCount();
		for (int i = 0; i < nCount; i++)
		{
			GArtefactView view = (GArtefactView) m_artefacts.getChildAt(i);
			clear(view);
		}
		toggleButtons();
		setInfo();		
	}

	protected void clear(GArtefactView view)
	{
		view.check(false);
		view.setValue(0);		
	}

	protected List<int[]> getActionList() 
	{
		// Only positive quantities become pairs, so quantities 0 and 3 on ids 7 and 9 yield the
		// single pair {9, 3}.
		List<int[]> res = new ArrayList<int[]>();
		for (ObjectData obj : m_mdlAction.getArtefacts())
		{
			if (obj == null)
				continue;
			Integer nQuantity = obj.getProperty(ObjectProperty.SET_QUANTITY);
			if (nQuantity!= null && nQuantity > 0)
				res.add(new int[]{obj.getId(), nQuantity});
		}
		return res;
	}

	@Override
	public void updateControls()
	{
		// Old row views are dropped before the new adapter is set.
		m_artefacts.removeAllViewsInLayout();
		GSelectImageGroup sgrp = new GSelectImageGroup();

	    List<ObjectData> lsArts = new ArrayList<ObjectData>();
	    for (ObjectData obj : m_mdlAction.getArtefacts())
	    	if (obj != null)
	    		lsArts.add(obj);
	    
	    // Only non-null artefacts are passed, so adapter positions map directly to ObjectData.
	    ArtefactsAdapter adapter = new ArtefactsAdapter(getViewGroup().getContext(), sgrp, 0, m_mdlPictures, lsArts);
		m_artefacts.setAdapter(adapter);
		// The first item is selected when the list is not empty; with no selection, setInfo clears
		// the fields.
		if (lsArts.size() > 0)
			m_artefacts.setSelection(0);

		setInfo();
		unlock();
		toggleButtons();
	}

	/**
	 * A click raises the count by one from the spinner's current value, up to QUANTITY (or 1 if
	 * that is missing), then wraps to 0; with a maximum of 3, the values go 1, 2, 3, 0.
	 */
	protected void setCheckUncheck(View view)
	{
		ObjectData obj = m_mdlAction.getArtefact(selectionId());
		GArtefactView selview = (GArtefactView)view;
		
		// With no view given, the list's selected view is used.
		if (view == null)
			selview = (GArtefactView)m_artefacts.getSelectedView();
		
		// A click is ignored unless the view belongs to the currently selected artefact.
		if (obj == null || selview.getIdentifier() != obj.getId())
			return;
		
		Integer nOld = obj.getProperty(ObjectProperty.SET_QUANTITY);
		Integer nNew = m_number.getValue();
		Integer nMax = obj.getProperty(ObjectProperty.QUANTITY);
		// For example, spinner 2 with maximum 3 gives 3, while spinner 3 gives 0; with no
		// QUANTITY, 0 becomes 1 and 1 becomes 0.
		if (nNew >= 0 && nNew < (nMax != null? nMax : 1))
			nNew++;
		else
			nNew = 0;
		obj.setProperty(ObjectProperty.SET_QUANTITY, nNew);
		
		if (selview != null)
		{
		    //check it
			selview.check(nNew > 0);
			selview.setValue(nNew);		    
		}    
	    
	    toggleButtons();
	}

	/**
	 * Action, clear and trolley are enabled when at least one artefact has a positive
	 * SET_QUANTITY; the spinner is enabled only while a non-zero id is selected.
	 */
	private void toggleButtons() 
	{
		boolean bEnable = false;
		for (ObjectData obj : m_mdlAction.getArtefacts())
		{
			if (obj == null)
				continue;
			Integer nQuantity = obj.getProperty(ObjectProperty.SET_QUANTITY);
			if (nQuantity!= null && nQuantity > 0)
			{
				bEnable = true;
				break;
			}			
		}
		m_btnAction.setEnabled(bEnable);
		m_btnClear.setEnabled(bEnable);
		m_btnTrolley.setEnabled(bEnable);
		m_number.setEnabled(selectionId() != 0);
	}

	/**
	 * With nothing selected, the name, description and spinner are all blanked to empty or 0.
	 */
	protected void setInfo()
	{
		ObjectData obj = (ObjectData) m_artefacts.getSelectedItem();
		if (obj == null)
		{
			m_name.setText("");
			m_description.setText("");
			m_number.setValue(0);
			m_number.setMax(0);
		}
		else
		{
			Integer nQuantity = obj.getProperty(ObjectProperty.SET_QUANTITY);
			Integer maxQuantity = obj.getProperty(ObjectProperty.QUANTITY); 

			// A missing QUANTITY counts as a maximum of 1, the same bound setCheckUncheck uses.
			m_number.setMax(maxQuantity != null? maxQuantity : 1);
			m_number.setValue(nQuantity != null? nQuantity : 0);
			
			setDescription();
		}		
	}

	private void setDescription() 
	{
		String sDesc = "";
		
		ObjectData obj = (ObjectData) m_artefacts.getSelectedItem();
		if (obj != null)
		{
			// A cached description is shown directly; otherwise a request is sent, and the text
			// stays empty until the listener stores it and calls this again.
			sDesc = obj.getProperty(ObjectProperty.DESCRIPTION);
			if (sDesc == null)
				UnionModel.getInstance().getMdlDescription().update(getDescCode(), obj.getId());
		}
		
		m_name.setText(obj != null? obj.getName() : "");
		// The scroll position is reset so that new text starts at the top.
		m_description.scrollTo(0, 0);
		m_description.setText(sDesc != null? sDesc : "");
	}

	private DescriptionModel.IDescriptionModelListener m_descListener = new DescriptionModel.IDescriptionModelListener()
	{
		@Override
		public void onUpdateFinish(DescriptionModel mdlSource){}
		
		@Override
		public void onOnGetDescription(byte btType, final int objId, String sDesc)
		{
			// Replies for other description types, requested by other areas, are ignored.
			if (btType == getDescCode())
			{
				final ObjectData obj = m_mdlAction.getArtefact(objId);
				if (obj != null)
				{
					//Ищем полное имя. (конечно, его лучше бы сохранять в какое свой проперти)
					int nIdx = sDesc.indexOf("\r\n");
					
					// Only text before a CRLF found after position 0 becomes the name; for
					// example, "Sword\r\nSharp" renames the artefact to "Sword".
					if (nIdx > 0)
						obj.setName(sDesc.substring(0, nIdx));
					
					obj.setProperty(ObjectProperty.DESCRIPTION, sDesc);
					// The view is refreshed only if this artefact is still selected, and that
					// refresh is posted to the UI thread.
					if (selectionId() == objId)
						runOnUiThreadIfNot(new Runnable() 
						{
							@Override
							public void run()
							{
								setDescription();								
							}
						});							
				}
			}		
		}
		
		@Override
		public void onFail(Throwable err) 
		{
			unlock();			
		}
	};

    @Override
    public void onUpdateFinish(SeparatingModel mdlSource) 
    {
    	// One picture id is collected per non-null artefact, and duplicates are kept as they are.
    	List<Integer> args = new ArrayList<Integer>();
    	for (ObjectData obj : m_mdlAction.getArtefacts())
    		if (obj != null)
    			args.add(obj.getPictureId());
        
    	m_mdlPictures.request(args);
    	m_mdlPictures.update();
    	
    	// The controls are rebuilt only if they already exist.
    	if (isControlsInitialized())
    		init(true);
    }

	@Override
	public void onFail(Throwable err){unlock();}

	@Override
	public void onNumberChanged(GSpinner spinner)
	{
		ObjectData obj = (ObjectData) m_artefacts.getSelectedItem();
	    if (obj == null) 
	    	return;	    
	    
	    int nNew = 0;	    
	    // If the spinner's text does not parse, the quantity falls back to 0.
	    try {nNew = spinner.getValue();}
	    catch (NumberFormatException e){}
	    
	    // The spinner's value is stored as it is, without the wrap-around that setCheckUncheck
	    // applies.
	    obj.setProperty(ObjectProperty.SET_QUANTITY, nNew);
	    
	    GArtefactView view = (GArtefactView)m_artefacts.getSelectedView();
	    if (view != null)
	    {
			view.check(nNew > 0);
			view.setValue(nNew);
	    }
	    
	    toggleButtons();
	}
	
}
