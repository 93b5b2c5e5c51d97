/*
 * Shows one hero as an area of three swipeable pages: the figure with name, health, experience and
 * combat values; spinners for spending free characteristic points; and a grid of ability cells.
 * requestData asks UnionModel, the abilities model and the string models for data, and isDataReady
 * holds the area back until the hero, its abilities and all picture and string models are ready.
 * Listeners on the union, abilities, description and picture models lead back to requestPictures
 * or executeUpdateControls, which redraws on the UI thread once initializeControls has run.
 * Spinner edits build up in m_changes and are passed to UnionModel.set only when the user confirms
 * on close. Taps on the figure or an ability ask for a description, and the answer is matched
 * through m_currentDescrId.
 */
package ru.ralladex.client.android.ui.areas;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.annotations.SingletonArea;
import ru.ralladex.client.android.datamodels.impl.BigSizePicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.datamodels.impl.WebPicturesModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.dragndrop.DragNDrop;
import ru.ralladex.client.android.ui.dragndrop.IDragNDropViewListener;
import ru.ralladex.client.android.view.GBorderedTextView;
import ru.ralladex.client.android.view.GCircleProgressView;
import ru.ralladex.client.android.view.GContainerItem;
import ru.ralladex.client.android.view.GDummyImageView;
import ru.ralladex.client.android.view.GEditText;
import ru.ralladex.client.android.view.GFightCharactericticsTable;
import ru.ralladex.client.android.view.GNavigateDialogBuilder;
import ru.ralladex.client.android.view.GProgressbarWithSignAndNumber;
import ru.ralladex.client.android.view.GSpinner;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.AbilitiesModel;
import ru.ralladex.client.core.datamodels.impl.DescriptionModel;
import ru.ralladex.client.core.datamodels.impl.HeroParametersModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.model.data.UnionData;

/**
 * Besides the area lifecycle, the class takes union model callbacks about heroes and drag-n-drop
 * drop events, which put a dropped item on the hero.
 */
@SingletonArea 
@SuppressLint("InflateParams")
public class HeroPanel extends AndroidArea implements UnionModel.IUnionModelListener,IDragNDropViewListener
{
  /**
   * Holds the figure, equipment, ability, portrait and spouse pictures, keyed by the ids that
   * requestPictures collects.
   */
  private BigSizePicturesModel	  m_mdlPictures = createModelInstance(BigSizePicturesModel.class);
  /**
   * Only idsPicts[0] is ever requested from this model.
   */
  private WebPicturesModel        m_mdlWebPictures = createModelInstance(WebPicturesModel.class);
  /**
   * Roles of ids here: ids[0] and ids[1] are ability dialog button texts chosen by TIME, ids[2] is
   * the rename dialog title, ids[3] is the close prompt message and ids[4] is its second button.
   */
  private StringsModel            m_mdlStrings = new StringsModel();
  /**
   * The single idsPC entry is the confirm button text of both the rename and the close dialogs.
   */
  private PCStringsModel          m_mdlPCStrings = new PCStringsModel();
  /**
   * Supplies the label texts for page two, looked up through idsPars.
   */
  private HeroParametersModel     m_mdlParameters = new HeroParametersModel();
 
  
  /**
   * m_unionData and m_heroData are only set in initializeControls, so the setters and click
   * handlers depend on that call having run.
   */
  private UnionData               m_unionData = null;
  private HeroData                m_heroData = null;
  /**
   * Id of the shown hero, fixed by the constructor; every model callback is filtered by it.
   */
  private int                     m_id = 0;
  /**
   * Id of the object whose description is awaited; 0 means none, and it is cleared as soon as the
   * matching description arrives.
   */
  private int                     m_currentDescrId = 0;
 
  private ViewGroup               m_parent = null;
  
  /**
   * Collects the three pages into a flipper, and buildView produces the area's layout.
   */
  private GNavigateDialogBuilder  m_builder  = registerRemovable(new GNavigateDialogBuilder());
  private TextView                m_txtName = null;
  private GTextView               m_free    = null;
  private GProgressbarWithSignAndNumber m_health = null;
  private GProgressbarWithSignAndNumber m_expa = null;
  private GFightCharactericticsTable    m_chars = null;
  private TableLayout                   m_abilities = null;
  private GDummyImageView               m_figure = null;
  /**
   * ROWS times COLUMNS gives 12 ability cells, so area_hero_page3 needs at least three TableRow
   * children.
   */
  private static int ROWS    = 3;
  private static int COLUMNS = 4;
  /**
   * Pending change per characteristic in idsProps order: spinner value minus the hero's stored
   * value. It lives across refreshes and is subtracted from the free points.
   */
  private int[] m_changes    = new int[4];
  
  /**
   * Spinners in idsProps order, filled on page two.
   */
  private GSpinner[]   m_parameters = new GSpinner[4];
  /**
   * The first four entries label the spinners in idsProps order, and the fifth labels the free
   * points field.
   */
  private static int[] idsPars = { 1,2,4,3,46 };
  /**
   * Order shared by m_parameters, m_changes and the first four idsPars entries.
   */
  private static ObjectProperty<?>[] idsProps = { ObjectProperty.STRENGTH,ObjectProperty .DEXTERITY,ObjectProperty .INTELLECT,ObjectProperty .STAYING_POWER };

  /**
   * Set at the very start of onDestroy, so it is already true while the close prompt is still
   * open.
   */
  private boolean isClosed                   = false;  
 
  private int[] ids    = { 9,10,32,67,65 };
  private int[] idsPC  = { 186 };
  /**
   * Only the first entry is used, as the single web picture request.
   */
  private final int[] idsPicts  = { 76,75 };
  

  @Override
  public void requestData()
  {
    UnionModel.getInstance().updateHero(m_id,false);
    requestAbilities();
    
    m_mdlStrings.request(ids);
    m_mdlStrings.update();
    
    m_mdlPCStrings.request(idsPC);
    m_mdlPCStrings.update();
    
    m_mdlParameters.request(idsPars);
    m_mdlParameters.update();
  }
  
  @Override
  public boolean isDataReady()
  {
    HeroData hero = UnionModel.getInstance().getUnionData().getHero(m_id);
    return (hero!=null && hero.initialized() && hero.abilitiesInitialized() && m_mdlPictures.isDataReady() && m_mdlStrings.isDataReady() && m_mdlWebPictures.isDataReady() && m_mdlPCStrings.isDataReady() && m_mdlParameters.isDataReady());
  }
  
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void initializeControls()
  {
    m_unionData = UnionModel.getInstance().getUnionData();
    m_heroData = m_unionData.getHero(m_id);
    
    LayoutInflater infl = getInflater();

    // Первая страница с картинкой и описанием героя
    ViewGroup page1 = (ViewGroup)infl.inflate(R.layout.area_hero_page1,null);
    m_builder.addPage(page1);
    // The figure is registered as removable, and it draws the hero from m_heroData and both
    // picture models.
    m_figure = (GDummyImageView)registerRemovable((AndroidArea.IRemovable)page1.findViewById(R.id.id_area_hero_page1_dummy_figure));
    
    m_figure.setHeroData(m_heroData);
    m_figure.setMdlPictures(m_mdlPictures,m_mdlWebPictures);
    // Page 0 is shown first, so the figure starts as a drop target; the flip listener below adds
    // or removes it as pages change.
    DragNDrop.getInstance().addDragNDropListener(m_figure);
    m_figure.addDragNDropViewListener(this);
    
    m_txtName = (TextView)page1.findViewById(R.id.id_area_hero_page1_dummy_name);
    // A tap on the name opens a rename dialog with an edit field filled with the current name, and
    // the hero picture when one is known.
    registerClickListener(m_txtName,new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        int id = m_heroData.getPictureId();
        Bitmap pict = null;
        // Picture ids of 0 or less mean no picture, so the dialog then shows none.
        if(id>0)
          pict = m_mdlPictures.getResource(id);  
        final GEditText txt = new GEditText(getViewGroup().getContext());
        txt.setText(m_txtName.getText());
        String left = m_mdlPCStrings.getResource(idsPC[0]);
        
        IDialogBuilder.OnButtonClickListener leftInterface = new IDialogBuilder.OnButtonClickListener()
        {
          @Override
          public void onClick()
          {
            // Only an actual change of name is sent, and the panel stays locked until
            // updateControls or onFail calls unlock.
            if( m_heroData.getName().compareTo(txt.getText().toString())!=0)
              { 
                lock();
                UnionModel.getInstance().changeName(m_heroData,txt.getText().toString());
              }
          }
        };
        // Title from ids[2], the edit field as content, and one confirm button labelled from
        // idsPC[0].
        showDialog(getViewGroup().getContext(),pict,m_mdlStrings.getResource(ids[2]),null,txt,left,leftInterface,null,null,null,null,null,0);  
        
      }
    });
    
    m_health = (GProgressbarWithSignAndNumber)page1.findViewById(R.id.id_area_hero_page1_health);
    // Each bar gets two drawable resources: health uses anf0051 and health_progress_bar2,
    // experience uses anf0052 and expa_progress_bar2.
    m_health.setResIDs(R.drawable.anf0051,R.drawable.health_progress_bar2);
    m_expa = (GProgressbarWithSignAndNumber)page1.findViewById(R.id.id_area_hero_page1_expa);
    m_expa.setResIDs(R.drawable.anf0052,R.drawable.expa_progress_bar2);
    m_chars = (GFightCharactericticsTable)page1.findViewById(R.id.id_area_hero_page1_chars);

    // Вторая страница с характеристиками героя
    ViewGroup page2 = (ViewGroup)infl.inflate(R.layout.area_hero_page2,null);
    m_builder.addPage(page2);
    
    GTextView txtView = (GTextView)page2.findViewById(R.id.id_area_hero_page2_characteristics_strength_label);
    txtView.setText(m_mdlParameters.getResource(idsPars[0]));
    m_parameters[0] = (GSpinner)registerRemovable((AndroidArea.IRemovable)page2.findViewById(R.id.id_area_hero_page2_characteristics_strength_value));
    
    
    txtView = (GTextView)page2.findViewById(R.id.id_area_hero_page2_characteristics_dexterity_label);
    txtView.setText(m_mdlParameters.getResource(idsPars[1]));
    m_parameters[1] = (GSpinner)registerRemovable((AndroidArea.IRemovable)page2.findViewById(R.id.id_area_hero_page2_characteristics_dexterity_value));
    
    
    txtView = (GTextView)page2.findViewById(R.id.id_area_hero_page2_characteristics_intellect_label);
    txtView.setText(m_mdlParameters.getResource(idsPars[2]));
    m_parameters[2] = (GSpinner)registerRemovable((AndroidArea.IRemovable)page2.findViewById(R.id.id_area_hero_page2_characteristics_intellect_value));
    
    txtView = (GTextView)page2.findViewById(R.id.id_area_hero_page2_characteristics_endurance_label);
    txtView.setText(m_mdlParameters.getResource(idsPars[3]));
    m_parameters[3] = (GSpinner)registerRemovable((AndroidArea.IRemovable)page2.findViewById(R.id.id_area_hero_page2_characteristics_endurance_value));
    
    
    txtView = (GTextView)page2.findViewById(R.id.id_area_hero_page2_characteristics_free_label);
    txtView.setText(m_mdlParameters.getResource(idsPars[4]));
    
    // Each spinner stores its difference from the hero's stored value and then refreshes free
    // points and ranges. Example: stored strength 10, spinner moved to 12, so m_changes[0] becomes
    // 2.
    for(int loop=0;loop<4;loop++)
    {
      final int finalLoop = loop;
      m_parameters[loop].addNumberChangedListener(new GSpinner.IGSpinnerNumberChangedListener()
      {
        @Override
        public void onNumberChanged(GSpinner buttonPlus)
        {
          Integer value = (Integer)m_heroData.getProperty(idsProps[finalLoop]);
          // When the hero lacks this property, the old change is kept unchanged.
          if(value!=null)
            m_changes[finalLoop] = m_parameters[finalLoop].getValue() - value;
          setFree();
        }
      });
    }
    
    m_free = (GTextView)page2.findViewById(R.id.id_area_hero_page2_characteristics_free_value);    
    
    // Третья страница с эбилками
    m_abilities = (TableLayout)(ViewGroup)infl.inflate(R.layout.area_hero_page3,null);
    m_builder.addPage(m_abilities);
    
    m_builder.setArea(this);
    final HeroPanel panel = this;
    // Keeps the figure registered with DragNDrop only while page 0 is active, so items can be
    // dropped on it only when it is visible.
    m_builder.addFlipListener(new GNavigateDialogBuilder.IDialogFlipperListener()
    {
      @Override
      public void onActive(int position)
      {
        if(position==0)
        {
          DragNDrop.getInstance().addDragNDropListener(m_figure);
          m_figure.addDragNDropViewListener(panel);
        }
        else
        {
          DragNDrop.getInstance().removeDragNDropListener(m_figure);   
          m_figure.addDragNDropViewListener(panel); 
        }
      }
    });
    
    // The builder must have all three pages and the area before buildView; the result becomes the
    // area's layout.
    m_layout = (ViewGroup)m_builder.buildView();
    
    // On page 0, only ACTION_UP is handled: raw screen coordinates minus the figure's screen
    // position give local ones. Example: raw (300,500) with the figure at (100,200) probes
    // (200,300). A hit on an item asks for a type 1 description and consumes the event. On other
    // pages the event goes to the current page view.
    m_figure.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v,MotionEvent event)
      {
        boolean res = true;
        if(m_builder.getFlipper().getDisplayedChild()==0)
        {
          if(event.getAction()==MotionEvent.ACTION_UP)
          {
            int[] position = new int[2];
            m_figure.getLocationOnScreen(position);
            ObjectData item = m_figure.getItemData((int)event.getRawX() - position[0],(int)event.getRawY() - position[1]);
            if(item!=null)
            {
              m_currentDescrId = item.getId();
              UnionModel.getInstance().getMdlDescription().update((byte)1,item.getId());
              lock();
              return res;
            }
          }
          // Reached for every event on page 0 that did not hit an item, so it is not consumed.
          res = false; 
        }
        else
          res = m_builder.getFlipper().getCurrentView().dispatchTouchEvent(event);     
        return res;
      }
    });
  }
  
  protected void setFree()
  {
    // Free points are the hero's unassigned points minus all pending changes, and each spinner may
    // range from its stored value up to value plus change plus free. Example: 5 to assign, changes
    // {2,0,1,0} leaves 2 free; strength 10 with change 2 gets range 10 to 14.
    int free = m_heroData.getProperty(ObjectProperty.CHARACTERISTICS_TO_ASSIGN);
    

    // idsProps.length is 4, the same as m_changes and m_parameters.
    for(int loop=0;loop<idsProps.length;loop++)
      free-=m_changes[loop];
    
    m_free.setText(Integer.toString(free));
    
    for(int loop=0;loop<idsProps.length;loop++)
    {
      Integer value  = (Integer)m_heroData.getProperty(idsProps[loop]);
      if(value!=null)
        m_parameters[loop].setMinMax(value,value + m_changes[loop] + free);
    }
  }

  private void setFigure()
  {
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)m_figure.getLayoutParams();
    // Scale factors are the layout size over 164 by 192; a 328-wide figure gets a horizontal
    // factor of 2.
    m_figure.setFigure((float)params.width/(float)164,(float)params.height/(float)192);
  }
  
  private void setName()
  {
    String name = m_heroData.getName();
    if(name!=null && name.length()>0)
      m_txtName.setText(name);  
  }
  
  private void setAbilities()
  {
    final List<ObjectData> abilities = m_heroData.getAbilities();
    
    LayoutInflater infl = getInflater();
    for(int rowLoop=0;rowLoop<ROWS;rowLoop++)
    {
      TableRow row = (TableRow)m_abilities.getChildAt(rowLoop);
      // Clearing first keeps repeated redraws from piling up cells.
      row.removeAllViews();
      ImageView img = null;
      for(int cellLoop=0;cellLoop<COLUMNS;cellLoop++)
      {
        int cell = (COLUMNS)*rowLoop + cellLoop;
        if(cell>m_heroData.getProperty(ObjectProperty.ABILITIES_TO_LEARN).byteValue()-1)
        {
          img = new ImageView(row.getContext());
          img.setImageResource(R.drawable.anf0202);
          row.addView(img);
        }
        else
        {
          RelativeLayout layout = (RelativeLayout)infl.inflate(R.layout.gview_ability,null);  
          if(cell<abilities.size())
          {
            final ObjectData data = abilities.get(cell);
            if(data!=null)
            {
              int pictId = data.getPictureId();
              img = (ImageView)layout.findViewById(R.id.id_gview_ability_image);
              if(pictId>0)
              {
                img.setImageBitmap(m_mdlPictures.getResource(pictId));
              }
              Integer level = data.getProperty(ObjectProperty.LEVEL);
              // An ability without LEVEL shows level 1.
              if(level==null)
                level = 1;
              Integer time = data.getProperty(ObjectProperty.TIME);
              // Цвет уровня по состоянию изучения: 100 или нет данных - серый, 0 - белый, иначе - красный
              int color = time==null || time==100 ? Color.GRAY : time==0 ? Color.WHITE : Color.RED;
              
              GBorderedTextView lvlView = (GBorderedTextView)layout.findViewById(R.id.id_gview_ability_level);
              lvlView.setTextColor(color);
              lvlView.setText(level.toString());
              
              GCircleProgressView circle = (GCircleProgressView)layout.findViewById(R.id.id_gview_ability_learntime);
              // The progress circle appears only for 0 < TIME < 100; views are inflated anew each
              // redraw, so other cases keep the layout's default.
              if(time!=null && time<100 && time>0)
              {
                circle.setValue(time);
                circle.setVisibility(View.VISIBLE);
              }
              
              // A tap asks for a type 0 description of this ability and locks the panel until it
              // arrives or fails.
              registerClickListener(img,new View.OnClickListener()
              {
                @Override
                public void onClick(View v)
                {
                  m_currentDescrId = data.getId();
                  UnionModel.getInstance().getMdlDescription().update((byte)0,m_currentDescrId);
                  lock();
                }
              });
            }
          }
          row.addView(layout);
        }    
      }
    }
  }
  
  private void setChars()
  {  
    m_chars.setAR(m_heroData.getProperty(ObjectProperty.AR));
    m_chars.setAC(m_heroData.getProperty(ObjectProperty.AC));
    m_chars.setDmg(m_heroData.getProperty(ObjectProperty.DMG));
    m_chars.setPrev(m_heroData.getProperty(ObjectProperty.PREV));
    m_chars.setMAtk(m_heroData.getProperty(ObjectProperty.MATK));
    m_chars.setMRes(m_heroData.getProperty(ObjectProperty.MRES));
  }

  private void setChararacteristics()
  {
    setFree(); 
    
    for(int loop=0;loop<idsProps.length;loop++)
    {
      Integer value  = (Integer)m_heroData.getProperty(idsProps[loop]);
      if(value!=null)
        m_parameters[loop].setValue(value + m_changes[loop]);
    }
  }
    
  private void setHealth()
  { 
    // The health bar always runs from 0 to MAX_HEALTH.
    int max = m_heroData.getProperty(ObjectProperty.MAX_HEALTH);
    m_health.setData(0,max,m_heroData.getProperty(ObjectProperty.HEALTH));
  }
  
  private void setExpa()
  {
    m_expa.setData(m_heroData.getProperty(ObjectProperty.CURRENT_LEVEL_EXPA),m_heroData.getProperty(ObjectProperty.NEXT_LEVEL_EXPA),m_heroData.getProperty(ObjectProperty.EXPA));
  }     

  @Override
  public void updateControls()
  { 
    setFigure();
    setName();
    setHealth();
    setExpa();
    setChars(); 
    setChararacteristics();
    setAbilities();
    unlock();
  }
  
  @Override
  @SuppressLint("ClickableViewAccessibility")
  public void onDestroy()
  {            
    isClosed = true;
    boolean res = true;
    for(int loop=0;loop<4;loop++)
      if(m_changes[loop]>0)
      {
        res = false;
        break;
      }
    // The panel's own references to both listeners are cleared here.
    m_abilitiesListener = null;
    m_descListener = null;
    
    // Есть нераспределённые изменения характеристик - спросить перед закрытием
    if(res==false)
    {
      
      showDialog(getViewGroup().getContext()
                     ,null
                     ,null
                     ,m_mdlStrings.getResource(ids[3])
                     ,null
                     ,m_mdlPCStrings.getResource(idsPC[0])
                     ,new IDialogBuilder.OnButtonClickListener()
                       {
                         @Override
                         public void onClick()                          
                         {
                           // Teardown happens first, then the changes go to UnionModel with the
                           // hero id.
                           exit();
                           UnionModel.getInstance().set(m_heroData.getId(),m_changes);
                         }
                      }
                      ,m_mdlStrings.getResource(ids[4])
                      ,new IDialogBuilder.OnButtonClickListener()
                       {
                         @Override
                         public void onClick()                          
                         {
                           exit();
                         }
                       }
                       ,null
                       ,null
                       ,new IDialogBuilder.OnCancelListener()
                       {
                         @Override
                         public void onCancel()
                         {
                           exit();
                         }
                       }
                       
                       ,0
                     );
    }
    else
      exit();
  }
  
  protected void exit()
  {
    super.onDestroy();
  }

  @Override
  protected int getLayoutResorce()
  {   
    // No layout resource is used, since initializeControls builds m_layout through the builder.
    return 0;
  }

  @Override
  public ViewGroup getParent()
  {
    return m_parent;
  }

  @Override
  public void onUpdateFinish(UnionModel model)
  {    
  } 
  
  @Override
  public void onAvailableBackpackChanged(int number,int available)
  {    
  }
 
  @Override
  public void onSlotsChanged(int pictureId,int number)
  {
  }
 
  private void executeUpdateControls()
  { 
    if(isControlsInitialized())
      runOnUiThreadIfNot(new Runnable()
      {
        @Override
        public void run()
        {
          updateControls();
        }
      });
  }
  
  
  /**
   * Redraws whenever the big picture model finishes loading.
   */
  private IDataModelListener<BigSizePicturesModel> m_picterListeners = new IDataModelListener<BigSizePicturesModel>()
  {
    @Override
    public void onUpdateFinish(BigSizePicturesModel model)
    {
      executeUpdateControls(); 
    }

    @Override
    public void onFail(Throwable ex)
    {   
    }  
  };
  
  public HeroPanel(ViewGroup parent,int id)
  {
    m_parent = parent;
    m_id = id;
    registerListener(UnionModel.getInstance(),this);
    registerListener(UnionModel.getInstance().getMdlDescription(),m_descListener);
    registerListener(UnionModel.getInstance().getMdlAbilities(),m_abilitiesListener);
    registerListener(m_mdlPictures,m_picterListeners);
  }

  @Override
  public void onHeroUpdated(HeroData data)
  {
    if(data.getId()==m_id)
      requestAbilities();  
  }
  
  public void requestAbilities()
  {
    HeroData data = UnionModel.getInstance().getUnionData().getHero(m_id);
    if(data!=null)
    {
      if(data.abilitiesInitialized()==false) 
        UnionModel.getInstance().getMdlAbilities().update(m_id,true);
      else
        requestPictures(data);
    }
  }
  
  private void requestPictures(HeroData data)
  {
    List<Integer> ids = new ArrayList<Integer>();
    Integer dummy = data.getProperty(ObjectProperty.DUMMY);
    if(dummy!=null && dummy>0)
      ids.add(data.getProperty(ObjectProperty.DUMMY));
    addIDs(data,ids,ObjectProperty.LEFT_HAND_ITEM);
    addIDs(data,ids,ObjectProperty.RIGHT_HAND_ITEM);
    addIDs(data,ids,ObjectProperty.BODY_ITEM);
    addIDs(data,ids,ObjectProperty.ARROWS_SLOT_ITEM);
 
    
    for(ObjectData id : data.getAbilities())
    {
      ids.add(id.getPictureId());
    }
    
    ids.add(data.getPictureId());
    
    // Index 1 of the spouse data is used as a picture id, and only when it is positive.
    int[] spouseData = data.getProperty(ObjectProperty.SPOUSE_DATA);
    if(spouseData!=null)
    {
      if(spouseData[1]>0)
        ids.add(spouseData[1]);
    }
    
    m_mdlWebPictures.request(new int[]{ idsPicts[0] });
    m_mdlWebPictures.update();
    
    m_mdlPictures.request(ids);
    m_mdlPictures.update();
    
    if(m_mdlPictures.isDataReady())
      executeUpdateControls();
  }
  
  public void requestAbilitiesPictures()
  {    
    List<Integer> ids = new ArrayList<Integer>();
    HeroData data = UnionModel.getInstance().getUnionData().getHero(m_id);
    for(ObjectData id : data.getAbilities())
    {
      ids.add(id.getPictureId());
    } 
      
    m_mdlPictures.request(ids);
    m_mdlPictures.update();
    
    if(m_mdlPictures.isDataReady() && isControlsInitialized())
      runOnUiThreadIfNot(new Runnable()
      {
        @Override
        public void run()
        {
          setAbilities();
        }
      });
  }
  
  private void addIDs(HeroData data,List<Integer> ids,ObjectProperty<ObjectData> prop)
  {
    ObjectData item = data.getProperty(prop);
    if(item!=null)
    {
      if(item.getPictureId()>0)
        ids.add(item.getPictureId());
      if(item.getProperty(ObjectProperty.PICTURE_DUMMY)!=null && (int)item.getProperty(ObjectProperty.PICTURE_DUMMY)>0)
        ids.add((int)item.getProperty(ObjectProperty.PICTURE_DUMMY));
    }
  }
  
  private DescriptionModel.IDescriptionModelListener m_descListener = new DescriptionModel.IDescriptionModelListener()
  {
    @SuppressWarnings("unchecked")
    ObjectProperty<ObjectData>[] slotItems  =   new ObjectProperty[] { ObjectProperty.BODY_ITEM,ObjectProperty.ARROWS_SLOT_ITEM,ObjectProperty.RIGHT_HAND_ITEM,ObjectProperty.LEFT_HAND_ITEM }; 
    
    @Override
    public void onOnGetDescription(byte type,int id,String desc)
    {
      if(m_currentDescrId==id)
      {
        m_currentDescrId = 0;
        if(type==0)
        {
          for(ObjectData ab : m_heroData.getAbilities())
            if(ab.getId()==id)
              showDialog(ab,desc);
        }
        else if(type==1)
        {
          for(ObjectProperty<ObjectData> item : slotItems)
          {
            ObjectData data = m_heroData.getProperty(item);
            if(data!=null && data.getId()==id)
              showDialog(data,desc);
          }        
        }
      }
    }

    @Override
    public void onFail(Throwable ex)
    {  
      // A failed description request still releases the lock taken by the tap.
      unlock();
    }  
    
    @Override
    public void onUpdateFinish(DescriptionModel mdlDescription)
    {
    }
  };
  
  private AbilitiesModel.IAbilitiesModelListener m_abilitiesListener = new AbilitiesModel.IAbilitiesModelListener()
  {
    @Override
    public void onUpdateFinish(AbilitiesModel mdlAbilities)
    {
      HeroData data = UnionModel.getInstance().getUnionData().getHero(m_id);
      if(data!=null)
        requestPictures(data);
    }
    
    @Override
    public void onAbilitiesChanged(HeroData data)
    {
      if(data.getId()==m_id)  
        if(isControlsInitialized())
          requestAbilitiesPictures();
    }

    @Override
    public void onFail(Throwable ex)
    {     
    }  
  };
  
  private void showDialog(ObjectData data,String string)
  {
    unlock();
    
    Bitmap pict = null;
    int id = data.getPictureId();
    if(id>0)
    { 
      pict = m_mdlPictures.getResource(id);  
      if(pict==null)
        pict = m_mdlPictures.getResource(id); 
    }
    String title = null;   
    int pos = string.indexOf("\r\n");
    if(pos>0)
    {
      title = string.substring(0,pos);
      string = string.substring(pos+2);
    }
    String buttonText = null;
    
    Integer dialogTime = data.getProperty(ObjectProperty.TIME);
    if(dialogTime==null)
      dialogTime = 100;
    if(dialogTime==100)
    {
      buttonText = null;
    }
    else if(dialogTime==0)
      buttonText = m_mdlStrings.getResource(ids[0]);
    else
      buttonText = m_mdlStrings.getResource(ids[1]);
    
    final ObjectData finalAbil = data;
    IDialogBuilder.OnButtonClickListener butLeft = null;
    if(buttonText!=null)
      butLeft = new IDialogBuilder.OnButtonClickListener()
                  {
                    @Override
                    public void onClick()
                    {
                      UnionModel.getInstance().getMdlAbilities().change(m_heroData,finalAbil);
                    }
                  };
                  
    showDialog(getViewGroup().getContext()
               ,pict
               ,title
               ,string
               ,null
               ,buttonText
               ,butLeft
               ,null
               ,null
               ,null
               ,null
               ,null
               ,0
              );
  }

  @Override
  public void stopDragNDrop(GContainerItem view,int x,int y)
  {
    if(view.getTypeItem()==1)
      UnionModel.getInstance().putOnItem(m_heroData,view.getIdItem());
  }

  @Override
  public void onHeroChanged(HeroData hero,boolean parametersOnly)
  {
    if(hero.getId()==m_id)
      if(isControlsInitialized())
        if(parametersOnly)
          runOnUiThreadIfNot(new Runnable()
          {
            @Override
            public void run()
            {
              updateControls();
            }
          });
        else
          requestPictures(hero);
  }

  @Override
  public void onResourcesChanged()
  {    
  }

  @Override
  public void onAddHero(int id)
  {    
  }

  @Override
  public void onFail(Throwable ex)
  {
    unlock();  
  }

  @Override
  public void onRemoveHero(int id)
  {
    if(m_heroData!=null && m_heroData.getId()==id)
      close();
  }

  @Override
  public void onGuildInOut(byte bType)
  {    
  }

  @Override
  public void onGuildDisband()
  {    
  }

  @Override
  public void onSuccess()
  {
  }

  @Override
  public void onUnionParameterChanged()
  {
  }
  
  public int getHeroId()
  {
    return m_heroData!=null ? m_heroData.getId() : 0;
  }

  public boolean isClosed()
  {
    return isClosed;
  }
}
