/*
 * Turns GlobalModel events into on-screen UI: yes/no questions whose button labels come from a
 * StringsModel, server dialogs that show a picture and a tappable list of answers, conferment
 * areas, text messages, toasts and replies about cached picture sizes. Work that cannot be shown
 * yet is parked in a field. A question waits in m_contextQuestion until the strings finish
 * loading, and a dialog opened over a location screen waits in m_contextDialog until
 * showDialog(null) picks it up. User choices go back through GlobalModel.getInstance().answer as a
 * code plus one byte.
 */
package ru.ralladex.client.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.LocationActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.MobilePicturesModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.areas.AreaConferment;
import ru.ralladex.client.android.ui.areas.AreaModal;
import ru.ralladex.client.android.ui.areas.AreaNewLevelConferment;
import ru.ralladex.client.android.ui.screens.LocationScreen;
import ru.ralladex.client.android.utils.Toasts;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.impl.GlobalModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class GlobalUI extends UI implements GlobalModel.IGlobalModelListner {

	/**
	 * Holds a question back until the yes/no strings are loaded. Only one is kept, so a second
	 * question arriving before the load finishes replaces the first.
	 */
	private class ContextQuestion {
		public String message;
		public int code;

		public ContextQuestion(int coude, String message) {
			this.message = message;
			this.code = coude;
		}
	}

	private StringsModel m_mdlStrings = new StringsModel();
	/**
	 * Used only to read cached picture lengths in onCheckPictures. Dialog pictures go through
	 * m_mdlLocalPictures, which is cleaned after each dialog.
	 */
	private MobilePicturesModel m_mdlPictures = new MobilePicturesModel();
	private MobilePicturesModel m_mdlLocalPictures = new MobilePicturesModel();
	// string ids of the "yes" and "no" answers
	private int ids[] = new int[] { 78, 79 };

	private ContextQuestion m_contextQuestion = null;
	private ObjectData m_contextDialog = null;
	private AreaModal m_areaModal = null;

	public GlobalUI() {
		m_mdlStrings.addDataModelListener(new IDataModelListener<StringsModel>() {

			@Override
			public void onFail(Throwable th) {
			}

			@Override
			public void onUpdateFinish(StringsModel dataModel) {
				// Runs after every strings update. The pending question is shown once and then
				// cleared, so later updates do not show it again.
				if (m_contextQuestion != null) {
					showQuestion(m_contextQuestion.code,
							m_contextQuestion.message);
					m_contextQuestion = null;
				}
			}
		});
	}

	@Override
	public void onQuestion(final int code, final String message) {
		// Both answer labels are requested for each question. If the model already holds them,
		// isDataReady is true right after update() and the dialog opens at once. Otherwise the
		// listener set up in the constructor opens it later.
		m_mdlStrings.request(ids);
		m_mdlStrings.update();
		if (m_mdlStrings.isDataReady()) {
			showQuestion(code, message);
		} else {
			m_contextQuestion = new ContextQuestion(code, message);
		}
	}

	/**
	 * The left button (ids[0]) answers 1 and the right button (ids[1]) answers 0. Cancelling the
	 * dialog also answers 0, so dismissing it counts the same as the right button.
	 */
	public void showQuestion(final int code, final String message) {
		this.showDialog(null, null, null, message, null,
				m_mdlStrings.getResource(ids[0]),
				new IDialogBuilder.OnButtonClickListener() {

					@Override
					public void onClick() {
						GlobalModel.getInstance().answer(code, (byte) 1);

					}
				}, m_mdlStrings.getResource(ids[1]),
				new IDialogBuilder.OnButtonClickListener() {

					@Override
					public void onClick() {
						GlobalModel.getInstance().answer(code, (byte) 0);
					}
				}, null, null, new IDialogBuilder.OnCancelListener() {

					@Override
					public void onCancel() {
						GlobalModel.getInstance().answer(code, (byte) 0);
					}
				}, 0);
	}

	@Override
	public void onConferment(int type, int quest, String area, String bellsMessageId) {
		AreaModal confetment = null;
		// Type 1 builds a plain conferment and type 2 a new-level one that also takes
		// bellsMessageId. Any other type creates nothing, and init() is skipped.
		if (type == 1) {
			confetment = new AreaConferment(quest, area);
		}
		else if (type == 2) {
			confetment = new AreaNewLevelConferment(quest, area, bellsMessageId);
		}

		if (confetment != null){
			confetment.init();
		}
	}

	@Override
	public void onTextMessage(final String text) {
		showMessage(null, null, null, text, -1);
	}

	@Override
	public void onUpdateFinish(GlobalModel model) {
	}

	@Override
	public void onFail(Throwable th) {
    }

	@Override
	public void onServiceMessage(String text) {
		Toasts.show(text);
	}

	@Override
	public void onDialog(ObjectData od) {
		// A null dialog means close. The parked dialog is dropped, and the picture model loses its
		// listeners and cached pictures before the dialog is closed.
		if (od == null) {
			m_contextDialog = null;
			m_mdlLocalPictures.clearDataModelListeners();
			m_mdlLocalPictures.clean();
			closeDialog();
		} else {
			LocationScreen ls = null;
			GameActivity activity = GameActivity.getInstance();
			if (activity instanceof LocationActivity) {
				ls = ((LocationActivity) activity).getLocationScreen();
			}
			// On a location screen the dialog is stored and the location refreshed first; it is
			// shown now if the screen is showing, else onShowDialog shows it through showDialog(null).
			if (ls != null) {
				m_contextDialog = od;
				ls.updateCurrentLocation();
				if (ls.getViewGroup() != null && ls.getViewGroup().isShown()) showDialog(null);
			} else {
				showDialog(od);
			}
		}
	}

	@SuppressLint("InflateParams")
	public void showDialog(ObjectData od) {
		// With no argument, the dialog parked by onDialog is taken and the field is cleared, so a
		// parked dialog is shown at most once. If none is parked, nothing happens.
		if (od == null) {
			od = m_contextDialog;
			m_contextDialog = null;
		}

		if (od != null) {
			final ObjectData finalData = od;
			m_mdlLocalPictures
					.addDataModelListener(new IDataModelListener<MobilePicturesModel>() {

						@Override
						public void onFail(Throwable arg0) {
						}

						@Override
						public void onUpdateFinish(MobilePicturesModel dataModel) {
							// Runs once the dialog picture is loaded. unlock() hides the active
							// screen's locker before the dialog view is built from
							// R.layout.dlg_dialog.
							unlock();
							LayoutInflater inflater = (LayoutInflater) GameActivity
									.getInstance().getApplicationContext()
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View view = inflater.inflate(
									R.layout.dlg_dialog, null);
							GTextView question = (GTextView) view
									.findViewById(R.id.id_dlg_dialog_question);
							question.setMovementMethod(new ScrollingMovementMethod());
							question.setText(finalData
									.getProperty(ObjectProperty.DESCRIPTION));
							final ListView answers = (ListView) view
									.findViewById(R.id.id_dlg_dialog_answers);
							answers.setAdapter(new ArrayAdapter<ObjectData>(
									view.getContext(), 0xFFFFFFFF,
									finalData
											.getProperty(ObjectProperty.LIST_OBJECTS)) {

								@Override
								public View getView(int index, View convertedView,
										ViewGroup parent) {
									// Rows are plain GTextViews. A recycled row is reused as it
									// is, while a new one gets the answer button background,
									// centring and style. Each row shows the answer object's name.
									GTextView text = (GTextView) convertedView;
									if (convertedView == null) {
										text = new GTextView(answers.getContext());
										text.setBackgroundResource(R.drawable.button_answer);
										text.setGravity(Gravity.CENTER);
										text.setTextAppearance(answers.getContext(), R.style.Illodemiur_ServerDialog_Answer);
										convertedView = text;
									}

									ObjectData od = getItem(index);
									text.setText(od.getName());
									return convertedView;
								}
							});

							answers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> adapter,
										View view, int index, long id) {
									// The tapped answer's id goes back with code 8. The byte cast
									// keeps only the low 8 bits, so an id of 300 would be sent as
									// 44. The picture model is then cleared and the dialog closed.
									ObjectData answer = (ObjectData) adapter.getAdapter().getItem(index);
									GlobalModel.getInstance().answer(8, (byte) answer.getId());
									m_mdlLocalPictures.clearDataModelListeners();
									m_mdlLocalPictures.clean();
									closeDialog();
								}
							});

							// Shown with the loaded picture as icon and the dialog name as title,
							// with no buttons. Cancelling sends code 8 with 0 and clears the
							// picture model, without calling closeDialog.
							showDialog(null, m_mdlLocalPictures.getResource(finalData.getPictureId()), finalData.getName(), null, view, null, null, null, null, null, null, new IDialogBuilder.OnCancelListener() {
								
								@Override
								public void onCancel() {
									GlobalModel.getInstance().answer(8, (byte) 0);									
									m_mdlLocalPictures.clearDataModelListeners();
									m_mdlLocalPictures.clean();
								}
							}, 0);
						}
					});

			// Each call adds one more listener; they are removed only when the dialog is answered,
			// cancelled or closed through onDialog(null).
			m_mdlLocalPictures.request(new int[] { od.getPictureId() });
			m_mdlLocalPictures.update();
		}
	}

	@Override
	public void onCheckPictures(List<Integer> data) {
		// An empty list sends nothing. Otherwise each picture id is paired with the length of its
		// cached copy, so id 5 with a cached length of 1200 gives {5, 1200}, and the whole list
		// goes to checkPictures.
		if (data.size() > 0) {
			List<int[]> MD5 = new ArrayList<int[]>();
			for (int pictureId : data) {
				MD5.add(new int[] { pictureId,
						(int) m_mdlPictures.getCachedValueLength(pictureId) });
			}
			GlobalModel.getInstance().checkPictures(MD5);
		}
	}
	
	@Override
	public void onShowDialog() {
		// Displays a dialog that onDialog parked while a location screen was active; does nothing
		// if none is parked.
		showDialog(null);
		if (m_areaModal != null) {
			m_areaModal.init();
			m_areaModal = null;
		}
	}
}
