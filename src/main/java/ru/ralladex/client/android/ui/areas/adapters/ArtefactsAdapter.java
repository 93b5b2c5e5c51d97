/*
 * Binds ObjectData items to GArtefactView tiles for a list. getView builds a tile only when no
 * recycled view is given, giving it the shared GSelectImageGroup and the sign resource, and
 * records it so destroy can release every tile it made. Each call then rewrites every field the
 * tile shows from the item's properties, so a recycled tile picks up the new item's values.
 * Selection is redrawn from the parent HorizontialListView's selected position.
 */
package ru.ralladex.client.android.ui.areas.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.view.GArtefactView;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.utils.StringUtils;

public class ArtefactsAdapter extends ArrayAdapter<ObjectData> implements AndroidArea.IRemovable {
	private Context m_context;
	private AbstractResourceModel<Bitmap, ?> m_mdlPictures;
	private int m_cashResId;
	private GSelectImageGroup m_group;
	/**
	 * Every tile this adapter has created, kept so destroy can call destroy on each; recycled
	 * tiles are not added again.
	 */
	private List<GArtefactView> m_views = new ArrayList<GArtefactView>();
	
	public ArtefactsAdapter(Context context,
			GSelectImageGroup group,
			int cashResId,
			AbstractResourceModel<Bitmap, ?> mdlPictures,
			List<ObjectData> objects) {
		super(context, R.layout.gview_artefact, objects);
		this.m_context = context;
		this.m_group = group;
		this.m_cashResId = cashResId;
		this.m_mdlPictures = mdlPictures;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GArtefactView view = (GArtefactView)convertView;
		if (convertView == null) {
			convertView = new GArtefactView(m_group, m_context);
			view = (GArtefactView)convertView;
			// The sign is the same for every tile, so it is set once at creation rather than on
			// each bind.
			view.setSign(m_cashResId);
			m_views.add(view);
        }
		ObjectData inventory = getItem(position);	
        Integer quantity = inventory.getProperty(ObjectProperty.QUANTITY);
        Integer strength = inventory.getProperty(ObjectProperty.STRENGTH);
        Integer level = inventory.getProperty(ObjectProperty.LEVEL);
        view.setIdentifier(inventory.getId());
        view.setImage(m_mdlPictures.getResource(inventory.getPictureId()));
        // A missing quantity or one below 2 leaves the top blank; e.g. 1 gives "", while 5 gives
        // StringUtils.number(5).
        view.setTop(quantity == null ? "" : quantity < 2 ? "" : StringUtils.number(quantity));
        // Without a strength the level is shown instead
        if (strength == null) strength = level;
        // A missing or non-positive value leaves the bottom blank; e.g. strength null with level 3
        // shows "3", while strength 0 shows "" because the level is only used when strength is
        // null.
        view.setBottom(strength == null ? "" : strength <= 0 ? "" : strength.toString());
        // PRICE is applied first and PAY afterwards, so when both are present the tile ends up
        // with the PAY value.
        if (inventory.getProperty(ObjectProperty.PRICE)!=null){
			view.setParameter(inventory.getProperty(ObjectProperty.PRICE));
		} else if (inventory.getProperty(ObjectProperty.PAY)==null){
			// Neither price nor pay: clear what a reused view may still show.
			view.setParameter(null);
		}
		if (inventory.getProperty(ObjectProperty.PAY)!=null){
			view.setParameter(inventory.getProperty(ObjectProperty.PAY));
		}
		Integer set_quantity = inventory.getProperty(ObjectProperty.SET_QUANTITY);
		// A missing SET_QUANTITY counts as 0, which gives an unchecked tile.
		if (set_quantity == null) set_quantity = 0;
		view.setValue(set_quantity);
		view.check(set_quantity != null && set_quantity > 0);
		// Selection is cleared first because a recycled tile may still be selected from another
		// position; only the parent's current selected position is selected again.
		view.select(false);
		if (parent instanceof HorizontialListView) {
    		final HorizontialListView lstHero = (HorizontialListView)parent;
    		if (lstHero.getSelectedItemPosition() == position) {
				view.select();
			}
    	}
		return convertView;
	}

	/**
	 * Releases every created tile and drops the group and context references; m_views is emptied,
	 * so a second call finds no tiles to destroy.
	 */
	@Override
	public void destroy() {
		m_group = null;
		m_context =  null;
		for (GArtefactView view : m_views) {
			view.destroy();
		}
		m_views.clear();
	}
}
