/*
 * Fetches text descriptions of game objects by type code and object id. Each update call stores
 * the pair in a queue and sends a request. A reply carries only the text, so receive takes the
 * oldest queued pair to know which object it describes and passes all three values to listeners.
 * An error on a description request drops the oldest pair, and every error reports a failure.
 */
package ru.ralladex.client.core.datamodels.impl;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class DescriptionModel extends AbstractDataModel<DescriptionModel.IDescriptionModelListener>{

    /**
     * Type codes sent as the first byte of a description request and passed back to listeners
     * along with the text.
     */
    public static final byte ABILITY_DESC_ID = 0;
    public static final byte ITEM_DESC_ID = 1;
    public static final byte HERO_DESC_ID = 2;
    public static final byte COMMAND_DESC_ID = 3;
    public static final byte AWARD_DESC_ID = 10;
    public static final byte OWN_AWARD_DESC_ID = 11;
    public static final byte LEAGUE_DESC_ID = 12;
    public static final byte ITEM_KIND_BY_CODE_DESC_ID = 13;
    public static final byte ITEM_KIND_DESC_ID = 8;
    /** Успешные варианты */
    public static final byte SUC_VARIANT_DESC_ID = 7;

    private static final int PAKET_DESCRIPTION = 1794;
    class DescRequest {
        private final byte descId;
        private final int objectId;

        public DescRequest(byte descId, int objectId) {
            this.descId = descId;
            this.objectId = objectId;
        }
    }

    /**
     * Pending requests in send order; each reply or error for the description packet removes the
     * head.
     */
    private Queue<DescRequest> m_qDescRequest = new LinkedBlockingQueue<DescRequest>();

    private Set<IDescriptionModelListener> m_copyListeners = new HashSet<IDescriptionModelListener>();


    @Override
    protected boolean updateInternal() {
        // Nothing is loaded up front; descriptions come only from explicit update calls.
        return false;
    }

    /**
     * The pair is queued before sending so the reply can find it. Holding the queue lock keeps
     * queue order and send order the same across threads. Always returns false.
     */
    public boolean update(byte idDesc, int id) {
        synchronized (m_qDescRequest) {
            m_qDescRequest.add(new DescRequest(idDesc, id));
            Request request = new Request(PAKET_DESCRIPTION);
            request.writeByte(idDesc);
            request.writeBigInteger(id);
            send(request);
            return false;
        }
    }

    @Override
    public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] btBuf) {
        if (btErrorId == 0) {
            Response resp = new Response(btBuf);
            switch (iPaketId) {
                case PAKET_DESCRIPTION:
                    // Relies on replies arriving in the same order as the requests.
                    DescRequest request = m_qDescRequest.poll();
                    String text = resp.readString();
                    fireOnGetDescription(request.descId, request.objectId, text);
                    break;
            }
        } else {
            if (iPaketId == PAKET_DESCRIPTION) {
                m_qDescRequest.poll();
            }
            //к сожалению тут не понятно какой запрос упал...
            fireOnFail(null);
            
        }

        super.receive(btErrorId, btRequestId, iPaketId, btBuf);
    }

    /**
     * Listeners are copied under the lock and called outside it; the set is cleared afterwards so
     * the next event starts empty.
     */
    private void fireOnGetDescription(byte descId, int id, String description) {
        if (!m_listeners.isEmpty()) {
            synchronized (m_listeners) {
                m_copyListeners.addAll(m_listeners);
            }
            for (IDescriptionModelListener l : m_copyListeners) {
                l.onOnGetDescription(descId, id, description);
            }
            m_copyListeners.clear();
        }
    }

    public interface IDescriptionModelListener extends IDataModelListener<DescriptionModel> {

        void onOnGetDescription(byte descId, int id, String description);

    }

}
