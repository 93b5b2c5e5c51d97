/*
 * Lets the player pick one of the languages the languages model reports, showing a picture for
 * each. It then stores the choice in preferences and opens the server list for that language.
 * Pictures are requested only after the languages model finishes, so isDataReady waits for both
 * models.
 */
package ru.ralladex.client.android.ui.screens;

import android.widget.ArrayAdapter;

import java.util.Collection;

import ru.ralladex.client.android.datamodels.impl.LanguagesModel;
import ru.ralladex.client.android.datamodels.impl.PicturesModel;
import ru.ralladex.client.android.ui.screens.adapters.LanguagesAdapter;
import ru.ralladex.client.core.IStoredPreferences;
import ru.ralladex.client.core.motor.GameConnection;
import ru.ralladex.client.core.motor.IDRMotor;

public class LanguagesScreen extends VertListActionsScreen<Integer> implements LanguagesModel.ILanguagesModelListener {
  /**
   * Both constructors replace this initial model. The second constructor reuses the models from
   * InitializeScreen and does not register this screen as their listener.
   */
  private PicturesModel m_picturesModel = new PicturesModel();
  private LanguagesModel m_languagesModel;

  public LanguagesScreen() {
    m_picturesModel = new PicturesModel();
    m_languagesModel = registerListener(new LanguagesModel(m_picturesModel), this);
  }

  public LanguagesScreen(LanguagesModel languages, PicturesModel pictures) {
    m_languagesModel = languages;
    m_picturesModel = pictures;
  }

  @Override
  public void requestData() {
    m_languagesModel.update();
  }

  @Override
  public boolean isDataReady() {
    return m_languagesModel.isDataReady() && m_picturesModel.isDataReady();
  }

  @Override
  public void onUpdateFinish(LanguagesModel model) {
    Collection<Integer> languageIds = m_languagesModel.getLanguages();

    // One picture is requested per language, using the language ids as picture ids.
    m_picturesModel.request(languageIds);
    m_picturesModel.update();
  }

  @Override
  public void onGameServerRequested(GameConnection connection, boolean bSuccess) {
    ;
  }

  @Override
  public void onFail(Throwable th) {
    ;
  }

  @Override
  protected ArrayAdapter<Integer> getListAdapter() {
    return new LanguagesAdapter(m_picturesModel, m_languagesModel.getLanguages());
  }

  @Override
  protected void onSelectItem(Integer item) {
    lock();
    IStoredPreferences preferences = IDRMotor.getApplication().getPreferences();
    // The chosen id is stored under the key "language", and the servers shown next are that
    // language's connections.
    preferences.putInteger("language", item);
    new GameServersScreen(m_languagesModel.getLanguageConnections(item)).init();
  }
}
