/*
 * Sets up the mining action on the shared button-action list flow: type 3, with the mining packet
 * as its action. cancel sends a cancel packet, and a reply without error is reported as success
 * before the base class also handles it.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

import ru.ralladex.client.core.motor.Request;

public class MineModel extends AbstractButtonActionsListModel
{
	public static final int PAKET_MINE_RESOURCE_EX = 41257;
	
	public static final int PAKET_CANCEL_MINING = 62168;
	
	@Override
	protected byte getType(){
		return 3;
	}

	@Override
	protected int getActionCommand(){
		return PAKET_MINE_RESOURCE_EX;
	}
	
	public void cancel(int id){
		final Request request = new Request(PAKET_CANCEL_MINING);
		request.writeBigInteger(id);
		send(request);
	}
	
	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId,
			byte[] data){
		if(btErrorId == 0){
			if(iPaketId == PAKET_CANCEL_MINING){
				fireOnSuccess(btErrorId, null);
			}
		}
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}		

}
