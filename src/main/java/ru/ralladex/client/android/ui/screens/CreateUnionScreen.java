/*
 * Drives a multi-page form for creating a union: the player picks a state, then one of that
 * state's histories, a sex and a face, and enters a union name and a unit name. Tile selections
 * reach click through GSelectImage callbacks and go to CreateUnionModel, and the screen rebuilds
 * the dependent widgets from the model's current choices. Data loads in a chain: requestData
 * updates the union and strings models, onUpdateFinish then requests every picture the form may
 * need, and isDataReady waits for all three. After a successful create, onCreateUnion loads the
 * account's unions, chooses the new one and starts the location activity.
 */
package ru.ralladex.client.android.ui.screens;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.LocationActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.Screen;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GContainerItem;
import ru.ralladex.client.android.view.GSelectImage;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GViewFlipper;
import ru.ralladex.client.core.datamodels.impl.AccountUnionsModel;
import ru.ralladex.client.core.datamodels.impl.CreateUnionModel;

public class CreateUnionScreen extends Screen implements 
    CreateUnionModel.ICreateUnionListener, 
    GViewFlipper.IGViewFlipperListener, 
    GSelectImage.ISelectImageListener 
{
  /**
   * Holds every choice (state, history, sex, face, names) that the widgets are rebuilt from.
   */
  private CreateUnionModel m_mdlCreateUnion = new CreateUnionModel();
  private PCPicturesModel m_mdlPictures = createModelInstance(PCPicturesModel.class);
  private StringsModel m_mdlStrings = new StringsModel();
  private GViewFlipper m_pages = null;
  private TextView m_title = null;
  private LinearLayout m_states = null;
  private TextView m_stateName = null;
  private TextView m_stateDescription = null;
  private LinearLayout m_histories = null;
  private TextView m_historyName = null;
  private TextView m_historyDescription = null;
  private TableLayout m_faces = null;
  private RadioGroup m_sex = null;
  private EditText m_nameUnion = null;
  private EditText m_nameUnit = null;
  /**
   * Set by the name watchers when a name field's text changes. While it is false, choosing a
   * history overwrites that field with the history's default name.
   */
  private boolean m_unionChanged = false;
  private boolean m_heroChanged = false;
  /**
   * Kept so that onDestroy can detach the same watcher instances.
   */
  private TextWatcher[] m_watchers = new TextWatcher[2];
  private Button m_create = null;
  /**
   * String resource ids for the form. Entries from index 0 serve as page titles, indexed by the
   * flipper's displayed page. Index 4 and 5 are the name hints, 6 is the create button label and 7
   * is the cancel label.
   */
  private int[] ids = {27, 28, 29, 30, 31, 32, 23, 52};
  
  public CreateUnionScreen() {
    // Registering in the constructor means the screen hears onUpdateFinish for the update started
    // in requestData.
    registerListener(m_mdlCreateUnion, this);
  }

  /**
   * Finds which group the selected tile belongs to by identity: histories first, then the four
   * face rows, then states. It passes the tile's identifier to the model and returns false if the
   * view is in none of them. A history choice refreshes the history text and default names. A
   * state choice refreshes the state text and rebuilds the histories for that state. A face choice
   * needs no text refresh.
   */
  private boolean click(View v) {
    for (int index = 0; index < m_histories.getChildCount(); index++) {
      GSelectImage hist = (GSelectImage)m_histories.getChildAt(index);
      if (hist == v) {
        m_mdlCreateUnion.chooseHistory(hist.getIdentifier());
        setInfo();
        return true;
      }
    }
    
    // The face table is read as exactly four row children, the same four rows setFaces fills.
    for (int row = 0; row < 4; row++) {
      RelativeLayout tableRow = (RelativeLayout)m_faces.getChildAt(row);
      
      for (int index = 0; index < tableRow.getChildCount(); index++) {
        GSelectImage face = (GSelectImage)tableRow.getChildAt(index);
        
        if (face == v) {
          m_mdlCreateUnion.chooseFace(face.getIdentifier());
          return true;
        }
      }
    }
    
    for (int index = 0; index < m_states.getChildCount(); index++) {
      GSelectImage state = (GSelectImage)m_states.getChildAt(index);
      if (state == v) {
        m_mdlCreateUnion.chooseState(state.getIdentifier());
        setStateInfo();
        setHistories();
        return true;
      }
    }
    return false;
  }

  @Override
  public void requestData() {
    // Strings are requested for all eight ids. Pictures are requested later, from onUpdateFinish,
    // because their ids come from the union model.
    m_mdlCreateUnion.update();
    m_mdlStrings.request(ids);
    m_mdlStrings.update();
  }

  @Override
  public boolean isDataReady() {
    // The pictures model is only requested in onUpdateFinish, so this stays false until the union
    // model has loaded and that request is made.
    return m_mdlCreateUnion.isDataReady() && m_mdlStrings.isDataReady() && m_mdlPictures.isDataReady();
  }

  @Override
  public void initializeControls() {
    super.initializeControls();
    ViewGroup layout = getViewGroup();
    
    m_pages = (GViewFlipper)registerRemovable((AndroidArea.IRemovable)layout.findViewById(R.id.id_createunion_pages));
    m_pages.addFlipListener(this);
    
    m_title = (TextView)layout.findViewById(R.id.id_createunion_title);
    
    m_states = (LinearLayout)layout.findViewById(R.id.id_createunion_states);
    m_stateName = (TextView)layout.findViewById(R.id.id_createunion_states_state_name);
    m_pages.handleChild(m_stateName);
    m_stateDescription = (TextView)layout.findViewById(R.id.id_createunion_states_state_description);
    m_pages.handleChild(m_stateDescription);
    m_stateDescription.setLines(10);
    
    m_histories = (LinearLayout)layout.findViewById(R.id.id_createunion_classes);
    m_historyName = (TextView)layout.findViewById(R.id.id_createunion_classes_class_name);
    m_pages.handleChild(m_historyName);
    m_historyDescription = (TextView)layout.findViewById(R.id.id_createunion_classes_class_description);
    m_pages.handleChild(m_historyDescription);
    m_historyDescription.setLines(10);
    
    m_faces = (TableLayout)layout.findViewById(R.id.id_createunion_faces);
    m_sex = (RadioGroup)layout.findViewById(R.id.id_createunion_sexindicator);
    m_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the male button counts as female, including -1 when the group
        // is cleared. setFaces checks the button the model now holds, which is already checked,
        // and RadioGroup ignores checking the already checked id, so this does not loop.
        m_mdlCreateUnion.chooseSex(checkedId == R.id.id_createunion_sexindicator_male);
        setFaces();
      }
    });
    
    m_nameUnion = (EditText)layout.findViewById(R.id.id_createunion_names_union);
    m_pages.handleChild(m_nameUnion);
    m_nameUnion.setHint((CharSequence)m_mdlStrings.getResource(ids[4]));
    
    // Marks the union name as changed and re-evaluates the create button. A programmatic setText
    // also fires this watcher, which setInfo undoes.
    m_watchers[0] = new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      public void afterTextChanged(Editable s) {
        m_unionChanged = true;
        toggleButton();
      }
    };
    
    m_nameUnion.addTextChangedListener(m_watchers[0]);
    
    m_nameUnit = (EditText)layout.findViewById(R.id.id_createunion_names_unit);
    m_pages.handleChild(m_nameUnit);
    m_nameUnit.setHint((CharSequence)m_mdlStrings.getResource(ids[5]));
    m_watchers[1] = new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      public void afterTextChanged(Editable s) {
        m_heroChanged = true;
        toggleButton();
      }
    };
    
    m_nameUnit.addTextChangedListener(m_watchers[1]);
    
    m_create = (Button)layout.findViewById(R.id.id_createunion_create);
    m_create.setText((CharSequence)m_mdlStrings.getResource(ids[6]));
    registerClickListener(m_create, new View.OnClickListener() {
      public void onClick(View v) {
        // Names are read when the button is clicked and given to the model before createUnion. The
        // lock is taken only when createUnion returns true; onCreateUnion or OnFails later
        // continue from there or unlock.
        m_mdlCreateUnion.chooseNames(m_nameUnion.getText().toString(), m_nameUnit.getText().toString());
        if (m_mdlCreateUnion.createUnion()) {
          lock();
        }
      }
    });
    
    Button cancel = (Button)layout.findViewById(R.id.id_createunion_cancel);
    cancel.setText((CharSequence)m_mdlStrings.getResource(ids[7]));
    registerClickListener(cancel, new View.OnClickListener() {
      public void onClick(View v) {
        // Locks before handing over to the login screen.
        lock();
        new LoginScreen().init();
      }
    });
  }

  protected void toggleButton() {
    // Enabled only when both names are non-empty; for example "Hero" with an empty union name
    // leaves the button disabled.
    m_create.setEnabled(m_nameUnion.getText().toString().length() > 0 && m_nameUnit.getText().toString().length() > 0);
  }

  @Override
  public void updateControls() {
    m_title.setText((CharSequence)m_mdlStrings.getResource(ids[m_pages.getDisplayedChild()]));
    m_pages.initialize();
    
    setStates();
    setHistories();
    setFaces();
    
    // setHistories runs setInfo, whose setText calls fire both watchers. Clearing the flags
    // afterwards lets a later history choice still fill in its default names.
    m_heroChanged = false;
    m_unionChanged = false;
  }

  @SuppressLint("InflateParams")
  private void setStates() {
    // The states row is rebuilt from scratch from the model's list on each call.
    m_states.removeAllViews();
    List<CreateUnionModel.State> states = m_mdlCreateUnion.getStates();
    GSelectImageGroup group = new GSelectImageGroup();
    LayoutInflater inflater = LayoutInflater.from(m_states.getContext());
    for (CreateUnionModel.State state:states) {
      LinearLayout image = (LinearLayout)inflater.inflate(R.layout.element_state, null);
      // Only state codes 1 and 2 get an image assigned. For other codes the inflated layout's
      // image view is left unchanged.
      switch (state.state) {
      case 1: {
        ((ImageView)image.getChildAt(0)).setImageResource(R.drawable.anf0009);
        break;
      }
      case 2: {
        ((ImageView)image.getChildAt(0)).setImageResource(R.drawable.anf0010);
        break;
      }
      }
    
      GSelectImage rl = 
          registerRemovable(
              new GSelectImage(state.state, R.drawable.button_hero_selector, image, group, m_states.getContext()));
      rl.addSelectImageListener(this);
      rl.setSize(143, 167);
      
      // The tile of the chosen state starts selected and shows its name and description.
      // getChoosenState is dereferenced, so the model must already hold a chosen state.
      if (m_mdlCreateUnion.getChoosenState().id == state.id) {
        rl.select();
        setStateInfo();
      }
      m_states.addView(rl);
      m_pages.handleChild(rl);
    }
    unlock();
  }

  private void setFaces() {
    // Syncs the radio buttons to the sex the model holds before filling the grid.
    m_sex.check(m_mdlCreateUnion.isChosenMale()? R.id.id_createunion_sexindicator_male: R.id.id_createunion_sexindicator_female);
    List<Integer> picturesIds;
    if (m_mdlCreateUnion.isChosenMale()) {
      picturesIds = m_mdlCreateUnion.getMales();
    } else {
      picturesIds = m_mdlCreateUnion.getFemales();
    }
    
    GSelectImageGroup group = new GSelectImageGroup();
    
    // The grid holds 4 rows of 5 columns, at most 20 faces, with index = row * 5 + col. For
    // example, row 2, column 3 is index 13. Pictures past index 19 are not shown, and rows beyond
    // the list stay empty.
    for (int row = 0; row < 4; row++) {
      RelativeLayout tableRow = (RelativeLayout)m_faces.getChildAt(row);
      GSelectImage prevRL = null;
      
      // Each row is emptied and its tiles destroyed before being refilled.
      destroyContent(tableRow);
      for (int col = 0; col < 5; col++) {
        int index = row * 5 + col;
        
        if (index < picturesIds.size()) {
          int id = picturesIds.get(index);
          ImageView portrait = new ImageView(m_faces.getContext());
          // Converts 50 by 60 density-independent units to pixels; at density 2.0 that is 100 by
          // 120 pixels.
          FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)(50.0 * ViewHelper.getDensity()), (int)(60.0 * ViewHelper.getDensity()));
          portrait.setLayoutParams(lp);
          portrait.setImageBitmap(m_mdlPictures.getResource(id));
          GSelectImage rl = 
              new GSelectImage(id, R.drawable.button_face_selector, 
                  portrait, 
                  group, m_faces.getContext());
          // The picture id becomes the view id so that the next tile can be placed RIGHT_OF it.
          // The first tile in a row keeps default layout params.
          rl.setId(id);
          if (m_mdlCreateUnion.getChoosenFace() == id) {
            rl.select();
          }
          
          if (prevRL != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The negative margin makes neighbouring faces overlap; at density 2.0 it is -30
            // pixels.
            params.leftMargin = (int)(-15.0 * ViewHelper.getDensity());
            params.addRule(RelativeLayout.RIGHT_OF, prevRL.getId());
            rl.setLayoutParams(params);
          }
          
          tableRow.addView(rl);
          rl.addSelectImageListener(this);
          m_pages.handleChild(rl);
          prevRL = rl;
        }
      }
    }
    unlock();
  }

  public void destroyContent(ViewGroup tableRow) {
    // Destroys and removes children one at a time from the front. Every child must be a
    // GSelectImage or the cast throws, and a null group is ignored.
    while (tableRow != null && tableRow.getChildCount() > 0) {
      GSelectImage v = (GSelectImage)tableRow.getChildAt(0);
      v.destroy();
      tableRow.removeViewAt(0);
    }
  }

  private void setHistories() {
    destroyContent(m_histories);
    // Histories come from the model without a state argument, and click calls this again after
    // each state choice.
    List<CreateUnionModel.History> histories = m_mdlCreateUnion.getHistories();
    
    GSelectImageGroup group = new GSelectImageGroup();
    for (CreateUnionModel.History hist:histories) {
      ImageView portrait = new ImageView(m_histories.getContext());
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)(50.0 * ViewHelper.getDensity()), (int)(60.0 * ViewHelper.getDensity()));
      portrait.setLayoutParams(lp);
      Bitmap b = m_mdlPictures.getResource(hist.pictureId);
      portrait.setImageBitmap(b);
      
      GSelectImage rl = new GSelectImage(hist.id, R.drawable.button_hero_selector, portrait, group, m_histories.getContext());
      
      // getChosenHistory is dereferenced, so a history must already be chosen. The matching tile
      // starts selected and fills in the history text and default names.
      if (m_mdlCreateUnion.getChosenHistory().id == hist.id) {
        rl.select();
        setInfo();
      }
      rl.addSelectImageListener(this);
      m_histories.addView(rl);
      m_pages.handleChild(rl);
    }
    unlock();
  }

  private void setInfo() {
    m_historyName.setText(m_mdlCreateUnion.getChosenHistory().name);
    m_historyDescription.setText(m_mdlCreateUnion.getChosenHistory().description);
    // Заполняем поля названием нацийи и имени персонажа
    if (!m_unionChanged) {
      m_nameUnion.setText(m_mdlCreateUnion.getChosenHistory().nameUnion);
      // setText has just fired the watcher, which set the flag to true. Resetting it keeps the
      // field counted as unchanged, so a later history choice can still replace it.
      m_unionChanged = false;
    }
    
    if (!m_heroChanged) {
      m_nameUnit.setText(m_mdlCreateUnion.getChosenHistory().nameHero);
      // Resets the flag for the same reason as for the union name.
      m_heroChanged = false;
    }
  }

  @Override
  protected int getLayoutResorce() {
    return R.layout.scr_createunion;
  }
  
  @Override
  public void onUpdateFinish(CreateUnionModel model) {
    // Collects the history pictures of every state, since any state may be chosen, then all male
    // and female faces, into one picture request. Duplicates are not removed. This local list
    // hides the ids field.
    List<Integer> ids = new ArrayList<Integer>();
    for (CreateUnionModel.State state:m_mdlCreateUnion.getStates()) {
      for (CreateUnionModel.History hist:state.getHistories()) {
        ids.add(hist.pictureId);
      }
    }
    
    List<Integer> faces = new ArrayList<Integer>(m_mdlCreateUnion.getMales());
    faces.addAll(m_mdlCreateUnion.getFemales());
    for (Integer picture:faces) {
      ids.add(picture);
    }
    
    // This request is what lets the pictures model, and with it isDataReady, become ready.
    m_mdlPictures.request(ids);
    m_mdlPictures.update();
  }
  
  @Override
  public void onUpdateStates(List<CreateUnionModel.State> states) {
    ;
  }

  @Override
  public void onUpdateHistories(CreateUnionModel.State state, List<CreateUnionModel.History> histories) {
    ;
  }

  @Override
  public void onUpdateFaces(CreateUnionModel.State state, CreateUnionModel.History history, List<Integer> males, List<Integer> females) {
    ;
  }

  private void setStateInfo() {
    m_stateName.setText(m_mdlCreateUnion.getChoosenState().name);
    m_stateDescription.setText(m_mdlCreateUnion.getChoosenState().description);
  }

  @Override
  public void OnFails() {
    // Releases the lock taken by the create button when the model reports a failure.
    unlock();
  }

  @Override
  public void onFail(Throwable th) {
  }

  @Override
  public void onCreateUnion(final int idUnion) {
    // Registers a new AccountUnionsModel and updates it. When its list has loaded, the new union
    // is chosen by idUnion. Success starts LocationActivity, while a failed choice or an error
    // unlocks the screen.
    registerListener(new AccountUnionsModel(), new AccountUnionsModel.IAccountUnionsListener() {

      @Override
      public void onUpdateFinish(AccountUnionsModel model) {
        model.chooseUnion(idUnion);
      }

      @Override
      public void onUnionsListChanged() {
        ;
      }

      @Override
      public void onUnionHasChosen(AccountUnionsModel.UnionData unionChoosen, boolean isFighting) {
        GameActivity.start(LocationActivity.class);
      }

      @Override
      public void onUnionChooseFailed() {
        unlock();
      }

      @Override
      public void onCreateUnionRequired() {
        ;
      }

      @Override
      public void onChooseUnionRequired() {
        ;
      }

      @Override
      public void onFail(Throwable th) {
        unlock();
      }
    }).update();
  }

  @Override
  public void onMove(int page) {
    // The title follows the flipper's displayed page rather than the page argument.
    m_title.setText((CharSequence)m_mdlStrings.getResource(ids[m_pages.getDisplayedChild()]));
  }

  @Override
  public void stopDragNDrop(GContainerItem item, int x, int y) {
    ;
  }

  @Override
  public void onSelect(GSelectImage v) {
    // Every tile selection goes through click, and its boolean result is discarded.
    click(v);
  }

  @Override
  public void onClick(GSelectImage v) {
    ;
  }

  @Override
  public void onLongClick(GSelectImage v) {
    ;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    
    // Detaches the listeners so the widgets no longer call back into this screen.
    m_sex.setOnCheckedChangeListener(null);
    m_nameUnion.removeTextChangedListener(m_watchers[0]);
    m_nameUnit.removeTextChangedListener(m_watchers[1]);
    m_watchers[0] = null;
    m_watchers[1] = null;
    m_watchers = null;
    
    m_pages = null;
    
    // Destroys the face tiles row by row, then the history tiles.
    for (int row = 0; row < 4; row++) {
      RelativeLayout tableRow = (RelativeLayout)m_faces.getChildAt(row);
      destroyContent(tableRow);
    }
    destroyContent(m_histories);
  }
}
