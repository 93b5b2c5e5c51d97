/*
 * Lists notices for a building. The screen owns a NoticesModel, filters its list through
 * FilterModel's notice filter and shows each item with an icon from typeResIds. Picking an item
 * opens a NoticeArea for that id, passing the same model. A filter change locks the screen and
 * rebuilds the controls on the UI thread.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.widget.ArrayAdapter;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.NameAndSignAdapter;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.FilterModel;
import ru.ralladex.client.core.datamodels.impl.building.ListModel;
import ru.ralladex.client.core.datamodels.impl.building.NoticesModel;
import ru.ralladex.client.core.model.data.ObjectData;

public class NoticesListArea extends ListArea implements NoticesModel.INoticesModelListener {

    /**
     * Icons indexed by a notice's TYPE. Entries 0 and 3 are 0, meaning no icon. NoticeArea reads
     * this table too.
     */
    public static int[] typeResIds = { 0, R.drawable.anf0224, R.drawable.anf0225, 0};
    private NoticesModel m_mdlNotices;
    
    public NoticesListArea(BuildingModel.ActionData actData, BuildingModel model, ISwitcher<BuildingActionArea> switcher) {
        super(actData, model, switcher);
        m_mdlNotices = new NoticesModel(model);
        registerModel(m_mdlNotices);
        // Field initializers run before the constructor body, so m_filterListener already exists
        // when it is registered here.
        registerListener(FilterModel.getInstance(), m_filterListener);
    }

    @Override
    public void onProlongSuccess() {
    }
    
    private FilterModel.IFilterModelListener m_filterListener = new FilterModel.IFilterModelListener() {

        @Override
        public void onUpdateFinish(FilterModel model) {
        }

        @Override
        public void onDataChanged(int type) {
            // The screen is locked first, then the list is rebuilt on the UI thread with the new
            // filter.
            lock();
            runOnUiThreadIfNot(new Runnable() {
                @Override
                public void run() {
                    updateControls();
                }});
        }

        @Override
        public void onFail(Throwable e) {
        }};

    @Override
    protected ListModel getModel() {
        return m_mdlNotices;
    }

    @Override
    protected ArrayAdapter<ObjectData> createAdapter() {
        NameAndSignAdapter adapter = new NameAndSignAdapter(
                m_list.getContext(), FilterModel.getInstance().filter(getModel().getList(),
                        FilterModel.FilterType.FILTER_NOTICES, true), typeResIds);
        return adapter;
    }

    @Override
    protected void next(ObjectData object) {
        // The detail screen gets this area's model, so it reads the same cached notice data.
        new NoticeArea(getActionData(), model, getModel(), object.getId(), switcher).init();
    }
    
}
