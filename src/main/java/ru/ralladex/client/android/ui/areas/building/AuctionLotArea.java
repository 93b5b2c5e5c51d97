/*
 * Sets up the auction lot screen, adding a price spinner in its own row above the parameters row
 * so a price can be set per artefact. Moving the price above an artefact's PRICE stores it as PAY
 * and sets the quantity to 1. Going back to PRICE, or the quantity dropping to 0, clears PAY and
 * resets the quantity. setCost sets the price spinner's bounds for each selected artefact, and
 * getActionList turns the artefacts with a positive SET_QUANTITY into {id, value} pairs.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.view.GArtefactView;
import ru.ralladex.client.android.view.GSpinner;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class AuctionLotArea extends AuctionArea {

    /**
     * Created in initializeControls; setPrice and setCost both use it, so they can only run after
     * the controls are initialized.
     */
    private GSpinner m_price = null;

    public AuctionLotArea(BuildingModel.ActionData data, BuildingModel model,
                          ISwitcher<BuildingActionArea> switcher) {
        super(data, model, switcher);
    }

    @Override
    protected byte getType() {
        return 0;
    }

    @Override
    public void initializeControls() {
        super.initializeControls();

        LinearLayout lltParameters = (LinearLayout) getViewGroup()
                .findViewById(R.id.id_area_building_artefacts_parameters);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        m_price = this.registerRemovable(
                new GSpinner(lltParameters.getContext()));
        m_price.setTextColor(this.getColor(R.color.ColorMoney));
        // The lower bound of 1 holds only until setCost raises it to the selected artefact's
        // PRICE.
        m_price.setMinMax(1, Integer.MAX_VALUE);
        m_price.setLayoutParams(layoutParams);

        // The spinner takes the removed cost view's place, in a row of its own above the
        // quantity's: one row holds no two spinners.
        lltParameters.removeView(m_cost);
        LinearLayout column = (LinearLayout) lltParameters.getParent();
        column.addView(m_price, column.indexOfChild(lltParameters));
        // Price edits take effect only while an artefact is selected; an unreadable number falls
        // back to 0 and is still passed to setPrice.
        m_price.addNumberChangedListener(new GSpinner.IGSpinnerNumberChangedListener() {
            @Override
            public void onNumberChanged(GSpinner spinner) {
                ObjectData data = (ObjectData) m_listArtefacts
                        .getSelectedItem();
                if (data != null) {
                    int res = 0;
                    try {
                        res = spinner.getValue();
                    } catch (NumberFormatException ex) {
                    }
                    setPrice(res);
                }
            }
        });
        // A quantity of 0, or an unreadable value that counts as 0, puts the price back to the
        // artefact's PRICE through setPrice(-1).
        m_number.addNumberChangedListener(new GSpinner.IGSpinnerNumberChangedListener() {
            @Override
            public void onNumberChanged(GSpinner spinner) {
                int res = 0;
                try {
                    res = spinner.getValue();
                } catch (NumberFormatException ex) {
                }
                if (res == 0) {
                    setPrice(-1);
                }
            }
        });
    }

    /**
     * Applies a price to the selected artefact, and -1 means reset to PRICE and also write that
     * into the spinner. With PRICE 100, value 150 stores PAY 150 and sets a quantity of 0 to 1.
     * Value 100 removes PAY and sets a quantity above 0 back to 0. With no selection nothing
     * changes.
     */
    public void setPrice(int value) {
        ObjectData data = (ObjectData) m_listArtefacts.getSelectedItem();
        if (data != null) {
            if (value == -1) {
                value = data.getProperty(ObjectProperty.PRICE);
                m_price.setValue(value);
            }
            if (value == data.getProperty(ObjectProperty.PRICE)) {
                data.removeProperty(ObjectProperty.PAY);
            } else {
                data.setProperty(ObjectProperty.PAY, value);
            }

            // The selected list cell shows the new price straight away.
            GArtefactView item = (GArtefactView) m_listArtefacts.getSelectedView();
            if (item != null) {
                item.setParameter(value);
            }

            if (value > data.getProperty(ObjectProperty.PRICE)
                    && m_number.getValue() == 0) {
                m_number.setValue(1);
            } else if (value <= data.getProperty(ObjectProperty.PRICE)
                    && m_number.getValue() > 0) {
                m_number.setValue(0);
            }
        }
    }

    @Override
    public void setCost() {
        // Runs for the selected artefact, which must exist here, since data is used directly.
        ObjectData data = (ObjectData) m_listArtefacts.getSelectedItem();

        // Only type codes 2, 4 and 5 allow the price to be edited; getActionList applies the same
        // test.
        boolean canTrade = data.getProperty(ObjectProperty.TYPE) == 2
                || data.getProperty(ObjectProperty.TYPE) == 4
                || data.getProperty(ObjectProperty.TYPE) == 5;

        // Picture id 25787 gets a different sign drawable on the spinner, and every other picture
        // uses the default one.
        m_price.setSignResId(data.getPictureId() == 25787 ? R.drawable.anf0199
                : R.drawable.anf0098);

        m_price.setEnabled(canTrade);

        // When INITIAL_QUANTITY is present it caps the spinner; otherwise the cap is
        // Integer.MAX_VALUE.
        Integer max = data.getProperty(ObjectProperty.INITIAL_QUANTITY);

        if (max == null) {
            max = Integer.MAX_VALUE;
        }

        m_price.setMinMax(data.getProperty(ObjectProperty.PRICE), max);
        // Each new selection starts at PRICE, which is also the lowest allowed value.
        m_price.setValue(data.getProperty(ObjectProperty.PRICE));

    }

    @Override
    protected List<ObjectData> getArtefacts() {
        // Fetched from the model on the first call and then cached, so the PAY and SET_QUANTITY
        // written into its items stay until getActionList reads them.
        if (m_artefacts == null) {
            m_artefacts = getModel().getArtefacts();
        }
        return m_artefacts;
    }

    @Override
    protected List<int[]> getActionList() {
        List<int[]> list = new ArrayList<int[]>();

        // Only items with SET_QUANTITY above 0 are sent. Priceable items send {id, PAY} (PRICE
        // while the price is unchanged), others send {id, quantity}.
        for (ObjectData artefact : getArtefacts()) {
            if (artefact != null) {
                Integer quantity = artefact
                        .getProperty(ObjectProperty.SET_QUANTITY);
                if (quantity != null && quantity > 0) {
                    boolean canTrade = artefact
                            .getProperty(ObjectProperty.TYPE) == 2
                            || artefact.getProperty(ObjectProperty.TYPE) == 4
                            || artefact.getProperty(ObjectProperty.TYPE) == 5;
                    if (canTrade) {
                        // For example, id 7 with PRICE 100 and PAY 150 sends {7, 150}, and with no
                        // PAY it sends {7, 100}.
                        Integer pay = artefact.getProperty(ObjectProperty.PAY);
                        list.add(new int[]{
                                artefact.getId(),
                                pay != null ? pay : artefact.getProperty(ObjectProperty.PRICE)});
                    } else {
                        list.add(new int[]{artefact.getId(), quantity});
                    }
                }
            }
        }

        return list;
    }
}
