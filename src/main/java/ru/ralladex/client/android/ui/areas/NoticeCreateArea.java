/*
 * A form for writing a notice in a building, with a title field, a text field and a create button.
 * requestData loads two strings used as the fields' hints, and isDataReady waits only on those
 * strings. The button stays disabled until both fields hold text. A click locks the area and
 * passes both texts to the notices model's create. onSuccess unlocks and clears both fields, while
 * onFail only unlocks.
 */
package ru.ralladex.client.android.ui.areas;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.areas.building.BuildingActionArea;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GEditText;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.ListModel;
import ru.ralladex.client.core.datamodels.impl.building.NoticesModel;
import ru.ralladex.client.core.model.data.ObjectData;

public class NoticeCreateArea extends BuildingActionArea implements NoticesModel.INoticesModelListener {

	/**
	 * String ids: the first is the title hint and the second is the text hint.
	 */
	private static final int[] ids = {42,43};

	protected NoticesModel m_mdlNotices;

	protected StringsModel m_mdlStrings;

	GEditText m_title = null;
	GEditText m_text = null;
	GButton m_create = null;

    public NoticeCreateArea(BuildingModel.ActionData actionData, BuildingModel bModel, ISwitcher<BuildingActionArea> switcher) {
		super(actionData,bModel,switcher);
	
		m_mdlStrings = new StringsModel();
		// Only the notices model reports back to this area. The strings model has no listener here
		// and is checked through isDataReady.
		m_mdlNotices = registerListener(new NoticesModel(bModel),this);
	
	}

    @Override
    public void requestData() {

        m_mdlStrings.request(ids);
        m_mdlStrings.update();


    }

    @Override
    public boolean isDataReady() {
        return m_mdlStrings.isDataReady();
    }
    @Override
    public void initializeControls() {
        super.initializeControls();
        ViewGroup pArea = getViewGroup();

        m_create = (GButton) pArea.findViewById(R.id.id_area_building_noticecreate_create);
        // Disabled at the start because both fields are empty.
        m_create.setEnabled(false);

        registerClickListener(m_create, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stays locked until onSuccess or onFail answers the request; both of them unlock.
                lock();
                m_mdlNotices.create(m_title.getText().toString(),m_text.getText().toString());
            }
        });

        m_title = (GEditText) pArea.findViewById(R.id.id_area_building_noticecreate_name);
        m_title.setHint(m_mdlStrings.getResource(ids[0]));
        m_title.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }



            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the button only when the title and the text field are both non-empty;
                // for example, typing a title while the text is blank keeps the button disabled.
                m_create.setEnabled(s.length() > 0 && m_text.length() > 0 );
            }

        });

        m_text = (GEditText) pArea.findViewById(R.id.id_area_building_noticecreate_description);
        m_text.setHint(m_mdlStrings.getResource(ids[1]));
        m_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the title check, so whichever field changes last decides the button's
                // state.
                m_create.setEnabled(s.length() > 0 && m_title.length() > 0 );
            }

        });
    }

    @Override
    public void updateControls() {

    }

    @Override
    protected int getLayoutResorce() {
        return  R.layout.area_building_notice_create;
    }

	@Override
	public void onDestroy() {
		// Detached first, so no notice callbacks reach the area while the base class tears it
		// down.
		m_mdlNotices.removeDataModelListener(this);
		super.onDestroy();
	}
    @Override
    public void onFail(Throwable e) {
        unlock();
    }

    @Override
    public void onDataUpdated(ObjectData data) {

    }

    @Override
	public void onSuccess() {
		unlock();

		// The fields are changed through runOnUiThreadIfNot so the edits happen on the UI thread.
		runOnUiThreadIfNot(new Runnable() {

			@Override
			public void run() {
				// Clearing the fields fires their text watchers, which disable the button again
				// because the fields are now empty.
				m_title.setText("");
				m_text.setText("");
			}
		});
	}

    @Override
    public void onUpdateFinish(ListModel listModel) {

    }

    @Override
	public void onProlongSuccess() {

	}

}
