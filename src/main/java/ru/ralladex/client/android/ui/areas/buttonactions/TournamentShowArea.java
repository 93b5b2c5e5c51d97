/*
 * Shows details of an existing tournament from the ObjectData it was opened with: a picture, name,
 * class and level, then the arena, player counts, start time, entry payment, prize fund and
 * challenge text. requestData loads two pictures and the label strings, and isDataReady waits for
 * both before initializeControls fills the views straight from the data's properties. A join
 * button is kept only when the TYPE property is 0; pressing it locks the area and asks the model
 * to join. Either result removes the button and unlocks, and success also marks the previous area
 * for refresh.
 */
package ru.ralladex.client.android.ui.areas.buttonactions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.ui.areas.ButtonActionArea;
import ru.ralladex.client.android.view.GBorderedTextView;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.core.datamodels.impl.buttonactions.TournamentModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.utils.StringUtils;

public class TournamentShowArea extends ButtonActionArea implements TournamentModel.ITournamentModelListener {

	// Models
	private TournamentModel m_mdlTournament = null; 
	private PCStringsModel m_mdlStrings = new PCStringsModel();
	
	/**
	 * Label string ids; initializeControls reads indices 1 (payment), 2 (fund) and 4 (start).
	 */
	private int[] ids = { 223, 224, 225, 226, 227 }; 
	
	public TournamentShowArea(String title, int selector, ObjectData data) {
		super(title, selector);
		
		m_mdlTournament = registerListener(new TournamentModel(data), this);
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_buttonactions_tournament_info;
	}

	@Override
	public void onUpdateFinish(TournamentModel model) {}

	@Override
	public void onFail(Throwable e) {
		// The view removal is posted to the UI thread when needed; after any join result the
		// button is gone, so one join attempt can be made each time the area is shown.
		runOnUiThreadIfNot(new Runnable() {
			
			@Override
			public void run() {
				removeButton();
			}
		});
		unlock();
	}

	@Override
	public void onSuccess(String message) {
		runOnUiThreadIfNot(new Runnable() {
			
			@Override
			public void run() {
				removeButton();
			}
		});
		setPrevAreaMode(MODE_PREV_AREA_REFRESH);
		unlock();
	}

	@Override
	public void onDataChanged() {}

	@Override
	public void requestData() {
		// Requests both the data's own picture and the picture named by HERO_MOBILE_IMAGE_CODE,
		// which initializeControls later reads from the same model.
		m_mdlPCPictures.request(
				new int[] {
						m_mdlTournament.getData().getPictureId(),
						m_mdlTournament.getData().getProperty(ObjectProperty.HERO_MOBILE_IMAGE_CODE).intValue()
					});
		m_mdlPCPictures.update();
		
		m_mdlStrings.request(ids);
		m_mdlStrings.update();
	}

	@Override
	public boolean isDataReady() {
		return m_mdlStrings.isDataReady() && m_mdlPCPictures.isDataReady();
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		
		ObjectData data = m_mdlTournament.getData();

		ImageView union = (ImageView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_info_union_image);
		union.setImageBitmap(m_mdlPCPictures.getResource(data.getProperty(ObjectProperty.HERO_MOBILE_IMAGE_CODE).intValue()));

		GTextView unionName = (GTextView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_info_union_name);
		unionName.setText(data.getName());
		
		GTextView unionClazz = (GTextView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_info_union_clazz);
		unionClazz.setText(data.getProperty(ObjectProperty.AIM));
		
		GBorderedTextView unionLevel = (GBorderedTextView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_info_union_level);
		unionLevel.setText(data.getProperty(ObjectProperty.LEVEL).toString());
		
		ImageView arena = (ImageView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_info_arena_image);
		// Two picture ids are shown from bundled drawables; any other id uses the downloaded
		// bitmap.
		if(data.getPictureId() == 6077){
			arena.setImageResource(R.drawable.anf0009);
		}else if(data.getPictureId() == 6076){
			arena.setImageResource(R.drawable.anf0010);
		} else {
			arena.setImageBitmap(m_mdlPCPictures.getResource(data.getPictureId()));
		}
		
		GTextView arenaName = (GTextView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_info_arena_name);
		// Shows the place followed by "(players/max)"; & 0xFF keeps the low eight bits so each
		// count reads 0 to 255, giving e.g. "Hall(3/8)".
		arenaName.setText(data.getProperty(ObjectProperty.TOURNIRS_PLACE)
				+ "("
				+ (data.getProperty(ObjectProperty.PLAYERS) & 0xFF)
				+ "/"
				+ (data.getProperty(ObjectProperty.MAX_PLAYERS) & 0xFF)
				+ ")");
		
		GTextView arenaLocation = (GTextView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_info_arena_location);
		arenaLocation.setText(data.getProperty(ObjectProperty.TOURNIRS_PLACE_LOCATION));

		GTextView start = (GTextView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_info_start_label);
		start.setText(m_mdlStrings.getResource(ids[4]));
		
		GTextView startValue = (GTextView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_info_start);
		startValue.setText(data.getProperty(ObjectProperty.TOURNIRS_START_TIME));
		
		GTextView paymentLabel = (GTextView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_info_payment_label);
		paymentLabel.setText(m_mdlStrings.getResource(ids[1]));
		
		GTextView fondLabel = (GTextView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_info_fond_label);
		fondLabel.setText(m_mdlStrings.getResource(ids[2]));
		
		GPriceView paymentValue = (GPriceView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_info_payment);
		paymentValue.setText(StringUtils.number(data.getProperty(ObjectProperty.TOURNIRS_PAYMENT).intValue()));
		
		GPriceView fondValue = (GPriceView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_info_fond);
		// The fund is current players times payment, e.g. 3 players at 500 give 1500, formatted by
		// StringUtils.number.
		int tournirPayment = data.getProperty(ObjectProperty.TOURNIRS_PAYMENT).intValue();
		fondValue.setText(StringUtils.number((data.getProperty(ObjectProperty.PLAYERS) & 0xFF)*tournirPayment));
		
		GTextView description = (GTextView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_info_description);
		description.setText(data.getProperty(ObjectProperty.TOURNIRS_CHALLENGE));
		
		final int type = data.getProperty(ObjectProperty.TYPE).intValue();
		// A nonzero TYPE removes the join button at once, so no join listener is registered.
		if(type != 0){
			removeButton();
		} else {
			registerClickListener((GButton)m_layout.findViewById(R.id.id_area_buttonactions_tournament_info_action), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					lock();
					m_mdlTournament.join();
				}
			});
		}
		
		unlock();
	}

	/**
	 * Finds the button by id and detaches it from its parent view.
	 */
	private void removeButton() {
		GButton button = (GButton)m_layout.findViewById(R.id.id_area_buttonactions_tournament_info_action);
		((ViewGroup)button.getParent()).removeView(button);
	}
	
}
