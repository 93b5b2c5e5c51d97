/*
 * Shows the in-game chat panel: a view switcher that flips between a message list and a member
 * list, toggle buttons that choose the common, yell, guild or private channel, and an edit box
 * with a send button. ChatModel feeds the panel through listener callbacks for messages, members,
 * private conversations and member information. A SettingsModel listener updates the background
 * transparency and the message colors. The field selectedChat, with selectedPrivateMember in
 * private chat, decides what the two adapters hold and where an incoming message goes.
 * initializeControls looks up the views that the update and show methods use, and onDestroy
 * detaches the listeners it installed.
 */
package ru.ralladex.client.android.ui.areas;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.IllodemiurActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.annotations.CloseOnBackArea;
import ru.ralladex.client.android.annotations.SingletonArea;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.Screen;
import ru.ralladex.client.android.ui.areas.adapters.ChatMembersAdapter;
import ru.ralladex.client.android.ui.areas.adapters.ChatMembersAdapter.OnChatMemberListener;
import ru.ralladex.client.android.ui.areas.adapters.ChatMessagesAdapter;
import ru.ralladex.client.android.ui.screens.LocationScreen;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.AbstractDialogBuilder;
import ru.ralladex.client.android.view.GEditText;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.IDialogBuilder.OnButtonClickListener;
import ru.ralladex.client.core.IStoredPreferences;
import ru.ralladex.client.core.datamodels.impl.ChatModel;
import ru.ralladex.client.core.datamodels.impl.ChatModel.ChatMember;
import ru.ralladex.client.core.datamodels.impl.ChatModel.ChatMessage;
import ru.ralladex.client.core.datamodels.impl.ChatModel.ChatType;
import ru.ralladex.client.core.datamodels.impl.ChatModel.PrivateChatMember;
import ru.ralladex.client.core.datamodels.impl.SettingsModel;
import ru.ralladex.client.core.motor.IDRMotor;

@SingletonArea
@CloseOnBackArea
public class ChatArea extends AndroidArea implements ChatModel.IChatModelListener
{
	
	/**
	 * Set once in the constructor from registerListener, so the same ChatModel instance serves
	 * every query and send made by this area.
	 */
	private ChatModel			model				= null;
	/**
	 * Holds the text resources named by stringIds; requested in the constructor and refreshed in
	 * requestData before any dialog reads them.
	 */
	private StringsModel		stringsModel		= new StringsModel();

	private ViewSwitcher		switcher			= null;

	private ToggleButton		btnCommonType		= null;
	private ToggleButton		btnYell				= null;
	private ToggleButton		btnGuildType		= null;
	private ToggleButton		btnPrivateType		= null;
	private ToggleButton		btnUsersChat		= null;
	private GTextView			textMember			= null;
	private Button				btnSend				= null;
	private GEditText			edtMessage			= null;
	private ListView			listMessages		= null;
	private ListView			listMembers			= null;

	/**
	 * Channel whose feed is shown; COMMON and YELL share one message and member view, so the two
	 * are treated as the same feed throughout.
	 */
	private ChatType			selectedChat		= ChatType.COMMON;
	/**
	 * Stays null until a member is picked in private chat; while it is null in PRIVATE, the send
	 * button does nothing and the message list is empty.
	 */
	private ChatMember			selectedPrivateMember	= null;
	/**
	 * Message colors in the order common, private, scream, guild; the adapter takes them only when
	 * it is created.
	 */
	private int[] arrColors = new int [] {Color.WHITE, Color.WHITE, Color.RED, Color.WHITE};
	
	/**
	 * Resource ids passed to stringsModel. Index 0 is the close-private prompt, 1 the
	 * begin-private prompt, 2 the cancel button, 3 the confirm button and 4 the member-information
	 * dialog button.
	 */
	private final int[] stringIds = new int [] {48, 49, 52, 58, 65};

	public ChatArea ()
	{
		// Subscribes this area to ChatModel callbacks and keeps the model instance that
		// registerListener returns.
		model = registerListener (ChatModel.getInstance(), this);
		
		// Only transparency and color changes matter here, so the other settings callbacks are
		// left empty.
		registerListener (SettingsModel.getInstance (), new SettingsModel.ISettingsModelListener ()
		{
			@Override
			public void onUpdateFinish (SettingsModel model)
			{
			}

			@Override
			public void onFail (Throwable th)
			{
			}

			@Override
			public void onResolutionChanged ()
			{
			}

			@Override
			public void onChatTransparencyChanged (final boolean transparency)
			{
				runOnUiThreadIfNot (new Runnable ()
				{
					@Override
					public void run ()
					{
						// The layout may not exist yet, in which case initializeControls later
						// reads the same preference itself.
						ViewGroup layout = getViewGroup ();
						if (layout != null)
						{
							// ARGB colors: partly transparent black when transparency is on,
							// opaque black when it is off.
							layout.setBackgroundColor (transparency ? 0x70000000 : 0xFF000000);
						}
					}
				});
			}

			@Override
			public void onShowBattleResultChanged (boolean showBattleResult)
			{
			}

			@Override
			public void onChatColorChanged (int colorCommon, int colorPrivate,
					int colorScream, int colorGuild)
			{
				arrColors = new int[] {colorCommon, colorPrivate, colorScream, colorGuild};
				runOnUiThreadIfNot (new Runnable ()
				{
					@Override
					public void run ()
					{
						if (isControlsInitialized ())
						{
							// The messages adapter keeps the colors it was built with, so it is
							// detached here and updateMessagesAdapter builds a new one from the
							// new arrColors.
							listMessages.setAdapter (null);
							updateMessagesAdapter ();
						}
					}
				});
			}
		});
		
		// Only registers the ids; the text is fetched by stringsModel.update() in requestData.
		stringsModel.request (stringIds);
	}
	
	@Override
	public void requestData ()
	{
		stringsModel.update ();
		model.update ();
	}

	@Override
	public boolean isDataReady ()
	{
		// Uses the non-short-circuit &, so both models are asked every time, and the area is ready
		// only when both are.
		return model.isDataReady () & stringsModel.isDataReady ();
	}

	@Override
	public void initializeControls ()
	{
		super.initializeControls ();
		ViewGroup layout = getViewGroup ();
		// With no stored "chattranp" value, the default true gives the translucent background.
		layout.setBackgroundColor (IDRMotor.getApplication ().getPreferences ().getBoolean ("chattranp", true) ? 0x70000000 : 0xFF000000);
		IStoredPreferences pref = IDRMotor.getApplication ().getPreferences ();
		// Reads the stored colors in the same common, private, scream, guild order that
		// onChatColorChanged uses; red is the default only for the scream color.
		arrColors = new int[] {pref.getInteger ("chatclrcommon", Color.WHITE), pref.getInteger ("chatclrprivate", Color.WHITE), pref.getInteger ("chatclrscream", Color.RED), pref.getInteger ("chatclrguild", Color.WHITE)};
		switcher = (ViewSwitcher) layout.findViewById (R.id.id_chat_content_switcher);
		listMessages = (ListView) layout.findViewById (R.id.id_chat_messages_list);
		listMembers = (ListView)layout.findViewById (R.id.id_chat_members_list);
		edtMessage = (GEditText)layout.findViewById (R.id.id_chat_message_edit_message);
		btnYell = (ToggleButton)layout.findViewById (R.id.id_chat_message_edit_yell);
		btnSend = (Button)layout.findViewById (R.id.id_chat_message_edit_send);
		btnCommonType = (ToggleButton)layout.findViewById (R.id.id_chat_message_chattypes_common);
		btnGuildType = (ToggleButton)layout.findViewById (R.id.id_chat_message_chattypes_guild);
		btnPrivateType = (ToggleButton)layout.findViewById (R.id.id_chat_message_chattypes_private);
		btnUsersChat = (ToggleButton)layout.findViewById (R.id.id_chat_users_chat_toggle);
		textMember = (GTextView)layout.findViewById (R.id.id_chat_current_member);
		
		
		// Checked shows the member list, unchecked shows the messages. showMembers and
		// showMessages set this toggle too, but they first check which child is displayed, so the
		// nested call returns at once.
		btnUsersChat.setOnCheckedChangeListener (new OnCheckedChangeListener ()
		{
			@Override
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
			{
				if (!isChecked)
				{
					showMessages ();
				}
				else
				{
					showMembers ();
				}
			}
		});
		
		OnCheckedChangeListener chatTypeListener = new OnCheckedChangeListener ()
		{
			// updateChatTypeButtons calls setChecked on all four buttons, and each call fires this
			// same listener again. The flag makes those nested calls return at once instead of
			// recursing.
			private boolean inCheckedProcess = false;
			@Override
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
			{
				if (!inCheckedProcess)
				{
					inCheckedProcess = true;
					try
					{
						// Starts from the current type, so unchecking an already selected button
						// leaves the type unchanged, and updateChatTypeButtons then checks it
						// again. Unchecking yell is the exception: it goes back to COMMON.
						ChatType newChatType = selectedChat;
						if (buttonView.getId () == R.id.id_chat_message_chattypes_common)
						{
							newChatType = ChatType.COMMON;
						}
						else if (buttonView.getId () == R.id.id_chat_message_edit_yell)
						{
							if (isChecked)
							{
								newChatType = ChatType.YELL;
							}
							else
							{
								newChatType = ChatType.COMMON;
							}
						}
						else if (buttonView.getId () == R.id.id_chat_message_chattypes_guild)
						{
							newChatType = ChatType.GUILD;
						}
						else if (buttonView.getId () == R.id.id_chat_message_chattypes_private)
						{
							newChatType = ChatType.PRIVATE;
						}
						if (newChatType != selectedChat)
						{
							textMember.setText ("");
							selectedChat = newChatType;
							updateMembersAdapter ();
							updateMessagesAdapter ();
							// Private chat opens the member list so a partner can be picked;
							// common and yell return to the messages; guild keeps whichever view
							// is shown.
							if (selectedChat == ChatType.PRIVATE)
							{
								showMembers ();
							}
							if (selectedChat ==  ChatType.COMMON || selectedChat == ChatType.YELL)
							{
								showMessages ();
							}
						}
						updateChatTypeButtons ();
					}
					finally
					{
						inCheckedProcess = false;
					}
				}
			}
		};
		btnCommonType.setOnCheckedChangeListener (chatTypeListener);
		btnYell.setOnCheckedChangeListener (chatTypeListener);
		btnGuildType.setOnCheckedChangeListener (chatTypeListener);
		btnPrivateType.setOnCheckedChangeListener (chatTypeListener);
		
		registerClickListener (btnSend, new OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				// Sending is refused in private chat until a partner is chosen; the edit text is
				// then left as typed.
				if (selectedChat != ChatType.PRIVATE || selectedPrivateMember != null)
				{
					// Trimmed, so an all-space message counts as empty and only clears the edit
					// box.
					String message = edtMessage.getText ().toString ().trim ();
					String init = "";
					if (message.length () > 0)
					{
						if (message.charAt (0) == '*')
						{
							// A leading '*' is put back into the emptied edit box after sending,
							// so the next message starts with it again.
							init = "*";
						}
						
						ChatMember member = null;
						// A leading quote names a recipient. For `"Bob hi` (one leading quote) the
						// name runs to the first space and s = "Bob". For `""Bob Smith" hi` (two
						// leading quotes) the name starts at index 2 and ends at the next quote, so
						// s = "Bob Smith".
						if (message.charAt (0) == '"')
						{
							int startIndex = 1;
							int spaceIndex;
							if (!message.startsWith ("\"\""))
							{
								spaceIndex = message.indexOf (" ", startIndex);
							}
							else
							{
								startIndex = 2;
								spaceIndex = message.indexOf ("\"", startIndex);
							}
							
							String s = spaceIndex != -1 ? message.substring (startIndex, spaceIndex) : message.substring (startIndex);
							member = new ChatMember (-2, s);
							// Trimming leaves no trailing space, so with one leading quote only -1
							// can match here. With two quotes, `""Bob Smith"` ends at its closing
							// quote, spaceIndex equals length-1, and a space is appended to give
							// `""Bob Smith" `.
							if (spaceIndex == message.length () - 1 || spaceIndex == -1)
							{
								message += " ";
							}
						}
						// In private chat the quoted name is ignored and the selected partner is
						// the recipient; in other channels the quoted member is passed, or null
						// when there is no quote.
						model.sendMessage (selectedChat, selectedChat == ChatType.PRIVATE ? selectedPrivateMember : member, message);
					}
					edtMessage.setText ("");
					edtMessage.append (init);
				}
			}
		});

		listMembers.setOnItemClickListener (new OnItemClickListener ()
		{
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id)
			{
				ChatMembersAdapter adapter = (ChatMembersAdapter)listMembers.getAdapter ();
				if (selectedChat == ChatType.PRIVATE)
				{
					PrivateChatMember member = (PrivateChatMember) adapter.getItem (position);
					// Members are compared by id, so tapping the current partner again skips
					// reloading and only switches back to the messages.
					boolean bNew = selectedPrivateMember == null || selectedPrivateMember.id != member.id;
					if (bNew)
					{
						adapter.setSelection (position);
						selectedPrivateMember = member;
						member.clearUnread ();
						updateMessagesAdapter ();
					}
					showMessages ();
				}
				else
				{
					// Outside private chat a tap only highlights the member.
					adapter.setSelection (position);
				}
			}
		});
		
		listMembers.setOnItemLongClickListener (new OnItemLongClickListener ()
		{
			@Override
			public boolean onItemLongClick (AdapterView<?> parent, View view, int position, long id)
			{
				ChatMembersAdapter adapter = (ChatMembersAdapter)listMembers.getAdapter ();
				final ChatMember member = adapter.getItem (position);
				if (selectedChat == ChatType.PRIVATE)
				{
					// After confirmation the conversation is closed and the selection cleared.
					// Checking the common button then runs the chat type listener, which switches
					// selectedChat to COMMON and reloads both lists.
					AbstractDialogBuilder.createDefaultDialogBuilder ()
						.setText (MessageFormat.format (stringsModel.getResource (stringIds[0]), member.name))
						.addButton (stringsModel.getResource (stringIds[3]), new OnButtonClickListener ()
						{
							@Override
							public void onClick ()
							{
								model.closePrivateConversation (member);
								selectedPrivateMember = null;
								btnCommonType.setChecked (true);
								updatePrivateSelection ();
								showMessages ();
							}
						})
						.addButton (stringsModel.getResource (stringIds[2]), IllodemiurActivity.DEFAULT_CANCEL_LISTENER)
						.show ();
				}
				else
				{
					AbstractDialogBuilder.createDefaultDialogBuilder ()
						.setText (MessageFormat.format (stringsModel.getResource (stringIds[1]), member.name))
						.addButton (stringsModel.getResource (stringIds[3]), new OnButtonClickListener ()
						{
							@Override
							public void onClick ()
							{
								// The private chat is opened in onBeginPrivateConversation once
								// the model reports it.
								model.beginPrivateConversation (member);
							}
						})
						.addButton (stringsModel.getResource (stringIds[2]), IllodemiurActivity.DEFAULT_CANCEL_LISTENER)
						.show ();
				}
				return true;
			}
		});
		
		registerClickListener (layout.findViewById (R.id.id_chat_exit), new OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				close ();
			}
		});
		
		// Width comes from ButtonActionArea and height is 60% of the screen; for example a 1280 px
		// screen gives 768 px. The bottom margin is 60 dp in pixels, which is 120 px at density
		// 2.0.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (ButtonActionArea.getWidth (), (int)(ViewHelper.getScreenHeight () * 0.6));
		params.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule (RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.bottomMargin = (int)(60.0 * ViewHelper.getDensity ());
		m_layout.setLayoutParams (params);
		Screen active = GameActivity.getInstance ().getActiveScreen ();
		// Hides the location screen's own chat display while this area is open; onDestroy makes it
		// visible again.
		if (active != null && active instanceof LocationScreen)
		{
			((LocationScreen)active).setChatVisible (View.INVISIBLE);
			((LocationScreen)active).readMessages ();
		}
	}
	
	
	/**
	 * Child 0 is the message list and child 1 the member list, so showNext only runs while the
	 * messages are shown.
	 */
	private void showMembers ()
	{
		textMember.setText ("");
		if (switcher.getDisplayedChild () == 0)
		{
			Context context = getViewGroup ().getContext ();
			switcher.setInAnimation (context, R.anim.in_from_left);
			switcher.setOutAnimation (context, R.anim.out_to_right);
			switcher.showNext ();
			if (!btnUsersChat.isChecked ())
			{
				btnUsersChat.setChecked (true);
			}
			
		}
	}


	/**
	 * Only acts while the member list is shown. In private chat it shows the partner's name above
	 * the messages and clears that partner's unread count.
	 */
	private void showMessages ()
	{
		if (switcher.getDisplayedChild () > 0)
		{
			textMember.setText ("");
			if (selectedChat == ChatType.PRIVATE && selectedPrivateMember != null)
			{
				PrivateChatMember pm = model.getPrivateMember (selectedPrivateMember);
				if (pm != null)
				{
					textMember.setText (pm.name);
					pm.clearUnread ();
				}
			}
			Context context = getViewGroup ().getContext ();
			switcher.setInAnimation (context, R.anim.in_from_right);
			switcher.setOutAnimation (context, R.anim.out_to_left);
			switcher.showPrevious ();
			if (btnUsersChat.isChecked ())
			{
				btnUsersChat.setChecked (false);
			}
			
		}
	}


	/**
	 * Highlights selectedPrivateMember in the member list and clears its unread count; this does
	 * nothing outside private chat or before the members adapter exists.
	 */
	private void updatePrivateSelection ()
	{
		if (selectedChat == ChatType.PRIVATE)
		{
			ChatMembersAdapter adapter = (ChatMembersAdapter)listMembers.getAdapter ();
			if (adapter != null)
			{
				PrivateChatMember pm = model.getPrivateMember (selectedPrivateMember);
				if (pm != null)
				{
					pm.clearUnread ();
				}
				adapter.setSelection (selectedPrivateMember);
			}
		}
	}


	@Override
	protected int getLayoutResorce ()
	{
		return R.layout.area_chat;
	}

	@Override
	public void updateControls ()
	{
		// The adapters are refilled for the current selectedChat; updateMessagesAdapter creates
		// its adapter on the first call.
		updateChatTypeButtons ();
		updateMessagesAdapter ();
		updateMembersAdapter ();
	}
	
	
	/**
	 * Checks exactly the buttons that match selectedChat; yell checks both common and yell. It
	 * then clears the new-message highlight that onGettingMessage puts on the current type's
	 * button.
	 */
	private void updateChatTypeButtons ()
	{
		btnCommonType.setChecked (selectedChat == ChatType.COMMON || selectedChat == ChatType.YELL);
		btnYell.setChecked (selectedChat == ChatType.YELL);
		btnGuildType.setChecked (selectedChat == ChatType.GUILD);
		btnPrivateType.setChecked (selectedChat == ChatType.PRIVATE);
		(selectedChat == ChatType.COMMON || selectedChat == ChatType.YELL ? btnCommonType : selectedChat == ChatType.GUILD ? btnGuildType : btnPrivateType).setSelected (false);
	}
	
	/**
	 * PRIVATE with no partner gives an empty list. The adapter is created once with the current
	 * arrColors and after that only gets its message list replaced.
	 */
	private synchronized void updateMessagesAdapter ()
	{
		List<ChatMessage> messages = Collections.emptyList ();
		if (selectedChat == ChatType.PRIVATE)
		{
			if (selectedPrivateMember != null)
			{
				messages = model.getPrivateMessages (selectedPrivateMember);
			}
		}
		else
		{
			messages = model.getMessages (selectedChat);
		}
		ChatMessagesAdapter adapter = (ChatMessagesAdapter) listMessages.getAdapter ();
		if (adapter == null)
		{
			adapter = new ChatMessagesAdapter (getViewGroup ().getContext (), arrColors, new ArrayList<ChatMessage> ());
			listMessages.setAdapter (adapter);
		}
		adapter.setMessages (messages);
	}
	
	private synchronized void updateMembersAdapter ()
	{
		// Model callbacks call this too, so it does nothing until the views exist.
		if (isControlsInitialized ())
		{
			List<ChatMember> members = model.getMembers (selectedChat);
			ChatMembersAdapter adapter = (ChatMembersAdapter)listMembers.getAdapter ();
			if (adapter == null)
			{
				// Created only once; the information callback forwards to the model, whose answer
				// comes back in onGettingMemberInformation.
				adapter = new ChatMembersAdapter (getViewGroup ().getContext (), new ArrayList<ChatModel.ChatMember> ());
				adapter.setOnChatMemberListener (new OnChatMemberListener ()
				{
					
					@Override
					public void onShowInformationPressed (ChatMember member)
					{
						model.requestMemberInformation (member);
					}
				});
				listMembers.setAdapter (adapter);
			}
			adapter.setMembers (members);
		}
	}

	@Override
	public void onUpdateFinish (ChatModel model)
	{
	}
	
	@Override
	public boolean onTouch (View v, MotionEvent event)
	{
		// Returns false so touch events are not consumed here.
		return false;
	}

	@Override
	public void onGetChatMembers (List<ChatMember> locationMembers,
			List<ChatMember> guildMembers)
	{
		updateMembersAdapter ();
	}

	@Override
	public void onAddMember (ChatMember member, boolean bGuild)
	{
		// Refreshes only when the changed list is the one shown: guild members for GUILD, location
		// members for COMMON and YELL; private chat never reloads here.
		if (bGuild && selectedChat == ChatType.GUILD)
		{
			updateMembersAdapter ();
		}
		else if (!bGuild && selectedChat != ChatType.GUILD && selectedChat != ChatType.PRIVATE)
		{
			updateMembersAdapter ();
		}
	}

	@Override
	public void onRemoveMember (ChatMember member, boolean bGuild)
	{
		// Same rule as onAddMember: the list is reloaded only if the removed member belongs to the
		// list now shown.
		if (bGuild && selectedChat == ChatType.GUILD)
		{
			updateMembersAdapter ();
		}
		else if (!bGuild && selectedChat != ChatType.GUILD && selectedChat != ChatType.PRIVATE)
		{
			updateMembersAdapter ();
		}
	}

	@Override
	public void onGettingMessage (final ChatType chatType, final ChatMessage message)
	{
		// Messages that arrive before the views and adapter exist are neither listed nor counted
		// here.
		if (listMessages != null)
		{
			final ChatMessagesAdapter adapter = (ChatMessagesAdapter)listMessages.getAdapter ();
			if (adapter != null)
			{
				// Example: while YELL is shown, a COMMON message is added. In private chat with
				// partner id 5, a message from author 7 is dropped unless author 7 has the id
				// stored under the "unionid" runtime preference.
				boolean bAddMessage = ((chatType == ChatType.COMMON || chatType == ChatType.YELL) && (selectedChat == ChatType.COMMON || selectedChat == ChatType.YELL)) || selectedChat == chatType;
				bAddMessage &= selectedChat != ChatType.PRIVATE || selectedPrivateMember == null || selectedPrivateMember.id == message.author.id || message.author.id == IDRMotor.getApplication ().getRuntimePreferences ().getInteger ("unionid", 0);
				if (bAddMessage)
				{
					runOnUiThreadIfNot (new Runnable ()
					{
						@Override
						public void run ()
						{
							adapter.add (message);
						}
					});
				}
				else if (chatType == ChatType.PRIVATE)
				{
					// A private message not shown raises the unread count of its author's
					// conversation, if the model has one.
					PrivateChatMember pm = model.getPrivateMember (message.author);
					if (pm != null)
					{
						pm.incrementUnread ();
					}
				}
				// Highlights the button of a chat type that is not shown, to show it has a new
				// message. Common and yell share one feed, so neither marks the other.
				if (selectedChat != chatType && !((chatType == ChatType.COMMON || chatType == ChatType.YELL) && (selectedChat == ChatType.COMMON || selectedChat == ChatType.YELL)))
				{
					runOnUiThreadIfNot (new Runnable ()
					{
						@Override
						public void run ()
						{
							
							if (chatType == ChatType.COMMON || chatType == ChatType.YELL)
							{
								btnCommonType.setSelected (true);
							}
							else if (chatType == ChatType.PRIVATE)
							{
								btnPrivateType.setSelected (true);
							}
							else
							{
								btnGuildType.setSelected (true);
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void onGettingMemberInformation (ChatMember member,
			String information)
	{
		
		// Shows the returned text in a dialog with one button that uses the default cancel
		// listener.
		AbstractDialogBuilder.createDefaultDialogBuilder ().setText (information).addButton (stringsModel.getResource (stringIds[4]), IllodemiurActivity.DEFAULT_CANCEL_LISTENER).show ();
	}

	@Override
	public void onBeginPrivateConversation (final PrivateChatMember member)
	{
		if (isControlsInitialized ())
		{
			runOnUiThreadIfNot (new Runnable ()
			{
				
				@Override
				public void run ()
				{
					// If PRIVATE is not yet selected, setChecked below runs the chat type
					// listener, which switches to PRIVATE and loads this member's messages. The
					// member is then highlighted and the view returns to the messages.
					selectedPrivateMember = member;
					if (selectedChat == ChatType.PRIVATE)
					{
						// The button is already checked, so its listener does not run.
						updateMembersAdapter ();
						updateMessagesAdapter ();
						showMembers ();
					}
					btnPrivateType.setChecked (true);
					updatePrivateSelection ();
					showMessages ();
				}
			});
		}
	}


	@Override
	public void onDestroy ()
	{
		// Teardown is needed only if initializeControls ran; it removes the listeners it installed
		// and restores the location screen's chat.
		if (isControlsInitialized ())
		{
			ChatMembersAdapter adapter = (ChatMembersAdapter)listMembers.getAdapter ();
			if (adapter != null)
			{
				adapter.setOnChatMemberListener (null);
			}
			switcher.setOnTouchListener (null);
			listMembers.setOnTouchListener (null);
			listMessages.setOnTouchListener (null);
			btnCommonType.setOnCheckedChangeListener (null);
			btnYell.setOnCheckedChangeListener (null);
			btnGuildType.setOnCheckedChangeListener (null);
			btnPrivateType.setOnCheckedChangeListener (null);
			btnUsersChat.setOnCheckedChangeListener (null);
			listMembers.setOnItemClickListener (null);
			listMembers.setOnItemLongClickListener (null);
			Screen active = GameActivity.getInstance ().getActiveScreen ();
			if (active != null && active instanceof LocationScreen)
			{
				((LocationScreen)active).setChatVisible (View.VISIBLE);
			}
		}
		super.onDestroy ();
	}

	@Override
	public void onFail (Throwable th)
	{
		// Both chat model failures end here; the only step taken is unlock().
		unlock ();
	}
}
