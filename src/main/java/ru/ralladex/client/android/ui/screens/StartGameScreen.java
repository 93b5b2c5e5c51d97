/*
 * Shows a list of two start actions once the setup check has finished. Choosing the first action
 * opens LoginScreen.
 */
package ru.ralladex.client.android.ui.screens;

import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.ui.screens.adapters.StartGameAdapter;
import ru.ralladex.client.core.datamodels.impl.CheckSetupModel;

public class StartGameScreen extends VertListActionsScreen<String> {
    private CheckSetupModel m_mdlCheckSetup = new CheckSetupModel();

    @Override
    public void requestData() {
        m_mdlCheckSetup.update();
    }

    @Override
    public boolean isDataReady() {
        return m_mdlCheckSetup.isDataReady();
    }

    @Override
    protected void onSelectItem(final String item) {
        // The item is matched by exact text against the labels built in getListAdapter, so the
        // literals in both places must stay identical.
        if("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd".equals(item)) {
            new LoginScreen().init();
        } else if("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd".equals(item)) {
        }
    }

    @Override
    protected ArrayAdapter<String> getListAdapter() {
        // The order in which items are added here is the order shown in the list.
        final List<String> actions = new ArrayList<String>();
        actions.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        actions.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        return new StartGameAdapter(actions);
    }
}
