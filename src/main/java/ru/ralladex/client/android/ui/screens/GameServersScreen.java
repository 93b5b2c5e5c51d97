/*
 * Lists the game connections handed in by the caller. When one is picked, it connects to it on the
 * platform service's async executor and then opens the login screen. No data needs loading, so the
 * screen is ready at once.
 */
package ru.ralladex.client.android.ui.screens;

import android.widget.ArrayAdapter;

import java.io.IOException;
import java.util.List;

import ru.ralladex.client.android.ui.screens.adapters.GameServersAdapter;
import ru.ralladex.client.core.motor.GameConnection;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.services.IPlatformService;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class GameServersScreen extends VertListActionsScreen<GameConnection> {
  private List<GameConnection> m_connections;

  public GameServersScreen(List<GameConnection> connections) {
    m_connections = connections;
  }

  @Override
  public void requestData() {
    ;
  }

  @Override
  public boolean isDataReady() {
    return true;
  }

  @Override
  protected ArrayAdapter<GameConnection> getListAdapter() {
    return new GameServersAdapter(m_connections);
  }

  @Override
  protected void onSelectItem(final GameConnection item) {
    // Locks the list before the background work. If connect throws IOException, the error is only
    // logged and LoginScreen is not opened.
    lock();
    IDRMotor.getApplication().getService(IPlatformService.class).asyncExec(new Runnable() {
      @Override
      public void run() {
        try {
          IDRMotor.getMotor().connect(item);
          new LoginScreen().init();
        } catch (IOException e) {
          Logger.log(LoggerCategories.GAME, LogLevel.ERROR, e);
        }
      }
    });
  }
}
