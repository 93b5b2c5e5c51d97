/*
 * Runs an exchange screen with three strips: the player's artefacts, the subset the player has
 * chosen, and the opponents' artefacts. Chosen amounts live on each ObjectData as SET_QUANTITY,
 * and every edit, whether a click, the spinner or clear, rebuilds the chosen strip and the button
 * states. requestData loads the exchange model and a format string, isDataReady also waits for
 * pictures and the backpack, and updateControls then rebuilds only the strips whose update flag is
 * set. Missing descriptions are requested from the shared description model, and its callback
 * stores the text on the matching artefact and refreshes the view if that item is still selected.
 * Ticking commit freezes the player's strip and enables exchange, and a successful exchange closes
 * the action.
 */
package ru.ralladex.client.android.ui.areas.buttonactions;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.areas.ButtonActionArea;
import ru.ralladex.client.android.ui.areas.adapters.ArtefactsAdapter;
import ru.ralladex.client.android.ui.areas.adapters.CircleAdapter;
import ru.ralladex.client.android.ui.areas.adapters.ObjectsAdapter;
import ru.ralladex.client.android.view.AbstractAdapterItem;
import ru.ralladex.client.android.view.GArtefactView;
import ru.ralladex.client.android.view.GArtefactViewSmall;
import ru.ralladex.client.android.view.GSelectImage;
import ru.ralladex.client.android.view.GSelectImageGroup;
import ru.ralladex.client.android.view.GSpinner;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.GViewFlipper;
import ru.ralladex.client.android.view.HorizontialListView;
import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.datamodels.impl.DescriptionModel;
import ru.ralladex.client.core.datamodels.impl.UnionModel;
import ru.ralladex.client.core.datamodels.impl.buttonactions.ExchangeModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class ExchangeArea extends ButtonActionArea implements ExchangeModel.IExchangeModelListener, GSpinner.IGSpinnerNumberChangedListener
{
	/**
	 * Marker stored in m_operation by the exchange button so that onSuccess can tell an exchange
	 * reply from any other reply.
	 */
	private static int EXCHANGE = 0;

	protected ExchangeModel m_mdlAction = null;

	protected StringsModel m_mdlStrings = new StringsModel();

	// byte 13 = всегда идентификатор с общего списка
	// byte 1 = всегда массив идентификаторов с общего списка
	// -1 = тип описания ещё не задан
	private byte m_currentDesc = -1;

	private GViewFlipper m_pages = null;
	// скроллинг с артефактами
	protected HorizontialListView m_artefacts = null;
	// скроллинг с выбранными артефактами
	protected HorizontialListView m_choosenAartefacts = null;
	// скроллинг с артефактами оппонентов
	protected HorizontialListView m_opponentsArtefacts = null;

	// инфа по выбранному артефакту
	private GTextView m_name = null;
	protected GSpinner m_number = null;
	private GTextView m_description = null;
	private GTextView m_opponentsDescription = null;

	// кнопки
	private Button m_btnClear = null;
	private CheckBox m_chkCommit = null;
	private Button m_btnTrolley = null;
	private Button m_btnExchange = null;

	/**
	 * -1 means no exchange is pending; the exchange button sets it to EXCHANGE and onFail resets
	 * it.
	 */
	private int m_operation = -1;

	public ExchangeArea(String p_sTitle, int p_iSelector)
	{
		super(p_sTitle, p_iSelector);
		// The area listens to its own ExchangeModel for data, success and failure callbacks, and
		// to the shared description model for texts that arrive later.
		m_mdlAction = registerListener(new ExchangeModel(), this);
		registerListener(UnionModel.getInstance().getMdlDescription(), m_descListener);
	}

	private DescriptionModel.IDescriptionModelListener m_descListener = new DescriptionModel.IDescriptionModelListener()
	{

		@Override
		public void onUpdateFinish(DescriptionModel p_obMdl)
		{
		}

		@Override
		public void onOnGetDescription(byte p_bType, int p_iId, String p_sDecription)
		{
			// Replies of another description type are dropped, because m_currentDesc holds only
			// the last requested type; the null checks skip replies that arrive before
			// initializeControls has found the strips.
			if (p_bType == m_currentDesc && m_artefacts != null && m_opponentsArtefacts != null)
			{
				// Both sides are searched together because one request path serves both the
				// player's and the opponents' description views.
				List<ObjectData> aAll = new ArrayList<ObjectData>(m_mdlAction.getArtefacts());
				aAll.addAll(m_mdlAction.getOpponentsArtefacts());

				ObjectData obArtefact = getArtefactsForDesc(p_iId, aAll);
				if (obArtefact != null)
				{
					// Caching the text on the artefact lets setDescription and
					// setOpponentDescription show it next time without another request.
					obArtefact.setProperty(ObjectProperty.DESCRIPTION, p_sDecription);
					// проверяем, нужно ли показывать описание для этого артефакта
					if (selectionIdForDesc(m_artefacts) == p_iId)
					{
						// The callback may come off the UI thread, so the view update is posted to
						// it.
						runOnUiThreadIfNot(new Runnable()
						{
							@Override
							public void run()
							{
								setDescription();
							}
						});
					}
					else if (selectionIdForDesc(m_opponentsArtefacts) == p_iId)
					{
						runOnUiThreadIfNot(new Runnable()
						{
							@Override
							public void run()
							{
								setOpponentDescription();
							}
						});
					}
				}
			}
		}

		@Override
		public void onFail(Throwable p_oError)
		{
			// No description is stored on failure, so selecting that item again sends a new
			// request.
			unlock();
		}
	};

	/**
	 * Возвращает артефакт, соответствующий запрошенному описанию
	 */
	protected ObjectData getArtefactsForDesc(int p_iDescId, List<ObjectData> p_Artefacts)
	{
		// With type 13 the id is matched against each artefact's own id; with type 1 it is matched
		// against every LIST_INTEGERS entry, so an artefact with [7, 9] is found for 9. With any
		// other type, including -1, null is returned.
		ObjectData obArtefact = null;
		for (ObjectData obData : p_Artefacts)
		{
			if (m_currentDesc == 13)
			{
				if (obData.getId() == p_iDescId)
				{
					obArtefact = obData;
					break;
				}
			}
			else if (m_currentDesc == 1)
			{
				List<Integer> aIds = obData.getProperty(ObjectProperty.LIST_INTEGERS);
				if (aIds != null)
				{
					for (Integer iId : aIds)
					{
						if (p_iDescId == iId)
						{
							obArtefact = obData;
							break;
						}
					}
					if (obArtefact != null)
						break;
				}
			}
		}
		return obArtefact;
	}

	protected void getArtefactsPictures()
	{
		// Picture ids of both sides go into one request, so isDataReady waits until all of them
		// are loaded.
		List<Integer> p_aIds = new ArrayList<Integer>();
		for (ObjectData ob : m_mdlAction.getArtefacts())
			p_aIds.add(ob.getPictureId());
		for (ObjectData ob : m_mdlAction.getOpponentsArtefacts())
			p_aIds.add(ob.getPictureId());
		m_mdlPictures.request(p_aIds);
		m_mdlPictures.update();
	}

	protected int selectionId()
	{
		// Returns 0 when nothing is selected; toggleButtons uses 0 to disable the spinner.
		ObjectData ob = (ObjectData) this.m_artefacts.getSelectedItem();
		return ob != null ? ob.getId() : 0;
	}

	protected int selectionIdForDesc(HorizontialListView p_oListView)
	{
		// Resolves the selection the same way getIdForDesc does for the current type, and returns
		// -1 when it cannot, so the callback refreshes only when the selected item resolves to the
		// replied id.
		int iId = -1;
		ObjectData ob = (ObjectData) p_oListView.getSelectedItem();
		if (ob != null)
		{
			if (m_currentDesc == 13)
			{
				iId = ob.getId();
			}
			else if (m_currentDesc == 1)
			{
				List<Integer> aIds = ob.getProperty(ObjectProperty.LIST_INTEGERS);
				if (aIds != null && aIds.size() > 0)
				{
					iId = aIds.get(0);
				}
			}
		}
		return iId;
	}

	@Override
	public void requestData()
	{
		m_mdlAction.update();
		// Loads the strings listed by getIds; getTrolleyText formats with the first one.
		m_mdlStrings.request(getIds());
		m_mdlStrings.update();
	}

	protected int[] getIds()
	{
		return new int[] { 35 };
	}

	@Override
	public boolean isDataReady()
	{
		// проверяем, загрузились ли данные
		return m_mdlPictures.isDataReady() && m_mdlAction.isDataReady() && m_mdlStrings.isDataReady() && UnionModel.getInstance().getMdlBackpack().isDataReady();
	}

	@Override
	public void initializeControls()
	{
		super.initializeControls();
		m_pages = (GViewFlipper) registerRemovable((AndroidArea.IRemovable) getViewGroup().findViewById(R.id.id_area_buttonactions_exchange_pages));
		m_pages.initialize();
		ViewGroup view = getViewGroup();
		m_artefacts = (HorizontialListView) registerRemovable((AndroidArea.IRemovable) view.findViewById(R.id.id_area_buttonactions_exchange_artefacts));
		m_artefacts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// While commit is ticked the strip is disabled, so a selection change neither
				// highlights the item nor updates the info panel.
				if (m_artefacts.isEnabled())
				{
					if (view != null)
						((GArtefactView) view).select();
					setInfo();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		m_artefacts.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A click steps the chosen amount of the selected artefact; the view is passed so
				// that setCheckUncheck can check that it shows that artefact.
				if (view != null && m_artefacts.isEnabled())
					setCheckUncheck(view);
			}
		});
		m_number = (GSpinner) registerRemovable((AndroidArea.IRemovable) view.findViewById(R.id.id_area_buttonactions_exchange_number));
		// Spinner edits are written back to SET_QUANTITY through onNumberChanged.
		m_number.addNumberChangedListener(this);
		m_name = (GTextView) view.findViewById(R.id.id_area_buttonactions_exchange_name);
		m_description = (GTextView) view.findViewById(R.id.id_area_buttonactions_exchange_description);
		m_pages.handleChild(m_description);
		// Long descriptions scroll inside the view; each text change scrolls it back to the top.
		m_description.setMovementMethod(new ScrollingMovementMethod());
		m_btnClear = (Button) view.findViewById(R.id.id_area_buttonactions_exchange_clear);
		registerClickListener(m_btnClear, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clear();
			}
		});
		m_btnTrolley = (Button) view.findViewById(R.id.id_area_buttonactions_exchange_trolley);
		registerClickListener(m_btnTrolley, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				trolley();
			}
		});
		m_chkCommit = (CheckBox) view.findViewById(R.id.id_area_buttonactions_exchange_commit);
		m_chkCommit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Input stays locked until a reply arrives; updateControls, onSuccess and onFail
				// all call unlock.
				lock();
				m_mdlAction.commit(isChecked);
			}
		});
		m_btnExchange = (Button) view.findViewById(R.id.id_area_buttonactions_exchange_action);
		registerClickListener(m_btnExchange, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				lock();
				// Marks the pending request so that onSuccess closes the action instead of
				// refreshing the strip.
				m_operation = EXCHANGE;
				m_mdlAction.exchange();
			}
		});
		m_choosenAartefacts = (HorizontialListView) registerRemovable((AndroidArea.IRemovable) view.findViewById(R.id.id_area_buttonactions_exchange_choosenartefacts));
		m_opponentsArtefacts = (HorizontialListView) registerRemovable((AndroidArea.IRemovable) view.findViewById(R.id.id_area_buttonactions_exchange_opponentartefacts));
		m_opponentsArtefacts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The opponents' strip is never disabled, so its descriptions stay browsable while
				// commit is ticked.
				if (view != null)
					((GSelectImage) view).select();
				setOpponentDescription();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		m_opponentsDescription = (GTextView) view.findViewById(R.id.id_area_buttonactions_exchange_opponents_description);
		m_pages.handleChild(m_opponentsDescription);
		m_opponentsDescription.setMovementMethod(new ScrollingMovementMethod());
	}

	protected void setOpponentDescription()
	{
		ObjectData ob = (ObjectData) m_opponentsArtefacts.getSelectedItem();
		String sDescription = "";
		if (ob != null)
		{
			sDescription = ob.getProperty(ObjectProperty.DESCRIPTION);
			// When the description is missing, a request is sent and the view shows an empty text
			// until the callback calls this method again.
			if (sDescription == null)
			{
				int iId = getIdForDesc(ob);
				UnionModel.getInstance().getMdlDescription().update(m_currentDesc, iId);
			}
		}
		// Меняем текст
		m_opponentsDescription.scrollTo(0, 0);
		m_opponentsDescription.setText(sDescription != null ? sDescription : "");
	}

	/**
	 * Возвращает Id для описания и присваивает m_currentDesc значение
	 */
	private int getIdForDesc(ObjectData ob)
	{
		// Prefers the first LIST_INTEGERS entry (type 1) and otherwise uses the artefact's own id
		// (type 13). For example, [5, 8] gives 5 with type 1, and an empty or absent list gives
		// getId() with type 13. The type is kept in the field because the callback and both lookup
		// helpers read it.
		int iId = ob.getId();
		m_currentDesc = 13;
		List<Integer> aIds = ob.getProperty(ObjectProperty.LIST_INTEGERS);
		if (aIds != null && aIds.size() > 0)
		{
			iId = aIds.get(0);
			m_currentDesc = 1;
		}
		return iId;
	}

	protected void trolley()
	{
		// Shows the summary of chosen artefacts in a dialog with the area's title and selector.
		showDialog(getViewGroup().getContext(), null, getTitle(), getTrolleyText(), null, null, null, null, null, null, null, null, getSelector());
	}

	protected String getTrolleyText()
	{
		StringBuffer sb = new StringBuffer();
		String sFormat = m_mdlStrings.getResource(getIds()[0]);

		for (ObjectData ob : m_mdlAction.getArtefacts())
		{
			Integer iSelect = ob.getProperty(ObjectProperty.SET_QUANTITY);
			// Artefacts whose chosen amount is null or 0 are left out.
			if (iSelect != null && iSelect > 0)
			{
				if (sb.length() > 0)
					sb.append("\r\n");
				// The format receives {0} the name, {1} the owned quantity, {2} the chosen amount
				// and {3} an empty string. With two chosen items the result is line1, CRLF, line2.
				sb.append(MessageFormat.format(sFormat, ob.getName(), ob.getProperty(ObjectProperty.QUANTITY), iSelect.toString(), ""));
			}
		}
		return sb.toString();
	}

	protected void clear()
	{
		// The data is reset first and then only the child views the strip currently holds are
		// unchecked; the chosen strip, buttons and spinner are rebuilt from the cleared data.
		for (ObjectData ob : m_mdlAction.getArtefacts())
			ob.setProperty(ObjectProperty.SET_QUANTITY, 0);
		int iCount = m_artefacts.getChildCount();
		for (int i = 0; i < iCount; i++)
			clear((GArtefactView) m_artefacts.getChildAt(i));
		setChoosenList();
		toggleButtons();
		setInfo();
	}

	protected void clear(GArtefactView rl)
	{
		rl.check(false);
		rl.setValue(0);
	}

	@Override
	public void updateControls()
	{
		// Index 0 flags the player's strip, 1 the chosen strip and 2 the opponents' strip; only
		// flagged strips are rebuilt.
		boolean[] aUpdates = m_mdlAction.getUpdates();

		// артефакты
		if (aUpdates[0])
		{
			m_artefacts.setAdapter(new ArtefactsAdapter(getViewGroup().getContext(), new GSelectImageGroup(), R.drawable.anf0102, m_mdlPictures, m_mdlAction.getArtefacts()));
			// An empty strip has no selection, so setInfo is called directly to blank the panel.
			if (m_mdlAction.getArtefacts().size() > 0)
				m_artefacts.setSelection(0);
			else
				setInfo();
		}

		// выбранные артефакты
		if (aUpdates[1])
			setChoosenList();

		// артефакты оппонентов
		if (aUpdates[2])
			setOpponentList();

		// разблокируем контролы
		unlock();

		// проверяем активность кнопок
		toggleButtons();
	}

	private void setOpponentList()
	{
		m_opponentsArtefacts.setAdapter(new CircleAdapter(getViewGroup().getContext(), new GSelectImageGroup(), m_mdlPictures, m_mdlAction.getOpponentsArtefacts(), 42, 42));
		// As with the player's strip, an empty opponents' strip clears its description directly.
		if (m_mdlAction.getOpponentsArtefacts().size() > 0)
		{
			m_opponentsArtefacts.setSelection(0);
		}
		else
		{
			setOpponentDescription();
		}
	}

	private void setChoosenList()
	{
		// A fresh adapter is built on every change of a chosen amount, using small artefact views
		// and selector id 0.
		m_choosenAartefacts.setAdapter(new ObjectsAdapter(getViewGroup().getContext(), null, m_mdlPictures, m_mdlAction.getChoosenArtefacts(), 42, 42)
		{
			@Override
			protected AbstractAdapterItem getView(Context p_oContext, AbstractResourceModel<Bitmap, ?> p_oPicturesModel)
			{
				return new GArtefactViewSmall(p_oContext, null, p_oPicturesModel);
			}

			@Override
			protected int getSelectorId()
			{
				return 0;
			}
		});
	}

	protected void setCheckUncheck(View view)
	{
		// Acts only when the view shows the selected artefact; a null view is replaced by the
		// selected view of the strip.
		ObjectData ob = m_mdlAction.getArtefact(selectionId());
		GArtefactView rl = (GArtefactView) view;
		if (view == null)
			rl = (GArtefactView) m_artefacts.getSelectedView();

		if (ob != null && rl.getIdentifier() == ob.getId())
		{
			Integer iNumber = getNextNumber(ob);
			ob.setProperty(ObjectProperty.SET_QUANTITY, iNumber);

			if (rl != null)
			{
				rl.check(iNumber > 0);
				rl.setValue(iNumber);
			}

			// Устанавливаем в список выбранных предметов
			setChoosenList();

			toggleButtons();
		}
	}

	private Integer getNextNumber(ObjectData ob)
	{
		// Steps 0, 1, …, QUANTITY and then wraps to 0. With QUANTITY 3, SET_QUANTITY 1 gives 2 and
		// SET_QUANTITY 3 gives 0. A missing QUANTITY counts as 1, so the item toggles between 0
		// and 1, and a negative amount resets to 0.
		Integer iNumber = ob.getProperty(ObjectProperty.QUANTITY);
		if (iNumber == null)
			iNumber = 1;
		Integer iSetQuantity = ob.getProperty(ObjectProperty.SET_QUANTITY);
		if (iSetQuantity == null)
			iSetQuantity = 0;
		return iSetQuantity < 0 || iSetQuantity >= iNumber ? 0 : ++iSetQuantity;
	}

	private void toggleButtons()
	{
		// Если можно разблокировать артефакты
		m_artefacts.setEnabled(!m_chkCommit.isChecked());
		// должны быть выбранные артефакты
		boolean bSelect = false;
		for (ObjectData ob : m_mdlAction.getArtefacts())
		{
			Integer iSelect = ob.getProperty(ObjectProperty.SET_QUANTITY);
			if (iSelect != null && iSelect > 0)
			{
				bSelect = true;
				break;
			}
		}
		// Commit freezes the choice: clear and the spinner are disabled, trolley stays usable
		// while anything is chosen, and exchange is possible only once committed.
		m_btnClear.setEnabled(bSelect && !m_chkCommit.isChecked());
		m_btnTrolley.setEnabled(bSelect);
		m_number.setEnabled(selectionId() != 0 && !m_chkCommit.isChecked());
		m_btnExchange.setEnabled(m_chkCommit.isChecked());
	}

	protected void setInfo()
	{
		ObjectData ob = (ObjectData) m_artefacts.getSelectedItem();
		if (ob == null)
		{
			m_name.setText("");
			m_description.setText("");
			// m_number is assigned after the strip's listeners in initializeControls, which is why
			// it is checked for null.
			if (m_number != null)
			{
				m_number.setValue(0);
				m_number.setMax(0);
			}
		}
		else
		{
			m_name.setText(ob.getName());
			Integer iSetQuantity = ob.getProperty(ObjectProperty.SET_QUANTITY);
			Integer iQuantity = ob.getProperty(ObjectProperty.QUANTITY);
			if (m_number != null)
			{
				// A missing QUANTITY gives a maximum of 1, the same limit getNextNumber uses.
				m_number.setMax(iQuantity != null ? iQuantity : 1);
				m_number.setValue(iSetQuantity != null ? iSetQuantity : 0);
			}
			setDescription();
		}
	}

	private void setDescription()
	{
		ObjectData ob = (ObjectData) m_artefacts.getSelectedItem();
		String sDescription = "";
		if (ob != null)
		{
			sDescription = ob.getProperty(ObjectProperty.DESCRIPTION);
			// Same request path as for the opponents' description; the callback refreshes this
			// view if the item is still selected.
			if (sDescription == null)
			{
				int iId = getIdForDesc(ob);
				UnionModel.getInstance().getMdlDescription().update(m_currentDesc, iId);
			}
		}
		// Меняем текст
		m_description.scrollTo(0, 0);
		m_description.setText(sDescription != null ? sDescription : "");
	}

	@Override
	protected int getLayoutResorce()
	{
		return R.layout.area_buttonactions_exchange;
	}

	@Override
	public void onFail(Throwable p_oError)
	{
		// Clearing the marker keeps a later success from being taken as an exchange.
		m_operation = -1;
		unlock();
	}

	@Override
	public void onNumberChanged(GSpinner p_oSpinner)
	{
		ObjectData ob = (ObjectData) m_artefacts.getSelectedItem();
		if (ob != null)
		{
			int iNumber = 0;
			try
			{
				// If the spinner throws NumberFormatException, the amount stays 0 and the item
				// becomes unchecked.
				iNumber = p_oSpinner.getValue();
			}
			catch (NumberFormatException nfe)
			{
			}
			ob.setProperty(ObjectProperty.SET_QUANTITY, iNumber);

			GArtefactView rl = (GArtefactView) m_artefacts.getSelectedView();
			if (rl != null)
			{
				rl.check(iNumber > 0);
				rl.setValue(iNumber);
			}

			// Устанавливаем в список выбранных предметов
			setChoosenList();

			toggleButtons();
		}
	}

	@Override
	public void onSuccess()
	{
		unlock();
		// After an exchange the action is closed; any other reply refreshes the artefact views and
		// button states on the UI thread.
		if (m_operation == EXCHANGE)
		{
			onRollback();
		}
		else
		{
			runOnUiThreadIfNot(new Runnable()
			{
				@Override
				public void run()
				{
					((BaseAdapter) m_artefacts.getAdapter()).notifyDataSetChanged();
					toggleButtons();
				}
			});
		}
	}

	@Override
	public void onRollback()
	{
		unlock();
		// Also the close path after a successful exchange, through onSuccess.
		getLocationScreen().getButtonsPanel().closeCurrentAction();
	}

	@Override
	public void close()
	{
		// The exchange model is rolled back before the base class closes the area.
		m_mdlAction.rollback();
		super.close();
	}

	@Override
	public void onDataChanged()
	{
		// Pictures are requested again on every data change; init runs only once the controls
		// exist.
		getArtefactsPictures();
		if (isControlsInitialized())
			init(true);
	}

	@Override
	public void onUpdateFinish(ExchangeModel p_obMdl)
	{
	}

	@Override
	public void onDestroy()
	{
		// The fields are null until the controls are created, so listeners are detached only then.
		if (isControlsInitialized())
		{
			m_chkCommit.setOnCheckedChangeListener(null);
			m_opponentsArtefacts.setOnItemSelectedListener(null);
		}
		super.onDestroy();
	}
}
