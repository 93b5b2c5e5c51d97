/*
 * Auction view built on ArtefactsModel, where the type byte chosen at construction decides the
 * list request's argument, which properties are read per lot, which action packet is sent and how
 * lots are sorted. Type 0 reads five properties and buys lots, type 1 reads four and removes lots,
 * and any other value, including the default CREATE_TYPE, reads three and creates lots. Neither
 * the list nor the action requests carry the building id.
 */
package ru.ralladex.client.core.datamodels.impl.building;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.utils.IntToObjectHashMap;

public class AuctionModel extends ArtefactsModel
{
   public static final byte RENT_TYPE = 1;
   public static final byte CREATE_TYPE = 2;
   public static final byte AUCTION_TYPE = 0;
   
   protected AtomicInteger m_process = new AtomicInteger(0);

   private static final int PAKET_CREATE_LOT = 63008;
   private static final int PAKET_REMOVE_LOT = 63009;
   private static final int PAKET_BUY_LOT = 63011;
   private static final int PAKET_LIST_AUCTION_LOTS = 1621;
   

   private static final ObjectProperty<Integer> REQUEST_PROPERTIES_DEFAULT [] = new ObjectProperty[] {
      ObjectProperty.QUANTITY,
      ObjectProperty.PRICE,
      ObjectProperty.TYPE,
   };
   
   private static final ObjectProperty<Integer> REQUEST_PROPERTIES_RENT [] = new ObjectProperty[] {
      ObjectProperty.QUANTITY,
      ObjectProperty.PRICE,
      ObjectProperty.TYPE,
      ObjectProperty.LOT,
   };
   
   private static final ObjectProperty<Integer> REQUEST_PROPERTIES_AUCTION [] = new ObjectProperty[] {
      ObjectProperty.QUANTITY,
      ObjectProperty.PRICE,
      ObjectProperty.TYPE,
      ObjectProperty.INITIAL_QUANTITY,
      ObjectProperty.LOT,
   };
   
   /**
    * Used when the one-argument constructor is called.
    */
   private byte type = CREATE_TYPE;
   
   public AuctionModel(BuildingModel model)
   {
      super(model);
   }
   
   public AuctionModel(BuildingModel model, byte type)
   {
      super(model);
      this.type = type;
   }

   @Override
   protected boolean updateInternal()
   {
      if (m_artefacts == null)
      {
         m_artefacts = new IntToObjectHashMap<ObjectData>();
         Request paket = new Request(PAKET_LIST_AUCTION_LOTS);
         // The list request carries only the type byte, so the server can return a different set
         // of lots for each type.
         paket.writeByte(type);
         send(paket);
         return true;
      }
      return false;
   }

   @Override
   protected ObjectProperty<Integer>[] getRequestsProperties()
   {
      ObjectProperty<Integer> [] result = REQUEST_PROPERTIES_DEFAULT;
      // For example, type 1 gives QUANTITY, PRICE, TYPE and LOT, and the parser then reads four
      // big integers after each lot header.
      switch (type)
      {
         case 0:
            result = REQUEST_PROPERTIES_AUCTION;
            break; 
         case 1:
            result = REQUEST_PROPERTIES_RENT;
            break; 
         default:
            break;
      }
      return result;
   }

   @Override
   protected int getActionCommand()
   {
      int result = PAKET_CREATE_LOT;
      // Type 0 maps to the buy packet, type 1 to the remove packet, and every other value to the
      // create packet.
      switch (type)
      {
         case 0:
            result = PAKET_BUY_LOT;
            break; 
         case 1:
            result = PAKET_REMOVE_LOT;
            break; 
         default:
            break;
      }
      return result;
   }

   @Override
   protected int getListCommand()
   {
      return PAKET_LIST_AUCTION_LOTS;
   }

   @Override
   protected void sortArtefacts(List<ObjectData> ids)
   {
      // In create mode the list is not sorted and keeps the order that valuesSafe returns.
      if (type != CREATE_TYPE)
      {
         Collections.sort(ids, new Comparator<ObjectData>()
         {
            @Override
            public int compare(ObjectData arg0, ObjectData arg1)
            {
               // Orders by picture id, then by price, then by quantity; for two lots with the same
               // picture id, the one priced 10 comes before the one priced 20.
               int result = arg0.getPictureId() - arg1.getPictureId();
               if (result == 0)
               {
                  result = arg0.getProperty(ObjectProperty.PRICE) - arg1.getProperty(ObjectProperty.PRICE);
                  if (result == 0)
                  {
                     result = arg0.getProperty(ObjectProperty.QUANTITY) - arg1.getProperty(ObjectProperty.QUANTITY);
                  }
               }
               return result;
            }
         });
      }
   }
   
   @Override
   protected boolean needBuildingIdInListCommand()
   {
      // Keeps the base action flow from writing the building id; the list request is built by
      // updateInternal above without it anyway.
      return false;
   }
   
   @Override
   protected boolean needBuildingIdInActionCommand()
   {
      return false;
   }
}
