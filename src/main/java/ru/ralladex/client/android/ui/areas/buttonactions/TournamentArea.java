/*
 * Builds the screen for creating a tournament: an arena spinner with pictures, a start date and
 * time, a player limit, an entry payment and a challenge text, each wired to write its value back
 * into a TournamentModel. requestData starts the tournament and label-string loads, onDataChanged
 * then requests the arena pictures, and isDataReady waits for all three. updateControls fills the
 * widgets from the model. The create button locks the area until onSuccess or onFail unlocks it,
 * and success shows a message dialog, marks the previous area for refresh and closes the action.
 */
package ru.ralladex.client.android.ui.areas.buttonactions;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.areas.ButtonActionArea;
import ru.ralladex.client.android.utils.GDateFormatUtils;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GEditText;
import ru.ralladex.client.android.view.GSpinner;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.core.datamodels.impl.buttonactions.TournamentModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class TournamentArea extends ButtonActionArea implements TournamentModel.ITournamentModelListener {

	// Models
	private TournamentModel m_mdlTournament = null; 
	/**
	 * Label strings, loaded with the ids below and read by initializeControls for the arena prompt
	 * and field labels.
	 */
	private PCStringsModel m_mdlStrings = new PCStringsModel();
	
	// UI
	private Spinner m_arenas;
	private GTextView m_date;
	private GTextView m_time;
	private GSpinner m_players;
	private GSpinner m_payment;
	private GEditText m_challenge;

	/**
	 * String ids requested in requestData; initializeControls reads them by index: 1 for the arena
	 * prompt, 2 players, 3 payment, 5 challenge, 6 start.
	 */
	private int[] ids = { 221, 222, 223, 224, 225, 226, 227 }; 
	/**
	 * The only player limits the players spinner offers.
	 */
	private List<Integer> dataPlayers = Arrays.asList(2, 4, 8, 16);

	/**
	 * registerListener returns the new model and subscribes this area to it, so the model's
	 * onDataChanged, onSuccess and onFail callbacks arrive here.
	 */
	public TournamentArea(String title, int selector, ObjectData tile) {
		super(title, selector);
		
		m_mdlTournament = registerListener(new TournamentModel(tile), this);
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_buttonactions_tournament;
	}

	@Override
	public void onUpdateFinish(TournamentModel model) {}

	/**
	 * Releases only the lock taken by the create click; the form keeps the values already entered.
	 */
	@Override
	public void onFail(Throwable e) {
		unlock();
	}

	@Override
	public void onSuccess(String message) {
		unlock();

		// Message dialog carrying the server message under this area's title, with all button
		// slots left null.
		showDialog(
			m_layout.getContext(), 
			null, 
			getTitle(),
			message, 
			null, null, 
			null, null, 
			null, null, 
			null, null, 
			getSelector());
		
		// The previous area is flagged to refresh on return before this action is closed.
		setPrevAreaMode(MODE_PREV_AREA_REFRESH);
		getLocationScreen().getButtonsPanel().closeCurrentAction();
	}

	@Override
	public void onDataChanged() {
		// This local list shadows the ids field; it collects picture ids of arenas whose id is
		// positive, so arenas with 12, 0 and 7 lead to a request for [12, 7].
		List<Integer> ids = new ArrayList<>();
		for(ObjectData data : m_mdlTournament.getArenas()) {
			if(data.getPictureId() > 0) {
				ids.add(data.getPictureId());
			}
		}
		m_mdlPictures.request(ids);
		m_mdlPictures.update();
	}

	@Override
	public void requestData() {
		// Arena pictures are not requested here; they follow in onDataChanged once the tournament
		// model has its arena list.
		m_mdlTournament.update();
		m_mdlStrings.request(ids);
		m_mdlStrings.update();
	}

	@Override
	public boolean isDataReady() {
		// The picture check matters because the arena rows in updateControls read their bitmaps
		// from m_mdlPictures.
		return m_mdlTournament.isDataReady() 
			&& m_mdlPictures.isDataReady()
			&& m_mdlStrings.isDataReady();
	}

	@SuppressLint("InflateParams")
	@Override
	public void updateControls() {
		// Adapter over the model's arena list whose rows use a custom layout with picture, name
		// and location instead of the plain text item.
		ArrayAdapter<ObjectData> adpFacilities = new ArrayAdapter<ObjectData>(m_arenas.getContext(), android.R.layout.simple_spinner_item, m_mdlTournament.getArenas()) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				LinearLayout row = (LinearLayout)view;
				// A recycled row is reused as is; a new row is inflated only when none is passed
				// in.
				if(view == null) {
					view = row = (LinearLayout)((LayoutInflater)m_arenas.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_constuction, null);
				}
				ObjectData item = getItem(position);

				ImageView constructionImage = (ImageView)row.findViewById(R.id.id_row_buttonactions_construction_image);
				constructionImage.setImageBitmap(m_mdlPictures.getResource(item.getPictureId()));
				
				GTextView constructionName = (GTextView)row.findViewById(R.id.id_row_buttonactions_construction_name);
				constructionName.setText(item.getName());
				
				// An empty or absent location collapses the text view to height 0 rather than
				// clearing it, which also hides text left over in a recycled row.
				String location = item.getProperty(ObjectProperty.TOURNIRS_PLACE);
				GTextView constructionLocation = (GTextView)row.findViewById(R.id.id_row_buttonactions_construction_location);
				int visible;
				if(location != null && !location.toString().isEmpty()) {
					constructionLocation.setText(location.toString());
					visible = LinearLayout.LayoutParams.WRAP_CONTENT;
				} else {
					visible = 0;
				}
				
				// Changing the height through LayoutParams needs requestLayout for the new size to
				// be applied.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) constructionLocation.getLayoutParams();
				lp.height = visible;
				constructionLocation.requestLayout();
				
				return view;
			}
			
			// The dropdown list reuses getView, so its entries show the same picture, name and
			// location as the selected row.
			@Override
			public View getDropDownView(int position, View view, ViewGroup parent) {
				return getView(position, view, parent);
			}
		};
		
		adpFacilities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_arenas.setAdapter(adpFacilities);
		// Time and date labels are both formatted from the single Calendar the model returns.
		m_time.setText(GDateFormatUtils.TIME_FORMATTER.format(m_mdlTournament.getTime().getTime()));
		m_date.setText(GDateFormatUtils.DATE_FORMATTER.format(m_mdlTournament.getTime().getTime()));

		m_players.setValue(m_mdlTournament.getPlayersMax());
		// The model's current payment becomes the spinner's lower bound, so the user can raise the
		// payment but not set it below that value.
		m_payment.setMinMax(m_mdlTournament.getPayment(), Integer.MAX_VALUE);
		m_payment.setValue(m_mdlTournament.getPayment());
		
		// Unlocks only after every widget has been filled from the model.
		unlock();
	}
	
	@Override
	public void initializeControls() {
		super.initializeControls();
		
		m_arenas = (Spinner) m_layout.findViewById(R.id.id_area_buttonactions_tournament_arena);
		m_arenas.setPrompt(m_mdlStrings.getResource(ids[1]));
		// Each selection stores the chosen ObjectData in the model; onNothingSelected leaves the
		// model's arena unchanged.
		m_arenas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				m_mdlTournament.setArena((ObjectData)parent.getSelectedItem());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		GTextView start = (GTextView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_start);
		start.setText(m_mdlStrings.getResource(ids[6]));

		GTextView players = (GTextView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_players_label);
		players.setText(m_mdlStrings.getResource(ids[2]));
        
		GTextView paymentLabel = (GTextView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_payment_label);
		paymentLabel.setText(m_mdlStrings.getResource(ids[3]));

		GTextView challengeLabel = (GTextView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_challenge_label);
		challengeLabel.setText(m_mdlStrings.getResource(ids[5]));

		m_time = (GTextView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_time);
		registerClickListener(m_time, new View.OnClickListener() {
			
            @Override
            public void onClick(final View v) {
                // The picker opens at the model's hour and minute in 24-hour mode; on confirm the
                // hour and minute are set on the Calendar from getTime and the label is redrawn on
                // the UI thread.
                final Calendar calendar = m_mdlTournament.getTime();
                new TimePickerDialog(m_layout.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker t, int hour, int min) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, min);
                        runOnUiThreadIfNot(new Runnable() {
                        	
                            @Override
                            public void run() {
                                m_time.setText(GDateFormatUtils.TIME_FORMATTER.format(m_mdlTournament.getTime().getTime()));
                            }
                        });
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        });

        m_date = (GTextView) m_layout.findViewById(R.id.id_area_buttonactions_tournament_date);
        registerClickListener(m_date, new View.OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                final Calendar calendar = m_mdlTournament.getTime();
                // The model's year is shifted by 2550 against the picker's year
                new DatePickerDialog(m_layout.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker v, int year, int month, int day) {
                        // Adding 2550 back reverses the subtraction used to seed the dialog, so
                        // confirming without changes keeps the year unchanged.
                        calendar.set(year + 2550, month, day);
                        runOnUiThreadIfNot(new Runnable() {
                        	
                            @Override
                            public void run() {
                                m_date.setText(GDateFormatUtils.DATE_FORMATTER.format(m_mdlTournament.getTime().getTime()));
                            }
                        });
                    }
                }, calendar.get(Calendar.YEAR) - 2550, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

		// The view found here must implement AndroidArea.IRemovable, otherwise this cast throws
		// ClassCastException.
		m_players = (GSpinner) registerRemovable((AndroidArea.IRemovable) m_layout.findViewById(R.id.id_area_buttonactions_tournament_players));
		m_players.setList(dataPlayers);
		m_players.addNumberChangedListener(new GSpinner.IGSpinnerNumberChangedListener() {
			@Override
			public void onNumberChanged(GSpinner view) {
				// Every spinner change is copied into the model right away.
				m_mdlTournament.setPlayersMax(view.getValue());
			}
		});
		
		m_payment = (GSpinner) registerRemovable((AndroidArea.IRemovable) m_layout.findViewById(R.id.id_area_buttonactions_tournament_payment));
		m_payment.addNumberChangedListener(new GSpinner.IGSpinnerNumberChangedListener() {
			@Override
			public void onNumberChanged(GSpinner view) {
				m_mdlTournament.setPayment(view.getValue());
			}
		});
		// Sets the icon drawn beside the payment value.
		m_payment.setSignResId(R.drawable.anf0098);

		m_challenge = (GEditText) m_layout.findViewById(R.id.id_area_buttonactions_tournament_challenge);
		m_challenge.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// The whole text is stored after each edit, so clearing the field stores an empty
				// string.
				m_mdlTournament.setChallenge(s.toString());
			}
		});

		registerClickListener((GButton)m_layout.findViewById(R.id.id_area_buttonactions_tournament_action), new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// Locking before create blocks repeat clicks until onSuccess or onFail unlocks.
				lock();
				m_mdlTournament.create();
			}
		});		
	}
	
}
