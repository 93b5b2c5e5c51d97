/*
 * Attack list in which a tap starts a battle with the selected object instead of running the list
 * model's action; ATTACK or AUTO_ATTACK as the location screen's contact action picks an automatic
 * fight, any other a manual one.
 */
package ru.ralladex.client.android.ui.areas.buttonactions;

import ru.ralladex.client.android.ui.screens.LocationScreen;
import ru.ralladex.client.core.datamodels.impl.LocationModel;
import ru.ralladex.client.core.datamodels.impl.battle.BattleModel;
import ru.ralladex.client.core.datamodels.impl.battle.BattleType;
import ru.ralladex.client.core.datamodels.impl.buttonactions.AttackModel;

public class AttackArea extends AbstractButtonActionsListObjectsArea {

	public AttackArea(String strTitle, int selector) {
		super(strTitle, selector);
	}

	@Override
	protected void createModel() {
		m_mdlModel = new AttackModel();
	}
	
	@Override
	protected void handle() {
		LocationScreen locScreen = getLocationScreen();
		// Without a location screen nothing happens, and no lock is taken here.
		if (locScreen == null)
			return ;

		LocationModel.ContactAction action = locScreen.getContactAction();
		
		byte fightType = (action == LocationModel.ContactAction.ATTACK
				|| action == LocationModel.ContactAction.AUTO_ATTACK
			?
			(BattleType.READY_FIGHT_AUTO.value())
			:
			(BattleType.READY_FIGHT_MANUAL.value())
		);
		
		// The battle is started with the selected object's id and the chosen fight type.
		BattleModel mdlBattle = BattleModel.getInstance();
		mdlBattle.attack( m_selectedData.getId(), fightType );
	}

}
