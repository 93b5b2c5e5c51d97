/*
 * Shows the constructions that can be built or destroyed here, with the name and both price rows
 * of the selected one. After BuildModel's first update a picture is requested for every
 * construction, and readiness needs that model, the pictures and the two label strings.
 * updateControls fills the horizontal list, selects the first entry and shows its prices. Build
 * and destroy clicks lock the area and call the model with the selected id, and the next update or
 * failure unlocks it.
 */
package ru.ralladex.client.android.ui.areas.building;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.areas.ISwitcher;
import ru.ralladex.client.android.ui.areas.adapters.SquareAdapter;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.BuildingModel;
import ru.ralladex.client.core.datamodels.impl.building.BuildModel;
import ru.ralladex.client.core.model.data.HeroData;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.utils.StringUtils;

public class BuildArea extends BuildingActionArea implements
		IDataModelListener<BuildModel> {

	/**
	 * Pictures for the list items, requested only from onUpdateFinish once the construction ids
	 * are known.
	 */
	private MobilePicturesModel m_mdlPictures = createModelInstance(MobilePicturesModel.class);
	private StringsModel m_mdlString = new StringsModel();
	/**
	 * String resource ids for the build label and the destroy label, in that order.
	 */
	private int[] ids = new int[] { 36, 37 };
	private BuildModel m_mdlBuild;

	public BuildArea(BuildingModel.ActionData data, BuildingModel model,
			ISwitcher<BuildingActionArea> switcher) {
		super(data, model, switcher);
		// This area listens to the model, so onUpdateFinish and onFail follow each update, build
		// and destroy call.
		m_mdlBuild = registerListener(new BuildModel(model), this);
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_building_build;
	}

	@Override
	public void requestData() {
		m_mdlBuild.update();
		m_mdlString.request(ids);
		m_mdlString.update();
	}

	@Override
	public boolean isDataReady() {
		return m_mdlBuild.isDataReady() && m_mdlPictures.isDataReady()
				&& m_mdlString.isDataReady();
	}

	private HorizontialListView m_constructions = null;
	private GTextView m_name = null;
	private LinearLayout m_buildPrice = null;
	private LinearLayout m_destroyPrice = null;
	private Button m_btnBuild = null;
	private Button m_btnDestroy = null;

	@Override
	public void initializeControls() {
		super.initializeControls();

		ViewGroup viewGroup = getViewGroup();
		m_constructions = (HorizontialListView) viewGroup
				.findViewById(R.id.id_area_build_scroll_constructions);
		m_constructions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Changing the selection redraws the name and both price rows.
				setInfo();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		m_name = (GTextView) viewGroup.findViewById(R.id.id_area_build_name);

		GTextView lblBuild = (GTextView) viewGroup
				.findViewById(R.id.id_area_build_lblBuild);
		lblBuild.setLines(1);
		lblBuild.setText(m_mdlString.getResource(ids[0]));
		// Each label is kept to a single line, fixed to a third of the screen width.
		lblBuild.setWidth((int) (ViewHelper.getScreenWidth() / 3.0));

		GTextView lblDestroy = (GTextView) viewGroup
				.findViewById(R.id.id_area_build_lblDestroy);
		lblDestroy.setLines(1);
		lblDestroy.setText(m_mdlString.getResource(ids[1]));
		lblDestroy.setWidth((int) (ViewHelper.getScreenWidth() / 3.0));

		m_buildPrice = (LinearLayout) viewGroup
				.findViewById(R.id.id_area_build_build_scroll_price);
		m_destroyPrice = (LinearLayout) viewGroup
				.findViewById(R.id.id_area_build_destroy_scroll_price);

		m_btnBuild = (Button) viewGroup
				.findViewById(R.id.id_area_building_build_build);
		registerClickListener(m_btnBuild, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The area stays locked until onUpdateFinish or onFail unlocks it.
				lock();
				m_mdlBuild
						.build(((HeroData) m_constructions.getSelectedItem())
								.getId());
			}
		});
		m_btnDestroy = (Button) viewGroup
				.findViewById(R.id.id_area_building_build_destroy);
		registerClickListener(m_btnDestroy, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				lock();
				m_mdlBuild
						.destroy(((HeroData) m_constructions.getSelectedItem())
								.getId());
			}
		});
	}

	@Override
	public void updateControls() {
		m_constructions.removeAllViewsInLayout();
		List<Integer> ids = m_mdlBuild.getConstructions();
		List<ObjectData> data = new ArrayList<ObjectData>();
		for (Integer id : ids) {
			// HeroData here only carries the construction id and its picture id for the adapter;
			// the name is left empty.
			HeroData hero = new HeroData("", id, m_mdlBuild.getPictureId(id));
			data.add(hero);
		}
		SquareAdapter adapter = new SquareAdapter(getViewGroup().getContext(),
				new GSelectImageGroup(), m_mdlPictures, data, -1, -1);
		m_constructions.setAdapter(adapter);
		// With an empty list setInfo is skipped, so the price rows and button states stay as they
		// were.
		if (data.size() > 0) {
			m_constructions.setSelection(0);
			setInfo();
		}
		// Ends any lock left by a build or destroy click.
		unlock();
	}

	/**
	 * Rebuilds both price rows for the selected construction, keeping the first child of each row
	 * and removing the rest.
	 */
	private void setInfo() {
		HeroData hero = (HeroData) m_constructions.getSelectedItem();

		if (m_buildPrice.getChildCount() > 1) {
			m_buildPrice.removeViews(1, m_buildPrice.getChildCount() - 1);
		}
		if (m_destroyPrice.getChildCount() > 1) {
			m_destroyPrice.removeViews(1, m_destroyPrice.getChildCount() - 1);
		}
		String[] buildPrice = null;
		String[] destroyPrice = null;
		int i = 0;
		// number of invisible placeholders still needed in each price row
		int buildCounter = 4;
		int destroyCounter = 4;
		if (hero != null) {
			int id = hero.getId();
			m_name.setText(m_mdlBuild.getName(id));
			buildPrice = m_mdlBuild.getBuildPrice(id);
			destroyPrice = m_mdlBuild.getDestroyPrice(id);

			// Indices 0 to 4 are read, and an entry is shown only when it parses to a number above
			// 0, so empty or non-numeric entries are skipped. Index i picks the sign through
			// getSign.
			if (buildPrice != null) {
				for (i = 0; i < 5; i++) {
					String price = "";
					try {
						int value = Integer.parseInt(buildPrice[i]);
						if (value > 0) {
							price = StringUtils.number(value);
						}
					} catch (NumberFormatException ex) {
					}
					if (price.length() > 0) {
						--buildCounter;
						GPriceView view = new GPriceView(getViewGroup()
								.getContext());
						view.setText(price);
						view.setSignResId(getSign(i));
						// Signs for indices 1 to 3 get a fixed 26 dp size scaled by screen
						// density; indices 0 and 4 keep their default size.
						if (i > 0 && i < 4) {
							view.setSignSize(
									(int) (26.0 * ViewHelper.getDensity()),
									(int) (26.0 * ViewHelper.getDensity()));
						}
						m_buildPrice.addView(view);
					}
				}
			}
			if (destroyPrice != null) {
				for (i = 0; i < 5; i++) {
					String price = "";
					try {
						int value = Integer.parseInt(destroyPrice[i]);
						if (value > 0) {
							price = StringUtils.number(value);
						}
					} catch (NumberFormatException ex) {
					}
					if (price.length() > 0) {
						--destroyCounter;
						GPriceView view = new GPriceView(getViewGroup()
								.getContext());
						view.setText(price);
						view.setSignResId(getSign(i));
						if (i > 0 && i < 4) {
							view.setSignSize(
									(int) (26.0 * ViewHelper.getDensity()),
									(int) (26.0 * ViewHelper.getDensity()));
						}
						m_destroyPrice.addView(view);
					}
				}
			}
		}

		// Pads the row with invisible views so that rows with few prices keep their width. Two
		// shown prices add two placeholders; four or five add none, because the counter is then 0
		// or -1.
		while (buildCounter-- > 0) {
			GPriceView view = new GPriceView(getViewGroup().getContext());
			view.setText("");
			view.setSignResId(getSign(0));
			view.setVisibility(View.INVISIBLE);
			m_buildPrice.addView(view);
		}
		while (destroyCounter-- > 0) {
			GPriceView view = new GPriceView(getViewGroup().getContext());
			view.setText("");
			view.setSignResId(getSign(0));
			view.setVisibility(View.INVISIBLE);
			m_destroyPrice.addView(view);
		}
		// A button is enabled whenever the model returned a price array for it, even when every
		// entry in it was skipped.
		m_btnBuild.setEnabled(buildPrice != null);
		m_btnDestroy.setEnabled(destroyPrice != null);
	}

	/**
	 * Maps price indices 0 to 4 to their sign drawables; any other index gives 0.
	 */
	private int getSign(int i) {
		int res = 0;
		switch (i) {
		case 0:
			res = R.drawable.anf0034;
			break;
		case 1:
			res = R.drawable.anf0187;
			break;
		case 2:
			res = R.drawable.anf0186;
			break;
		case 3:
			res = R.drawable.anf0185;
			break;
		case 4:
			res = R.drawable.anf0032;
			break;
		}
		return res;
	}

	@Override
	public void onUpdateFinish(BuildModel model) {
		// Before initializeControls runs the list view is null, so this is the first load, and the
		// pictures of all constructions are requested next. Later updates, from build or destroy,
		// refresh the selected item's info on the UI thread and unlock.
		if (m_constructions == null) {
			List<Integer> ids = new ArrayList<Integer>();
			List<Integer> heroes = m_mdlBuild.getConstructions();
			for (Integer id : heroes) {
				ids.add(m_mdlBuild.getPictureId(id));
			}
			m_mdlPictures.request(ids);
			m_mdlPictures.update();
		} else {
			runOnUiThreadIfNot(new Runnable() {
				@Override
				public void run() {
					setInfo();
				}
			});
			unlock();
		}

	}

	@Override
	public void onFail(Throwable th) {
		// A failed request only releases the lock, and the shown data stays as it was.
		unlock();
	}
}
