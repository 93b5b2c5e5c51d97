/*
 * Runs a screen where the user picks artefacts from a horizontal list, sets a quantity for each,
 * and submits the chosen quantities through CraftModel. Loading happens in stages: requestData
 * asks the action and strings models, onUpdateFinish then requests pictures for every artefact,
 * and once pictures are ready showContent rebuilds the list on the UI thread. Each artefact's
 * choice is kept as its SET_QUANTITY property on the model's ObjectData, so clear, toggleButtons,
 * getActionList and getTrolleyText all read that shared state rather than the views. Descriptions
 * are fetched one at a time from the shared DescriptionModel and applied only if the artefact is
 * still selected.
 */
package ru.ralladex.client.android.ui.areas.buttonactions;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.areas.ButtonActionArea;
import ru.ralladex.client.android.ui.areas.adapters.ArtefactsAdapter;
import ru.ralladex.client.android.view.GArtefactView;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GSpinner;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.DescriptionModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.buttonactions.CraftModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.utils.StringUtils;

public class CraftArea extends ButtonActionArea implements IDataModelListener<CraftModel>, GSpinner.IGSpinnerNumberChangedListener {
	protected CraftModel m_mdlAction = null;
	protected StringsModel m_mdlStrings = new StringsModel();
	protected HorizontialListView m_artefacts = null;
	/**
	 * Id of the artefact last shown in the info panel, -1 until setInfo first records one;
	 * updateControls uses it to restore the selection after a reload.
	 */
	protected int m_selectionId = -1;
	protected LinearLayout m_costs = null;
	private GTextView m_name = null;
	protected GSpinner m_number = null;
	private GTextView m_description = null;
	private Button m_btnAction = null;
	private Button m_btnClear = null;
	private Button m_btnTrolley = null;
	private Button m_btnSelect = null;
	/**
	 * Set by the long-click listener and cleared by the next item click, which then fills the
	 * quantity to the stock maximum instead of adding one.
	 */
	protected boolean m_longClick = false;

	public CraftArea(String title, int selector) {
		super(title, selector);
		m_mdlAction = registerListener(new CraftModel(null), this);
		registerListener(UnionModel.getInstance().getMdlDescription(), m_descListener);
		registerListener(m_mdlPictures, new IDataModelListener<MobilePicturesModel>() {
			@Override
			public void onUpdateFinish(MobilePicturesModel model) {
				// Pictures arriving after the action data is what finally triggers the list
				// rebuild.
				showContent();
			}

			@Override
			public void onFail(Throwable th) {
			}
		});
	}

	public void showContent() {
		// Before initializeControls has run there are no views to fill, so the call does nothing.
		if (isControlsInitialized()) {
			runOnUiThreadIfNot(new Runnable() {

				@Override
				public void run() {
					updateControls();
				}
			});
		}
	};
	
	protected int selectionId(){
		ObjectData oData = null;
		if(m_artefacts != null){
			oData = (ObjectData) m_artefacts.getSelectedItem();
		}
		// Returns 0 when there is no list or no selection; toggleButtons treats 0 as "nothing
		// selected".
		return oData != null ? oData.getId() : 0;
	}

	@SuppressWarnings("static-method")
	protected byte getDescCode() {
		return 1;
	}

	private DescriptionModel.IDescriptionModelListener m_descListener = new DescriptionModel.IDescriptionModelListener() {
		@Override
		public void onUpdateFinish(DescriptionModel model) {
		}
		
		@Override
		public void onOnGetDescription(byte code, int id, String description) {
			// The description model is shared, so answers carrying another code are ignored;
			// getDescCode returns 1 here.
			if(code != getDescCode())
				return;
				
			ObjectData oData = m_mdlAction.getArtefact(id);
			if(oData != null){
				oData.setProperty(ObjectProperty.DESCRIPTION, description);
				// The text is always cached on the artefact, but the panel is redrawn only if the
				// described artefact is still the one selected.
				if(selectionId() == id){
					runOnUiThreadIfNot(new Runnable() {
						
						@Override
						public void run() {
							setDescription();
						}
					});
				}
			}
		}
		
		@Override
		public void onFail(Throwable th) {
			unlock();
		}
	};
	
	public void requestData() {
		m_mdlAction.update();
		// getIds supplies the message format string that getTrolleyText reads.
		m_mdlStrings.request(getIds());
		m_mdlStrings.update();
	}

	@SuppressWarnings("static-method")
	protected int[] getIds() {
		return new int[] { 35 };
	}

	@Override
	public boolean isDataReady() {
		return m_mdlPictures.isDataReady() && m_mdlAction.isDataReady() && m_mdlStrings.isDataReady();
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		ViewGroup viewGroup = getViewGroup();
		
		m_artefacts = (HorizontialListView)viewGroup.findViewById(R.id.id_area_buttonactions_scroll_artefacts);
		m_artefacts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(view != null){
					((GArtefactView)view).select();
				}
				setInfo();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		m_artefacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(view != null){
					// After a long press this click passes true, so setCheckUncheck jumps to the
					// full stock instead of adding one.
					setCheckUncheck(view, m_longClick);
					m_longClick = false;
				}
			}
		});
		
		m_artefacts.setOnItemLongClickListener(new HorizontialListView.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(view != null){
					m_longClick = true;
					parent.setSelection(position);
				}
				
			}
		});
		
		m_costs = (LinearLayout)viewGroup.findViewById(R.id.id_area_buttonactions_costs);
		
		m_number = (GSpinner)registerRemovable((AndroidArea.IRemovable) viewGroup.findViewById(R.id.id_area_buttonactions_number));
		m_number.addNumberChangedListener(this);

		m_name = (GTextView)viewGroup.findViewById(R.id.id_area_buttonactions_name);
		
		m_description = (GTextView)viewGroup.findViewById(R.id.id_area_buttonactions_description);
		m_description.setMovementMethod(new ScrollingMovementMethod());
		
		m_btnAction = (Button) viewGroup.findViewById(R.id.id_area_buttonactions_action);
		registerClickListener(m_btnAction, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Locking and disabling the button blocks repeat submissions; unlock comes from
				// onFail or from updateControls after the model reloads.
				lock();
				m_btnAction.setEnabled(false);
				m_mdlAction.action(getActionList());
			}
		});
		
		m_btnClear = (Button) viewGroup.findViewById(R.id.id_area_buttonactions_clear);
		registerClickListener(m_btnClear, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});
		
		m_btnTrolley = (Button) viewGroup.findViewById(R.id.id_area_buttonactions_trolley);
		registerClickListener(m_btnTrolley, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trolley();
			}
		});
	}

	protected void trolley(){
		showDialog(getViewGroup().getContext(), null, this.getTitle(), getTrolleyText(), null, null, null, null, null, null, null, null, getSelector());
	}
	
	protected String getTrolleyText(){
		StringBuffer table = new StringBuffer();
		// The first id from getIds names a MessageFormat pattern filled with name, stock, chosen
		// quantity and an empty fourth argument.
		String format = m_mdlStrings.getResource(getIds()[0]);
		
		for(ObjectData od : m_mdlAction.getArtefacts())
			if(od != null){
				Integer quantity = od.getProperty(ObjectProperty.SET_QUANTITY);
				if(quantity != null && quantity > 0){
					// Each row starts with CRLF, so the text begins with a line break; artefacts
					// with a null or zero quantity add no row.
					table.append("\r\n").append(MessageFormat.format(format, od.getName(), od.getProperty(ObjectProperty.QUANTITY), quantity.toString(), ""));
				}
		}
		
		return table.toString();
	}

	protected void clear() {
		for(ObjectData od : m_mdlAction.getArtefacts())
			if(od != null){
				od.setProperty(ObjectProperty.SET_QUANTITY, 0);
			}
		
		// The model was reset above for every artefact; here only the views currently attached as
		// children are unchecked and zeroed.
		int count = m_artefacts.getChildCount();
		for(int i=0; i< count; i++){
			clear((GArtefactView) m_artefacts.getChildAt(i));
		}
		
		toggleButtons();
		setInfo();
	}

	protected void clear(GArtefactView artefactView) {
		artefactView.check(false);
		artefactView.setValue(0);
	}

	protected List<int[]> getActionList() {
		List<int[]> result = new ArrayList<int[]>();
		
		for(ObjectData od : m_mdlAction.getArtefacts())
			if(od != null){
				Integer quantity = od.getProperty(ObjectProperty.SET_QUANTITY);
				if(quantity != null && quantity > 0){
					// Each pair is {artefact id, quantity}, e.g. id 7 with quantity 2 gives {7,
					// 2}; with nothing chosen the list is empty.
					result.add(new int[]{od.getId(), quantity});
				}
			}
		
		return result;
	}

	@Override
	public void updateControls() {
		m_artefacts.removeAllViewsInLayout();
		
		GSelectImageGroup sig = new GSelectImageGroup();
		
		List<ObjectData> ods = new ArrayList<ObjectData>();
		for(ObjectData od : m_mdlAction.getArtefacts())
			if(od != null){
				// The previously selected artefact moves to position 0 and is given a quantity of
				// 1, so after a reload it is selected first and already counted.
				if(m_selectionId == od.getId()){
					ods.add(0, od);
					od.setProperty(ObjectProperty.SET_QUANTITY, 1);
				}
				else{
					ods.add(od);
				}
			}

		ArtefactsAdapter adapter = new ArtefactsAdapter(getViewGroup().getContext(), sig, getCashID(), m_mdlPictures, ods);
		m_artefacts.setAdapter(adapter);
		
		if(ods.size() > 0){
			m_artefacts.setSelection(0);
		}
		
		setInfo();
		toggleButtons();
		unlock();
	}
	
	protected void setCheckUncheck(View view, boolean animate){
		// The click only counts if the view belongs to the currently selected artefact; otherwise
		// nothing changes.
		ObjectData oData = m_mdlAction.getArtefact(selectionId());
		
		GArtefactView av = (GArtefactView)view;
		if(view == null){
			av = (GArtefactView)m_artefacts.getSelectedView();
		}
		if(oData == null || av.getIdentifier() != oData.getId())
			return;

		Integer quantity = oData.getProperty(ObjectProperty.SET_QUANTITY);
		if(m_number != null){
			quantity = m_number.getValue();
			Integer stock = oData.getProperty(ObjectProperty.QUANTITY);
			int max = stock != null ? stock : 1;
			// The spinner value cycles: below stock it adds one, or jumps to stock after a long
			// press, and at or above stock it wraps to 0. With stock 3: 2 gives 3, 3 gives 0, and
			// a long press at 0 gives 3. With no stock value, max is 1 and the quantity toggles
			// between 0 and 1.
			if(quantity >= 0 && quantity < max){
				if(animate){
					quantity = max;
				}
				else{
					quantity++;
				}
			}
			else{
				quantity = 0;
			}
		}
		else if (m_btnSelect != null){
			quantity = quantity != null && quantity >= 1? 0 : 1;
		}
		
		// The new value is stored on the model first, so the button checks below see it.
		oData.setProperty(ObjectProperty.SET_QUANTITY, quantity);
		
		if(av != null){
			av.check(quantity > 0);
			av.setValue(quantity);
		}
		toggleButtons();
	}
	
	private void toggleButtons(){
		boolean enabled = false;
		// Clear, trolley and action are enabled as soon as any artefact has a positive quantity.
		for(ObjectData od : m_mdlAction.getArtefacts()){
			if(od == null)continue;
			Integer quantity = od.getProperty(ObjectProperty.SET_QUANTITY);
			if(quantity != null && quantity > 0){
				enabled = true;
				break;
			}
		}
		m_btnClear.setEnabled(enabled);
		m_btnTrolley.setEnabled(enabled);
		if(m_number != null){
			// The spinner is only usable while an artefact is selected.
			m_number.setEnabled(selectionId() != 0);
		}
		if(m_btnSelect != null ){
			GArtefactView av = (GArtefactView)m_artefacts.getSelectedView(); 
			m_btnSelect.setBackgroundResource(av != null && av.isChecked() ? R.drawable.button_unselect_item_selector : R.drawable.button_select_item_selector);
		}
		m_btnAction.setEnabled(enabled);
	}
	
	protected void setInfo() {
		ObjectData oData = (ObjectData)m_artefacts.getSelectedItem();
		// The cost row is rebuilt from scratch on each selection, so old price views never pile
		// up.
		m_costs.removeAllViewsInLayout();
		if(oData == null){
			m_name.setText("");
			// With no selection, an invisible placeholder price keeps the cost row from being
			// empty.
			GPriceView priceView = new GPriceView(getViewGroup().getContext());
			priceView.setText("");
			priceView.setSignResId(R.drawable.anf0034);
			priceView.setVisibility(View.INVISIBLE);
			m_costs.addView(priceView);
			
			m_description.setText("");
			if(m_number != null){
				m_number.setValue(0);
				m_number.setMax(0);
			}
		}
		else{
			// Remembering the id lets updateControls put this artefact first after the next
			// reload.
			m_selectionId = oData.getId();
			m_name.setText(oData.getName());
			Integer quantity = oData.getProperty(ObjectProperty.SET_QUANTITY);
			Integer qty = oData.getProperty(ObjectProperty.QUANTITY);
			if(m_number != null){
				// The spinner's maximum is the stock, defaulting to 1 as in setCheckUncheck; the
				// maximum is set before the value.
				m_number.setMax(qty != null ? qty: 1);
				m_number.setValue(quantity != null ? quantity : 0);
			}
			setCosts();
			setDescription();
		}
	}

	private void setCosts() {
		ObjectData oData = (ObjectData)m_artefacts.getSelectedItem();
		
		// Passing -1 keeps the money sign at its default size; the other three signs are sized 26
		// by 26.
		setCost(oData.getProperty(ObjectProperty.MONEY), R.drawable.anf0034, -1, -1);
		setCost(oData.getProperty(ObjectProperty.COMPONENTS), R.drawable.anf0187, 26, 26);
		setCost(oData.getProperty(ObjectProperty.ORE), R.drawable.anf0186, 26, 26);
		setCost(oData.getProperty(ObjectProperty.WOOD), R.drawable.anf0185, 26, 26);
		
// Заглушка 		
		if(m_costs.getChildCount() == 0){
			GPriceView priceView = new GPriceView(getViewGroup().getContext());
			priceView.setText("");
			priceView.setSignResId(R.drawable.anf0034);
			priceView.setVisibility(View.INVISIBLE);
			m_costs.addView(priceView);
		}
	}

	private void setCost(Integer cost, int resId, int width, int height) {
		// Null or zero costs are skipped, so only the resources the artefact actually costs
		// appear.
		if(cost == null || cost == 0) return;
		GPriceView priceView = new GPriceView(getViewGroup().getContext());
		priceView.setText(StringUtils.number(cost));
		priceView.setSignResId( resId);
		if(width > 0){
			priceView.setSignSize(width, height);
		}
		m_costs.addView(priceView);
	}

	@SuppressWarnings("static-method")
	private int getCashID() {
		return 0;
	}

	private void setDescription() {
		String dsc = "";
		ObjectData oData = (ObjectData)m_artefacts.getSelectedItem();
		if(oData != null){			
			dsc = oData.getProperty(ObjectProperty.DESCRIPTION);
			// A missing description starts a request and leaves the text empty; m_descListener
			// stores the reply and calls setDescription again.
			if(dsc == null){
				UnionModel.getInstance().getMdlDescription().update(getDescCode(), oData.getId());
			}
		}
		// Scrolling back to the top keeps a new description from opening at the old scroll
		// position.
		m_description.scrollTo(0, 0);
		m_description.setText(dsc != null ? dsc : "");
	}

	@SuppressWarnings("static-method")
	protected int getLayoutResorce() {
		return R.layout.area_buttonactions_create;
	}

	@Override
	public void onUpdateFinish(CraftModel m) {
		// Picture ids are gathered for every artefact so the list can draw all its images.
		List<Integer> ids = new ArrayList<Integer>();
		for(ObjectData od : m_mdlAction.getArtefacts())
			if(od != null){
				ids.add(od.getPictureId());
			}
		m_mdlPictures.request(ids);
		m_mdlPictures.update();
		// If the pictures report ready right away, content is shown here; otherwise the pictures
		// listener set up in the constructor calls showContent when they finish.
		if(m_mdlPictures.isDataReady()){
			showContent();
		}
	}

	@Override
	public void onFail(Throwable th) {
		// Unlocking after a failure keeps the screen from staying locked after a failed action.
		unlock();
	}

	@Override
	public void onNumberChanged(GSpinner view) {
		ObjectData oData = (ObjectData)m_artefacts.getSelectedItem();
		if(oData != null){
			int quantity = 0;
			// A spinner value that cannot be parsed counts as 0.
			try{
				quantity = view.getValue();
			}
			catch(NumberFormatException err){
			}
			
			// Spinner edits write straight into the selected artefact's SET_QUANTITY, the same
			// state that clicks change in setCheckUncheck.
			oData.setProperty(ObjectProperty.SET_QUANTITY, quantity);
			GArtefactView av = (GArtefactView)m_artefacts.getSelectedView();
			if(av != null){
				av.check(quantity > 0);
				av.setValue(quantity);
			}
			toggleButtons();
		}
	}
}
