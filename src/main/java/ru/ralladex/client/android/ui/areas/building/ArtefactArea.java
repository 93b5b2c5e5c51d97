/*
 * Presents the artefacts of an ArtefactsModel in a horizontal list and lets the user set an amount
 * for each one, either with a spinner or, when withNumber() returns false, with a select button.
 * The chosen amount is stored on each ObjectData as SET_QUANTITY. toggleButtons, getActionList and
 * getTrolleyText read it back through the cached filtered list m_artefacts. Loading is a chain:
 * requestData updates the model, onUpdateFinish requests the pictures, and showContent rebuilds
 * the list on the UI thread through updateControls. Subclasses supply getModel and may override
 * hooks such as getIds, getDescCode, withNumber, clearArea and handleItemData.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.graphics.Bitmap;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.ArtefactsAdapter;
import ru.ralladex.client.android.view.GArtefactView;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GSpinner;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.DescriptionModel;
import ru.ralladex.client.core.datamodels.impl.FilterModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.ArtefactsModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public abstract class ArtefactArea extends BuildingActionArea implements IDataModelListener<ArtefactsModel>,
GSpinner.IGSpinnerNumberChangedListener
{
	/**
	 * Picture source for the list and the trolley message; the listener registered in the
	 * constructor calls showContent when its update finishes.
	 */
	private MobilePicturesModel 	m_mdlPictures = createModelInstance(MobilePicturesModel.class);
	/**
	 * Filled lazily by the subclass getModel, so every call to getModel returns the same instance.
	 */
	protected ArtefactsModel 		m_mdlAction = null;
	
	/**
	 * Holds the text templates requested with getIds in requestData.
	 */
	protected StringsModel 			m_mdlStrings = new StringsModel();

	protected HorizontialListView 	m_listArtefacts = null;
	/**
	 * Cached filter result; setting it to null makes the next getArtefacts call run the filter
	 * again.
	 */
	protected List<ObjectData>		m_artefacts = null;

	protected GPriceView 			m_cost = null;
	protected GTextView 			m_name = null;
	protected GSpinner 				m_number = null;
	protected GTextView 			m_description = null;
	
	private Button 					m_btnAction = null;
	private Button 					m_btnClear = null;
	private Button 					m_btnTrolley = null;
	private Button 					m_btnSelect = null;
	
	/**
	 * Set by a long press, then read and reset by the following item click, which then sets the
	 * full QUANTITY instead of adding one step.
	 */
	protected boolean				m_longClick = false;

	/**
	 * Receives descriptions from the shared description model, stores them on the matching
	 * artefact, and redraws the text only when it belongs to the current selection.
	 */
	private DescriptionModel.IDescriptionModelListener m_descListener = new DescriptionModel.IDescriptionModelListener()
	{
		public void onUpdateFinish(DescriptionModel model)
		{
		}
		
		public void onOnGetDescription(byte type, int id, String desc)
		{
			// The description model is shared, so answers for other description types are ignored
			// here.
			if(type == getDescCode())
			{
				ObjectData artefact = getModel().getArtefact(id);

				if(artefact != null)
				{
					artefact.setProperty(ObjectProperty.DESCRIPTION, desc);
					
					if(selectionId() == id)
						runOnUiThreadIfNot(new Runnable()
						{
							public void run()
							{
								setDescription();
							}
						});
				}
			}
		}
		
		public void onFail(Throwable caughtException) {unlock();}
	};

	private FilterModel.IFilterModelListener m_filterListener = new FilterModel.IFilterModelListener()
	{
		public void onUpdateFinish(FilterModel model) {}
		// Drops the cached list so the new filter applies; the lock taken here is released by
		// updateControls, which calls unlock at its end.
		public void onDataChanged(int type)
		{
			lock();
			runOnUiThreadIfNot(new Runnable()
			{
				public void run()
				{
					m_artefacts = null;
					updateControls();					
				}
			});
		}
		
		public void onFail(Throwable caughtException) {}
	};
	
	/**
	 * Registers four listeners: this area on its own model, plus the description, picture and
	 * filter listeners.
	 */
	public ArtefactArea(BuildingModel.ActionData actionData, BuildingModel model, ISwitcher<BuildingActionArea> parent)
	{
		super(actionData, model, parent);	
		
		registerListener(getModel(), this);
		
		registerListener(UnionModel.getInstance().getMdlDescription(), m_descListener);

		registerListener(m_mdlPictures, new IDataModelListener<MobilePicturesModel>()
		{
			public void onUpdateFinish(MobilePicturesModel model)
			{
				showContent();
			}
			public void onFail(Throwable caughtException) {}
		});

		registerListener(FilterModel.getInstance(), m_filterListener);
	}
	
	/**
	 * Does nothing until the controls exist; clearing m_artefacts makes the rebuild use the
	 * current filter.
	 */
	public void showContent()
	{
		if(isControlsInitialized())
			runOnUiThreadIfNot(new Runnable()
			{
				public void run()
				{
					m_artefacts = null;
					updateControls();
				}
			});
	}
	
	/**
	 * Returns 0 when the list is not built yet or nothing is selected; toggleButtons treats 0 as
	 * no selection.
	 */
	protected int selectionId()
	{
		int objectId = 0;		
		ObjectData artefact = null;
		
		if(m_listArtefacts != null)
			artefact = (ObjectData)m_listArtefacts.getSelectedItem();
		
		if(artefact != null)
			objectId = artefact.getId();
		
		return objectId;
	}
	
	/**
	 * Description type sent to the description model and matched in m_descListener; subclasses
	 * return their own code.
	 */
	protected byte getDescCode()
	{
		return 1;
	}

	/**
	 * The artefacts model update leads to onUpdateFinish, which then loads the pictures;
	 * isDataReady waits for all three sources.
	 */
	public void requestData()
	{
		m_mdlStrings.request(getIds());
		m_mdlStrings.update();
		getModel().update();
	}
	
	/**
	 * getTrolleyText uses index 0 as the header template and index 1 as the per-item template, and
	 * passes index 2 as the last argument to both.
	 */
	protected int[] getIds()
	{
		return new int[]{34, 35, 40};
	}

	@Override
	public boolean isDataReady()
	{
		return m_mdlPictures.isDataReady() && getModel().isDataReady() && m_mdlStrings.isDataReady();
	}

	public void initializeControls()
	{
		super.initializeControls();

		ViewGroup layout = getViewGroup();

		m_listArtefacts = (HorizontialListView)layout.findViewById(R.id.id_area_building_artefacts_scroll_artefacts);
		m_listArtefacts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if(view != null)
					((GArtefactView)view).select();
				
				// Refreshes the name, spinner range, description and cost for the newly selected
				// item.
				setInfo();
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		m_listArtefacts.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(view != null) 
				{
					// After a long press, the flag makes setCheckUncheck set the maximum quantity;
					// clearing it makes later taps add one step again.
					setCheckUncheck(view, m_longClick);
					m_longClick = false;
				}
			}
		});
		
		m_listArtefacts.setOnItemLongClickListener(new HorizontialListView.OnItemLongClickListener()
		{
			public void onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(view != null) 
				{
					m_longClick = true;
					// Moves the selection to the pressed item so that selectionId in the following
					// click refers to it.
					parent.setSelection(position);			
				}
			}
		});

		m_cost = (GPriceView)layout.findViewById(R.id.id_area_building_artefacts_cost);
		m_cost.setSignResId(getBigCashID());

		m_number = (GSpinner)registerRemovable((AndroidArea.IRemovable)layout.findViewById(R.id.id_area_building_artefacts_number));		
		m_btnSelect = (GButton)layout.findViewById(R.id.id_area_building_artefacts_select);
		
		// Only one of the spinner and the select button stays in the layout. The other is removed
		// and its field set to null, and setCheckUncheck, setInfo and toggleButtons test these
		// fields to choose their branch.
		if(withNumber())
		{
			m_number.addNumberChangedListener(this);
			
			((ViewGroup)m_btnSelect.getParent()).removeView(m_btnSelect);
			m_btnSelect = null;
		}
		else
		{
			((ViewGroup)m_number.getParent()).removeView(m_number);
			m_number = null;
			
			registerClickListener(m_btnSelect, new View.OnClickListener()
			{
				public void onClick(View arg0) {setCheckUncheck(null, false);}
			});
		}
		
		m_name = (GTextView)layout.findViewById(R.id.id_area_building_artefacts_name);
			
		m_description = (GTextView)layout.findViewById(R.id.id_area_building_artefacts_description);
	    m_description.setMovementMethod(new ScrollingMovementMethod());
		
	    m_btnAction = (Button)layout.findViewById(R.id.id_area_building_artefacts_action);
	    registerClickListener(m_btnAction, new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// onFail unlocks again; a rebuild through updateControls also ends with unlock.
				lock();
				getModel().action(getActionList());
			}
		});
	    
	    m_btnClear = (Button)layout.findViewById(R.id.id_area_building_artefacts_clear);
		registerClickListener(m_btnClear, new View.OnClickListener()
		{
			public void onClick(View arg0){clear();}
		});
		
		m_btnTrolley = (Button)layout.findViewById(R.id.id_area_building_artefacts_trolley);
		registerClickListener(m_btnTrolley, new View.OnClickListener()
		{
			public void onClick(View arg0){trolley();}
		});
	}
	
	protected boolean withNumber()
	{
		return true;
	}
	
    /**
     * Uses the action's own picture as the icon only when its pictureId is positive; otherwise no
     * icon is passed.
     */
    protected void trolley()
    {
    	Bitmap icon = null;
		
		if(getActionData().pictureId > 0)
			icon = m_mdlPictures.getResource(getActionData().pictureId);

		showMessage(getViewGroup().getContext(), icon, getActionData().name, getTrolleyText(), 0);
    }
    
    /**
     * Despite its name, totalCount sums quantity times price. For example, 2 items at 30 and 1
     * item at 50 give lines of 60 and 50 and a header total of 110. The header comes first, then
     * each line starts with CRLF. Only artefacts with a positive SET_QUANTITY are listed.
     */
    protected String getTrolleyText()
    {
		int totalCount = 0;
		StringBuffer items = new StringBuffer();
		
		String textItem = m_mdlStrings.getResource(getIds()[1]);
				
		for(ObjectData artefact : getArtefacts())
		{
			if(artefact == null) continue;
			
			Integer itemCount = artefact.getProperty(ObjectProperty.SET_QUANTITY);
			if(itemCount == null || itemCount.intValue() <= 0) continue;
			
		   	items.append("\r\n");
		   	
		   	int cost = getCost(artefact);
		   	totalCount += itemCount.intValue() * cost;
		   	
		   	items.append(MessageFormat.format(textItem,
	   										 artefact.getName(),
	   										 itemCount.toString(),
	   										 Integer.toString(itemCount.intValue() * cost),
	   										 m_mdlStrings.getResource(getIds()[2])
	   										));
		}

	   	StringBuffer description = new StringBuffer();
	   	
	   	description.append(MessageFormat.format(m_mdlStrings.getResource(getIds()[0]),
	   											Integer.toString(totalCount),
	   											m_mdlStrings.getResource(getIds()[2])
	   											));
		
	   	description.append(items);
	   	
	   	return description.toString();
    }
	
	/**
	 * Reads PRICE from the artefact; a null artefact costs 0.
	 */
	protected int getCost(ObjectData artefact)
	{
		return artefact == null ? 0 : artefact.getProperty(ObjectProperty.PRICE).intValue();
	}
	
	/**
	 * Clears the quantities on every artefact of the model, not only on the filtered ones, then
	 * resets the visible views and the buttons and info.
	 */
	protected void clear()
	{
		for(ObjectData artefact : getModel().getArtefacts())
		{
			if(artefact == null) continue;
			artefact.removeProperty(ObjectProperty.SET_QUANTITY);
			artefact.removeProperty(ObjectProperty.PAY);
		}
		
		GArtefactView view;
		// Only the views currently present as children of the list are reset here.
		for(int i = 0, count = m_listArtefacts.getChildCount(); i < count; i++)
		{
			view = (GArtefactView)m_listArtefacts.getChildAt(i);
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
	
	/**
	 * Builds {id, quantity} pairs from the filtered list, for example {7, 3} for artefact 7 with 3
	 * chosen. Items with no or zero quantity are skipped, so the list is empty when nothing is
	 * chosen.
	 */
	protected List<int[]> getActionList()
	{
		List<int[]> actions = new ArrayList<int[]>();

		for(ObjectData artefact : getArtefacts())
		{
			if(artefact == null) continue;
			
			Integer value = artefact.getProperty(ObjectProperty.SET_QUANTITY);
			
			if(value != null && value.intValue() > 0)
				actions.add(new int[]{ artefact.getId(), value.intValue()});
		}
 
		return actions;
	}
	
	/**
	 * Rebuilds the adapter from the filtered artefacts while keeping the previous selection and
	 * scroll position when they still fit.
	 */
	public void updateControls()
	{	
		if(m_listArtefacts == null) return;
			
		int position = 0, scroll = 0;			
		position = m_listArtefacts.getSelectedItemPosition();
		scroll = m_listArtefacts.getScrollPosition();
			
		// clearArea runs before the loop so that subclass state gathered by handleItemData starts
		// empty.
		clearArea();
		m_listArtefacts.removeAllViewsInLayout();
		
		GSelectImageGroup group = new GSelectImageGroup();
		
		List<ObjectData> artefacts = new ArrayList<ObjectData>();
		
		for(ObjectData artefact : getArtefacts())
		{
			if(artefact == null) continue;
			handleItemData(artefact);
			artefacts.add(artefact);
		}
		
		ArtefactsAdapter adapter = new ArtefactsAdapter(getViewGroup().getContext(), group, getCashID(), m_mdlPictures, artefacts);
		m_listArtefacts.setAdapter(adapter);
	
		// Falls back to the first item with no scroll when the old position is out of range. For
		// example, position 5 after the list shrank to 3 items, or any position when the list is
		// empty, since size minus 1 is then -1.
		if((position < 0) || (position > artefacts.size() - 1))
		{
			position = 0;
			scroll = 0;
		}
		
		if(artefacts.size() > 0)
		{
			m_listArtefacts.setSelection(position);
			
			final int finalScroll = scroll;
			
			runOnUiThreadIfNot(new Runnable()
			{
				public void run()
				{
					m_listArtefacts.scrollTo(finalScroll, true);
				}
			});
		}
		
		// Runs after the new adapter is set, so the info and buttons reflect the restored
		// selection.
		setInfo();
		unlock();
		toggleButtons();
	}

	protected void clearArea(){}
	protected void handleItemData(ObjectData artefact){}
	
	/**
	 * In spinner mode, a value in the range from 0 to below QUANTITY moves to QUANTITY on a long
	 * press, or otherwise grows by TIME (1 when missing); any other value wraps to 0. For example,
	 * with QUANTITY 10 and TIME 5, a value of 5 becomes 10 and a value of 10 becomes 0. In select
	 * mode, the value toggles between 1 and 0.
	 */
	protected void setCheckUncheck(View view, boolean maxNumber)
	{
		ObjectData artefact = getModel().getArtefact(selectionId());
		GArtefactView artefactView = (GArtefactView)view;
			
		if(view == null)
			artefactView = (GArtefactView)m_listArtefacts.getSelectedView();
		
		// Ignores the call when nothing is selected or when the given view shows a different
		// artefact than the selected one.
		if(artefact == null || (artefactView != null && artefactView.getIdentifier() != artefact.getId()))
			return;
			
		Integer value = artefact.getProperty(ObjectProperty.SET_QUANTITY);
		
		if(m_number != null)
		{
			value = m_number.getValue();
			
			if ((value.intValue() >= 0) && (value.intValue() < artefact.getProperty(ObjectProperty.QUANTITY).intValue()))
			{
				Integer intTime = artefact.getProperty(ObjectProperty.TIME);
				
				value = Integer.valueOf(maxNumber
					? artefact.getProperty(ObjectProperty.QUANTITY).intValue()
					: value.intValue() + (intTime != null ? intTime.intValue() : 1));
			}
			else
				value = Integer.valueOf(0);
		}					
		else if(m_btnSelect != null) 
		{
			value = (value == null || value.intValue() < 1) ? 1 : 0;
		}
		
		artefact.setProperty(ObjectProperty.SET_QUANTITY, value);
		
		if(artefactView != null)
		{
			artefactView.check(value.intValue() > 0);
			artefactView.setValue(value.intValue());
		}
		
		toggleButtons();
	}
	
	/**
	 * Filters the model's artefacts only on first use after a reset; all readers share the
	 * resulting list.
	 */
	protected List<ObjectData> getArtefacts()
	{		
		if(m_artefacts == null)
			m_artefacts = FilterModel.getInstance().filter(getModel().getArtefacts(), FilterModel.FilterType.FILTER_ARTEFACTS, true);
		
		return m_artefacts;
	}
	
	/**
	 * The action, clear and trolley buttons are enabled only while at least one filtered artefact
	 * has a positive SET_QUANTITY. The spinner is enabled only while an item is selected.
	 */
	protected void toggleButtons()
	{
		boolean canAction = false;
		
		for(ObjectData artefact : getArtefacts())
		{
			if(artefact == null) continue;
			
			Integer value = artefact.getProperty(ObjectProperty.SET_QUANTITY);
			
			if(value != null && value.intValue() > 0)
			{
				canAction = true;
				break;
			}
		}
		
		m_btnAction.setEnabled(canAction);
		m_btnClear.setEnabled(canAction);
		m_btnTrolley.setEnabled(canAction);
		
		if(m_number != null)
		{
			int artefactId = selectionId();
			m_number.setEnabled(artefactId != 0);
		}
		
		if(m_btnSelect != null)
		{
			GArtefactView view = ((GArtefactView)m_listArtefacts.getSelectedView());			
			// The select button shows its unselect image when the selected view is checked, and
			// its select image otherwise.
			m_btnSelect.setBackgroundResource((view != null && view.isChecked()) ? R.drawable.button_unselect_item_selector : R.drawable.button_select_item_selector);
		}		
	}
	
	/**
	 * With no selection, the name and description are blanked and the spinner is set to 0 with a
	 * maximum of 0. Otherwise the spinner takes its maximum from QUANTITY (default 1), its value
	 * from SET_QUANTITY (default 0) and its step from TIME (default 1).
	 */
	protected void setInfo()
	{
		ObjectData artefacts = null;
				
		// Any error while reading the selection is treated as no selection.
		try{artefacts = (ObjectData)m_listArtefacts.getSelectedItem();}
		catch(Throwable th){}
			
		if(artefacts == null)
		{
			m_name.setText("");
			m_description.setText("");

			if(m_number != null)
			{
				m_number.setValue(0);
				m_number.setMax(0);
			}
		}
		else
		{
			m_name.setText(artefacts.getName());
				
			Integer value = artefacts.getProperty(ObjectProperty.SET_QUANTITY);			
			Integer quantity = artefacts.getProperty(ObjectProperty.QUANTITY);
			Integer step = artefacts.getProperty(ObjectProperty.TIME);
				
			if(m_number != null)
			{
				m_number.setMax(quantity != null ? quantity.intValue() : 1);
				m_number.setValue(value != null ? value.intValue() : 0);
				m_number.setStep(step != null ? step.intValue() : 1);
			}
				
			setDescription();
		}
			
		setCost();
	}
	
	public void setCost()
	{
		ObjectData artefacts = (ObjectData)m_listArtefacts.getSelectedItem();
		m_cost.setText(artefacts == null ? "" : Integer.toString(artefacts.getProperty(ObjectProperty.PRICE).intValue()));
	}
	
	protected int getCashID()
	{
		return R.drawable.anf0102;
	}

	protected int getBigCashID()
	{
		return R.drawable.anf0098;
	}

	/**
	 * Shows a cached description immediately. If it is missing, it requests one and shows empty
	 * text; m_descListener stores the answer and calls this method again.
	 */
	protected void setDescription()
	{
		ObjectData artefact = (ObjectData)m_listArtefacts.getSelectedItem();
		
		String desc = "";
		
		if(artefact != null)
		{
			desc = artefact.getProperty(ObjectProperty.DESCRIPTION);
			
			if(desc == null)
				UnionModel.getInstance().getMdlDescription().update(getDescCode(), artefact.getId());
		}
		
		// Scrolls back to the top so that new text starts at its first line.
		m_description.scrollTo(0, 0);
		m_description.setText(desc == null ? "" : desc);
	}

	protected abstract ArtefactsModel getModel();
	
	protected int getLayoutResorce()
	{
		return R.layout.area_building_artefacts;
	}

	/**
	 * Collects the picture ids to load: the action's picture when positive, plus one per artefact.
	 * showContent runs here if the pictures are already ready; the picture listener also calls it
	 * when their update finishes.
	 */
	public void onUpdateFinish(ArtefactsModel model)
	{
		List<Integer> ids = new ArrayList<Integer>();
	
		if(getActionData().pictureId > 0)
			ids.add(Integer.valueOf(getActionData().pictureId));
		
		List<ObjectData> artefacts = getModel().getArtefacts();
		
		for(ObjectData artefact : artefacts)
			if(artefact != null)
				ids.add(Integer.valueOf(artefact.getPictureId()));
		
		m_mdlPictures.request(ids);
		m_mdlPictures.update();
		
		if(m_mdlPictures.isDataReady()) showContent();
	}

	public void onFail(Throwable caughtException){unlock();}
	
	/**
	 * Copies the spinner value into SET_QUANTITY of the selected artefact; a NumberFormatException
	 * leaves it at 0.
	 */
	public void onNumberChanged(GSpinner spinner)
	{
		ObjectData artefact = (ObjectData)m_listArtefacts.getSelectedItem();

		if(artefact != null)
		{
			int pay = 0;
			try{pay = spinner.getValue();}
			catch(NumberFormatException e){}
			
			artefact.setProperty(ObjectProperty.SET_QUANTITY, Integer.valueOf(pay));		

			GArtefactView artefactView = (GArtefactView)m_listArtefacts.getSelectedView();
			
			if(artefactView != null)
			{
				artefactView.check(pay > 0);
				artefactView.setValue(pay);
			}
			
			toggleButtons();
		}
	}
	
	/**
	 * Releases the adapter only if the controls were built, then drops the description listener.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(isControlsInitialized())
		{
			ArtefactsAdapter adapter = (ArtefactsAdapter)m_listArtefacts.getAdapter();
			if(adapter != null)
			{
				adapter.destroy();
				m_listArtefacts.setAdapter(null);
			}
		}
		m_descListener = null;
	}
}
