/*
 * Loads a list of items for a building from the server and sends action requests against them,
 * counting pending actions so the list is reloaded once all replies have arrived. updateInternal
 * sends the list command and receive parses each reply into ObjectData keyed by id. Subclasses
 * supply the list and action packet ids and may change the requested properties, the per-item
 * adjustment, the sort order and whether the building id is written. m_artefacts is shared between
 * the network side and getArtefacts/getArtefact, which lock on the map while reading it.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.IntToObjectHashMap;

public abstract class ArtefactsModel extends AbstractActionModel<IDataModelListener<ArtefactsModel>>
{
   /**
    * Null means no list has been requested yet; it is set to an empty map before the list request
    * is sent and is cleared again to force a reload.
    */
   protected IntToObjectHashMap<ObjectData> m_artefacts = null;
   /**
    * Number of action requests sent whose replies have not yet arrived; the list is reloaded when
    * it drops back to zero.
    */
   protected AtomicInteger m_process = new AtomicInteger(0);
   /**
    * Stays true until the first successful list reply has been parsed.
    */
   protected boolean m_initialize = true;

   /**
    * Order matters: after each item's header, the reply carries one big integer per entry, read in
    * exactly this order.
    */
   protected ObjectProperty<Integer> m_requestedProperties [] = new ObjectProperty[] {
         ObjectProperty.QUANTITY,
         ObjectProperty.PRICE,
         ObjectProperty.TYPE,
         ObjectProperty.LIFE_TIME,
         ObjectProperty.STRENGTH,
   };
   
   public ArtefactsModel(BuildingModel model)
   {
      super(model);
   }

   @Override
   protected boolean updateInternal()
   {
      // Because the map is created before sending, another update before the reply arrives returns
      // false and sends no second request.
      if (m_artefacts == null)
      {
         m_artefacts = new IntToObjectHashMap<ObjectData>();
         Request paket = new Request(getListCommand());
         if (needBuildingIdInListCommand())
         {
            paket.writeBigInteger(model.getId());
         }
         send(paket);
         return true;
      }
      return false;
   }
   
   protected boolean needBuildingIdInListCommand()
   {
      return true;
   }
   
   protected boolean needBuildingIdInActionCommand()
   {
      return true;
   }
   
   @Override
   public void receive(byte btErrorId, byte btRequestId,
         int iPaketId, byte[] data)
   {
      if (btErrorId == 0)
      {
         Response response = new Response(data);
         if (iPaketId == getListCommand())
         {
            handleResponse (response);
            // The base receive below ends the update and fires the update-finished event.
            m_initialize = false;
         }
         else if (iPaketId == getActionCommand())
         {
            // Only the reply that brings the count to zero reloads, so a batch of three actions
            // triggers one list request after the third reply.
            if (m_process.decrementAndGet() == 0)
            {
               m_artefacts = null;
               updateInternal();
            }
         }
      }
      else if (iPaketId == getActionCommand())
      {
         // A failed action also counts as a reply; when it is the last one, the list is dropped,
         // reloaded through update(true), and listeners get a failure.
         if (m_process.decrementAndGet() == 0)
         {
            m_artefacts = null;
            update(true);
            fireOnFail(null);
         }
      }
      else if (iPaketId == getListCommand())
      {
         // Clearing the map on a failed list request lets the next update send the request again.
         m_artefacts = null;
      }
      // Runs for every packet, success or failure, after the local handling above.
      super.receive(btErrorId, btRequestId, iPaketId, data);
   }
   
   protected void handleResponse (Response response)
   {
      while (response.hasBytes())
      {
         // Each item starts with a string, a big integer and an integer, in that order, followed
         // by the property values.
         ObjectData item = new ObjectData(response.readString(),
                                          response.readBigInteger(),
                                          response.readInteger());
         {
            ObjectProperty<Integer> [] props = getRequestsProperties();
            for (int a = 0; a < props.length; a++)
            {
               int value = response.readBigInteger();
               item.setProperty(props[a], value);
            }
         }
         // handleItem runs before the item is stored, so subclasses can adjust its properties
         // first.
         handleItem(item);
         m_artefacts.put(item.getId(), item);
      }
   }
   
   protected abstract int getListCommand ();
   
   protected void handleItem(ObjectData item)
   {
   }
   
   protected ObjectProperty<Integer> [] getRequestsProperties()
   {
      return m_requestedProperties;
   }

   protected abstract int getActionCommand();

   public List<ObjectData> getArtefacts()
   {
      if (m_artefacts != null)
      {
         synchronized (m_artefacts)
         {
            // Copies the values under the map lock, so the returned list can be sorted and used
            // without holding it.
            List<ObjectData> ids = new ArrayList<ObjectData>(m_artefacts.valuesSafe());
            sortArtefacts(ids);
            return ids;
         }
      }
      
      // Returns an empty list while no list has been requested, or after it has been dropped.
      return Collections.emptyList();
   }

   protected void sortArtefacts(List<ObjectData> ids)
   {
      Collections.sort(ids, new Comparator<ObjectData>()
      {
         @Override
         public int compare(ObjectData arg0, ObjectData arg1)
         {
            // Ascending by id, for example ids 7, 3, 5 come out as 3, 5, 7.
            return arg0.getId() - arg1.getId();
         }
      });
   }
   
   public ObjectData getArtefact(int id)
   {
      if (m_artefacts != null)
      {
         synchronized (m_artefacts)
         {
            return m_artefacts.get(id);
         }
      }
      
      return null;
   }

   /**
    * Sends one action request per non-empty value array.
    */
   public void action(List<int []> data)
   {
      // A new batch adds to the count of replies still pending.
      for (int a = 0; a < data.size(); a++)
      {
         int [] value = data.get(a);
         // Empty arrays are skipped and not counted, so for [[5, 2], [], [7]] two requests go out
         // and m_process rises by two.
         if (value.length == 0) continue;
         m_process.incrementAndGet();
         Request paket = new Request(getActionCommand());
         if (needBuildingIdInActionCommand())
         {
            // The building id, when used, comes before the array's values in each request.
            paket.writeBigInteger(model.getId());
         }
         for (int b = 0; b < value.length; b++)
         {
            paket.writeBigInteger(value[b]);
         }
         send(paket);         
      }
   }
}
