/*
 * Loads the heroes in a building's garrison and moves them between the garrison and a union. A
 * heroes reply builds m_list and sends one property request per hero for a fixed set of parameter
 * ids; each property reply fills in one hero. Listeners are told through onDataChanged when the
 * reply is empty or when every hero in the list has a LEVEL property. init clears the list so the
 * next update fetches it again.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class GovernGarrisonModel extends AbstractActionModel<GovernGarrisonModel.IGovernGarrisonModel>
{

   public interface IGovernGarrisonModel extends IDataModelListener<GovernGarrisonModel>
   {
      public void onDataChanged();
   }
   
   private static final int PAKET_GARRISON_HEROES = 62209;
   private static final int PAKET_MOVE_TO_UNION = 62218;
   private static final int PAKET_MOVE_TO_GARRISON = 62217;
   
   /**
    * Parameter ids sent with every hero property request, preceded by their count;
    * getInterestParameters lets subclasses send a different set.
    */
   private static int s_parameters[] = {
      26,
      5,
      28,
      65,
      64,
      6,
   };

   /**
    * Null until a non-empty heroes reply arrives; it also stays null after an empty reply, so a
    * later update asks again.
    */
   private List<HeroData> m_list = null;
   
   public GovernGarrisonModel(BuildingModel model)
   {
      super(model);
   }

   protected int[] getInterestParameters()
   {
      return s_parameters;
   }
   
   @Override
   protected boolean updateInternal()
   {
      if (m_list == null)
      {
         Request request = new Request(PAKET_GARRISON_HEROES);
         request.writeBigInteger(model.getId());
         send(request);
         return true;
      }
      return false;
   }
   
   @Override
   public synchronized void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data)
   {
      Response response = new Response(data);
      if (btErrorId == 0)
      {
         switch (iPaketId)
         {
            case PAKET_GARRISON_HEROES:
            {
               // An empty garrison leaves m_list null and notifies listeners at once, since no
               // property replies will follow.
               if (!response.hasBytes())
               {
                  fireOnDataChanged();
                  break;
               }
               m_list = new ArrayList<HeroData>();
               while (response.hasBytes())
               {
                  // Each hero entry is a string, a big integer and an integer, in that order.
                  HeroData hero = new HeroData(response.readString(),
                                                response.readBigInteger(),
                                                response.readInteger());
                  synchronized (m_list)
                  {
                     m_list.add(hero);
                     {
                        // request the hero's properties
                        Request request = new Request(1603);
                        // The request carries the hero id, then the number of parameter ids, then
                        // each id; with the default set that is six ids.
                        request.writeBigInteger(hero.getId());
                        request.writeInteger(getInterestParameters().length);
                        for (int i = 0; i < getInterestParameters().length; i++)
                        {
                           request.writeInteger(getInterestParameters()[i]);
                        }
                        send(request);
                     }
                  }
               }
               break;
            }
            case 1603:
            {
               // The list is read into a local variable once, so the null check and the searches
               // below use the same list even if init clears the field.
               List<HeroData> list = m_list;
               if (list == null)
               {
                  break;
               }
               int id = response.readBigInteger();
               HeroData hero = null;
               synchronized (list)
               {
                  for (HeroData h : list)
                  {
                     if (h.getId() == id)
                     {
                        hero = h;
                        break;
                     }
                  }
               }
               if (hero != null)
               {
                  // Each property is sent as an id, a skipped string, and a value string; the
                  // value goes through Integer.parseInt.
                  int num = response.readInteger();
                  for (int a = 0; a < num; a++)
                  {
                     int param = response.readInteger();
                     response.readString();
                     String value = response.readString();
                     hero.setProperty(param, Integer.parseInt(value));
                  }
               }
               
               // The list counts as complete only when every hero has LEVEL set, so with three
               // heroes the event fires after the reply that completes the third.
               boolean stop = true;
               synchronized (list)
               {
                  for (HeroData h : list)
                  {
                     if (h.getProperty(ObjectProperty.LEVEL) == null)
                     {
                        stop = false;
                        break;
                     }
                  }
               }
               if (stop)
               {
                  fireOnDataChanged();
               }
               
               break;
            }
         }  
      }
      else
      {
         // Any failed packet, whichever request it answers, notifies listeners of a failure.
         fireOnFail(null);
      }
      super.receive(btErrorId, btRequestId, iPaketId, data);
   }
   
   private void fireOnDataChanged()
   {
      if (!m_listeners.isEmpty())
      {
         synchronized (m_listeners)
         {
            for (IGovernGarrisonModel l : m_listeners)
            {
               l.onDataChanged();
            }
         }
      }
   }
   
   /**
    * Clearing the list makes the next updateInternal send the heroes request again.
    */
   public void init()
   {
      m_list = null;
   }
   
   public List<HeroData> getList()
   {
      if (m_list != null)
      {
         synchronized (m_list)
         {
            // Returns the model's own list, not a copy.
            return m_list;
         }
      }
      return new ArrayList<HeroData>();
   }
   
   public void toUnion(int id)
   {
      Request paket = new Request(PAKET_MOVE_TO_UNION);
      // Both move requests write the hero id first and the building id second.
      paket.writeBigInteger(id);
      paket.writeBigInteger(model.getId());
      send(paket);
   }
   
   public void toGarrison(int id)
   {
      Request paket = new Request(PAKET_MOVE_TO_GARRISON);
      paket.writeBigInteger(id);
      paket.writeBigInteger(model.getId());
      send(paket);
   }
}
