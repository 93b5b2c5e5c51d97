/*
 * Shows loading progress while the languages model queries the configured game servers, then hands
 * the same languages and pictures models to LanguagesScreen. Progress runs from 0 to ten times the
 * number of servers.
 */
package ru.ralladex.client.android.ui.screens;

import ru.ralladex.client.android.datamodels.impl.LanguagesModel;
import ru.ralladex.client.android.datamodels.impl.PicturesModel;
import ru.ralladex.client.core.motor.GameConnection;
import ru.ralladex.client.core.motor.SetupIni;

public class InitializeScreen extends LoadingScreen implements LanguagesModel.ILanguagesModelListener {
  private LanguagesModel m_mdlLanguages;
  private PicturesModel m_mdlPictures;
  private int m_iCurrentServer;

  public InitializeScreen() {
    super(SetupIni.getGameConnections().size() * 10);
  }

  @Override
  public void requestData() {
    // Models are created only once the view group exists. The null checks stop repeated calls from
    // creating or updating them again.
    if (getViewGroup() != null) {
      if (m_mdlPictures == null) {
        m_mdlPictures = new PicturesModel();
      }

      if (m_mdlLanguages == null) {
        m_mdlLanguages = registerListener(new LanguagesModel(m_mdlPictures), this);
        m_mdlLanguages.update();
      }
    }
  }

  @Override
  public void initializeControls() {
    super.initializeControls();

    init(true);
  }

  @Override
  public void onUpdateFinish(LanguagesModel model) {
    ;
  }

  @Override
  public void onGameServerRequested(GameConnection connection, boolean bSuccess) {
    m_iCurrentServer++;
    // Each server callback, successful or not, adds 10. With 3 servers the maximum is 30, reached
    // after the third callback.
    setProgress(m_iCurrentServer * 10);
  }

  @Override
  public void onFail(Throwable th) {
    ;
  }

  @Override
  protected void onProgressComplete() {
    m_mdlLanguages.removeDataModelListener(this);
    new LanguagesScreen(m_mdlLanguages, m_mdlPictures).init();
  }
}
