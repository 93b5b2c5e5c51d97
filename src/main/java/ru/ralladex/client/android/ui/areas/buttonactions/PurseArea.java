/*
 * Shows the purse balance and, on request, a list of payments. The constructor registers this area
 * as the PurseModel listener. requestData asks the model for an update, and updateControls writes
 * the amount and releases the lock. The search button locks the area and asks the model for
 * payments. onListPayments filters them, builds a row adapter and installs it on the list. Each
 * row's info button stores its ObjectData as a tag, so the area's own onClick can show that
 * payment's name.
 */
package ru.ralladex.client.android.ui.areas.buttonactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.areas.ButtonActionArea;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.core.datamodels.impl.FilterModel;
import ru.ralladex.client.core.datamodels.impl.buttonactions.PurseModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class PurseArea extends ButtonActionArea implements PurseModel.IPurseModelListener, View.OnClickListener
{
	
	private PurseModel m_mdlPurse = null;
	
	private GPriceView m_amount;
	private ListView m_payments;
	private Button m_search;

	public PurseArea(String title, int selector)
	{
		super(title, selector);
		// registerListener returns the model it registered, so the field holds the same instance
		// that reports back to this area.
		m_mdlPurse = registerListener(new PurseModel(), this);
	}

	@Override
	protected int getLayoutResorce()
	{
		return R.layout.area_buttonactions_purse;
	}

	@Override
	public void requestData()
	{
		m_mdlPurse.update();		
	}

	@Override
	public void onUpdateFinish(PurseModel mdlSource){}

	@Override
	public void onSuccess(String errMessage)
	{
		unlock();
		if (errMessage != null && errMessage.length() > 0)
			showDialog(m_layout.getContext(), null, getTitle(), errMessage, null, null, null, null, null, null, null, null, getSelector());
	}

	@Override
	public void onFail(Throwable err){unlock();}

	@Override
	public void onDataChanged(){}
	
	@Override
	public boolean isDataReady()
	{
		// The area is ready only when both the base data and the purse model are ready.
		return super.isDataReady()&&m_mdlPurse.isDataReady();
	}
	
	@Override
	public void initializeControls()
	{
		super.initializeControls();
		m_amount = (GPriceView) getViewGroup().findViewById(R.id.id_area_buttonactions_purse_amount);
		m_payments = (ListView) getViewGroup().findViewById(R.id.id_area_buttonactions_purse_payments);
		
		m_search = (Button)getViewGroup().findViewById(R.id.id_area_buttonactions_purse_search);
		
		registerClickListener(m_search, new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// The lock stays on until onSuccess, onFail or onListPayments releases it.
				lock();
				m_mdlPurse.retreivePayments();
			}
		});
	}

	@Override
	public void updateControls()
	{
		m_amount.setText(Integer.toString(m_mdlPurse.getAmount()));		
		unlock();
	}

	@Override
	public void onListPayments(List<ObjectData> payments)
	{
		// The payments are filtered before display, and a final copy is kept for the anonymous
		// adapter below.
		payments = FilterModel.getInstance().filter(payments, FilterModel.FilterType.FILTER_PAYMENTS, true);
		final List<ObjectData> dsPayments = payments;
		
		final PurseArea area = this;
		
        
		// The resource id is -1 because getView is overridden, inflates its own row layout and
		// never calls the base implementation.
		final ArrayAdapter<ObjectData> adapter = new ArrayAdapter<ObjectData>(m_payments.getContext(), -1, dsPayments)
		{
            @Override
            public View getView(int position, View vRowView, ViewGroup parent)
            {
            	RelativeLayout row = (RelativeLayout)vRowView;
            	// A recycled row is reused, and a new one is inflated only when the list passes
            	// null.
            	if (vRowView == null) {
	                LayoutInflater inflater = (LayoutInflater) m_payments.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = (RelativeLayout) inflater.inflate(R.layout.row_buttonactions_payment, null);
                    vRowView = row;
            	}
            	
            	Button btnInfo = (Button) row.findViewById(R.id.id_row_buttonactions_payment_button);
            	// Every row's button shares this area as its listener, so the tag set below is
            	// what tells onClick which payment was pressed.
            	btnInfo.setOnClickListener(area);
            	
            	ObjectData spr = this.getItem(position);
            	ImageView img = (ImageView) row.findViewById(R.id.id_row_buttonactions_payment_image);
            	
            	// Only picture ids 1 and 3 are mapped to drawables; any other id passes 0 to
            	// setImageResource.
            	int pictureId = 0;
            	if (spr.getPictureId() == 1)
            		pictureId =  R.drawable.anf0197;
            	else if (spr.getPictureId() == 3)
            		pictureId =  R.drawable.anf0198;
            	img.setImageResource(pictureId);
            	
            	GTextView lblAmount = (GTextView) row.findViewById(R.id.id_row_buttonactions_payment_amount);
            	GTextView lblDate = (GTextView) row.findViewById(R.id.id_row_buttonactions_payment_date);
            	GTextView lblDescription = (GTextView) row.findViewById(R.id.id_row_buttonactions_payment_desciption);
            	
            	lblAmount.setText(spr.getProperty(ObjectProperty.PAYMENT).toString());            	
            	lblDate.setText(spr.getProperty(ObjectProperty.DATE).toString());
            	lblDescription.setText(spr.getName());
            	
            	btnInfo.setTag(spr);
            	
                return vRowView;
            }
        };
        // The lock is released at once, and setAdapter goes through runOnUiThreadIfNot so the list
        // view is changed from the UI thread.
        unlock();
        runOnUiThreadIfNot(new Runnable()
		{
			@Override
			public void run()
			{
				m_payments.setAdapter(adapter);		
			}
		});
        
	}

	@Override
	public void onClick(View v) 
	{
		// The tag is the ObjectData that getView attached to this row's button.
		ObjectData obj = (ObjectData) v.getTag();
		showDialog(m_layout.getContext(), getSelector(), getTitle(), obj.getName(), null, null);
		
	}
	
}
