/*
 * Shows one object as a small tile: its picture, a quantity label overlaid on top and a strength
 * label at the bottom. The layout is inflated and its child views are looked up once in init.
 * After that, setData fills them from the stored object data. The bitmap comes from the picture
 * model when one was given; otherwise the picture id is treated as a drawable resource.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import ru.ralladex.client.android.R;
import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.utils.StringUtils;

public class GArtefactViewSmall extends AbstractAdapterItem {
	
	private ImageView 		m_image = null;
	private GBorderedTextView m_top = null;
	private GBorderedTextView m_bottom = null;

	public GArtefactViewSmall(Context context) {
		super(context);
		
		init();
	}
	
	public GArtefactViewSmall(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}
	
	public GArtefactViewSmall(Context context, ObjectData data, AbstractResourceModel<Bitmap, ?> model) {
		super(context);
		
		// Data and model are stored before init, so its setData(null) call already renders them.
		m_data = data;
		m_mdlPictures = model;
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.gview_artefact_small, this, true);

		m_image = (ImageView) this.findViewById(R.id.id_gview_artefact_small_picture);

		m_bottom = (GBorderedTextView) this.findViewById(R.id.id_gview_artefact_small_strength);
		m_top    = (GBorderedTextView) this.findViewById(R.id.id_gview_artefact_small_quantity);

		setData(null);
	}

	@Override
	public void setData(ObjectData data) {
		// A null argument keeps the previous data, so setData(null) just redraws it.
		if (null != data) {
			m_data = data;
		}
		
		if (null != m_data) {
			if (m_mdlPictures != null) {
				m_image.setImageBitmap(m_mdlPictures.getResource(m_data.getPictureId()));
			} else {
				m_image.setImageResource(m_data.getPictureId());
			}
		
			Integer qty = m_data.getProperty(ObjectProperty.QUANTITY);
			
			// The quantity shows only from 2 up; a quantity of 1 or none leaves the label
			// INVISIBLE, which still keeps its space in the layout.
			if (null != qty && 1 < qty) {
				m_top.setVisibility(android.view.View.VISIBLE);
				m_top.setText(StringUtils.number(qty));
			} else {
				m_top.setVisibility(android.view.View.INVISIBLE);
			}
			
			Integer dStrength = m_data.getProperty(ObjectProperty.STRENGTH);
			
			if (null != dStrength && 0 < dStrength) {
				m_bottom.setVisibility(android.view.View.VISIBLE);
				m_bottom.setText(Integer.toString(dStrength));
			} else {
				m_bottom.setVisibility(android.view.View.INVISIBLE);
			}
		}
	}
}
