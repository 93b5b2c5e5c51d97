/*
 * Runs a screen for putting one item from a building up for auction. requestData loads the item
 * list from an AuctionModel built with code 2, plus two string sets. That model's onUpdateFinish
 * then requests the item pictures, and once they are ready showContent rebuilds the horizontal
 * list on the UI thread. Selecting an item fills its name, cost and description; a missing
 * description is fetched through the shared description model. The action button opens a dialog
 * whose parameter layout depends on the item's TYPE property (10, 6 or any other). Confirming it
 * locks the area and sends getParameters to the auction model, and the lock is released by
 * updateControls or onFail.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.CircleAdapter;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GSelectImage;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GSpinner;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.DescriptionModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.building.AuctionModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class CreateLotArea extends BuildingActionArea implements IDataModelListener<AuctionModel> {
	/**
	 * Pictures for the action and for every listed item; its completion triggers showContent.
	 */
	private MobilePicturesModel m_mdlPictures = createModelInstance(MobilePicturesModel.class);
	
	protected AuctionModel m_mdlAction = null;	
	protected StringsModel m_mdlStrings = new StringsModel();
	protected PCStringsModel m_mdlPCStrings = new PCStringsModel();
	
	protected HorizontialListView m_artefacts = null;	
	protected GPriceView 		m_cost = null;
	
	private GTextView		m_name = null;
	private GTextView		m_description = null;
	
	private Button		m_btnAction = null;
	
	private LinearLayout m_ruanParameters = null;
	private GSpinner	 m_ruansRuan = null;
	private GSpinner	 m_argentsRuan = null;
	
	private LinearLayout m_resourceParameters = null;
	private GSpinner	m_priceResource= null;
	private GSpinner	m_numberResource= null;
	private RadioGroup	m_timeResource= null;
	
	
	private LinearLayout m_artefactParameters = null;
	private LinearLayout m_numberLayout = null;
	private GSpinner	m_priceArtefact= null;
	private GSpinner	m_maxPriceArtefact= null;
	private GSpinner	m_numberArtefact= null;
	private RadioGroup	m_timeArtefact= null;
	
	/**
	 * String ids requested from m_mdlStrings; ids[0] is the dialog's confirm text.
	 */
	protected int[] ids = new int[] {23}; 
	/**
	 * Index 0 holds the time options separated by ';'. Index 1 labels the maximum price, 2 the
	 * start price, 3 the resource price and 4 the number row of both the resource and artefact
	 * layouts.
	 */
	protected int[] idsPC = new int[] {447, 444, 445, 130, 131}; 
	
	/**
	 * Stores a delivered description on the matching item only when its code equals getDescCode.
	 * The view is refreshed only if that item is still selected, and the refresh is posted to the
	 * UI thread.
	 */
	private DescriptionModel.IDescriptionModelListener m_descListener = new DescriptionModel.IDescriptionModelListener() {
		@Override
		public void onUpdateFinish(DescriptionModel mdl) {
		}

		@Override
		public void onOnGetDescription(byte descriptionId, final int id, String desc) {
			if(descriptionId == getDescCode()) {
				ObjectData trade = m_mdlAction.getArtefact(id);
				if(trade != null) {
					trade.setProperty(ObjectProperty.DESCRIPTION, desc);
					if(selectionId() == id) {
						runOnUiThreadIfNot(new Runnable() {
							@Override
							public void run() {
								setDescription();
							}
						});	
					}
				}
			}
		}

		@Override
		public void onFail(Throwable error) {
			// A failed description request does not concern the lock taken when a lot is sent.
		}		
	};

	public CreateLotArea(BuildingModel.ActionData actionData, BuildingModel model, ISwitcher<BuildingActionArea> switcher) {
		super(actionData, model, switcher);
		// The area listens to its own auction model, so onUpdateFinish and onFail below receive
		// its results.
		m_mdlAction = registerListener(new AuctionModel(model, (byte) 2), this);
		// When pictures finish loading the list can be rebuilt.
		registerListener(m_mdlPictures, new IDataModelListener<MobilePicturesModel>() {
			@Override
			public void onUpdateFinish(MobilePicturesModel model) {
				showContent();
			}
			
			@Override
			public void onFail(Throwable error) {								
			}
		});
		registerListener(UnionModel.getInstance().getMdlDescription(),m_descListener);
	}

	/**
	 * Returns 0 before initializeControls has set m_artefacts or when nothing is selected.
	 */
	protected int selectionId() {
		ObjectData trade = m_artefacts != null ? (ObjectData)m_artefacts.getSelectedItem() : null;
		return  trade != null ? trade.getId() : 0;
	}
	
	/**
	 * Used both to request descriptions and to filter the description callbacks, so the two always
	 * agree.
	 */
	protected byte getDescCode() {
		return 1;
	}

	@Override
	public void requestData() {
		m_mdlAction.update();
		m_mdlStrings.request(ids);
		m_mdlStrings.update();	
		m_mdlPCStrings.request(idsPC);
		m_mdlPCStrings.update();	
	}

	@Override
	public boolean isDataReady() {
		// Content is ready only when all four models have their data.
		return m_mdlPictures.isDataReady() && m_mdlAction.isDataReady() && m_mdlStrings.isDataReady() && m_mdlPCStrings.isDataReady();
	}
	
	@Override
	public void initializeControls() {	
		super.initializeControls();
		
		ViewGroup  layout = getViewGroup();
		
		m_artefacts = (HorizontialListView)layout.findViewById(R.id.id_area_building_createlot_scroll_artefacts);
		m_artefacts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view,
					int arg2, long arg3) {
				// The selected view is a GSelectImage from the CircleAdapter; the null check
				// covers selection without a view.
				if(view != null)
					((GSelectImage) view).select();
				setInfo();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
		m_cost = (GPriceView) layout.findViewById(R.id.id_area_building_createlot_cost);
		m_name = (GTextView) layout.findViewById(R.id.id_area_building_createlot_name);
		m_description = (GTextView) layout.findViewById(R.id.id_area_building_createlot_description);
		// Lets long descriptions scroll; setDescription resets the scroll for each item.
		m_description.setMovementMethod(new ScrollingMovementMethod());
		m_btnAction = (Button) layout.findViewById(R.id.id_area_building_createlot_action);	
		registerClickListener(m_btnAction,new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
                showDialog();
			}
		});
		
		LayoutInflater inflater = getInflater();
		// The three parameter layouts are inflated without a parent, because showDialog later
		// hands one of them to a dialog.
		m_ruanParameters = (LinearLayout) inflater.inflate(R.layout.dlg_create_lot_ruan, null);
		m_ruansRuan = registerRemovable((GSpinner) m_ruanParameters.findViewById(R.id.id_dlg_createlot_ruan_ruan));
		// Both ruan spinners accept only positive values, which matches the reset to 1 in
		// showDialog.
		m_ruansRuan.setMinMax(1, Integer.MAX_VALUE);
		m_ruansRuan.setSignResId(R.drawable.anf0199);	
		
		m_argentsRuan = registerRemovable((GSpinner) m_ruanParameters.findViewById(R.id.id_dlg_createlot_ruan_argent));
		m_argentsRuan.setMinMax(1, Integer.MAX_VALUE);
		m_argentsRuan.setSignResId(R.drawable.anf0098);
		
		// Splits the time options on ';'; each option becomes one radio button in both time
		// groups. An empty string gives no buttons, and then getParameters keeps 1 as the time
		// index.
		final StringTokenizer st = new StringTokenizer(m_mdlPCStrings.getResource(idsPC[0]), ";");
		final List<String> buttons = new ArrayList<>();
		while(st.hasMoreTokens())
			buttons.add(st.nextToken());
		
		m_resourceParameters = (LinearLayout) inflater.inflate(R.layout.dlg_create_lot_resource, null);		
		GTextView label1 = (GTextView) m_resourceParameters.findViewById(R.id.id_dlg_createlot_resource_price_label);
		label1.setText(m_mdlPCStrings.getResource(idsPC[3]));
		m_priceResource = registerRemovable((GSpinner) m_resourceParameters.findViewById(R.id.id_dlg_createlot_resource_price_value));
		m_priceResource.setSignResId(R.drawable.anf0098);
		m_priceResource.setMinMax(1, Integer.MAX_VALUE);
		
		GTextView label2 = (GTextView) m_resourceParameters.findViewById(R.id.id_dlg_createlot_resource_number_label);
		label2.setText(m_mdlPCStrings.getResource(idsPC[4]));
		m_numberResource = registerRemovable((GSpinner) m_resourceParameters.findViewById(R.id.id_dlg_createlot_resource_number_value));
		
		m_timeResource = (RadioGroup) m_resourceParameters.findViewById(R.id.id_dlg_createlot_resource_time);
		
		
		m_artefactParameters = (LinearLayout) inflater.inflate(R.layout.dlg_create_lot_artefact, null);
		GTextView label3 = (GTextView) m_artefactParameters.findViewById(R.id.id_dlg_createlot_artefact_start_label);
		label3.setText(m_mdlPCStrings.getResource(idsPC[2]));
		m_priceArtefact = registerRemovable((GSpinner) m_artefactParameters.findViewById(R.id.id_dlg_createlot_artefact_start_value));
		// Keeps start price ≤ maximum price: a start of 50 against a maximum of 40 raises the
		// maximum to 50.
		m_priceArtefact.addNumberChangedListener(new GSpinner.IGSpinnerNumberChangedListener() {
			@Override
			public void onNumberChanged(GSpinner s) {
				if(m_priceArtefact.getValue() > m_maxPriceArtefact.getValue())
					m_maxPriceArtefact.setValue(m_priceArtefact.getValue());
			}
		});
		m_priceArtefact.setSignResId(R.drawable.anf0098);
		
		GTextView label4 = (GTextView) m_artefactParameters.findViewById(R.id.id_dlg_createlot_artefact_max_label);
		label4.setText(m_mdlPCStrings.getResource(idsPC[1]));
		m_maxPriceArtefact = registerRemovable((GSpinner) m_artefactParameters.findViewById(R.id.id_dlg_createlot_artefact_max_value));
		// The mirror rule: lowering the maximum to 30 under a start of 50 pulls the start down to
		// 30.
		m_maxPriceArtefact.addNumberChangedListener(new GSpinner.IGSpinnerNumberChangedListener() {
			@Override
			public void onNumberChanged(GSpinner s) {
				if(m_maxPriceArtefact.getValue() < m_priceArtefact.getValue())
					m_priceArtefact.setValue(m_maxPriceArtefact.getValue());
			}
		});
		m_maxPriceArtefact.setSignResId(R.drawable.anf0098);
		
		GTextView label5 = (GTextView) m_artefactParameters.findViewById(R.id.id_dlg_createlot_artefact_number_label);
		label5.setText(m_mdlPCStrings.getResource(idsPC[4]));
		
		m_priceArtefact.setMinMax(1, Integer.MAX_VALUE);
		m_maxPriceArtefact.setMinMax(1, Integer.MAX_VALUE);
		
		// The number row, which showDialog hides by setting its height to 0 for any type but 5.
		m_numberLayout = (LinearLayout) m_artefactParameters.findViewById(R.id.id_dlg_createlot_artefact_number);
		m_numberArtefact = registerRemovable((GSpinner) m_artefactParameters.findViewById(R.id.id_dlg_createlot_artefact_number_value));
		
		m_timeArtefact = (RadioGroup) m_artefactParameters.findViewById(R.id.id_dlg_createlot_artefact_time);
		
		for (String string : buttons) {
			RadioButton rb = new RadioButton(m_timeArtefact.getContext());
			rb.setText(string);
			// Checking one option unchecks every other child of the same group, so at most one
			// time option is checked when getParameters reads the index.
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						for(int i = 0; i < m_timeArtefact.getChildCount(); ++i) {
							CompoundButton btn = (CompoundButton)m_timeArtefact.getChildAt(i);
							if(btn != buttonView)
								btn.setChecked(false);
						}
					}
				}
			});
			m_timeArtefact.addView(rb);
			
			// A view can have only one parent, so each option gets a separate button for the
			// resource group.
			rb = new RadioButton(m_timeResource.getContext());
			rb.setText(string);
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						for(int i = 0; i < m_timeResource.getChildCount(); ++i) {
							CompoundButton btn = (CompoundButton)m_timeResource.getChildAt(i);
							if(btn != buttonView)
								btn.setChecked(false);
						}
					}
				}
			});
			m_timeResource.addView(rb);
		}
		
	}
	
	/**
	 * Picks the layout and default values from the selected item's TYPE. Type 10 uses the ruan
	 * layout with both spinners reset to 1. Type 6 uses the resource layout with price 1. Any
	 * other type uses the artefact layout with both prices taken from PRICE, and shows its number
	 * row only for type 5. Nothing happens when no item is selected.
	 */
	protected void showDialog() {
		ObjectData trade = ((ObjectData)m_artefacts.getSelectedItem());
		if(trade != null) {
			LinearLayout parameters = m_artefactParameters;
			RadioGroup timeRadio = m_timeArtefact; 
			GSpinner number = m_numberArtefact;
			GSpinner price = m_priceArtefact;
			
			// Stays 1 for resource lots, so their price starts at 1.
			int res = 1;
			int type = trade.getProperty(ObjectProperty.TYPE).intValue();
			switch (type) {
			
			case 10:
				parameters = m_ruanParameters;
				timeRadio = null;
				number = null;
				price = null;
				m_ruansRuan.setValue(1);
				m_argentsRuan.setValue(1);				
				break;
				
			case 6:
				parameters = m_resourceParameters;
				timeRadio = m_timeResource;
				number = m_numberResource;
				price = m_priceResource;
				break;
					
			default:
				res = trade.getProperty(ObjectProperty.PRICE).intValue();
				timeRadio = m_timeArtefact; 
				number = m_numberArtefact;
				price = m_priceArtefact;
				// A PRICE of 0 or below becomes 1, matching the spinners' minimum.
				m_maxPriceArtefact.setValue(res > 0 ? res : 1);
				// the number row is shown only for type 5
				LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) m_numberLayout.getLayoutParams();
				if(type != 5)
					number = null;
				// Height 0 hides the number row without removing it, so the layout can be reused
				// for a later type 5 item.
				lParam.height = type == 5 ? LinearLayout.LayoutParams.WRAP_CONTENT : 0;
				m_numberLayout.requestLayout();
				break;
			}
			
			if(price != null) {
				// Example: an item of type 3 with PRICE 120 opens with start price 120 and maximum
				// price 120.
				res = res > 0 ? res : 1;
				price.setValue(res);
			}
			
			if(number != null) {		  	
				// Limits the number to 1..QUANTITY and starts at the full amount: with QUANTITY 5
				// the range is 1..5 and the value is 5.
				number.setMinMax(1, trade.getProperty(ObjectProperty.QUANTITY).intValue());
				number.setValue(trade.getProperty(ObjectProperty.QUANTITY).intValue());
			}
			
			// The first time option is preselected so a time index is always chosen when options
			// exist.
			if(timeRadio != null && timeRadio.getChildCount() > 0)
				((RadioButton)timeRadio.getChildAt(0)).setChecked(true);
			
			// Layouts are reused across dialogs, and a view that still sits in an earlier dialog
			// must be detached before it can be added again.
			if(parameters.getParent() != null)
				((ViewGroup)parameters.getParent()).removeView(parameters);
			
            showDialog(getViewGroup().getContext(),
            	m_mdlPictures.getResource(trade.getPictureId()),
            	trade.getName(),
                parameters,
            	m_mdlStrings.getResource(ids[0]),
            	new IDialogBuilder.OnButtonClickListener() {		
				@Override
				public void onClick() {
							// Blocks the area until updateControls or onFail unlocks it after the
							// auction model answers.
							lock();
							m_mdlAction.action(Arrays.asList(getParameters()));
						}	
                    });
		}
	}
	
	// {id, max price or ruans, price, number, time index}
	protected int[] getParameters() {
		int[] parameters = null;
		ObjectData trade = ((ObjectData)m_artefacts.getSelectedItem());
		if(trade != null) {
			// Fields that do not apply to the item's type stay at 1.
			parameters = new int[] {trade.getId(), 1, 1, 1, 1};
			RadioGroup timeRadio = m_timeArtefact; 
			GSpinner number = m_numberArtefact;
			GSpinner price = m_priceArtefact;


			// Reads back the same controls that showDialog prepared for this type. Type 10 sends
			// ruans at index 1 and argents at index 2.
			int type = trade.getProperty(ObjectProperty.TYPE).intValue();
			switch (type) {

				case 10:
					number = null;
					timeRadio = null;
					price = m_argentsRuan;
					parameters[1] = m_ruansRuan.getValue();
					break;

				case 6:
					timeRadio = m_timeResource;
					number = m_numberResource;
					price = m_priceResource;
					break;

				default:
					timeRadio = m_timeArtefact;
					number = m_numberArtefact;
					price = m_priceArtefact;
					// Example for type 5: start 20, maximum 40, number 3, second time option
					// checked gives {id, 40, 20, 3, 1}.
					parameters[1] = m_maxPriceArtefact.getValue();
					if(type != 5)
						number = null;
					break;
			}

			if(price != null) {
				parameters[2] = price.getValue();
			}

			if(number != null) {
				parameters[3] = number.getValue();
			}

			if(timeRadio != null && timeRadio.getChildCount() > 0) {
				// The last checked button wins; if none is checked the index stays 1.
				for(int i = 0; i < timeRadio.getChildCount(); ++i) {
					CompoundButton btn = (CompoundButton)timeRadio.getChildAt(i);
					if(btn.isChecked())
						parameters[4] = i;
				}
			}
		}
		return parameters;
	}

	
	/**
	 * The item's PRICE, or 0 when there is no item.
	 */
	protected int getCost(ObjectData trade) {
		return trade == null ? 0 : trade.getProperty(ObjectProperty.PRICE).intValue();
	}	

	/**
	 * Builds {id, SET_QUANTITY} pairs for each item whose SET_QUANTITY is set and positive; null
	 * items and null quantities are skipped.
	 */
	protected List<int[]> getActionList() {
		List<int[]> actionList = new ArrayList<int[]>();
		final List<ObjectData> list = m_mdlAction.getArtefacts();
		for (ObjectData trade : list) {
			if(trade != null) {
				Integer n = trade.getProperty(ObjectProperty.SET_QUANTITY);
				if(n != null && n.intValue() > 0)
					actionList.add(new int[] {trade.getId(), n.intValue()});
			}
		}
		return actionList;
	}

    @Override
    public void updateControls() {
    	// Rebuilds the list from scratch each time the auction data changes.
    	m_artefacts.removeAllViewsInLayout();   	
		final GSelectImageGroup group = new GSelectImageGroup();
    	// Null entries from the model are dropped before they reach the adapter.
    	final List<ObjectData> list = new ArrayList<>();
		for (ObjectData trade : m_mdlAction.getArtefacts()) {
			if(trade != null) 
				list.add(trade);			
		}
		final CircleAdapter adapter = new CircleAdapter(getViewGroup().getContext(),
            group,
            m_mdlPictures,
            list,
        	42,
        	42);
		m_artefacts.setAdapter(adapter);
		// The first item is selected when the list is not empty.
		if(list.size() > 0)
			m_artefacts.setSelection(0);		
    	// Releases the lock taken when a lot was sent, since fresh data has arrived.
    	unlock();	
    }

	/**
	 * Clears name and description when nothing is selected; the cost is refreshed in both cases.
	 */
	protected void setInfo() {
		ObjectData trade = (ObjectData)m_artefacts.getSelectedItem();
		if(trade == null) {
			m_name.setText("");
			m_description.setText("");
		}
		else {
			m_name.setText(trade.getName());			
			setDescription();
		}
		setCost();
	}	

	public void setCost() {
		ObjectData trade = (ObjectData)m_artefacts.getSelectedItem();
		m_cost.setText(trade == null ? "" : Integer.toString(trade.getProperty(ObjectProperty.PRICE).intValue()));
	}	

	/**
	 * Shows the cached DESCRIPTION if present. Otherwise it asks the shared description model for
	 * it and shows an empty text until m_descListener stores the answer and calls back here.
	 */
	private void setDescription() {
		String desc = "";
		ObjectData trade = (ObjectData)m_artefacts.getSelectedItem();
		if(trade != null) {
			desc = trade.getProperty(ObjectProperty.DESCRIPTION);
			if(desc == null) {
				UnionModel.getInstance().getMdlDescription().update(getDescCode(), trade.getId());
			}
		}
		m_description.scrollTo(0, 0);		
		m_description.setText(desc == null ? "" : desc);
	}	
	
    @Override
    protected int getLayoutResorce() {
        return R.layout.area_building_create_lot;
    }

	@Override
	public void onUpdateFinish(AuctionModel model) {
		List<Integer> l = new ArrayList<Integer>();
		// The action's own picture is added only when its id is positive; each non-null item's
		// picture follows.
		if(getActionData().pictureId > 0)
			l.add(getActionData().pictureId);
		final List<ObjectData> list = m_mdlAction.getArtefacts();
		for (ObjectData trade : list) {
			if(trade != null)
				l.add(trade.getPictureId());
		}
		m_mdlPictures.request(l);
		m_mdlPictures.update();
		
		// If the pictures are already ready after update, content is shown here; otherwise the
		// pictures listener does it.
		if(m_mdlPictures.isDataReady()) {
			showContent();
		}
	}

	public void showContent() {
		// Nothing is drawn before the controls exist; the update runs on the UI thread.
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
	public void onFail(Throwable error) {
		// A failed auction request must still release the lock taken when the lot was sent.
		unlock();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // The guard keeps the listener cleanup from running before initializeControls has created
        // the views.
        if(isControlsInitialized()) {
            m_artefacts.setOnItemSelectedListener(null);
            for(int i = 0; i < m_timeArtefact.getChildCount(); ++i) {
                View child = m_timeArtefact.getChildAt(i);
                if(child instanceof RadioButton)
                    ((RadioButton)child).setOnCheckedChangeListener(null);
            }
            for(int i = 0; i < m_timeResource.getChildCount(); ++i) {
                View child = m_timeResource.getChildAt(i);
                if(child instanceof RadioButton)
                    ((RadioButton)child).setOnCheckedChangeListener(null);
            }
        }
    }
}
