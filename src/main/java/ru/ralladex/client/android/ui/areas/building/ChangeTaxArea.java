/*
 * Lets the player set a building's tax with a slider running from 0 to 100 and submit it with a
 * button. The TaxModel, built from the building model, supplies the current tax that
 * updateControls puts on the slider. Pressing the button sends the slider value and locks the
 * area. Whether the model then reports the tax as set or reports a failure, the slider is reloaded
 * from the model on the UI thread and the area is unlocked.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.view.View;
import android.view.ViewGroup;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GSlider;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.TaxModel;

public class ChangeTaxArea extends BuildingActionArea implements TaxModel.ITaxModelListener, GSlider.GSliderListener, View.OnClickListener
{
    // областные вью
    protected GSlider m_slider;
    // модели
    private TaxModel m_mdlTax;
    // конструктор
    public ChangeTaxArea(final BuildingModel.ActionData actionData, final BuildingModel model, final ISwitcher<BuildingActionArea> switcher)
    {
        super(actionData, model, switcher);
        // The tax model is registered with this area as listener in the constructor, so onSetTax
        // and onFail can reach it for any request made later.
        m_mdlTax = registerListener(new TaxModel(model), this);
    }
    // инициализация
    @Override public void initializeControls()
    {
        super.initializeControls();
        final ViewGroup viewGroup = getViewGroup();
        m_slider = (GSlider) viewGroup.findViewById(R.id.id_area_building_tax_slider);
        // The slider's progress is sent unchanged as the new tax, which limits the tax to the
        // range 0 to 100.
        m_slider.setMax(100);
        m_slider.setSliderListener(this);

        final GButton btnOk = (GButton) viewGroup.findViewById(R.id.id_area_building_tax_button);
        btnOk.setOnClickListener(this);
    }
    // реализация родительского класса
    @Override public void requestData()
    {
        m_mdlTax.update();
    }
    @Override public boolean isDataReady()
    {
        return m_mdlTax.isDataReady();
    }
    @Override public void updateControls()
    {
        m_slider.setProgress(m_mdlTax.getTax());
    }
    @Override protected int getLayoutResorce()
    {
        return R.layout.area_building_tax;
    }
    // реалищация ITaxModelListener
    @Override public void onUpdateFinish(final TaxModel model) { }
    // реализация View.OnClickListener
    @Override public void onClick(final View v)
    {
        m_mdlTax.tax(m_slider.getProgress());
        // The lock stays in place until setTax runs from onSetTax or onFail.
        lock();
    }
    // реализация GSilderListener
    @Override public void onProgressChanged(final int progress) { }
    // реализация ITaxModelListener
    @Override public void onSetTax(final int tax)
    {
        setTax();
    }
    private void setTax()
    {
        // Model callbacks may come from another thread, so the slider is only touched through
        // runOnUiThreadIfNot.
        runOnUiThreadIfNot(new Runnable()
        {
            @Override public void run()
            {
                updateControls();
            }
        });
        unlock();
    }
    @Override public void onFail(final Throwable th)
    {
        // On failure the same refresh runs: the slider returns to the tax the model holds, and the
        // area is unlocked instead of staying locked.
        setTax();
    }
}
