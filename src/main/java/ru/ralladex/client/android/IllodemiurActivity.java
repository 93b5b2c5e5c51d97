/*
 * Launch activity: it connects the engine to the Android client and starts logging and the engine.
 * It then registers UI listeners on the global and battle models, loads the shared default bitmap
 * and a font storage, and finally opens the initialisation screen.
 */
package ru.ralladex.client.android;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import ru.ralladex.client.android.ui.BattleUI;
import ru.ralladex.client.android.ui.GlobalUI;
import ru.ralladex.client.android.ui.screens.InitializeScreen;
import ru.ralladex.client.android.utils.FontStorage;
import ru.ralladex.client.core.datamodels.impl.GlobalModel;
import ru.ralladex.client.core.datamodels.impl.battle.BattleModel;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.utils.logger.Logger;

public class IllodemiurActivity extends GameActivity
{
    /**
     * Первичная инициализация: запускаем движок и создаем слушателей моделей.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // super.onCreate first finishes any previous instance and points the static instance here
        // before the engine and screens use it.
        super.onCreate(savedInstanceState);

        IDRMotor.setGameClient(new AndroidGameClient());

        Logger.setInternalPropertiesPackage(IllodemiurActivity.class);

        Logger.initLogger(null);
        IDRMotor.start(true);

        GlobalModel.getInstance().addDataModelListener(new GlobalUI());
        BattleModel.getInstance().addDataModelListener(new BattleUI());

        if( s_defaultBitmap == null )
        {
            // Decoded only when the static field is still null, so it survives later activity
            // instances.
            s_defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b);
        }

        s_fontStorage = new FontStorage();
        
        new InitializeScreen().init();
    }
}
