/*
 * Screen listing the account's unions plus an extra create-union entry. The user can pick a union,
 * open the create screen, or delete a union after a confirmation dialog. The screen drives an
 * AccountUnionsModel and reacts to its listener callbacks. Each action locks the screen, and a
 * later callback unlocks it or moves on to another screen. Data counts as ready only once the
 * unions and both string models have loaded.
 */
package ru.ralladex.client.android.ui.screens;

import android.widget.ArrayAdapter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.LocationActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.screens.adapters.ChooseUnionAdapter;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.impl.AccountUnionsModel;
import ru.ralladex.client.core.datamodels.impl.AccountUnionsModel.IAccountUnionsListener;
import ru.ralladex.client.core.datamodels.impl.AccountUnionsModel.UnionData;
import ru.ralladex.client.core.datamodels.impl.battle.BattleModel;

public class ChooseUnionScreen 
	extends VertListActionsScreen<UnionData> 
		implements IAccountUnionsListener {

	private AccountUnionsModel m_mdlUnions = new AccountUnionsModel();
	private StringsModel m_mdlStrings = new StringsModel();
	private PCStringsModel m_mdlPCStrings = new PCStringsModel();

	public ChooseUnionScreen() {
		registerListener(m_mdlUnions, this);
	}

	@Override
	public void requestData() {
		m_mdlUnions.update();
		m_mdlStrings.request(ids);
		m_mdlStrings.update();
		m_mdlPCStrings.request(idsPC);
		m_mdlPCStrings.update();
	}

	@Override
	public boolean isDataReady() {
		return m_mdlUnions.isDataReady() && m_mdlStrings.isDataReady() && m_mdlPCStrings.isDataReady();
	}

	@Override
	public void onUpdateFinish(AccountUnionsModel model) {
	}
	
	@Override
	public void onCreateUnionRequired() {
		setCanceled();
		new CreateUnionScreen().init();
	}
	
	@Override
	public void onChooseUnionRequired() {
	}

	@Override
	public void onUnionsListChanged() {
		runOnUiThreadIfNot(new Runnable() {
			
			@Override
			public void run() {
				updateControls();
			}
		});
		
		// Controls are refreshed on the UI thread first. With no unions left, the user goes
		// straight to union creation; otherwise the lock taken by an action is released.
		if (m_mdlUnions.getAccountUnions().size() == 0) {
			new CreateUnionScreen().init();
		} else {
			unlock();
		}
	}

	@Override
	public void onUnionHasChosen(UnionData union, boolean isFighting) {
		// Outside a battle the location activity opens; during a fight the battle model is told to
		// restart instead.
		if (!isFighting) {
			GameActivity.start(LocationActivity.class);
		} else {
			BattleModel.getInstance().dispathEvent("restart");
		}
	}

	@Override
	public void onUnionChooseFailed() {
		unlock();
	}
	
	@Override
	protected void onSelectItem(UnionData item) {
		// Stays locked until a model callback unlocks it or another screen opens.
		lock();
		if (item.getId() == -1) { //Создать Союз
			new CreateUnionScreen().init();
		} else {
			m_mdlUnions.chooseUnion(item);
		}
	}
	
	@Override
	protected ArrayAdapter<UnionData> getListAdapter() {
		List<UnionData> listData = new ArrayList<UnionData>(m_mdlUnions.getAccountUnions());
		// The entry with id -1 is appended last and titled with string ids[0]. The click handlers
		// recognise it by that id.
		listData.add(new UnionData(m_mdlStrings.getResource(ids[0]), -1));
		return registerRemovable(new ChooseUnionAdapter(this, this, listData));
	}

	@Override
	public void onFail(Throwable error) {
	}
	
	/**
	 * ids[1] labels the delete button. idsPC[0] is the dialog title and idsPC[1] is the message
	 * pattern, formatted with the union name.
	 */
	private final int[] ids = {8, 47};
	private final int[] idsPC = {112, 113};

	@Override
	protected void onLongClickItem(final UnionData item) {
		if (item.getId() != -1) { //!Создать Союз
			final UnionData union = item;
			showDialog(getViewGroup().getContext(), null,
				m_mdlPCStrings.getResource(idsPC[0]),
				MessageFormat.format(m_mdlPCStrings.getResource(idsPC[1]), item.getName()),
				null,
				m_mdlStrings.getResource(ids[1]), new IDialogBuilder.OnButtonClickListener() {
					@Override
					public void onClick() {
						// Locks while the model deletes the confirmed union.
						lock();
						m_mdlUnions.deleteUnion(union.getId());
					}
				},
				null, null,
				null, null,
				null, R.drawable.anf0175);
		}
	}
	
}
