/*
 * Shows a location's mini-map in a modal, with a marker for the player's union. Loading runs as a
 * chain: requestData, or a finished location load, updates the mini-map model. Its onUpdateFinish
 * then asks the pictures model for the map's picture, and the pictures listener refreshes the
 * controls on the UI thread. getView sizes the map image from that bitmap and keeps the marker
 * view, so later position changes from the location screen can move the marker through
 * updatePosition. The integer list in the mini-map data is shared state: getView appends the
 * bitmap size to it, and updatePosition reads sizes and default coordinates from it.
 */
package ru.ralladex.client.android.ui.areas;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.annotations.SingletonArea;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.LocationModel;
import ru.ralladex.client.core.datamodels.impl.MiniMapModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.model.location.Location;
import ru.ralladex.client.core.model.objects.GameObject;
import ru.ralladex.client.core.model.objects.GameProperty;

@SingletonArea
public class MiniMapArea extends AreaModal implements IDataModelListener<MiniMapModel> {

	/**
	 * The marker view stays null until getView runs, and updatePosition does nothing while it is
	 * null.
	 */
	private ImageView m_position;

	private MiniMapModel m_mdlMiniMap = null;

	private MobilePicturesModel m_mdlPictures = createModelInstance(MobilePicturesModel.class);

	public MiniMapArea() {
		m_mdlMiniMap = registerListener(new MiniMapModel(), this);

		registerListener(m_mdlPictures, new IDataModelListener<MobilePicturesModel>() {
			@Override
			public void onUpdateFinish(MobilePicturesModel p_pModel) {
				// Picture updates can finish before the view exists, and refreshing then would
				// touch controls that are not built yet.
				if (!isControlsInitialized()) {
					return;
				}

				runOnUiThreadIfNot(new Runnable() {
					@Override
					public void run() {
						updateControls();
					}
				});
			}

			@Override
			public void onFail(Throwable e) {
			}
		});

		// Opened from the battle screen there is no location screen to follow.
		if (getLocationScreen() != null)
		getLocationScreen().registerLocationListener(this, new LocationModel.ILocationModelListener() {
			@Override
			public void onUpdateFinish(LocationModel p_pModel) {
			}

			@Override
			public void onStopMining(Location location, GameObject obj) {
			}

			@Override
			public void onStartMining(Location location, GameObject obj) {
			}

			@Override
			public void onStartLoading(Location location, GameObject mainUnion) {
			}

			@Override
			public void onShowUnionInformation(GameObject obj) {
			}

			@Override
			public void onShowObjectInformation(String info) {
			}

			@Override
			public void onShowBuilding(int id, int code, boolean inside) {
			}

			@Override
			public void onRemoveObjects(Location location, Collection<? extends GameObject> objects) {
			}

			@Override
			public void onReleaseLocation(Location location) {
			}

			@Override
			public void onInititialized(Location location) {
			}

			@Override
			public void onFinishLoading(Location p_pLocation) {
				// Re-initializes and reloads the mini-map for the newly loaded location; when it
				// completes, the chain continues in onUpdateFinish below.
				lock();
				m_mdlMiniMap.init();
				m_mdlMiniMap.update();
			}

			@Override
			public void onFail(Throwable e) {
			}

			@Override
			public void onChangedUnionPosition(Location location, int newX, int newY, LocationModel.PositionInfo info) {
				// Moves are ignored until the controls exist. The new coordinates are copied into
				// finals so the UI-thread runnable can capture them.
				if (isControlsInitialized()) {
					final int x = newX;
					final int y = newY;
					runOnUiThreadIfNot(new Runnable() {
						@Override
						public void run() {
							updatePosition(x, y);
						}
					});
				}
			}

			@Override
			public void onChangedProperty(GameObject obj, GameProperty<?> property) {
			}

			@Override
			public void onNeedAttack(int id) {
			}

			@Override
			public void onAddObjects(Location location, Collection<? extends GameObject> objects) {
			}

			@Override
			public void onCloseBuilding() {
			}

			@Override
			public void onOnChangeTitle() {
			}

			@Override
			public void onNewLocation() {
			}
		});
	}

	@Override
	public void requestData() {
		m_mdlMiniMap.update();
	}

	@Override
	public boolean isDataReady() {
		// Both the data and its picture are needed, because getView reads the bitmap and its size.
		return m_mdlMiniMap.isDataReady() && m_mdlPictures.isDataReady();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView() {
		View pView = getInflater().inflate(R.layout.scr_minimap, null);

		ObjectData mdDate = m_mdlMiniMap.getData();
		Bitmap pMiniMap = m_mdlPictures.getResource(mdDate.getPictureId());

		GTextView pTitle = (GTextView) pView.findViewById(R.id.id_minimap_title);
		// Without a location screen, the title is taken from the battle screen's location label in
		// the activity.
		pTitle.setText(getLocationScreen() != null ? getLocationScreen().getLocationName() : ((TextView) GameActivity.getInstance().findViewById(R.id.id_area_battle_location)).getText());

		ImageView pMap = (ImageView) pView.findViewById(R.id.id_minimap_content);
		RelativeLayout.LayoutParams mapParams = (RelativeLayout.LayoutParams) pMap.getLayoutParams();
		// The view is sized to the bitmap's pixel size times screen density; for example, a 120x80
		// bitmap at density 2 gives a 240x160 view.
		mapParams.width = (int) (pMiniMap.getWidth() * ViewHelper.getDensity());
		mapParams.height = (int) (pMiniMap.getHeight() * ViewHelper.getDensity());
		pMap.requestLayout();
		pMap.setImageBitmap(pMiniMap);

		m_position = (ImageView) pView.findViewById(R.id.id_minimap_position);

		List<Integer> piMiniMap = mdDate.getProperty(ObjectProperty.LIST_INTEGERS);
		// Appends the bitmap width and height. updatePosition multiplies by entries 4 and 5 and
		// returns early when the list has fewer than six entries.
		piMiniMap.add(pMiniMap.getWidth());
		piMiniMap.add(pMiniMap.getHeight());

		// Passing -1 makes updatePosition use the stored coordinates at entries 2 and 3.
		updatePosition(-1, -1);

		Button pClose = (Button) pView.findViewById(R.id.id_minimap_close);
		registerClickListener(pClose, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		return pView;
	}

	protected void updatePosition(int x, int y) {
		if (m_position != null) {
			ObjectData mdDate = m_mdlMiniMap.getData();
			if (mdDate == null) {
				return;
			}
			List<Integer> piData = mdDate.getProperty(ObjectProperty.LIST_INTEGERS);

			// Entries 0 and 1 are the divisors for x and y, entries 2 and 3 are the default
			// coordinates, and entries 4 and 5 are the multipliers.
			if (piData == null || piData.size() < 6) {
				return;
			}

			if (x == -1) {
				x = piData.get(2);
			}

			if (y == -1) {
				y = piData.get(3);
			}

			RelativeLayout.LayoutParams posParams = (RelativeLayout.LayoutParams) m_position.getLayoutParams();
			// Scales x by entry 4 over entry 0 in integer arithmetic, multiplying first so less is
			// truncated, then subtracts a fixed offset and applies density. For example, x=50 with
			// entries 200 and 100 at density 2 gives (50*200/100 - 17) * 2 = 166.
			posParams.leftMargin = (int) (((x * piData.get(4) / piData.get(0)) - 17) * ViewHelper.getDensity());
			posParams.topMargin = (int) (((y * piData.get(5) / piData.get(1)) - 39) * ViewHelper.getDensity());
			m_position.requestLayout();
		}
	}

	@Override
	public void onUpdateFinish(MiniMapModel p_pModel) {
		if (m_mdlMiniMap.getData() != null) {
			// Requests only this map's picture id, so the pictures listener fires once that
			// picture is loaded.
			m_mdlPictures.request(new int[] {m_mdlMiniMap.getData().getPictureId()});
			m_mdlPictures.update();
		}
	}

	@Override
	public void onFail(Throwable e) {
	}
}
