/*
 * Tracks which constructions a building has and what building or destroying each one costs, and
 * sends build and destroy requests. A list reply creates one entry per construction id and sends
 * one info request for each; info replies then fill the name, picture and price strings. A build
 * or destroy reply adds a fresh entry for the returned id and requests its info in the same way.
 * The getters read the shared map and return null or 0 for unknown ids.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.IntToObjectHashMap;

public class BuildModel extends AbstractActionModel<IDataModelListener<BuildModel>>
{
   private static final int PAKET_BUILDINGS_LIST = 62243;
   private static final int PAKET_DESTROY = 62242;
   private static final int PAKET_BUILD = 62241;
   private static final int PAKET_BUILDING_INFO = 62240;
   
   /**
    * Per-construction data filled from an info reply; the price arrays stay null when the reply
    * says that action is not available.
    */
   class Construction
   {
      public String [] buildPrice; 
      public String [] destroyPrice;
      public String name;
      public int pictureId;
      public int id;
      
      public Construction (int id)
      {
         this.id = id;
      }
   }
   
   /**
    * Null until the first list reply arrives; the getters and the build, destroy and info handling
    * all dereference it.
    */
   private IntToObjectHashMap<Construction> m_constructions = null;
   
   public BuildModel(BuildingModel model)
   {
      super(model);
   }

   @Override
   protected boolean updateInternal()
   {
      // The map is assigned only when the reply arrives, so each update sent before that sends
      // another list request.
      if (m_constructions == null)
      {
         Request paket = new Request(PAKET_BUILDINGS_LIST);
         paket.writeBigInteger(model.getId());
         send(paket);
         return true;
      }
      return false;
   }
   
   @Override
   public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data)
   {
      if (btErrorId == 0)
      {
         Response response = new Response(data);
         switch (iPaketId)
         {
            case PAKET_BUILD:
            case PAKET_DESTROY:
            {
               int id = response.readInteger();
               // Replaces any existing entry for this id with an empty one, so its fields are
               // unset until the matching info reply arrives.
               m_constructions.put(id, new Construction(id));
               {
                  Request paket = new Request(PAKET_BUILDING_INFO);
                  paket.writeBigInteger(model.getId());
                  paket.writeInteger(id);
                  send(paket);
               }
               break;
            }
            case PAKET_BUILDINGS_LIST:
            {
               // A list reply rebuilds the map from scratch, dropping entries whose ids are no
               // longer present.
               m_constructions = new IntToObjectHashMap<Construction>();
               while (response.hasBytes())
               {
                  int id = response.readInteger();
                  m_constructions.put(id, new Construction(id));
                  {
                     Request paket = new Request(PAKET_BUILDING_INFO);
                     paket.writeBigInteger(model.getId());
                     paket.writeInteger(id);
                     send(paket);
                  }
               }
               break;
            }
            case PAKET_BUILDING_INFO:
            {
               // Replies for ids that are not in the map are ignored without reading the rest of
               // the payload.
               int id = response.readInteger();
               Construction construction = m_constructions.get(id);
               if (construction != null)
               {
                  // The two flags say whether a build price block and a destroy price block
                  // follow, in that order.
                  boolean build = response.readBoolean();
                  boolean destroy = response.readBoolean();
                  construction.pictureId = response.readInteger();
                  
                  response.readString(); // skipped
                  construction.name = response.readString();
                  if (build)
                  {
                     // Each price block is four skipped strings followed by five pairs, where only
                     // the second string of each pair is kept.
                     construction.buildPrice = new String[5];
                     // skipped header strings
                     response.readString();
                     response.readString();
                     response.readString();
                     response.readString();
                     // Five pairs means ten strings are read here and five are stored, at indexes
                     // 0 to 4.
                     for (int a = 0; a < 5; a++)
                     {
                        response.readString();
                        construction.buildPrice[a] = response.readString();
                     }
                  }
                  if (destroy)
                  {
                     construction.destroyPrice = new String[5];
                     // skipped header strings
                     response.readString();
                     response.readString();
                     response.readString();
                     response.readString();
                     for (int a = 0; a < 5; a++)
                     {
                        response.readString();
                        construction.destroyPrice[a] = response.readString();
                     }
                  }
               }
               break;
            }
         }  
      }
      else
      {
         // Listeners hear about failures only for build and destroy requests; failed list and info
         // requests go to the base receive alone.
         if (iPaketId == PAKET_BUILD ||
             iPaketId == PAKET_DESTROY)
         {
            fireOnFail(null);
         }
      }
      super.receive(btErrorId, btRequestId, iPaketId, data);
   }
   

   public void build(int constructionId)
   {
      Request paket = new Request(PAKET_BUILD);
      paket.writeBigInteger(model.getId());
      paket.writeInteger(constructionId);
      send(paket);
   }
   
   public void destroy(int constructionId)
   {
      Request paket = new Request(PAKET_DESTROY);
      paket.writeBigInteger(model.getId());
      paket.writeInteger(constructionId);
      send(paket);
   }
   
   public List<Integer> getConstructions()
   {
      // Returns a copy of the current ids, so callers can keep it while the map changes.
      return new ArrayList<Integer>(m_constructions.keySetSafe());
   }
   
   public int getPictureId(int id)
   {
      Construction construction = m_constructions.get(id);
      // Gives 0 when the id is unknown or its info has not been parsed yet.
      return construction != null ? construction.pictureId : 0;
   }

   public String[] getBuildPrice(int id)
   {
      Construction construction = m_constructions.get(id);
      return construction != null ? construction.buildPrice : null;
   }
   
   public String[] getDestroyPrice(int id)
   {
      Construction construction = m_constructions.get(id);
      return construction != null ? construction.destroyPrice : null;
   }
   
   public String getName(int id)
   {
      Construction construction = m_constructions.get(id);
      return construction != null ? construction.name : null;
   }

}
