/*
 * Shows a two-page flipper for mail: the first page lists the user's mails and the second lists
 * contacts. Both lists are fed by the shared mail model plus string and picture models.
 * requestData starts the loads. Model callbacks then rebuild the list adapters on the UI thread
 * and call unlock, which pairs with the lock() taken before each mail-model request. Each list
 * begins with a synthetic entry with id -1 that stands for creating something rather than for real
 * data. Mail selection is stored on the mail objects themselves as SET_QUANTITY, so the delete
 * button and the master checkbox are derived from the model rather than from the views.
 */
package ru.ralladex.client.android.ui.areas.buttonactions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.areas.ButtonActionArea;
import ru.ralladex.client.android.view.GEditText;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.FilterModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.buttonactions.MailModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class MailsArea
	extends ButtonActionArea
	implements MailModel.IMailsModelListener, ListView.OnItemClickListener, ListView.OnItemLongClickListener
{
	/**
	 * Shared singleton; the constructor registers this area as its listener, so all mail, contact
	 * and group results come back through the callbacks below.
	 */
	private MailModel                m_mdlMail = MailModel.getInstance();
	private PCStringsModel           m_mdlPCStrings = new PCStringsModel();
	private StringsModel             m_mdlStrings = new StringsModel();
	private LinearLayout             m_buttons = null;
	private Button	                 m_prev = null;
	private Button	                 m_next = null;
	private Button	                 m_delete = null;
	private CheckBox		         m_check = null;
	private LinearLayout			 m_llFindContact;

	// resource ids: add contact, delete contact
	private int[]                    idsPC = new int[] { 71, 67 };
	// resource ids: no mails, delete mail, default title, delete mails, delete contact, delete friend, mail title
	private int[]                    ids = new int[] { 59, 47, 61, 62, 60, 63, 76 };
    
    private ViewFlipper              m_pages = null;
    private ListView                 m_mails = null;
    private ListView                 m_contacts = null;
    
    /**
     * When the filter changes, both lists are rebuilt through updateControls, whose final unlock
     * pairs with the lock taken here; onDestroy drops this reference.
     */
    private FilterModel.IFilterModelListener     m_filterListener = new FilterModel.IFilterModelListener() {
			@Override public void onDataChanged( int type) { lock(); runOnUiThreadIfNot( new Runnable() { @Override public void run() {updateControls();}  }); }
			@Override public void onUpdateFinish( FilterModel model) {}
			@Override public void onFail( Throwable th) {} };
    
    
    /**
     * Registers three listeners: the mail model reports to this object, while the picture and
     * filter models report to the anonymous listeners.
     */
    public MailsArea( String title, int selector) {
    	super( title, selector);
    	
    	registerListener( m_mdlMail, this);
    	this.registerListener( m_mdlPCPictures, new IDataModelListener<PCPicturesModel>()
        {@Override public void onUpdateFinish( PCPicturesModel model) {
        	// Pictures that arrive before initializeControls are ignored here; updateControls
        	// builds the contact list later anyway.
        	if ( isControlsInitialized() ) {
	        	setContacts();
	        	unlock();
        	}
        }
        @Override public void onFail( Throwable th) {}});
    	registerListener( FilterModel.getInstance(), m_filterListener);
	}
    
	/**
	 * Picture ids come from the contacts, so pictures are requested only if mail data is already
	 * ready; otherwise onDataChanged asks for them.
	 */
	@Override
	public void requestData() {
		m_mdlPCStrings.request( idsPC);
		m_mdlPCStrings.update();
		
		m_mdlStrings.request( ids);
		m_mdlStrings.update();

	    m_mdlMail.update();
	    
		if ( m_mdlMail.isDataReady() )
			requestPictures();
	}
	
	@Override
	public void initializeControls() {
        super.initializeControls();
        
        // The flipper is found through m_layout, while the other views are found through
        // getViewGroup().
        m_pages = (ViewFlipper) m_layout.findViewById( R.id.id_area_buttonactions_mail_pages);
        
		m_mails = (ListView) getViewGroup().findViewById( R.id.id_area_buttonactions_mail_mails);
		// Both lists share this object as click and long-click listener; the handlers tell them
		// apart by comparing the AdapterView with m_mails or m_contacts.
		m_mails.setOnItemClickListener( this);
		m_mails.setOnItemLongClickListener( this);
		
		m_contacts = (ListView) getViewGroup().findViewById( R.id.id_area_buttonactions_mail_contacts);
		m_contacts.setOnItemLongClickListener( this);
		m_contacts.setOnItemClickListener( this);
        	
        
		m_buttons = (LinearLayout) getViewGroup().findViewById( R.id.id_area_buttonactions_mail_buttons);
		
		m_prev = (Button) getViewGroup().findViewById( R.id.id_area_buttonactions_mail_prev);
		// Sets the slide direction before flipping, then showAnimation makes the button bar follow
		// the new page once the slide ends.
		this.registerClickListener( m_prev, new View.OnClickListener()
		{ @Override public void onClick( View v) {
			m_pages.setInAnimation( m_pages.getContext(), R.anim.in_from_left);
			m_pages.setOutAnimation( m_pages.getContext(), R.anim.out_to_right);
			m_pages.showPrevious();
			showAnimation();
		}});
		
		m_next = (Button) getViewGroup().findViewById( R.id.id_area_buttonactions_mail_next);
		this.registerClickListener( m_next, new View.OnClickListener() {
			@Override public void onClick( View v) {
				m_pages.setInAnimation( m_pages.getContext(), R.anim.in_from_right);
				m_pages.setOutAnimation( m_pages.getContext(), R.anim.out_to_left);
				m_pages.showNext();
				showAnimation();
			}});
		
		m_delete = (Button) getViewGroup().findViewById( R.id.id_area_buttonactions_mail_delete);
		this.registerClickListener( m_delete, new View.OnClickListener() {
			@Override public void onClick( View v) {
				// The dialog opens only if the model reports something deletable. Confirming
				// passes -1 rather than one mail's id, unlike the long-click path.
				if ( m_mdlMail.canDelete() ) {
					showDialog( m_layout.getContext(), MailsArea.this.getSelector(), MailsArea.this.getTitle(), m_mdlPCStrings.getResource( idsPC[1]), m_mdlStrings.getResource( ids[1]), new IDialogBuilder.OnButtonClickListener() {
						@Override public void onClick() { lock(); m_mdlMail.deleteMail( -1);
						}});
				}
			}});
        
        m_check = (CheckBox) getViewGroup().findViewById( R.id.id_area_buttonactions_mail_select);
        // The isPressed check lets only user taps through, so setChecked calls from updateControls
        // and from row checkbox clicks do not change the selection. The box shows checked when
        // nothing can be deleted; checking it therefore clears every selection, and unchecking
        // selects all.
        m_check.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
											@Override public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
												if ( buttonView.isPressed() )
													selectUnselectAll( !isChecked);
											}
										});
	}
	
	
	/**
	 * Writes the selection into every mail in the model first. Then it updates only the row views
	 * that currently exist; rows scrolled out of view read SET_QUANTITY again when getView binds
	 * them. The create row has no checkbox, hence the null check.
	 */
	protected void selectUnselectAll( boolean isChecked) {
		List<ObjectData> data = m_mdlMail.getMails();
		
		for ( ObjectData item : data)
			item.setProperty( ObjectProperty.SET_QUANTITY, isChecked ? 1 : 0);
		
		for ( int i = 0; i < m_mails.getChildCount(); i++) {
			ImageView checkbox = (ImageView)((RelativeLayout)m_mails.getChildAt(i)).findViewById( R.id.id_row_buttonactions_mail_checkbox);	
			if (checkbox != null)
				checkbox.setSelected( isChecked);
		}
		
		toggleButtons();
	}

	/**
	 * Returns canDelete so that callers can set the master checkbox to its opposite.
	 */
	private boolean toggleButtons() {
		final boolean canDelete = m_mdlMail.canDelete();
		m_delete.setEnabled( canDelete);
		
		return canDelete;
	}

	
    /**
     * The listener goes on the in-animation that the prev or next click has just set, so
     * displayPage runs after the slide ends and reads the new displayed child.
     */
    private void showAnimation() {
    	m_pages.getInAnimation().setAnimationListener( new Animation.AnimationListener() {
															@Override public void onAnimationStart( Animation animation) {}
															@Override public void onAnimationRepeat( Animation animation) {}
															@Override public void onAnimationEnd( Animation animation) {
																displayPage();
															}});
		
	}
	
	/**
	 * The bar is emptied first because the same button objects move between pages, and addView
	 * fails for a child that still has a parent. Page 0 (mails) gets check, delete and next; any
	 * other page gets only prev.
	 */
	protected void displayPage() {
		int current = m_pages.getDisplayedChild();
		
		m_buttons.removeAllViewsInLayout();

		if ( current == 0) {
			m_buttons.addView( m_check);
			m_buttons.addView( m_delete);
			m_buttons.addView( m_next);
		} else
			m_buttons.addView( m_prev);
		
	}

	/**
	 * Rebuilds both lists, then the button bar, then syncs the master checkbox with canDelete. It
	 * ends with unlock, which balances the lock from the filter listener.
	 */
	@Override
	public void updateControls() {
		setMails();
		setContacts();
		
		
		displayPage();
		m_check.setChecked( !toggleButtons());
		
		unlock();
	}

	@SuppressLint("InflateParams")
	private void setContacts() {
		if ( m_contacts != null ) {
			// The add-contact row always comes first with id -1, and the filtered contacts follow.
			// The filter receives a new list rather than the model's own list.
			List<ObjectData> lstObjs = new ArrayList<ObjectData>();
			lstObjs.add( new ObjectData( -1, m_mdlPCStrings.getResource( idsPC[0]), 0));
			lstObjs.addAll( FilterModel.getInstance().filter( new ArrayList<ObjectData>( MailModel.getInstance().getContacts()), FilterModel.FilterType.FILTER_MAILS, false));
			// The resource id -1 is never inflated, because getView is overridden and inflates its
			// own rows.
			ArrayAdapter<ObjectData> adapter = new ArrayAdapter<ObjectData>( m_contacts.getContext(), -1, lstObjs) {
													@Override
													public View getView( final int position, View convertView, ViewGroup parent) {
														RelativeLayout        cvView = (RelativeLayout) convertView;
														final ObjectData      data = getItem( position);
														LayoutInflater 		  inflater = (LayoutInflater) m_mails.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
														
														// The create row is always inflated fresh. A
														// recycled view is reused only if it contains the
														// contact button, which tells a contact row apart
														// from a recycled create row.
														if ( data.getId() == -1 ) {
															cvView = (RelativeLayout) inflater.inflate( R.layout.row_create, null);
															convertView = cvView;
														} else {
															if ( (convertView == null) || (cvView.findViewById( R.id.id_row_buttonactions_mail_contact_button) == null) ) {
																cvView = (RelativeLayout) inflater.inflate( R.layout.row_buttonactions_mail_contact, null);
																convertView = cvView;
															}
														}
														
														if ( data.getId() == -1 )
															((GTextView) cvView.findViewById( R.id.id_row_create_title)).setText( data.getName());
														else {
															ImageView img = (ImageView) cvView.findViewById( R.id.id_row_buttonactions_mail_contact_image);
															img.setImageBitmap( m_mdlPCPictures.getResource( data.getPictureId()));
															
															((GTextView) cvView.findViewById( R.id.id_row_buttonactions_mail_contact_unionname)).setText( data.getName());
															
															// A missing or empty guild name collapses its text
															// to height 0, and a present one restores
															// WRAP_CONTENT. Both cases set the height because a
															// recycled row may carry the other case's height.
															Object guildName = data.getProperty( ObjectProperty.GUILD_NAME);
															GTextView gtxt = (GTextView) cvView.findViewById( R.id.id_row_buttonactions_mail_contact_guildname);
															int height = ViewGroup.LayoutParams.WRAP_CONTENT;
															if ( ( guildName != null) && !guildName.toString().isEmpty() )
																gtxt.setText( guildName.toString());
															else
																height = 0;
															
															LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gtxt.getLayoutParams();
															lp.height = height;
															gtxt.requestLayout();

														}
														return convertView;
													}
												};
			
			runOnUiThreadIfNot( new Runnable() {
										public void run() {
											m_contacts.setAdapter( adapter);
										}});
		}
	}
	
	@SuppressLint("InflateParams")
	private void setMails() {
		// Mirrors setContacts, with a no-mails row first. It passes true to the filter where
		// setContacts passes false.
		if ( m_mails != null ) {
			List<ObjectData> lstObjs = new ArrayList<ObjectData>();
			lstObjs.add( new ObjectData( -1, m_mdlStrings.getResource( ids[0]), 0));
			lstObjs.addAll( FilterModel.getInstance().filter( new ArrayList<ObjectData>( m_mdlMail.getMails()), FilterModel.FilterType.FILTER_MAILS, true));
			ArrayAdapter<ObjectData> adapter = new ArrayAdapter<ObjectData>( m_mails.getContext(), -1, lstObjs) {
													@Override
													public View getView( final int position, View convertView, ViewGroup parent) {
														RelativeLayout        cvView = (RelativeLayout) convertView;
														final ObjectData      data = getItem( position);
														LayoutInflater 		  inflater = (LayoutInflater) m_mails.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
														
														// Uses <= -1 here, whereas the contact adapter tests
														// == -1.
														if ( data.getId() <= -1 ) {
															cvView = (RelativeLayout) inflater.inflate( R.layout.row_create, null);
															convertView = cvView;
														} else {
															if ( (convertView == null) || (cvView.findViewById( R.id.id_row_buttonactions_mail_button) == null) ) {
																cvView = (RelativeLayout) inflater.inflate( R.layout.row_buttonactions_mail_mail, null);
																convertView = cvView;
															}
														}
														
														if ( data.getId() <= -1 )
															((GTextView) cvView.findViewById( R.id.id_row_create_title)).setText( data.getName());
														else {
															ImageView checkbox = (ImageView) cvView.findViewById( R.id.id_row_buttonactions_mail_checkbox);
															// A listener is registered on each bind, capturing
															// this row's data, because recycled views show a
															// different mail each time.
															registerClickListener(  checkbox, new View.OnClickListener() {
										   															@Override public void onClick( View v) {
										   																final boolean isSelected = v.isSelected();
										   																v.setSelected( !isSelected);
										   																// Flips the row's selection in both the view and the
										   																// model, then re-derives the delete button and the
										   																// master checkbox from the model.
										   																data.setProperty( ObjectProperty.SET_QUANTITY, !isSelected ? 1 : 0);  
										   																m_check.setChecked( !toggleButtons());
										   															}});
															Object check = data.getProperty( ObjectProperty.SET_QUANTITY);
															// A missing SET_QUANTITY counts as unselected.
															// Below, picture ids 1, 2 and 3 pick their own
															// drawables and any other id gets a fourth. An empty
															// name falls back to the default title string.
															checkbox.setSelected( (check != null) && ((Integer)check == 1) );
															
															((ImageView) cvView.findViewById( R.id.id_row_buttonactions_mail_image)).
																																																				setImageResource( data.getPictureId() == 1 ? R.drawable.anf0194 :
																																																													     data.getPictureId() == 2 ? R.drawable.anf0193 :
																																																													     data.getPictureId() == 3 ? R.drawable.anf0196 :
																																																													     								R.drawable.anf0195 );
															
															((GTextView) cvView.findViewById( R.id.id_row_buttonactions_mail_title)).setText( data.getName().length() > 0 ? data.getName() : m_mdlStrings.getResource( ids[2]));
															((GTextView) cvView.findViewById( R.id.id_row_buttonactions_mail_date)).setText( data.getProperty( ObjectProperty.DATE));
															((GTextView) cvView.findViewById( R.id.id_row_buttonactions_mail_contact)).setText( data.getProperty( ObjectProperty.ADDRESS));
														}
														return convertView;
													}
												};
												
								// Computed before setAdapter, so getCount() still returns the old
								// list size. Example: first visible 5 with one mail removed (old
								// count 10, new size 9) gives 5 + 1 - 1 = 5. First visible 3 with
								// an unchanged size gives 4. First visible 0 gives 0.
								final	int pos = m_mails.getFirstVisiblePosition() + ((m_mails.getFirstVisiblePosition() > 0) ? 1 : 0) - ((m_mails.getCount() > lstObjs.size()) ? 1 : 0);
									
												m_mails.setAdapter( adapter);
												// Posted so the position is applied after the list
												// has laid out the new adapter.
												m_mails.post( new Runnable() {
																				@Override public void run() {
																						m_mails.setSelectionFromTop( pos, 0);
																			}});
		}
	}
	
	/**
	 * Only the add-contact row acts. It locks and asks for active groups, and the answer arrives
	 * in onListActiveGroup. Taps on real contacts do nothing here.
	 */
	private void handleContactClick( final ObjectData data) {
		if ( data.getId() == -1 ) {
			lock();
			m_mdlMail.getActiveGroups();
		}
	}
	
	/**
	 * The create row opens a blank mail (id -1, empty name, picture -1). An existing mail without
	 * a DESCRIPTION is fetched first, and onMailsChanged hands the fetched mail back to this
	 * method.
	 */
	private void handleMailClick( final ObjectData data) {
		ObjectData mail = data;
		if ( data.getId() == -1 )
			mail = new ObjectData( -1, "", -1);
		else {
			if ( mail.getProperty( ObjectProperty.DESCRIPTION) == null ) {
				lock();
				m_mdlMail.getMail( data);
				return;
			}
		}

		final ObjectData finalMail = mail;
		// Marks with TYPE 1 the contact whose name equals the mail's ADDRESS, and all others with
		// 0. A blank new mail has no ADDRESS, so earlier marks stay as they were.
		if ( finalMail.getProperty( ObjectProperty.ADDRESS) != null ) {
			for ( ObjectData obj : m_mdlMail.getContacts())
				obj.setProperty( ObjectProperty.TYPE, obj.getName().compareTo( finalMail.getProperty( ObjectProperty.ADDRESS)) == 0 ? 1 : 0);
		}
		
		final MailsArea area = this;
		// The new area is built on the UI thread and handed to the buttons panel together with
		// this area.
		this.runOnUiThreadIfNot( new Runnable() {
									@Override public void run() {
											MailArea area1 = new MailArea( m_mdlStrings.getResource( ids[6]), getSelector(), finalMail);
											area1.setPrevAreaMode( MODE_PREV_AREA_NOTHING);
											MailsArea.this.getLocationScreen().getButtonsPanel().setAction( area1, area);
								}});
	}
	
	@Override
	protected int getLayoutResorce() {
		return R.layout.area_buttonactions_mails;
	}
	
	@Override
	public void onUpdateFinish( MailModel model) {}

	/**
	 * Always unlocks; a dialog appears only for a non-null, non-empty message.
	 */
	@Override
	public void onSuccess( String message) {
		unlock();
		if ( (message != null) && (message.length() > 0) )
			showDialog( m_layout.getContext(), null, getTitle(), message, null, null, null, null, null, null, null, null, getSelector());
	}

	@Override public void onFail( Throwable th) {this.unlock();}
	
	/**
	 * If pictures are already ready, contacts are rebuilt at once; otherwise the picture listener
	 * from the constructor rebuilds them when the update finishes.
	 */
	@Override 
	public void onDataChanged() {
		requestPictures();
		if ( m_mdlPCPictures.isDataReady() )
			runOnUiThreadIfNot( new Runnable() { public void run() {setContacts(); unlock();}});
	}
	
	/**
	 * Collects every contact's picture id plus the union's GUILD_SIGN, which the find-contact rows
	 * display.
	 */
	private void requestPictures() {
		List<Integer> ids = new ArrayList<Integer>();
		for ( ObjectData data : m_mdlMail.getContacts()) {
			ids.add( data.getPictureId());
		}
		
		Object img = UnionModel.getInstance().getUnionData().getProperty( ObjectProperty.GUILD_SIGN);
		if ( img != null )
			ids.add( (Integer)img);
		
		m_mdlPCPictures.request( ids);
		m_mdlPCPictures.update();
	}
	
	/**
	 * The area counts as ready only when its base class and all four models are ready.
	 */
	@Override public boolean isDataReady() {return super.isDataReady() && 
												   m_mdlPCStrings.isDataReady() && 
												   m_mdlStrings.isDataReady() &&
												   m_mdlPCPictures.isDataReady() &&
												   m_mdlMail.isDataReady();}

	/**
	 * Unlocks, then rebuilds the mail list on the UI thread. A non-null mail is opened through
	 * handleMailClick, which is how a freshly fetched mail gets shown.
	 */
	@Override
	public void onMailsChanged( final ObjectData data) {
		unlock();
		runOnUiThreadIfNot( new Runnable() {
									@Override public void run() {
										setMails();
									}});
		if ( data != null )
			handleMailClick( data);
	}

	/**
	 * Requests contact picture ids only, without the guild sign that requestPictures adds.
	 * Contacts are rebuilt at once only if pictures are already ready.
	 */
	@Override
	public void onContactsChanged() {
		unlock();

		List<Integer> ids = new ArrayList<Integer>();
		for ( ObjectData data : m_mdlMail.getContacts()) {
			ids.add( data.getPictureId());
		}
		
		m_mdlPCPictures.request( ids);
		m_mdlPCPictures.update();
		
		if ( m_mdlPCPictures.isDataReady() )
			runOnUiThreadIfNot( new Runnable() { public void run() {setContacts();}});
	}

	/**
	 * Builds the find-contact dialog from the active-group list.
	 */
	@Override
	@SuppressLint("InflateParams")
	public void onListActiveGroup( List<ObjectData> list) {
		unlock();
		// The dialog view is inflated once and reused. Before reuse it is detached from its
		// previous parent, since a view with a parent cannot be added again. The name field is
		// cleared each time.
		if ( m_llFindContact == null ) {
			LayoutInflater inflater = (LayoutInflater) m_layout.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
	    	m_llFindContact = (LinearLayout) inflater.inflate( R.layout.area_find_contact, null);
		} else {
			ViewGroup vgParent = (ViewGroup) m_llFindContact.getParent();	
			if ( vgParent != null )
				vgParent.removeView( m_llFindContact);
		}
    	
    	final GEditText text = (GEditText)m_llFindContact.findViewById( R.id.id_area_find_contact_name);
    	text.setText( "");
		
    	ArrayAdapter<ObjectData> adapter = new ArrayAdapter<ObjectData>( m_mails.getContext(), -1, list) {
		    		@Override
		    		public View getView( final int position, View convertView, ViewGroup parent) {
		    			LinearLayout         lnView = (LinearLayout) convertView;
		    			final ObjectData     data = this.getItem( position);
		    			
		    			if ( convertView == null ) {
		    				LayoutInflater inflater = (LayoutInflater) m_layout.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		    				lnView = (LinearLayout) inflater.inflate( R.layout.row_find_contact, null);
		    				convertView = lnView;
		    			}
		
		    			// A row shows the guild sign only when its TYPE is 1 and a sign exists;
		    			// otherwise the image is set to null, which also clears a recycled row.
		    			Bitmap img = null;
		    			Object type = data.getProperty( ObjectProperty.TYPE);
		    			Object guild_sign = UnionModel.getInstance().getUnionData().getProperty( ObjectProperty.GUILD_SIGN);
		    			if ( ((Integer)type != null) && ((Integer)type == 1) &&
		    				guild_sign != null) {
		    					img = m_mdlPCPictures.getResource( (Integer)guild_sign);
		    			}
		
		    			((ImageView) lnView.findViewById( R.id.id_row_find_contact_image)).setImageBitmap( img);
		    			((GTextView) lnView.findViewById( R.id.id_row_find_contact_name)).setText( data.getName());
		    			
		    			return convertView;
		    		}
		    	};

	    	final ListView lv = (ListView) m_llFindContact.findViewById( R.id.id_area_find_contact_list);
	    	lv.setAdapter( adapter);
	    	// Tapping an entry copies its name into the field. The confirm button then locks and
	    	// adds whatever text the field holds, so a typed name works as well.
	    	lv.setOnItemClickListener( new AdapterView.OnItemClickListener () {
    										@Override
    										public void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    										ObjectData data = (ObjectData) arg0.getItemAtPosition( arg2);
	    										text.setText( data.getName());
	    									}
	    							   });
    	this.showDialog( m_layout.getContext(), null, getTitle(), null, m_llFindContact, m_mdlPCStrings.getResource( idsPC[0]), new IDialogBuilder.OnButtonClickListener() {
																											@Override public void onClick() { lock(); m_mdlMail.addContact( text.getText().toString());}
																									   }, null, null, null, null, null, this.getSelector());
	}

	@SuppressLint("InflateParams")
	@Override
	public boolean onItemLongClick( AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
		RelativeLayout cvView = (RelativeLayout) arg1;
		cvView.getChildAt( 0).setPressed( false);

		if ( m_pages.getCurrentView().findViewById( arg0.getId()) != null ) {
			if ( arg0 == m_mails ) {
				final ObjectData data = (ObjectData) m_mails.getItemAtPosition( arg2);
				// Only real mails (id > -1) get a single-mail delete confirmation. It returns true
				// for either list even on the create row, consuming the event so that no click
				// follows.
				if ( (data != null) && (data.getId() > -1) )
					showDialog( m_layout.getContext(), this.getSelector(), this.getTitle(), m_mdlStrings.getResource( ids[3]), m_mdlStrings.getResource( ids[1]), new IDialogBuilder.OnButtonClickListener() { 
																																							@Override public void onClick() { lock(); m_mdlMail.deleteMail( data.getId());}
																																					   });
				return true;
			} else 	if ( arg0 == m_contacts ) {
				final ObjectData data = (ObjectData) m_contacts.getItemAtPosition( arg2);
				// Deleting a real contact uses a dialog with a checkbox, and the checkbox state is
				// passed to deleteContact along with the contact id.
				if ( (data != null) && data.getId() > -1 ) {
					LayoutInflater inflater = (LayoutInflater) m_contacts.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout df = (LinearLayout) inflater.inflate( R.layout.area_message_checkbox, null);
					
					((GTextView) df.findViewById( R.id.id_area_messagecheckbox_message)).setText( m_mdlStrings.getResource( ids[4]));
					final CheckBox chk = ((CheckBox) df.findViewById( R.id.id_area_messagecheckbox_check));
					chk.setText( m_mdlStrings.getResource( ids[5]));
					
					this.showDialog( m_layout.getContext(), null, getTitle(), null, df, m_mdlStrings.getResource( ids[1]), new IDialogBuilder.OnButtonClickListener() {
																																@Override public void onClick() {lock(); m_mdlMail.deleteContact( data.getId(), chk.isChecked());}
																														   }, null, null, null, null, null, getSelector());
				}
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		RelativeLayout cvView = (RelativeLayout) arg1;
		cvView.getChildAt( 0).setPressed( false);
		
		if ( m_pages.getCurrentView().findViewById( arg0.getId()) != null ) {
			ObjectData data = (ObjectData) arg0.getItemAtPosition( arg2);
			if ( data != null ) {
				if ( arg0 == m_mails )
					handleMailClick( data);
				else 
					if ( arg0 == m_contacts )
						handleContactClick( data);
				}
			}
		}
	
	
	@Override
	public void onDestroy() {
		m_filterListener = null;
		m_pages.clearAnimation();
		m_pages.setInAnimation( null);
		
		m_mails.setAdapter( null);
		
		m_mails.setOnItemClickListener( null);
		m_mails.setOnItemLongClickListener( null);
		
		m_contacts.setAdapter( null);
		m_contacts.setOnItemLongClickListener( null);
		m_contacts.setOnItemClickListener( null);

		
		m_check.setOnCheckedChangeListener( null);

		super.onDestroy();
	}
}
