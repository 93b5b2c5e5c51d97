/*
 * Keeps a top bar in step with the union data, showing money, components, ore and wood, plus a
 * backpack gauge and an item count. UnionModel callbacks may arrive on any thread, so the resource
 * and backpack updates are posted to the UI thread. Each view is null-checked because a callback
 * can arrive before initializeControls finds it. Tapping the backpack opens a BackpackPanel in the
 * location screen's centre view or closes the open one.
 */
package ru.ralladex.client.android.ui.areas;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.view.GCircleProgressView;
import ru.ralladex.client.android.view.GResourceView;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.model.data.UnionData;
import ru.ralladex.client.core.utils.StringUtils;

public class ResourceArea extends AndroidArea implements UnionModel.IUnionModelListener
{
	/**
	 * The open backpack panel, or null when none is open. The panel's close listener resets it, so
	 * the next tap creates a new one.
	 */
	public BackpackPanel m_backpackPanel;

	private GResourceView 			m_money				= null;
	private GResourceView 			m_components    	= null;
	private GResourceView 			m_ore    			= null;
	private GResourceView 			m_wood        		= null;
	private GCircleProgressView 	m_backpackProgress	= null;
	private TextView				m_backpackItemsAmount = null;
	/**
	 * Read once, when the area is constructed. Every display value comes from this object's
	 * properties.
	 */
	private UnionData				m_unionData	= UnionModel.getInstance().getUnionData();
	
    public ResourceArea()
    {
    	registerListener(UnionModel.getInstance(), this);
    }

	@Override
	public void requestData()
	{
	}

	@Override
	public boolean isDataReady()
	{
		// The area is ready as soon as the shared union data has been initialized. requestData
		// fetches nothing itself.
		return m_unionData.initialized();
	}

    public void setLayout(ViewGroup layout)
    {
    	// The layout comes from outside instead, since getLayoutResorce returns 0.
    	m_layout = layout;
    }

	@Override
	public void initializeControls()
	{
		ViewGroup layout = getViewGroup();
		View backpackLayout = layout.findViewById(R.id.id_location_topview_backpack);
		m_backpackProgress = (GCircleProgressView)backpackLayout.findViewById(R.id.id_location_topview_backpack_progress);
		m_backpackItemsAmount = (TextView)backpackLayout.findViewById(R.id.id_location_topview_backpack_amount);

		// toggles the backpack panel
		registerClickListener(backpackLayout, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With no panel, a tap locks input and creates one. With a panel, a tap closes it
				// only once its controls are initialized, so taps during its loading are ignored.
				if (m_backpackPanel == null)
				{
					lock();
					ViewGroup vg = getLocationScreen().getViewGroup();
					ResourceArea.this.m_backpackPanel = new BackpackPanel((ViewGroup)vg.findViewById(R.id.id_location_centerview));
					ResourceArea.this.m_backpackPanel.addAndroidAreaListener(new AndroidArea.IAndroidAreaListener()
					{
						@Override
						public void onClose()
						{
							ResourceArea.this.m_backpackPanel = null;
						}
					});
		            ResourceArea.this.m_backpackPanel.init();
		        }
				else
					if (m_backpackPanel.isControlsInitialized())
					{
						ResourceArea.this.m_backpackPanel.close();
						ResourceArea.this.m_backpackPanel = null;
					}
			}
		});

		// The gauge is filled once from the current union data. Later changes arrive through
		// onAvailableBackpackChanged.
		onAvailableBackpackChanged(m_unionData.getProperty(ObjectProperty.NUMBER_BACKPACK).intValue(), m_unionData.getProperty(ObjectProperty.AVAILABLE_BACKPACK).intValue());
		
		m_money = (GResourceView)layout.findViewById(R.id.id_location_topview_resources_money);
		m_components = (GResourceView)layout.findViewById(R.id.id_location_topview_resources_components);
		m_ore = (GResourceView)layout.findViewById(R.id.id_location_topview_resources_ore);
		m_wood = (GResourceView)layout.findViewById(R.id.id_location_topview_resources_wood);
		updateControls();
	}
	
	private void setMoney()
	{
		// Each setter skips its view until initializeControls has found it, because
		// onResourcesChanged can call updateControls earlier.
		if (m_money != null)
		{
			String str = StringUtils.number(m_unionData.getProperty(ObjectProperty.MONEY).intValue());
			m_money.getResourceValue().setText(str);
		}
	}
	private void setComponents()
	{
		if (m_components != null)
		{
			String str = StringUtils.number(m_unionData.getProperty(ObjectProperty.COMPONENTS).intValue());
			m_components.getResourceValue().setText(str);
		}
	}
	private void setOre()
	{
		if (m_ore != null)
		{
			String str = StringUtils.number(m_unionData.getProperty(ObjectProperty.ORE).intValue());
			m_ore.getResourceValue().setText(str);
		}
	}
	private void setWood()
	{
		if (m_wood != null)
		{
			String str = StringUtils.number(m_unionData.getProperty(ObjectProperty.WOOD).intValue());
			m_wood.getResourceValue().setText(str);
		}
	}

	@Override
	public void updateControls()
	{
		setMoney();
		setWood();
		setOre();
		setComponents();
	}

	@Override
	protected int getLayoutResorce()
	{
		// 0 means no layout resource. The view group is supplied through setLayout.
		return 0;
	}

	@Override
	public void onUpdateFinish(UnionModel model)
	{
	}

	@Override
	public void onSlotsChanged(int pictureId, int number)
	{
	}
	
	@Override
	public void onAvailableBackpackChanged(final int number, final int available)
	{
		// Posted to the UI thread because the model may call this from elsewhere. The views can
		// still be null if this fires before initializeControls.
		runOnUiThreadIfNot(new Runnable()
		{
			
			@Override
			public void run()
			{
				if (m_backpackProgress != null)
				{
					m_backpackProgress.setMax(available);
					m_backpackProgress.setValue(number);
				}
				// The count reads used over capacity, for example 3/20 for number 3 and available
				// 20.
				if (m_backpackItemsAmount != null)
					m_backpackItemsAmount.setText(StringUtils.number(number) + "/" + StringUtils.number(available));
			}
		});
	}

	@Override
	public void onHeroUpdated(HeroData hero)
	{
	}

	@Override
	public void onHeroChanged(HeroData hero, boolean onlyParameters)
	{
	}

	@Override
	public void onAddHero(int heroId)
	{
	}

	@Override
	public void onFail(Throwable e)
	{
	}

	@Override
	public void onRemoveHero(int heroId)
	{
	}

	@Override
	public void onGuildInOut(byte btGuildParameters)
	{
	}

	@Override
	public void onGuildDisband()
	{
	}

	@Override
	public void onResourcesChanged()
	{
		// Resource changes can come from a non-UI thread, so all four values are refreshed inside
		// a UI-thread runnable.
		runOnUiThreadIfNot(new Runnable()
		{
			
			@Override
			public void run()
			{
				updateControls();
			}
		});
	}

	@Override
	public void onUnionParameterChanged()
	{
	}

	@Override
	public void onSuccess()
	{
	}
}
