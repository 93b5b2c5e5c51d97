/*
 * Lists the quests a building offers, using a TakeQuestModel built over the building model. Each
 * row shows a name and an icon taken from typeResIds. Picking a row opens a TakeQuestArea for that
 * quest's id and passes it the same model, so the detail area reads that entry and can call take
 * on it. TakeQuestArea also reads typeResIds, indexing it by the quest's TYPE property.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.widget.ArrayAdapter;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.NameAndSignAdapter;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ListModel;
import ru.ralladex.client.core.datamodels.impl.building.TakeQuestModel;
import ru.ralladex.client.core.model.data.ObjectData;

/**
 * Список со списком квестов
 */
public class TakeQuestsListArea extends ListArea {
	// Иконки для квестов
	static public int typeResIds[] = new int[] {0, 0, R.drawable.anf0218, R.drawable.anf0219, R.drawable.anf0112};
	//модель для списка квестов
	private TakeQuestModel m_mdlTakeQuest;
	
	/**
	 * Создает список со списком квестов
	 */
	public TakeQuestsListArea(BuildingModel.ActionData data, BuildingModel model, ISwitcher<BuildingActionArea> switcher) {
		super(data, model, switcher);
		m_mdlTakeQuest = new TakeQuestModel(model);
		registerModel(m_mdlTakeQuest);
	}

	@Override
	protected ListModel getModel() {
		return m_mdlTakeQuest;
	}

	@Override
	protected ArrayAdapter<ObjectData> createAdapter() {
		return new NameAndSignAdapter(m_list.getContext(), getModel().getList(), typeResIds);
	}

	@Override
	protected void next(ObjectData data) {
		// The detail area gets this list's model, not a new one, so it shares the already loaded
		// entries.
		new TakeQuestArea(getActionData(), model, getModel(), data.getId(), switcher).init();
	}

}
