/*
 * Places bids on artefacts at an auction, on top of the generic artefact area. Each artefact
 * stores its bid in PAY and its take-part flag (0 or 1) in SET_QUANTITY. The spinner sets the
 * selected artefact's bid and marks it only when the bid is above its PRICE. The check toggle
 * either sets the bid to the spinner value plus one or returns it to PRICE. getActionList gathers
 * id and bid pairs for marked artefacts, and each artefact's cost is its current bid.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.view.GArtefactView;
import ru.ralladex.client.android.view.GSpinner;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ArtefactsModel;
import ru.ralladex.client.core.datamodels.impl.building.ParticipateInAuctionModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class ParticipateInAuctionArea extends ArtefactArea {
    
    public ParticipateInAuctionArea(BuildingModel.ActionData actData, BuildingModel model,
            ISwitcher<BuildingActionArea> switcher) {
        super(actData, model, switcher);
    }

    @Override
    protected ArtefactsModel getModel() {
        // The auction model is created lazily on first use and kept in the base class's field. The
        // base area then works with it through getModel.
        if(m_mdlAction == null) {
            m_mdlAction = new ParticipateInAuctionModel(model);
        }
        return m_mdlAction;
    }
    
    @Override
    public void initializeControls() {
        super.initializeControls();
        // Zero width with weight 1 lets the spinner take the free share of its row.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F); 
        m_number.setTextColor(getColor(R.color.ColorMoney));
        // The floor of 1 holds until setInfo raises the minimum to the selected artefact's PRICE.
        m_number.setMinMax(1, Integer.MAX_VALUE);
        m_number.setSignResId(R.drawable.anf0098);
        m_number.setLayoutParams(lparams);
    }

    @Override
    protected List<int[]> getActionList() {
        List<int[]> list = new ArrayList<int[]>();
        for(ObjectData svd : getArtefacts()) {
            if(svd != null) {
                Integer setQuantity = svd.getProperty(ObjectProperty.SET_QUANTITY);
                Integer pay = svd.getProperty(ObjectProperty.PAY);
                // Only marked artefacts with a bid are sent, as {id, bid}. Example: SET_QUANTITY 1
                // and PAY 150 on artefact 7 add {7, 150}. A SET_QUANTITY of 0 or null, or a
                // missing PAY, skips the artefact.
                if(setQuantity != null && setQuantity > 0 && pay != null) {
                    list.add(new int[] {svd.getId(), pay});
                }
            }
        }
        return list;
    }
    
    /**
     * Writes the bid into the selected artefact and its visible view. The take-part flag is left
     * unchanged.
     */
    public void setPrice(int price) {
        ObjectData currentValue = (ObjectData)m_listArtefacts.getSelectedItem();
        if(currentValue != null) {
            currentValue.setProperty(ObjectProperty.PAY, price);
            GArtefactView av = (GArtefactView)m_listArtefacts.getSelectedView();
            if(av != null) {
                av.setParameter(price);
            }
        }
    }
    
    public int getPrice(int idUnit) {
        ObjectData artefact = getModel().getArtefact(idUnit);
        Integer pay = artefact.getProperty(ObjectProperty.PAY);
        Integer price = artefact.getProperty(ObjectProperty.PRICE);
        // Returns the bid if one is set, otherwise the artefact's PRICE, or 1 when it has none.
        return (pay == null ? (price == null ? 1 : price) : pay);
    }
    
    @Override
    public void onNumberChanged(GSpinner number) {
        ObjectData currentValue = (ObjectData)m_listArtefacts.getSelectedItem();
        if(currentValue != null) {
            int n = 0;
            try {
                // A value that cannot be parsed leaves n at 0.
                n = number.getValue();
            } catch(NumberFormatException e) {
            }
            Integer price = currentValue.getProperty(ObjectProperty.PRICE);
            if(price == null) {
                price = 1;
            }
            currentValue.setProperty(ObjectProperty.PAY, n);
            // An artefact is marked only when the bid is strictly above PRICE, which defaults to 1
            // if missing. Example: with PRICE 100, a bid of 100 is stored but unmarked, and a bid
            // of 101 is marked. PAY is written in both cases.
            currentValue.setProperty(ObjectProperty.SET_QUANTITY, n > price ? 1 : 0);
            GArtefactView av = (GArtefactView)m_listArtefacts.getSelectedView();
            if(av != null) {
                av.check(n > price);
                av.setParameter(n);
            }
            toggleButtons();
        }
    }
    
    @Override
    protected void clear(GArtefactView view) {
        super.clear(view);
        // After the base reset, the view shows the artefact's current bid or price instead of the
        // base parameter.
        view.setParameter(getPrice(view.getIdentifier()));
    }
    
    @Override
    protected void setInfo() {
        ObjectData currentValue = (ObjectData)m_listArtefacts.getSelectedItem();
        // With no selection the texts are emptied and the spinner is pinned at 0.
        if(currentValue == null) {
            m_name.setText("");
            m_description.setText("");
            if(m_number != null) {
                m_number.setValue(0);
                m_number.setMax(0);
            }
        } else {
            m_name.setText(currentValue.getName());
            int pay = getPrice(currentValue.getId());
            Integer price = currentValue.getProperty(ObjectProperty.PRICE);
            if(m_number != null) {
                // The spinner ranges from PRICE (1 if missing) upward and starts at the current
                // bid. Example: PRICE 50 with no bid yet starts at 50.
                m_number.setMax(Integer.MAX_VALUE);
                m_number.setMin(price == null ? 1 : price);
                m_number.setValue(pay);
            }
            setDescription();
        }
        // setCost runs in both branches, so the cost always matches the selection.
        setCost();
    }
    
    @Override
    protected void setCheckUncheck(View v, boolean check) {
        ObjectData currentValue = getModel().getArtefact(selectionId());
        GArtefactView av = (GArtefactView)v;
        // When called without a view, the selected view is used, and it must show the artefact
        // selectionId points to.
        if(v == null) {
            av = (GArtefactView)m_listArtefacts.getSelectedView();
        }
        if(currentValue != null && av.getIdentifier() == currentValue.getId()) {
            // When check is false, the bid becomes the spinner value plus one and the artefact is
            // marked. When check is true, the bid drops back to PRICE (or 1 without one) and the
            // artefact is unmarked. Example: spinner at 100 gives a bid of 101.
            Integer price = currentValue.getProperty(ObjectProperty.PRICE);
            int pay = price == null ? 1 : price;
            int boughtCount = 0;
            if(!check) {
                pay = m_number.getValue() + 1;
                boughtCount = 1;
            }
            currentValue.setProperty(ObjectProperty.PAY, pay);
            currentValue.setProperty(ObjectProperty.SET_QUANTITY, boughtCount);
            if(av != null) {
                av.check(boughtCount > 0);
                av.setParameter(pay);
            }
            toggleButtons();
        }
    }
    
    @Override
    protected int getCost(ObjectData object) {
        // An artefact's cost is its bid, or its price if it has no bid. A null object falls back
        // to the base cost.
        return object == null ? super.getCost(object) : getPrice(object.getId());
    }
}
