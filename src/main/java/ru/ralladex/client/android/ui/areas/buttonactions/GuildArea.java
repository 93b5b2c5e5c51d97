/*
 * Shows a guild screen whose pages hold the guild header, resource amounts with editable tax
 * spinners, a members list and a list of other guilds. requestData starts loading the guild model
 * and two string tables. When guild data changes, onDataChanged requests pictures for the guild
 * sign, each member and each guild, and rebuilds the controls if they already exist. A user action
 * locks the area and calls a GuildDataModel command; the model's callbacks unlock it and then
 * refresh views or open dialogs. m_process links the sign-and-name flow: a parameters click sets
 * it, the signs model delivers sign ids, the shared pictures model loads them, and the pictures
 * listener fills the dialog and resets the flag.
 */
package ru.ralladex.client.android.ui.areas.buttonactions;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCPicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.areas.ButtonActionArea;
import ru.ralladex.client.android.ui.areas.adapters.SquareAdapter;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GBorderedTextView;
import ru.ralladex.client.android.view.GButton;
import ru.ralladex.client.android.view.GEditText;
import ru.ralladex.client.android.view.GPriceView;
import ru.ralladex.client.android.view.GSelectImage;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GSpinner;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.GViewFlipper;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.building.GuildModel;
import ru.ralladex.client.core.datamodels.impl.buttonactions.GuildDataModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

/**
 * Serves as listener for its guild model and as click and long-click handler for both lists; the
 * handlers tell the lists apart by comparing the parent with m_members or m_guilds.
 */
public class GuildArea extends ButtonActionArea
		implements GuildDataModel.IGuildDataModelListener,
							AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Registered in the constructor with this area as listener; supplies guild data, members,
	 * guilds, the master flag and permission bits, and carries out every guild command.
	 */
	private GuildDataModel m_mdlGuild = null;
	/**
	 * Loads only the ids of the signs offered in the sign-and-name dialog; the bitmaps for those
	 * ids come through m_mdlPCPictures.
	 */
	private GuildModel m_mdlSigns = null;
	/**
	 * Looked up by the entries of idsPC, while m_mdlStrings below is looked up by the entries of
	 * ids; requestData requests both.
	 */
	private PCStringsModel m_mdlPCStrings = new PCStringsModel();
	private StringsModel m_mdlStrings = new StringsModel();

	
	/**
	 * Every control the pages must manage is passed to handleChild, and the list handlers act only
	 * when the clicked list is on the current page.
	 */
	private GViewFlipper m_pages = null;
	private TextView m_guildName = null;
	private TextView m_castleNumber = null;
	private TextView m_rating = null;
	private ImageView m_guildImage = null;
	private GBorderedTextView m_guildLevel = null;	
	
	
	//resources
	private GPriceView m_guildGold = null;
	private GSpinner m_guildGoldTax = null;
	private GPriceView m_guildComponents = null;
	private GSpinner m_guildComponentsTax = null;
	private GPriceView m_guildOre = null;
	private GSpinner m_guildOreTax = null;
	private GPriceView m_guildWood = null;
	private GSpinner m_guildWoodTax = null;
	/**
	 * Enabled by toogleButtons only while some spinner differs from the stored tax.
	 */
	private GButton m_change = null;
	
	//members && guilds
	private ListView m_members = null;		//members & potential members
	private ListView m_guilds = null;		//guilds
	
	//sign and name dialog stuff
	private HorizontialListView m_dlgList = null;
	/**
	 * Inflated once by createDlg and then reused; while it is null, the next parameters click
	 * builds it and loads the signs.
	 */
	private LinearLayout m_dlgSignName = null;
	private GEditText m_dlgName = null;
	
	//potential members dialog stuff
	private ListView m_potentialMembers = null;
	
	/**
	 * Records which flow is waiting on m_mdlPCPictures; only PROCESS_CHANGE_PARAMS makes the
	 * pictures listener act.
	 */
	private byte m_process = -1;
	private final static byte PROCESS_INITIAL = -1;
	private final static byte PROCESS_CHANGE_PARAMS = 0;
	
	/**
	 * Read by index: 0 is the resources label, 1 is shared by the tax and sign-and-name dialogs, 2
	 * to 5 by the disband or leave dialog, 6 by the invite row and invite dialog, 7 and 8 by the
	 * guild status dialog, and 9 titles the history dialog.
	 */
	private int[] idsPC = {164, 186, 177, 178, 302, 303, 201, 173, 174, 190};
	
	/**
	 * Read by index: 0 is the tax confirmation text, 1 and 2 belong to the fire dialog (1 is
	 * formatted with the member name), 3 is formatted with a guild name, and 4 labels the mail-all
	 * row.
	 */
	private int[] ids = {54, 55, 56, 57, 59};

	/**
	 * Registers three listeners; the signs and pictures listeners form the chain that createDlg
	 * starts.
	 */
	public GuildArea(String title, int selector) {
		super(title, selector);

		m_mdlGuild = registerListener(new GuildDataModel(), this);
		
		//initialize signs model
		m_mdlSigns = registerListener(new GuildModel(null), new GuildModel.IGuildModelListener() {			
			@Override
			public void onUpdateFinish(GuildModel model) {
				if(model.getSigns()!=null) {
					// The update below runs in both branches, so the pictures listener fires even
					// when no signs arrived; m_process is then already PROCESS_INITIAL and the
					// listener does nothing.
					m_mdlPCPictures.request(model.getSigns());
				} else {
					// No signs arrived: end the change so the next parameters click retries.
					m_process = PROCESS_INITIAL;
					m_dlgSignName = null;
					unlock();
				}
				m_mdlPCPictures.update();				
			}
			
			@Override
			public void onSuccess() { }
			
			@Override
			public void onFail(Throwable e) {  }
		});
		
		registerListener(m_mdlPCPictures, new IDataModelListener<PCPicturesModel>() {			
			@Override
			public void onUpdateFinish(final PCPicturesModel model) {
				// The pictures model is shared with onDataChanged, so any update arriving while no
				// sign change is pending is ignored.
				switch (m_process) {
				//change sign and name case
				case PROCESS_CHANGE_PARAMS:					
					// Reset first, so later picture updates neither rebuild the adapter nor reopen
					// the dialog.
					m_process = PROCESS_INITIAL;
					final List<ObjectData> objects = new ArrayList<ObjectData>(); 
					for(final Integer pictureId:m_mdlSigns.getSigns())
					{
						// Each sign becomes an item with an empty name and the picture id as both
						// id and picture id, so the selected item's getPictureId is the sign that
						// setNameAndSign sends.
						objects.add(new ObjectData("", pictureId, pictureId));
					}
					// Setting the adapter touches views, so it goes through runOnUiThreadIfNot;
					// unlock and showSignNameDialog follow without waiting on the Runnable.
					runOnUiThreadIfNot(new Runnable() {						
						@Override
						public void run() {
							m_dlgList.setAdapter(new SquareAdapter(getViewGroup().getContext(), new GSelectImageGroup(), m_mdlPCPictures, objects,-1,-1));
							if(objects.size()>0) {
								// Selects the first sign so the dialog's confirm handler finds a
								// selected item whenever signs exist.
								m_dlgList.setSelection(0);
							}
						}
					});
					unlock();
					showSignNameDialog();
					break;
				default:
					break;
				}				
			}
			
			@Override
			public void onFail(Throwable e) { }
		});
	}

	@Override
	protected int getLayoutResorce() {
		return R.layout.area_buttonactions_guild;
	}

	@Override
	public void requestData() {
		// Pictures are not requested here; their ids are only known once guild data arrives in
		// onDataChanged.
		m_mdlGuild.update();
		m_mdlPCStrings.request(idsPC);
		m_mdlPCStrings.update();
		m_mdlStrings.request(ids);
		m_mdlStrings.update();
		
	}

	/**
	 * Left empty; views are refreshed through onDataChanged and updateControls.
	 */
	@Override
	public void onUpdateFinish(GuildDataModel model) {
	}

	@Override
	public void onSuccess(String reason) {
		unlock();
		if(reason != null && reason.length()>0) {
			showDialog(m_layout.getContext(), null, getTitle(), reason, null, null, null, null, null, null, null, null,getSelector());
		}
	}

	@Override
	public void onFail(Throwable e) {
		// A failure only releases the lock; no message is shown.
		unlock();
	}
	
	@Override
	public void onDataChanged() {
		// Gathers the guild sign first, then each member's and each guild's picture; for example,
		// 3 members and 2 guilds give 6 ids. This local list hides the idsPC field.
		List<Integer> idsPC = new ArrayList<Integer>();
		idsPC.add(m_mdlGuild.getData().getPictureId());
		for(ObjectData member:m_mdlGuild.getMembers()) {
			idsPC.add(member.getPictureId());
		}
		for(ObjectData guild:m_mdlGuild.getGuilds()) {
			idsPC.add(guild.getPictureId());			
		}
		
		m_mdlPCPictures.request(idsPC);
		m_mdlPCPictures.update();
		
		// On the first load the controls do not exist yet, so init is skipped; on later changes
		// init(true) rebuilds them from the new data.
		if(isControlsInitialized()) {
			init(true);
		}
	}

	@Override
	public boolean isDataReady() {
		// Readiness needs the guild, its pictures and the PC strings.
		return m_mdlGuild.isDataReady()&&m_mdlPCPictures.isDataReady()&&m_mdlPCStrings.isDataReady();
	}

	@Override
	public void initializeControls() {
		super.initializeControls();
		
		m_pages = (GViewFlipper) registerRemovable((AndroidArea.IRemovable) m_layout.findViewById(R.id.id_area_buttonactions_guild_pages));		
		m_pages.initialize();
		m_guildName = (TextView) m_layout.findViewById(R.id.id_area_buttonactions_guild_name);
		m_castleNumber = (TextView) m_layout.findViewById(R.id.id_area_buttonactions_guild_castlesnumber);
		m_rating = (TextView) m_layout.findViewById(R.id.id_area_buttonactions_guild_ratingvalue);
		m_guildImage = (ImageView) m_layout.findViewById(R.id.id_area_buttonactions_guild_sign);
		m_guildLevel = (GBorderedTextView) m_layout.findViewById(R.id.id_area_buttonactions_guild_level);		
		registerClickListener((LinearLayout) m_layout.findViewById(R.id.id_area_buttonactions_guild_parameters), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// permission bit 1: change guild name and sign
				if(m_mdlGuild.isMaster()||(m_mdlGuild.getPermissions()&1)!=0)
				{
					m_process = PROCESS_CHANGE_PARAMS;
					lock();
					// The first click builds the dialog and starts loading the signs, and the lock
					// stays held until the pictures listener or the no-signs branch releases it.
					// Later clicks reuse the built dialog, so the flag is cleared at once.
					if(m_dlgSignName==null) {
						createDlg();
					} else {
						m_process = PROCESS_INITIAL;
						unlock();
						showSignNameDialog();
					}
				}
			}
		});
		GTextView resourceLbl = (GTextView) m_layout.findViewById(R.id.id_area_buttonactions_guild_resourcesLbl);		
		m_pages.handleChild(resourceLbl);				
		resourceLbl.setText(m_mdlPCStrings.getResource(idsPC[0]));
		   
		//init resources
		//gold
		m_guildGold = (GPriceView) m_layout.findViewById(R.id.id_area_buttonactions_guild_gold);
		m_pages.handleChild(m_guildGold);
		// Sign icons are 26 density-independent pixels square, so a density of 2.0 gives 52 by 52
		// pixels.
		m_guildGold.setSignSize((int)(26*ViewHelper.getDensity()),(int)(26*ViewHelper.getDensity()));
		m_guildGoldTax = (GSpinner) m_layout.findViewById(R.id.id_area_buttonactions_guild_gold_percent);
		m_pages.handleChild(m_guildGoldTax);
		// Tax percentages are limited to the range 0 to 20; the other three spinners use the same
		// range.
		m_guildGoldTax.setMinMax(0, 20);
		// permission bit 2: manage taxes
		m_guildGoldTax.setEnabled(m_mdlGuild.isMaster()||(m_mdlGuild.getPermissions()&2)!=0);
		// Each spinner change re-evaluates whether the commit button may be pressed.
		m_guildGoldTax.addNumberChangedListener(new GSpinner.IGSpinnerNumberChangedListener() {			
			@Override
			public void onNumberChanged(GSpinner spinner) {
				toogleButtons();											
			}
		});
		m_guildComponents = (GPriceView) m_layout.findViewById(R.id.id_area_buttonactions_guild_components);
		m_pages.handleChild(m_guildComponents);
		m_guildComponents.setSignSize((int)(26*ViewHelper.getDensity()),(int)(26*ViewHelper.getDensity()));
		m_guildComponentsTax = (GSpinner) registerRemovable((AndroidArea.IRemovable) m_layout.findViewById(R.id.id_area_buttonactions_guild_components_percent));
		m_pages.handleChild(m_guildComponentsTax);
		m_guildComponentsTax.setMinMax(0, 20);
		m_guildComponentsTax.setEnabled(m_mdlGuild.isMaster()||(m_mdlGuild.getPermissions()&2)!=0);
		m_guildComponentsTax.addNumberChangedListener(new GSpinner.IGSpinnerNumberChangedListener() {			
			@Override
			public void onNumberChanged(GSpinner spinner) {
				toogleButtons();											
			}
		});
		m_guildOre = (GPriceView) m_layout.findViewById(R.id.id_area_buttonactions_guild_ore);
		m_pages.handleChild(m_guildOre);
		m_guildOre.setSignSize((int)(26*ViewHelper.getDensity()),(int)(26*ViewHelper.getDensity()));
		m_guildOreTax = (GSpinner) registerRemovable((AndroidArea.IRemovable) m_layout.findViewById(R.id.id_area_buttonactions_guild_ore_percent));
		m_pages.handleChild(m_guildOreTax);
		m_guildOreTax.setMinMax(0,20);
		m_guildOreTax.setEnabled(m_mdlGuild.isMaster()||(m_mdlGuild.getPermissions()&2)!=0);
		m_guildOreTax.addNumberChangedListener(new GSpinner.IGSpinnerNumberChangedListener() {			
			@Override
			public void onNumberChanged(GSpinner spinner) {
				toogleButtons();											
			}
		});
		m_guildWood = (GPriceView) m_layout.findViewById(R.id.id_area_buttonactions_guild_wood);
		m_pages.handleChild(m_guildWood);
		m_guildWood.setSignSize((int)(26*ViewHelper.getDensity()),(int)(26*ViewHelper.getDensity()));
		m_guildWoodTax = (GSpinner) registerRemovable((AndroidArea.IRemovable) m_layout.findViewById(R.id.id_area_buttonactions_guild_wood_percent));
		m_pages.handleChild(m_guildWoodTax);
		m_guildWoodTax.setMinMax(0, 20);
		m_guildWoodTax.setEnabled(m_mdlGuild.isMaster()||(m_mdlGuild.getPermissions()&2)!=0);
		m_guildWoodTax.addNumberChangedListener(new GSpinner.IGSpinnerNumberChangedListener() {			
			@Override
			public void onNumberChanged(GSpinner spinner) {
				toogleButtons();											
			}
		});
		
		GButton clear = (GButton) m_layout.findViewById(R.id.id_area_buttonactions_guild_clear);
		// The master sees the disband background on this button; other members keep the default
		// leave look.
		if(m_mdlGuild.isMaster()) {
			clear.setBackgroundResource(R.drawable.button_guild_disband);
		}
		registerClickListener(clear, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The text and button label depend on the master flag, and confirming calls
				// disband for the master and leave for everyone else.
				showDialog(m_layout.getContext(), getSelector(), getTitle(), 
						m_mdlGuild.isMaster()?m_mdlPCStrings.getResource(idsPC[3]):m_mdlPCStrings.getResource(idsPC[5]), 
						m_mdlGuild.isMaster()?m_mdlPCStrings.getResource(idsPC[2]):m_mdlPCStrings.getResource(idsPC[4]),
								new IDialogBuilder.OnButtonClickListener() {									
									@Override
									public void onClick() {
										lock();
										if(m_mdlGuild.isMaster()) {
											m_mdlGuild.disband();
										}
										else {
											m_mdlGuild.leave();
										}
									}
								});
			}
		});
		registerClickListener((GButton) m_layout.findViewById(R.id.id_area_buttonactions_guild_history), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result arrives in onHistory, which releases the lock.
				lock();
				m_mdlGuild.retreiveHistory();
			}
		});
		m_change = (GButton) m_layout.findViewById(R.id.id_area_buttonactions_guild_commit);
		registerClickListener(m_change, new View.OnClickListener() {						
			@Override
			public void onClick(View v) {								
				showDialog(m_layout.getContext(), getSelector(), getTitle(), 
						m_mdlStrings.getResource(ids[0]), 
						m_mdlPCStrings.getResource(idsPC[1]),
						new IDialogBuilder.OnButtonClickListener() {							
							@Override
							public void onClick() {
								lock();
								// Sends the four spinner values in the order gold, components,
								// ore, wood, with -1 as the fifth entry; onTaxesChanged unlocks
								// and reloads the stored values.
								m_mdlGuild.setTax(new int[] {
										m_guildGoldTax.getValue(), 
										m_guildComponentsTax.getValue(), 
										m_guildOreTax.getValue(), 
										m_guildWoodTax.getValue(), 
										-1
										});
							}
						});
			}
		});
		//members & guilds
		m_members = (ListView) getViewGroup().findViewById(R.id.id_area_buttonactions_guild_members);
		m_pages.handleChild(m_members);
		// Both lists share this area's item handlers, which branch on the parent.
		m_members.setOnItemClickListener(this);
		m_members.setOnItemLongClickListener(this);
		
		m_guilds = (ListView) getViewGroup().findViewById(R.id.id_area_buttonactions_guild_guilds);
		m_pages.handleChild(m_guilds);
		m_guilds.setOnItemClickListener(this);
		m_guilds.setOnItemLongClickListener(this);
	}
		
	protected void createDlg() {
		// Inflated without a parent, so showSignNameDialog can attach it to each new dialog.
		m_dlgSignName = (LinearLayout) ((LayoutInflater)m_parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dlg_guild_sign_and_name, null, true);
		m_dlgList = (HorizontialListView) m_dlgSignName.findViewById(R.id.id_dlg_guild_signandname_signs);
		m_dlgList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {	
				// The view can be null when the selected item is not laid out; only a visible item
				// gets select().
				if(view!=null){
					((GSelectImage)view).select();
				}
								
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}			
		});
		m_dlgName = (GEditText) m_dlgSignName.findViewById(R.id.id_dlg_guild_signandname_name);
		//download icons
		m_mdlSigns.updateSings();
	}
	
	/**
	 * Requires createDlg to have run. It prefills the current name and, on confirm, sends a change
	 * only when the sign or the name differs.
	 */
	protected void showSignNameDialog() {
		// the dialog view may still be attached to a previous dialog
		ViewGroup parent = (ViewGroup) m_dlgSignName.getParent();
		if(parent!=null) {
			parent.removeView(m_dlgSignName);
		}
		m_dlgName.setText(m_mdlGuild.getData().getName());
		showDialog(m_layout.getContext(), null,
				getTitle(), null, m_dlgSignName,
				m_mdlPCStrings.getResource(idsPC[1]),
				new IDialogBuilder.OnButtonClickListener() {							
					@Override
					public void onClick() {
						// The item is one built by the pictures listener from a sign id.
						ObjectData sign = (ObjectData) m_dlgList.getSelectedItem(); 
						// For example, keeping the same sign and name sends nothing and takes no
						// lock, so no callback is needed to unlock.
						if( sign.getPictureId() != m_mdlGuild.getData().getPictureId()||
							m_dlgName.getText().toString().compareTo(m_mdlGuild.getData().getName())!=0 							
								) {
							lock();
							m_mdlGuild.setNameAndSign(m_dlgName.getText().toString(), sign.getPictureId());
						}
					}
				}, null, null, null, null, null,getSelector());
		
	}
	
	protected void toogleButtons() {
		// The button is enabled when any of the four spinners differs from its stored tax, and
		// disabled when all four match.
		m_change.setEnabled(m_mdlGuild.getData().getProperty(ObjectProperty.MONEY_TAX).intValue()!=m_guildGoldTax.getValue()
				||m_mdlGuild.getData().getProperty(ObjectProperty.COMPONENTS_TAX).intValue()!=m_guildComponentsTax.getValue()
				||m_mdlGuild.getData().getProperty(ObjectProperty.ORE_TAX).intValue()!=m_guildOreTax.getValue()
				||m_mdlGuild.getData().getProperty(ObjectProperty.WOOD_TAX).intValue()!=m_guildWoodTax.getValue()
				);		
	}
	
	@Override
	public void updateControls() {
		setGuildInfo();
		setResources();		
		setMembers();
		setGulds();
		
		unlock();
	}

	private void setGulds() {
		if(m_guilds!=null) {
			// The layout resource -1 is never inflated because getView is overridden. Each row
			// shows the guild sign, its name and a state icon chosen by TYPE == 1.
			ArrayAdapter<ObjectData> members = new ArrayAdapter<ObjectData>(m_guilds.getContext(), -1, m_mdlGuild.getGuilds()) {
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					RelativeLayout member =  (RelativeLayout) convertView;
					ObjectData data = getItem(position);
					// There is only one row layout here, so any recycled view fits.
					if(convertView==null) {
						member = (RelativeLayout) ((LayoutInflater)m_members.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_buttonactions_guild_guild, null);
						convertView = member;					
					}
					((ImageView)member.findViewById(R.id.id_row_buttonactions_guild_guild_sign)).setImageBitmap(m_mdlPCPictures.getResource(data.getPictureId()));
					((GTextView)member.findViewById(R.id.id_row_buttonactions_guild_guild_name)).setText(data.getName());
					((ImageView)member.findViewById(R.id.id_row_buttonactions_guild_guild_state)).setImageResource(data.getProperty(ObjectProperty.TYPE) == 1 ? R.drawable.anf0191 : R.drawable.anf0192 );
					return convertView;
				}
			};
			m_guilds.setAdapter(members);
		}
		
	}

	private void setMembers() {
		if(m_members!=null) {
		
			
			// Builds the shown list: an optional invite row with id -1, the mail-all row with id
			// -2, then the members. For example, a master with 3 members gets 5 rows, and a member
			// without invite permission gets 4.
			List<ObjectData> members = new ArrayList<ObjectData>();
			//guild master or a member with permission bit 4 gets the invite option
			if(m_mdlGuild.isMaster()||(m_mdlGuild.getPermissions()&4)!=0) {
				members.add(new ObjectData(-1, m_mdlPCStrings.getResource(idsPC[6]) , 0));
			}
			members.add(new ObjectData(-2, m_mdlStrings.getResource(ids[4]) , 0));
			//list of members
			members.addAll(m_mdlGuild.getMembers());
			
			ArrayAdapter<ObjectData> mbrs = new ArrayAdapter<ObjectData>(m_members.getContext(), -1 ,members) {
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					RelativeLayout member =  (RelativeLayout) convertView;
					ObjectData data = getItem(position);
					LayoutInflater inflater = (LayoutInflater)m_members.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Rows with negative ids always get a fresh create layout and are never
					// reused, because the recycled view may be a member row.
					if(data.getId()<=-1)
					{
						member = (RelativeLayout) inflater.inflate(R.layout.row_create, null);
						convertView = member;					
					}
					else
					{
						// a recycled row may be a "create" row, which has no member button
						if(convertView==null || member.findViewById(R.id.id_row_buttonactions_guildmember_button)==null) {
							member = (RelativeLayout) inflater.inflate(R.layout.row_buttonactions_guild_member, null);
							convertView = member;					
						}
					}
					
					if(data.getId()<=-1) {
						((GTextView)member.findViewById(R.id.id_row_create_title)).setText(data.getName());
					} else {
						((ImageView)member.findViewById(R.id.id_row_buttonactions_guildmember_image)).setImageBitmap(m_mdlPCPictures.getResource(data.getPictureId()));
						((GBorderedTextView)member.findViewById(R.id.id_row_buttonactions_guildmember_level)).setText(data.getProperty(ObjectProperty.LEVEL).toString());
						((GTextView)member.findViewById(R.id.id_row_buttonactions_guildmember_unionname)).setText(data.getName());
						((GTextView)member.findViewById(R.id.id_row_buttonactions_guildmember_degree)).setText(data.getProperty(ObjectProperty.AIM));
						((GTextView)member.findViewById(R.id.id_row_buttonactions_guildmember_killvalue)).setText(data.getProperty(ObjectProperty.GUILD_KILL_NUMBER).toString());
						((ImageView)member.findViewById(R.id.id_row_buttonactions_guildmember_connected)).setVisibility(data.getProperty(ObjectProperty.TYPE) == 1 ? View.VISIBLE : View.INVISIBLE );
					}
					

					return convertView;
				}
			};
			m_members.setAdapter(mbrs);
		}
		
	}

	/**
	 * Writes the amounts and the stored tax percentages; runs on a full refresh and after
	 * onTaxesChanged.
	 */
	private void setResources()
	{
		m_guildGold.setText(m_mdlGuild.getData().getProperty(ObjectProperty.MONEY).toString());
		m_guildGoldTax.setValue(m_mdlGuild.getData().getProperty(ObjectProperty.MONEY_TAX));
		m_guildComponents.setText(m_mdlGuild.getData().getProperty(ObjectProperty.COMPONENTS).toString());
		m_guildComponentsTax.setValue(m_mdlGuild.getData().getProperty(ObjectProperty.COMPONENTS_TAX));
		m_guildOre.setText(m_mdlGuild.getData().getProperty(ObjectProperty.ORE).toString());
		m_guildOreTax.setValue(m_mdlGuild.getData().getProperty(ObjectProperty.ORE_TAX));
		m_guildWood.setText(m_mdlGuild.getData().getProperty(ObjectProperty.WOOD).toString());
		m_guildWoodTax.setValue(m_mdlGuild.getData().getProperty(ObjectProperty.WOOD_TAX));
	}
	
	private void setGuildInfo() {
		m_guildName.setText(m_mdlGuild.getData().getName());
		m_castleNumber.setText(m_mdlGuild.getData().getProperty(ObjectProperty.GUILD_CASTLES_NUMBER).toString());
		m_rating.setText(m_mdlGuild.getData().getProperty(ObjectProperty.GUILD_RATING).toString());
		// Uses the bitmap requested in onDataChanged for the guild's picture id.
		m_guildImage.setImageBitmap(m_mdlPCPictures.getResource(m_mdlGuild.getData().getPictureId()));
		m_guildLevel.setText(m_mdlGuild.getData().getProperty(ObjectProperty.LEVEL).toString());		
	}

	@Override
	public void onNameSignChange() {
		unlock();
		runOnUiThreadIfNot(new Runnable() {						
			@Override
			public void run() {
				setGuildInfo();							
			}
		});		
	}

	@Override
	public void onTaxesChanged() {
		unlock();		
		runOnUiThreadIfNot(new Runnable() {						
			@Override
			public void run() {
				setResources();							
			}
		});		
	}
	
	@Override
	public void onPotentialMembers(final List<ObjectData> finalList) {
		unlock();
		//create list
		if(m_potentialMembers==null) {
			m_potentialMembers = new ListView(m_members.getContext());
		} else {
			ViewGroup parent = (ViewGroup) m_potentialMembers.getParent();
			if(parent!=null) {
				parent.removeView(m_potentialMembers);
			}
		}
		ArrayAdapter<ObjectData> members = new ArrayAdapter<ObjectData>(m_members.getContext(), -1 ,finalList) {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout person =  (LinearLayout) convertView;				
				final ObjectData data = getItem(position);
				if(convertView==null) {
					person = (LinearLayout) ((LayoutInflater)m_members.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_checkbox_name, null);
					convertView = person;					
				}
				
				// the picture id is used as the "selected" flag
				CheckBox checkbox = ((CheckBox)person.findViewById(R.id.id_row_checkbox_name_checkbox));
				// The listener is replaced before setChecked, so setting the check on a recycled
				// row writes to this row's item and not to the previous one.
				checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						data.setPictureId(isChecked?1:0);								
					}
				});
				checkbox.setChecked(data.getPictureId()==1);				
				
				((GTextView)person.findViewById(R.id.id_row_checkbox_name_name)).setText(data.getName());
				
				return convertView;
			}
		};
		m_potentialMembers.setAdapter(members);
		//show dialog
		showDialog(m_layout.getContext(), null, getTitle(), null, m_potentialMembers, 
				m_mdlPCStrings.getResource(idsPC[6]), 
				new IDialogBuilder.OnButtonClickListener() {							
					@Override
					public void onClick() {						
						// Collects the ids of checked rows; for example, 2 checked out of 5
						// invites those 2, and none checked sends nothing and takes no lock.
						List<Integer> ids = new ArrayList<Integer>();
						for(ObjectData data: finalList) {
							if(data.getPictureId()==1) {
								ids.add(data.getId());
							}
						}
						
						if(ids.size()>0) {
							lock();
							m_mdlGuild.invite(ids);
						}
					}
				}, null, null, null, null, null, getSelector());
	}

	@Override
	public void onGuildsChanged() {	
		unlock();
		if(m_guilds!=null) {
			runOnUiThreadIfNot(new Runnable() {
				
				@Override
				public void run() {
					((BaseAdapter)m_guilds.getAdapter()).notifyDataSetChanged();		
				}
			});
			
		}
	}

	@Override
	public void onHistory(final List<String> finalList) {
		unlock();
		
		ListView history = new ListView(m_members.getContext());
		ArrayAdapter<String>adapterStrings = new ArrayAdapter<String>(m_layout.getContext(), android.R.layout.simple_list_item_1, finalList);
		history.setAdapter(adapterStrings);
	
		showDialog(m_layout.getContext(), null, 
				m_mdlPCStrings.getResource(idsPC[9]),
				null, history, 
				null, 
				null, null, null, null, null, null,getSelector());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		((RelativeLayout)view).getChildAt(0).setPressed(false);		
		if(m_pages.getCurrentView().findViewById(parent.getId())!=null){
			final ObjectData data = (ObjectData) parent.getItemAtPosition(position);
			if(data==null) {
				return false;
			}
			if(parent == m_members)
			{
				// permission bit 8: fire members
				if(data.getId()>-1&&((m_mdlGuild.getPermissions()&8)!=0||m_mdlGuild.isMaster()))
				{
					showDialog(m_layout.getContext(), getSelector(), 
							getTitle(), 
							MessageFormat.format(m_mdlStrings.getResource(ids[1]),data.getName()), 
							m_mdlStrings.getResource(ids[2]), 
							new IDialogBuilder.OnButtonClickListener() {							
								@Override
								public void onClick() {
									lock();
									m_mdlGuild.fire(data.getId());
								}
							});
				}	
				// The members list consumes the long click whether or not a dialog opened; the
				// guilds branch falls through and returns false.
				return true;
			} else if (parent == m_guilds) {
				if(data!=null&&m_mdlGuild.isMaster())
				{
					// Available only to the master. The button text depends on the guild's TYPE,
					// and status is sent that current TYPE.
					showDialog(m_layout.getContext(), getSelector(), 
							getTitle(), 
							MessageFormat.format(m_mdlStrings.getResource(ids[3]),data.getName()), 
							m_mdlPCStrings.getResource(data.getProperty(ObjectProperty.TYPE) == 1 ? idsPC[8] : idsPC[7]), 
							new IDialogBuilder.OnButtonClickListener() {							
								@Override
								public void onClick() {
									lock();									
									m_mdlGuild.status(data.getId(), data.getProperty(ObjectProperty.TYPE));
								}
							});
				}
			}
		}

		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((RelativeLayout)view).getChildAt(0).setPressed(false);
		if(m_pages.getCurrentView().findViewById(parent.getId())!=null){
			ObjectData data = (ObjectData) parent.getItemAtPosition(position);
			if(parent == m_members)
			{				
				switch (data.getId()) {
				case -1:
					lock();
					// The list comes back in onPotentialMembers, which unlocks and shows the
					// invite dialog.
					m_mdlGuild.getPotentialMembers();
					break;
				case -2:
					// mail to all guild members
					ObjectData address = new ObjectData(-1, "", 0);
					StringBuffer addressString = new StringBuffer();
					List<Integer> ids = new ArrayList<Integer>(); 
					for(ObjectData member:m_mdlGuild.getMembers())
					{
						ids.add(member.getId());
						if(addressString.length()>0)
						{
							addressString.append(",");
						}
						addressString.append(member.getName());
					}
					address.setProperty(ObjectProperty.LIST_INTEGERS, ids);
					address.setProperty(ObjectProperty.ADDRESS, addressString.toString());

					// The mail area gets its receivers disabled and is placed in the buttons panel
					// with this area passed as its origin.
					MailArea area = new MailArea(getTitle(),getSelector(),address);
					area.receiversDisabled();
					area.setPrevAreaMode(MODE_PREV_AREA_NOTHING);
					getLocationScreen().getButtonsPanel().setAction(area, this);
					break;

				default:
					break;
				}
			}
			else if (parent == m_guilds)
			{
				
			}
		}
	}
}
