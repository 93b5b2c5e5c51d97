/*
 * Uses the hero hiring screen for ransoming, with a RansomHeroModel. For the selected hero it
 * shows the cost, the name and an HTML list of parameters. With no selection it clears the fields
 * and disables OK.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.content.res.Resources;
import android.text.Html;

import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.RansomHeroModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.utils.StringUtils;

public class RansomHeroArea extends HireHeroArea {

	/**
	 * Parameter ids passed to getParameters, in the order in which they are listed.
	 */
	private static int[] s_parameters = new int[] { 5, 4, 3, 2, 1 };

	@Override
	protected int[] getInterestParameters() {
		return s_parameters;
	}

	public RansomHeroArea(final BuildingModel.ActionData data, final BuildingModel model, final ISwitcher<BuildingActionArea> switcher) {
		super(data, model, switcher);
	}

	@Override
	protected void createModel() {
		m_mdlHero = new RansomHeroModel(model);
	}

	@Override
	protected void setInfo() {
		ObjectData data = (ObjectData) m_heroes.getSelectedItem();
		if (data != null) {
			int heroId = data.getId();
			Resources res = m_layout.getResources();
			// The cost shown is the hero's parameter 31, read through the model.
			m_cost.setText(m_mdlHero.getParameterValue(heroId, 31));
			m_name.setText(m_mdlHero.getName(heroId));
			List<String> params = m_mdlHero.getParameters(heroId, getInterestParameters());
			m_description.setText(Html.fromHtml(StringUtils.getHTMLParameters(params,
					res.getColor(R.color.ColorParameterName), -1)));
			m_btnOk.setEnabled(true);
		} else {
			m_cost.setText("");
			m_name.setText("");
			m_description.setText("");
			m_btnOk.setEnabled(false);
		}

	}
}
