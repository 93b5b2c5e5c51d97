/*
 * Shows a bottom-aligned filter panel where the user toggles object-type filters, picks a date
 * range, types search text and expands or collapses the panel. The static block restores the saved
 * filter state into the shared FilterModel when the class is loaded. requestData loads the label
 * strings and the filter data; once isDataReady reports both models ready, updateControls builds
 * the type list, wires the buttons and sizes the panel. Apply passes the search text and dates to
 * the model, and onDestroy saves the state to preferences before clearing the dates and search in
 * the model.
 */
package ru.ralladex.client.android.ui.areas;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Calendar;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.annotations.CloseOnBackArea;
import ru.ralladex.client.android.annotations.SingletonArea;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.utils.GDateFormatUtils;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GEditText;
import ru.ralladex.client.android.view.GSelectImage;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.IStoredPreferences;
import ru.ralladex.client.core.datamodels.impl.FilterModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.IDRMotor;

@CloseOnBackArea
@SingletonArea
public class FilterArea extends AndroidArea implements FilterModel.IFilterModelListener {

	private StringsModel m_mdlStrings = new StringsModel();
	private FilterModel m_mdlFilter = FilterModel.getInstance();

	private boolean m_ext = false;
	
	/**
	 * String resource ids passed to StringsModel; index 0 or 4 is the extend-button text, index 1
	 * the search hint, and index position + 5 the label of each type in the list.
	 */
	private int ids[] = {68, 69, 70, 71, 72, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102};
	
	static{
		// Runs once when the class loads, so the model holds the saved values before any instance
		// asks for data. It reads the same keys that onDestroy writes.
		IStoredPreferences pref = IDRMotor.getApplication().getPreferences();
		
		for(FilterModel.FilterType type: FilterModel.getInstance().getTypes())
			FilterModel.getInstance().setFiltersTypes(type, pref.getInteger("filtertypes" + type.code(), 0xFFFF));
		
		// Dates are stored in seconds, so a zero default means no saved date.
		FilterModel.getInstance().setDateFrom(pref.getInteger("filterdatefrom", 0));
		FilterModel.getInstance().setDateTo(pref.getInteger("filterdateto", 0));
	}
	
	@Override
	public void onUpdateFinish(FilterModel model) {
	}
	
	@Override
	public void requestData() {
		m_mdlStrings.request(ids);
		m_mdlStrings.update();
		m_mdlFilter.update();
	}

	@Override
	public boolean isDataReady() {
		// Both models must report ready; if either is still loading, the area is not ready.
		return m_mdlStrings.isDataReady() && m_mdlFilter.isDataReady();
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
	
		HorizontialListView list = (HorizontialListView) getViewGroup().findViewById(R.id.id_area_filter_types);
		
		// The 47 is scaled by screen density, so at density 2 each item is 94 pixels wide.
		list.setFixedWidth((int)(47 * ViewHelper.getDensity()));
		
		registerClickListener((Button) getViewGroup().findViewById(R.id.id_area_filter_close), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	@SuppressLint("InflateParams")
	@Override
	public void updateControls() {

		final HorizontialListView list = (HorizontialListView) getViewGroup().findViewById(R.id.id_area_filter_types);
		
		// The expanded state is re-read from preferences on every update, so it reflects what
		// onDestroy last saved.
		m_ext = IDRMotor.getApplication().getPreferences().getBoolean("filterext", false);
		
		List<ObjectData> objects = m_mdlFilter.getTypesFilter();
		
		// Assigns a selector drawable by type id. Ids 1 to 14 map to selectors 00 to 13, and any
		// other id keeps whatever picture id it already had.
		for(ObjectData filter : objects)
			switch(filter.getId()){
			case	1:	filter.setPictureId(R.drawable.filter_00_selector); break;
			case	2:	filter.setPictureId(R.drawable.filter_01_selector); break;
			case	3:	filter.setPictureId(R.drawable.filter_02_selector); break;
			case	4:	filter.setPictureId(R.drawable.filter_03_selector); break;
			case	5:	filter.setPictureId(R.drawable.filter_04_selector); break;
			case	6:	filter.setPictureId(R.drawable.filter_05_selector); break;
			case	7:	filter.setPictureId(R.drawable.filter_06_selector); break;
			case	8:	filter.setPictureId(R.drawable.filter_07_selector); break;
			case	9:	filter.setPictureId(R.drawable.filter_08_selector); break;
			case	10:	filter.setPictureId(R.drawable.filter_09_selector); break;
			case	11:	filter.setPictureId(R.drawable.filter_10_selector); break;
			case	12:	filter.setPictureId(R.drawable.filter_11_selector); break;
			case	13:	filter.setPictureId(R.drawable.filter_12_selector); break;
			case	14:	filter.setPictureId(R.drawable.filter_13_selector); break;
			default:
			}
		
		list.removeAllViewsInLayout();
		
		ArrayAdapter<ObjectData> adapter = new ArrayAdapter<ObjectData> (getViewGroup().getContext(),
                -1, objects) {
		     
		     @Override
			public View getView(int position, View convertView, ViewGroup parent) {
		         
		    	 LinearLayout view = (LinearLayout) convertView;
		         
		         // Only a new view is inflated and resized to 42 by 42; a recycled convertView
		         // keeps its earlier size.
		         if(convertView == null){
		        	 convertView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.element_filter, null, true);
		        	 view = (LinearLayout) convertView;
		        	 ((GSelectImage)view.findViewById(R.id.id_element_filter_image)).setSize(42, 42);
				 }

		         GSelectImage image = (GSelectImage)view.findViewById(R.id.id_element_filter_image);
		         ObjectData filter = getItem(position);
		         
		         image.setSelector(filter.getPictureId());       
		         // The selection is cleared first because a recycled view may still show the state
		         // of another item. It is set again only when the property SET_QUANTITY equals 1
		         // and the parent is the horizontal list.
		         image.select(false);
		 		
		 		if(parent instanceof HorizontialListView){
		 			Integer select = filter.getProperty(ObjectProperty.SET_QUANTITY);
		 			if(select != null && select == 1)
		 				image.select();	
		 		}
		 		
		         ((GTextView)view.findViewById(R.id.id_element_filter_text)).setText(m_mdlStrings.getResource(ids[position + 5]));
		         
		         return convertView;
		     }
		 };
		
		list.setAdapter(adapter);
		
		list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		         ObjectData filter = (ObjectData) arg0.getAdapter().getItem(arg2);
		         
		         if(filter != null){
		        	 GSelectImage image = (GSelectImage)((ViewGroup)arg1).findViewById(R.id.id_element_filter_image);
		        	 image.select();
		        	 // The model receives the image's selection state as read after select(), so
		        	 // the stored value follows what the image shows.
		        	 m_mdlFilter.setFilterValue(filter, image.isSelect());
		         }
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}
		});
		
		final GTextView extButton = (GTextView)getViewGroup().findViewById(R.id.id_area_filter_extend);
		extButton.setText(m_mdlStrings.getResource(ids[m_ext ? 4 : 0]));
		registerClickListener(extButton, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is flipped before getH is called, so the new height matches the new
				// mode: 135 becomes 350, times density.
				m_ext = !m_ext;
				extButton.setText(m_mdlStrings.getResource(ids[m_ext ? 4 : 0]));
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getViewGroup().getLayoutParams();
				// This edits the existing layout params in place; requestLayout is needed for the
				// new height to take effect.
				lp.height = (int) (getH() * ViewHelper.getDensity());
				getViewGroup().requestLayout();
			}
		});
		
		final GEditText search = (GEditText)getViewGroup().findViewById(R.id.id_area_filter_search);
		search.setHint(m_mdlStrings.getResource(ids[1]));
		
		final GTextView dateFrom = (GTextView)getViewGroup().findViewById(R.id.id_area_filter_dateFrom);
		dateFrom.setText(GDateFormatUtils.DATE_FORMATTER.format(m_mdlFilter.getDateFrom().getTime()));
		registerClickListener(dateFrom, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chosen date is written into the Calendar returned by getDateFrom, and the
				// label is refreshed through runOnUiThreadIfNot.
				final Calendar calendar = m_mdlFilter.getDateFrom();
				DatePickerDialog dlg = new DatePickerDialog(m_layout.getContext(), new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendar.set(year, monthOfYear, dayOfMonth);
						runOnUiThreadIfNot(new Runnable() {
							
							@Override
							public void run() {
								dateFrom.setText(GDateFormatUtils.DATE_FORMATTER.format(calendar.getTime()));
							}
						});
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dlg.show();
			}
		});
		
		final GTextView dateTo = (GTextView)getViewGroup().findViewById(R.id.id_area_filter_dateTo);
		dateTo.setText(GDateFormatUtils.DATE_FORMATTER.format(m_mdlFilter.getDateTo().getTime()));
		registerClickListener(dateTo, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flow as the start date, using the Calendar returned by getDateTo and the
				// end-date label.
				final Calendar calendar = m_mdlFilter.getDateTo();
				DatePickerDialog dlg = new DatePickerDialog(m_layout.getContext(), new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendar.set(year, monthOfYear, dayOfMonth);
						runOnUiThreadIfNot(new Runnable() {
							
							@Override
							public void run() {
								dateTo.setText(GDateFormatUtils.DATE_FORMATTER.format(calendar.getTime()));
							}
						});
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dlg.show();
			}
		});		
		
		GButton apply = (GButton)getViewGroup().findViewById(R.id.id_area_filter_apply);
		registerClickListener(apply, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only this button pushes the search text and the current dates to the model;
				// choosing dates alone does not call setExtendParams.
				m_mdlFilter.setExtendParams(search.getText().toString(), m_mdlFilter.getDateFrom(), m_mdlFilter.getDateTo());
			}
		});
		
		// Width wraps the content and height comes from getH scaled by density, so at density 1.5
		// the collapsed panel is 202 pixels tall.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (getH() * ViewHelper.getDensity()));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		getViewGroup().setLayoutParams(lp);
		
		// Called last, after every view and listener is set.
		unlock();
	}

	protected int getH(){
		// Heights in density-independent units for the expanded and collapsed panel.
		return m_ext ? 350 : 135;
	}
	
	@Override
	public void onDataChanged(int code) {
		
	}

	@Override
	public void onFail(Throwable th) {
		
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_filter;
	}
	
	@Override
	public void onDestroy() {
		
		IStoredPreferences pref = IDRMotor.getApplication().getPreferences();
		// Nothing is saved and nothing is reset when the preferences or the model are missing.
		if(pref != null && m_mdlFilter != null){
			
			for(FilterModel.FilterType type: m_mdlFilter.getTypes())
				pref.putInteger("filtertypes" + type.code(), type.filter);
			
			// Milliseconds are divided by 1000 to fit an int in seconds, matching the static
			// block's read. For example, 1,700,000,000,000 ms is stored as 1,700,000,000.
			pref.putInteger("filterdatefrom", (int)(m_mdlFilter.getDateFrom().getTimeInMillis()/1000));
			pref.putInteger("filterdateto", (int)(m_mdlFilter.getDateTo().getTimeInMillis()/1000));
			
			pref.putBoolean("filterext", m_ext);
			
			// Сбрасываем расширенные атрибуты для выборки
			m_mdlFilter.setDateFrom(0);
			// This runs after the dates are saved, so the stored values are the user's choices,
			// not the reset ones.
			m_mdlFilter.setDateTo(0);
			m_mdlFilter.setSearch("");
		}
		
		// The base teardown runs only after the state has been saved and reset.
		super.onDestroy();
	}
}
