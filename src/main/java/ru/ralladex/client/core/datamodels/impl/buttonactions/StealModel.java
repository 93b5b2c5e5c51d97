/*
 * Runs the gold-stealing action on the button-action list flow with type 4. receive sorts replies
 * by error id and packet id and passes a code and message to onSuccess. After a failed theft,
 * response sends the chosen follow-up action. The stored choice decides whether the hero is
 * removed from UnionModel and the list is reloaded.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class StealModel extends AbstractButtonActionsListModel
{
	/**
	 * Пакет служит для кражи золота
	 */
	public static final int PAKET_STEAL_MONEY = 41250;
	/**
	 * Действие после неудачной попытки кражи золота.
	 */
	private static final int PAKET_UNSUCCESSFUL_THEFT_ACTION = 62480;

	/**
	 * -1 until response is called. When the follow-up reply succeeds, any non-zero value,
	 * including -1, removes the hero and forces a reload.
	 */
	private byte m_action = -1;
	
	@Override
	protected byte getType()
	{
		return 4;
	}

	@Override
	protected int getActionCommand()
	{
		return PAKET_STEAL_MONEY;
	}
	
	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data)
	{
		final Response response = new Response(data);
		if(btErrorId == 0){
			if(iPaketId == getActionCommand()){
				fireOnSuccess(btErrorId, response.readString());
			}else{
				if(iPaketId == PAKET_UNSUCCESSFUL_THEFT_ACTION){
					// Clearing m_list before update(true) makes the list load again without the
					// removed hero.
					if(m_action != 0){
						UnionModel.getInstance().removeHero(m_data.getId());
						m_list = null;
						update(true);
					}
					fireOnSuccess(btErrorId, response.readString());
					response.readByte();
				}
			}
		}else if(iPaketId == getActionCommand()){
			// Error codes for the steal packet: 3 reads a message, then a number. 4 reads a number
			// and an int, then the message. 5 removes the hero, reads the message, then a byte,
			// and reloads. Any other code fires nothing here.
			switch(btErrorId){
			case 3:
				fireOnSuccess(btErrorId, response.readString());
				response.readBigInteger();
				break;
			case 4:
				response.readBigInteger();
				response.readInteger();
				fireOnSuccess(btErrorId, response.readString());
				break;
			case 5:
				UnionModel.getInstance().removeHero(m_data.getId());
				fireOnSuccess(btErrorId, response.readString());
				response.readByte();
				m_list = null;
				update(true);
				break;
			default:
				break;
			}
		}else if(iPaketId == PAKET_UNSUCCESSFUL_THEFT_ACTION){
			// An error reply to the follow-up action: code 3 removes the hero and is reported as
			// code 4; any other code is reported as code 3.
			if(btErrorId == 3){
				UnionModel.getInstance().removeHero(m_data.getId());
				response.readBigInteger();
				response.readInteger();
				fireOnSuccess((byte) 4, response.readString());
				response.readByte();
			}else{
				fireOnSuccess((byte) 3, response.readString());
			}
		}
		
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}

	/**
	 * The action is stored before sending, so receive can check it when the
	 * PAKET_UNSUCCESSFUL_THEFT_ACTION reply arrives.
	 */
	public void response(byte action){
		m_action = action;
		final Request request = new Request(PAKET_UNSUCCESSFUL_THEFT_ACTION);
		request.writeBigInteger(m_data.getId());
		request.writeByte(action);
		send(request);
	}

}
