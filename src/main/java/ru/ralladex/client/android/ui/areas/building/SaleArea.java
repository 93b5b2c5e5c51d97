/*
 * Extends the nominal sale with a price that the player sets for each artefact. A price spinner
 * replaces the cost view; its value is stored in the selected artefact's PAY property and shown on
 * its view. getPrice falls back to PRICE, or to 1, while an artefact is unmarked or has no PAY.
 * getActionList sends id, price and quantity for each marked artefact whose PAY is positive.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.view.GArtefactView;
import ru.ralladex.client.android.view.GSpinner;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ArtefactsModel;
import ru.ralladex.client.core.datamodels.impl.building.SaleModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class SaleArea extends SaleByNominalArea {
	private GSpinner m_price = null;

	public SaleArea(BuildingModel.ActionData actionData, BuildingModel buildingModel, ISwitcher<BuildingActionArea> switcherAreas) {
		super(actionData, buildingModel, switcherAreas);
	}
	
	/**
	 * Each entry is {id, price, quantity}; artefacts that are unmarked or have a missing or
	 * non-positive PAY are left out.
	 */
	protected List<int[]> getActionList() {
		List<int[]> ctl = new ArrayList<int[]>();
		for (ObjectData artefact : getArtefacts()) {
			if(artefact == null) {
				continue;
			}
			
			Integer quantity = artefact.getProperty(ObjectProperty.SET_QUANTITY);
			Integer sell = artefact.getProperty(ObjectProperty.PAY);
			
			if(quantity != null && sell != null && quantity > 0 && sell > 0) {
				ctl.add(new int[] {artefact.getId(), getPrice(artefact.getId()), quantity});
			}
		}
		
		return ctl;
	}

	protected ArtefactsModel getModel() {
		// Created on first use and cached in m_mdlAction, so every call returns the same
		// SaleModel.
		if(m_mdlAction == null) {
			m_mdlAction = new SaleModel(model);
		}
		
		return m_mdlAction;
	}
	
	public void initializeControls() {
		super.initializeControls();
		
		ViewGroup vg = getViewGroup();
		LinearLayout actions = (LinearLayout) vg.findViewById(R.id.id_area_building_artefacts_parameters);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		m_price = registerRemovable(new GSpinner(actions.getContext()));
		m_price.setTextColor(getColor(R.color.ColorMoney));
		// The lower bound of 1 keeps a zero price from being entered through the spinner.
		m_price.setMinMax(1, Integer.MAX_VALUE);
		m_price.setSignResId(R.drawable.anf0098);
		
		m_price.setLayoutParams(lp);
		// Stays disabled until setCost or onNumberChanged finds a suitable selected artefact.
		m_price.setEnabled(false);
		
		// the price spinner takes the place of the cost view, in a row of its own above the quantity: one row holds no two spinners
		actions.removeView(m_cost);
		LinearLayout column = (LinearLayout) actions.getParent();
		column.addView(m_price, column.indexOfChild(actions));
		
        final class GSpinnerNumberChangedListener implements GSpinner.IGSpinnerNumberChangedListener {
			public void onNumberChanged(GSpinner gSpinner) {
				ObjectData odArtefact = (ObjectData) m_listArtefacts.getSelectedItem();
				if(odArtefact != null) {
					int number = 0;
					// If the spinner text is not a number, number stays 0 and a price of 0 is
					// stored.
					try {
						number = gSpinner.getValue();
					} catch(NumberFormatException ex) {
					}
					setPrice(number);
				}
			}
        }
        
		m_price.addNumberChangedListener(new GSpinnerNumberChangedListener());
	}
	
	/**
	 * Writes PAY on the selected artefact and shows the same value as its view's parameter;
	 * nothing happens when nothing is selected.
	 */
	public void setPrice(int price) {
		ObjectData odArtefact = (ObjectData) m_listArtefacts.getSelectedItem();
		if(odArtefact != null) {
			odArtefact.setProperty(ObjectProperty.PAY, price);
			
			GArtefactView gArtefactView = (GArtefactView) m_listArtefacts.getSelectedView();
			if(gArtefactView != null) {
				gArtefactView.setParameter(price);
			}
		}
	}

	public void setCost() {
		ObjectData selectData = (ObjectData) m_listArtefacts.getSelectedItem();
		if(selectData == null) {
			m_price.setEnabled(false);
			m_price.setValue(1);
		} else {
			int id = selectData.getId();
			int cost = selectData.getProperty(ObjectProperty.PAY);
			
			// The spinner is enabled only when the artefact's PAY is nonzero.
			m_price.setEnabled(cost != 0);
			m_price.setValue(getPrice(id));
		}
	}
	
	/**
	 * PAY counts only while SET_QUANTITY is positive; otherwise a positive PRICE is used, else 1,
	 * and an unknown id gives 1. Example: quantity 2 with PAY 50 gives 50; quantity 0 with PRICE
	 * 30 gives 30; quantity 0 with PRICE 0 gives 1.
	 */
	public int getPrice(int artefactId) {
		Integer artefactPay = null;
		
		ObjectData odArtefact = getModel().getArtefact(artefactId);
		if(odArtefact != null) {
			Integer quantity = odArtefact.getProperty(ObjectProperty.SET_QUANTITY);
			if(quantity != null && quantity > 0) {
				artefactPay = odArtefact.getProperty(ObjectProperty.PAY);
			}
		}
		
		return artefactPay == null ? (odArtefact != null ? 
				(odArtefact.getProperty(ObjectProperty.PRICE) > 0 ? odArtefact.getProperty(ObjectProperty.PRICE) : 1) : 1) : artefactPay
				;
	}
	
	public void onNumberChanged(GSpinner gSpinner) {
		// After the base class handles the quantity change, the price spinner is reloaded and
		// enabled only while the quantity is positive.
		super.onNumberChanged(gSpinner);
		
		ObjectData selectData = (ObjectData) m_listArtefacts.getSelectedItem();
		if(selectData != null) {
			int quantity = selectData.getProperty(ObjectProperty.SET_QUANTITY);
			
			m_price.setValue(getPrice(selectData.getId()));
			m_price.setEnabled(quantity > 0);
		}
	}
	
	protected void clear(GArtefactView gArtefactView) {
		super.clear(gArtefactView);
		
		// The view's parameter is reset to the price getPrice now returns for that artefact.
		gArtefactView.setParameter(getPrice(gArtefactView.getIdentifier()));
	}
	
	protected int getCost(ObjectData artefactData) {
		// A null artefact goes to the base implementation; otherwise the cost is the per-artefact
		// price from getPrice.
		return artefactData == null ? super.getCost(artefactData) : 
			getPrice(artefactData.getId());
	}
}
