/*
 * Keeps the client's chat state: location and guild member lists, a list of private correspondents
 * that each hold their own message history, and two trimmed message lists for public and guild
 * chat. The constructor subscribes to four message notifications, the member-list reply and the
 * list-change notice. receive sends each packet to one of several paths: replacing the lists,
 * adding or removing a member, filing a message, or formatting member information. Messages are
 * ignored until both location and guild lists have arrived. Private messages the user sends are
 * matched to their recipient through a FIFO queue of request ids, which sendMessage fills and the
 * send reply drains. Member and message changes re-sort all member lists before listeners are
 * told.
 */
package ru.ralladex.client.core.datamodels.impl;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.SingletonModels;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;
import ru.ralladex.client.core.utils.StringUtils;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class ChatModel extends AbstractDataModel<ChatModel.IChatModelListener> {

	// Лимит сообщений по умолчанию
	private static final int DEFAULT_LIMIT_VALUE = 50;
	// ===== CONSTANTS
	private static final int PAKET_SEND_MESSAGE = 62379;
	private static final int PAKET_CHAT_LIST = 62944;
	private static final int PAKET_LIST_CHANGED_NOTIFY = 62945;
	private static final int PAKET_OBJECT_DEFINITION = 60;
	// ===== END CONSTANTS

	private final Map<ChatType, Integer> mapLimitMessagesCount;
	/**
	 * Own union id from runtime preferences, -1 if absent; a private message whose sender id
	 * equals it is treated as the user's own echo.
	 */
	private int meId;
	/**
	 * Created lazily from the first own private echo and used as the author of the user's private
	 * messages.
	 */
	private ChatMember me;

	/**
	 * Null until the first chat-list reply; isDataReady and message handling test this null to
	 * tell whether lists have arrived, so do not pre-initialise it.
	 */
	private List<ChatMember> locationMembers;
	private List<ChatMember> guildMembers;
	/**
	 * Starts empty and non-null, and is never replaced by the chat-list reply; every entry added
	 * to it is a PrivateChatMember, which the casts below rely on.
	 */
	private List<ChatMember> privateMembers;

	// Мемберы, которых нет в видимых списках, но от которых приходили сообщения
	private final List<WeakReference<ChatMember>> invisibleMemebersCache;

	/**
	 * Last chosen sort, reapplied by most fire methods.
	 */
	private ChatMemberSort cmsort;
	private final List<ChatMessage> commonMessages;
	private final List<ChatMessage> guildMessages;
	/**
	 * FIFO of private sends still waiting for the server's reply; its head tells onGettingMessage
	 * who an own echoed message was addressed to.
	 */
	private final LinkedBlockingQueue<SentPrivateInfo> sentPrivateInfoQueue;

	private ChatModel() {
		super();
		mapLimitMessagesCount = new HashMap<ChatType, Integer>();
		meId = IDRMotor.getApplication().getRuntimePreferences().getInteger("unionid", -1);
		me = null;
		locationMembers = null;
		guildMembers = null;
		privateMembers = new ArrayList<ChatMember>();
		invisibleMemebersCache = new ArrayList<WeakReference<ChatMember>>();
		cmsort = ChatMemberSort.NAME;
		commonMessages = new ArrayList<ChatMessage>();
		guildMessages = new ArrayList<ChatMessage>();
		sentPrivateInfoQueue = new LinkedBlockingQueue<SentPrivateInfo>();

		// Public, yell and guild lists keep 50 messages; each private history keeps 500.
		mapLimitMessagesCount.put(ChatType.COMMON, DEFAULT_LIMIT_VALUE);
		mapLimitMessagesCount.put(ChatType.YELL, DEFAULT_LIMIT_VALUE);
		mapLimitMessagesCount.put(ChatType.GUILD, DEFAULT_LIMIT_VALUE);
		mapLimitMessagesCount.put(ChatType.PRIVATE, 500);

		final IDRMotor motor = IDRMotor.getMotor();
		// Message notifications; ChatType.fromNotification maps these ids to chat types.
		motor.subscribe(62376, this);
		motor.subscribe(62377, this);
		motor.subscribe(62378, this);
		motor.subscribe(62380, this);

		motor.subscribe(PAKET_CHAT_LIST, this);
		motor.subscribe(PAKET_LIST_CHANGED_NOTIFY, this);
	}

	/**
	 * The callback builds the model and calls update() at once, so the member lists are requested
	 * as soon as the singleton exists.
	 */
	public static ChatModel getInstance() {
		return SingletonModels.getInstance(ChatModel.class, new SingletonModels.ISingletonCallback<ChatModel>() {
			@Override
			public ChatModel createInstance() {
				final ChatModel model = new ChatModel();
				model.update();
				return model;
			}
		});
	}

	@Override
	protected boolean updateInternal() {
		updateChatList();
		return true;
	}

	@Override
	public boolean isDataReady() {
		// Ready only after both lists have been received and the base model is ready too.
		return locationMembers != null && guildMembers != null && super.isDataReady();
	}

	@Override
	public void receive(final byte btErrorId, final byte btRequestId, final int iPaketId, final byte[] data) {
		if (btErrorId == 0) {
			if (iPaketId == PAKET_CHAT_LIST) {
				final Response response = new Response(data);

				// The chat-list reply holds two count-prefixed lists, location first and then
				// guild, each entry an id followed by a name. The count is clamped to the packet
				// length: a count of 1000 in a 40-byte packet gives 40, and a count of -5 gives 0.
				int size = boundedCount(response.readInteger(), data);
				final List<ChatMember> list1 = new ArrayList<ChatMember>(size);
				for (int i = 0; i < size; ++i) {
					list1.add(new ChatMember(response.readBigInteger(), response.readString()));
				}
				// The lists are replaced, not merged; private members and message lists are kept.
				locationMembers = list1;

				size = boundedCount(response.readInteger(), data);
				final List<ChatMember> list2 = new ArrayList<ChatMember>(size);
				for (int i = 0; i < size; ++i) {
					list2.add(new ChatMember(response.readBigInteger(), response.readString()));
				}
				guildMembers = list2;

				fireOnGetChatMembers(locationMembers, guildMembers);
			} else if (iPaketId == PAKET_LIST_CHANGED_NOTIFY) {
				final Response response = new Response(data);

				// The change notice gives a chat type constant (1–4), then a direction: 0 means
				// removal and only an id follows; any other value means addition, with an id and a
				// name.
				final int chatType = response.readInteger();
				final int inOut = response.readInteger();
				final boolean bGuild = chatType == 4;
				// An unknown constant gives null, which getChatMembers maps to the location list;
				// before the first chat-list reply members is null and the notice is dropped.
				final List<ChatMember> members = getChatMembers(ChatType.fromConstant(chatType));
				if (members != null) {
					if (inOut == 0) {
						final int id = response.readBigInteger();
						// A null name means placeholder entries with id -2 never match; if nothing
						// matches, member is null, nothing is removed, and listeners still receive
						// null.
						final ChatMember member = findMember(members, id, null);
						members.remove(member);
						fireOnRemoveMember(member, bGuild);
					} else {
						// Entries joining the private list are created as PrivateChatMember so
						// they carry a history; contains compares ids only, so an id already
						// present is not added again.
						final ChatMember member = members == privateMembers ? new PrivateChatMember(response.readBigInteger(), response.readString()) : new ChatMember(response.readBigInteger(), response.readString());
						if (!members.contains(member)) {
							members.add(member);
							fireOnAddMember(member, bGuild);
						}
					}
				}
			} else if (iPaketId == 62378 || iPaketId == 62376 || iPaketId == 62377 || iPaketId == 62380) {
				// Сообщения обрабатываются только после получения списков мемберов
				if (locationMembers != null && guildMembers != null) {
					final Response response = new Response(data);
					// Payload: sender id, sender name, message text.
					onGettingMessage(ChatType.fromNotification(iPaketId), response.readBigInteger(), response.readString(), response.readString());
				}
			} else if (iPaketId == PAKET_OBJECT_DEFINITION) {
				if (isRequested(btRequestId)) {
					final Response response = new Response(data);
					final int objectId = response.readBigInteger();

					// This lookup also searches the weak cache, so information can be shown for
					// senders who are not in any visible list.
					final ChatMember member = findMember(objectId);
					if (member != null) {
						// After the id, two bytes are skipped and a MessageFormat pattern is read;
						// the member's name fills its {0} slot.
						response.skip(2);
						final String information = MessageFormat.format(response.readString(), member.name);
						fireOnGettingMemberInformation(member, information);
					}
				}
			}
		} else {
			// Any non-zero error code only notifies listeners of failure; none of the packet
			// branches above run.
			fireOnFail(null);
		}

		// Runs even on error. The queue head is dropped only if its request id matches, so an own
		// private echo that arrives before this reply can still read its recipient from the head.
		if (iPaketId == PAKET_SEND_MESSAGE) {
			synchronized (sentPrivateInfoQueue) {
				if (!sentPrivateInfoQueue.isEmpty() && sentPrivateInfoQueue.peek().btRequestId == btRequestId) {
					sentPrivateInfoQueue.poll();
				}
			}
		}

		// The base model sees every packet after local handling.
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}

	// Каждый мембер занимает в пакете хотя бы один байт
	private static int boundedCount(final int count, final byte[] data) {
		// Null data counts as zero bytes, which forces the count to 0.
		final int available = data != null ? data.length : 0;
		return Math.max(0, Math.min(count, available));
	}

	/**
	 * Any type other than GUILD or PRIVATE, null included, selects the location list, which may
	 * still be null.
	 */
	private List<ChatMember> getChatMembers(final ChatType ct) {
		List<ChatMember> members;
		members = locationMembers;
		if (ct == ChatType.GUILD) {
			members = guildMembers;
		} else if (ct == ChatType.PRIVATE) {
			members = privateMembers;
		}
		return members;
	}

	// Поиск учитывает, видим мембер или не видим
	private ChatMember findMember(final int id) {
		// Search order is private, guild, location, then the weak cache; the empty name means
		// placeholder entries match only an empty name.
		ChatMember member = findMember(privateMembers, id, "");
		if (member == null) {
			member = findMember(guildMembers, id, "");
		}
		if (member == null) {
			member = findMember(locationMembers, id, "");
		}
		if (member == null) {
			synchronized (invisibleMemebersCache) {
				for (int i = 0; i < invisibleMemebersCache.size(); ++i) {
					final WeakReference<ChatMember> ref = invisibleMemebersCache.get(i);
					final ChatMember cm = ref.get();
					if (cm == null) {
						// Cleared references are pruned during the scan; the i-- keeps the index
						// on the element that shifted into the removed slot.
						invisibleMemebersCache.remove(i--);
					} else {
						if (cm.id == id) {
							member = cm;
							break;
						}
					}
				}
			}
		}
		return member;
	}

	private ChatMember findMember(final List<ChatMember> members, final int id, final String name) {
		ChatMember member = null;
		// Списки мемберов могут быть ещё не получены
		if (members != null && !members.isEmpty()) {
			for (int i = 0; i < members.size(); ++i) {
				final ChatMember m = members.get(i);
				// Мембер с id == -2 ищется по имени
				if (m.id == -2 && m.name.equals(name) || m.id != -2 && m.id == id) {
					member = m;
					break;
				}
			}
		}
		return member;
	}

	public List<ChatMessage> getMessages(final ChatType type) {
		// Every type other than GUILD, including YELL and PRIVATE, returns the shared public list;
		// private histories live in each PrivateChatMember.
		return type == ChatType.GUILD ? guildMessages : commonMessages;
	}

	public List<ChatMessage> getPrivateMessages(final ChatMember member) {
		// Found by id, or by name for a placeholder entry; an unknown member gives an empty list
		// from Collections, which cannot be modified.
		final PrivateChatMember pm = (PrivateChatMember) (member != null ? findMember(privateMembers, member.id, member.name) : null);
		return pm == null ? Collections.<ChatMessage>emptyList() : pm.messages;
	}

	public List<ChatMember> getMembers(final ChatType type) {
		// Location and guild results are null until the first chat-list reply.
		return type == ChatType.GUILD ? guildMembers : type == ChatType.PRIVATE ? privateMembers : locationMembers;
	}

	public PrivateChatMember getPrivateMember(final ChatMember member) {
		return (PrivateChatMember) (member != null ? findMember(privateMembers, member.id, member.name) : null);
	}

	public void sortChatMembers(final ChatMemberSort sort) {
		// Stored so that later notifications keep this order.
		cmsort = sort;
		sortChatMembers(cmsort, null);
	}

	private void sortChatMembers(final ChatMemberSort sort, final List<ChatMember> members) {
		// Only NAME builds a comparator.
		Comparator<ChatMember> c = null;
		if (sort == ChatMemberSort.NAME) {
			c = new Comparator<ChatMember>() {
				@Override
				public int compare(final ChatMember o1, final ChatMember o2) {
					int iRes = 0;
					if (o1 == o2) {
						iRes = 0;
					} else if (o1 == null) {
						iRes = -1;
					} else if (o2 == null) {
						iRes = 1;
					} else {
						iRes = o1.name.compareTo(o2.name);
						if (iRes == 0) {
							// Equal names fall back to id order: two "Bob" entries with ids 7 and
							// 3 put id 3 first.
							iRes = o1.id - o2.id;
						}
					}
					return iRes;
				}
			};
		}
		if (members != null) {
			// Sorting is done in place, so the same list objects handed to listeners show the new
			// order.
			Collections.sort(members, c);
		} else {
			if (locationMembers != null) {
				Collections.sort(locationMembers, c);
			}
			if (guildMembers != null) {
				Collections.sort(guildMembers, c);
			}
			Collections.sort(privateMembers, c);
		}
	}

	public void updateChatList() {
		// The reply replaces both visible lists in receive.
		send(new Request(PAKET_CHAT_LIST));
	}

	// COMMON и YELL используют общий лимит
	public void setLimitMessagesCount(final ChatType ct, final int limit) {
		if (ct != ChatType.COMMON && ct != ChatType.YELL) {
			mapLimitMessagesCount.put(ct, limit);
		} else {
			mapLimitMessagesCount.put(ChatType.COMMON, limit);
			mapLimitMessagesCount.put(ChatType.YELL, limit);
		}
	}

	// Запрос информации о мембере, в том числе о невидимом
	public void requestMemberInformation(final ChatMember member) {
		// Uses the object-definition packet; the reply is handled in receive and formatted against
		// the member's name.
		final Request request = new Request(60);
		request.writeBigInteger(member.id);
		request.writeByte((byte) 1);
		send(request);
	}

	public void sendMessage(final ChatType type, final ChatMember whom, final String message) {
		boolean isPrivate = false;
		final StringBuilder buffer = new StringBuilder();
		// A text starting with a quote and sent to someone counts as private even in a public
		// chat: it is queued and gets no addressee prefix.
		if (message.startsWith("\"") && whom != null) {
			isPrivate = true;
		}
		// Префикс сообщения определяет тип чата
		if (type == ChatType.PRIVATE) {
			if (whom == null) {
				Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, "Attempt to send private message to nobody.");
				return;
			}
			// Private text is prefixed with a quote, the union name and a space. Yell adds '#',
			// guild adds '$', and common chat adds nothing. For example, guild "hi" to Bob becomes
			// "$Bob, hi".
			buffer.append('"');
			buffer.append(StringUtils.getUnionName(whom.name, true));
			buffer.append(' ');
		} else if (type == ChatType.YELL) {
			buffer.append('#');
		} else if (type == ChatType.GUILD) {
			buffer.append('$');
		}
		if (type != ChatType.PRIVATE && whom != null && !isPrivate) {
			buffer.append(whom.name);
			buffer.append(", ");
		}
		buffer.append(message);

		final Request request = new Request(PAKET_SEND_MESSAGE);
		request.writeString(buffer.toString());
		if (type != ChatType.PRIVATE && !isPrivate) {
			send(request);
		} else {
			// Sending and enqueueing under the same lock keeps the reply handler, which takes this
			// lock too, from checking the queue before the entry exists.
			synchronized (sentPrivateInfoQueue) {
				final byte btRequestId = send(request);
				sentPrivateInfoQueue.add(new SentPrivateInfo(btRequestId, whom.id, whom.name));
			}
		}
	}

	private void onGettingMessage(final ChatType ct, int id, String name, final String message) {
		if (ct == ChatType.PRIVATE) {
			final boolean isMineMessage = id == meId;
			if (isMineMessage) {
				synchronized (sentPrivateInfoQueue) {
					if (me == null) {
						me = new ChatMember(id, name);
					}
					// Своё сообщение относим к адресату из очереди отправленных
					if (!sentPrivateInfoQueue.isEmpty()) {
						// The head is only peeked; it leaves the queue when the send reply
						// arrives. If the queue is empty, the echo is filed under the user's own
						// id and name.
						id = sentPrivateInfoQueue.peek().whomId;
						name = sentPrivateInfoQueue.peek().whomName;
					}
				}
			}

			// The name is passed too, so a placeholder with id -2 is found by name and then given
			// the real id.
			PrivateChatMember privateMember = (PrivateChatMember) findMember(privateMembers, id, name);
			if (privateMember == null) {
				// Новый собеседник
				privateMember = new PrivateChatMember(id, name);
				// A new correspondent found this way does not fire onBeginPrivateConversation;
				// listeners hear only about the message.
				privateMembers.add(privateMember);
			} else {
				// Мембер был создан без ID, привязываем ID
				if (privateMember.id == -2) {
					privateMember.id = id;
				}
			}
			if (isMineMessage) {
				// Own messages name me as author; incoming ones name the correspondent.
				privateMember.addMessage(me, message);
			} else {
				privateMember.addMessage(message);
			}
		} else {
			// Unknown public senders are cached only through weak references, so they stay
			// findable only while something, such as their ChatMessage, still references them.
			ChatMember member = findMember(id);
			if (member == null) {
				member = new ChatMember(id, name);

				// Мембер, который не виден на текущей локации
				synchronized (invisibleMemebersCache) {
					invisibleMemebersCache.add(new WeakReference<ChatMember>(member));
				}
			}

			List<ChatMessage> messages = commonMessages;
			if (ct == ChatType.GUILD) {
				messages = guildMessages;
			}

			// COMMON and YELL share one list and one limit, so a yell counts toward the common
			// cap.
			addMessage(messages, member, name, message, ct);
		}
	}

	private void addMessage(final List<ChatMessage> messages, final ChatMember author, final String displayName, final String message, final ChatType ct) {
		final ChatMessage cmsg = new ChatMessage(ct, author, displayName, message);
		messages.add(cmsg);

		// Убираем сообщения, если их больше, чем макс. размер
		if (ct != null) {
			final Integer maxSize = mapLimitMessagesCount.get(ct);
			if (maxSize != null && maxSize > 0) {
				// Oldest messages go first; with a limit of 50 and 51 entries, index 0 is removed.
				// A missing or non-positive limit disables trimming.
				while (messages.size() > maxSize && messages.size() > 0) {
					messages.remove(0);
				}
			}
			fireOnGettingMessage(ct, cmsg);
		}
	}

	// Позволяет узнать, начат ли уже диалог с этим мембером
	public boolean isInConversation(final ChatMember member) {
		return member != null && findMember(privateMembers, member.id, "") != null;
	}

	public void beginPrivateConversation(final ChatMember member) {
		if (member != null) {
			// If a conversation already exists, nothing is added and no listener fires.
			final PrivateChatMember pm = (PrivateChatMember) (member != null ? findMember(privateMembers, member.id, "") : null);

			if (pm == null) {
				final PrivateChatMember pm1 = new PrivateChatMember(member.id, member.name);
				privateMembers.add(pm1);

				fireOnBeginPrivateConversation(pm1);
			}
		}
	}

	public void closePrivateConversation(final ChatMember member) {
		final PrivateChatMember pm = (PrivateChatMember) (member != null ? findMember(privateMembers, member.id, "") : null);
		if (pm != null) {
			// Closing drops the correspondent with its whole history and notifies no listener.
			privateMembers.remove(pm);
		}
	}

	////////////////////////////////////////////////////////
	// CALLBACKS
	private void fireOnGetChatMembers(final List<ChatMember> locationMembers, final List<ChatMember> guildMembers) {
		sortChatMembers(cmsort);

		if (!m_listeners.isEmpty()) {
			// Emptiness is tested without the lock and iteration happens inside it, on the same
			// monitor the listener collection uses.
			synchronized (m_listeners) {
				for (final IChatModelListener l : m_listeners) {
					l.onGetChatMembers(locationMembers, guildMembers);
				}
			}
		}
	}

	private void fireOnAddMember(final ChatMember member, final boolean bGuild) {
		sortChatMembers(cmsort);

		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (final IChatModelListener l : m_listeners) {
					l.onAddMember(member, bGuild);
				}
			}
		}
	}

	private void fireOnRemoveMember(final ChatMember member, final boolean bGuild) {
		sortChatMembers(cmsort);

		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (final IChatModelListener l : m_listeners) {
					l.onRemoveMember(member, bGuild);
				}
			}
		}
	}

	private void fireOnGettingMessage(final ChatType chatType, final ChatMessage message) {
		sortChatMembers(cmsort);

		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (final IChatModelListener l : m_listeners) {
					l.onGettingMessage(chatType, message);
				}
			}
		}
	}

	/**
	 * Unlike the member and message notifications, this one does not re-sort the lists.
	 */
	private void fireOnGettingMemberInformation(final ChatMember member, final String information) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (final IChatModelListener l : m_listeners) {
					l.onGettingMemberInformation(member, information);
				}
			}
		}
	}

	private void fireOnBeginPrivateConversation(final PrivateChatMember member) {
		if (!m_listeners.isEmpty()) {
			synchronized (m_listeners) {
				for (final IChatModelListener l : m_listeners) {
					l.onBeginPrivateConversation(member);
				}
			}
		}
	}
	// CALLBACKS
	////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////
	// INTERFACES
	public static interface IChatModelListener extends IDataModelListener<ChatModel> {
		void onGetChatMembers(final List<ChatMember> locationMembers, final List<ChatMember> guildMembers);

		void onAddMember(final ChatMember member, final boolean bGuild);

		void onRemoveMember(final ChatMember member, final boolean bGuild);

		void onGettingMessage(final ChatType chatType, final ChatMessage message);

		void onGettingMemberInformation(final ChatMember member, final String information);

		// Позволяет узнать, что открыт диалог с приватным мембером
		void onBeginPrivateConversation(final PrivateChatMember member);
	}

	public static enum ChatType {
		PRIVATE,
		COMMON,
		YELL,
		GUILD;

		/**
		 * Maps protocol constants 1–4 and returns null for any other value.
		 */
		static ChatType fromConstant(final int iChatType) {
			ChatType ct = null;
			if (iChatType == 1) {
				ct = PRIVATE;
			} else if (iChatType == 2) {
				ct = COMMON;
			} else if (iChatType == 3) {
				ct = YELL;
			} else if (iChatType == 4) {
				ct = GUILD;
			}
			return ct;
		}

		/**
		 * Maps notification ids to chat types and returns null for any other id.
		 */
		static ChatType fromNotification(final int notificationId) {
			ChatType ct = null;
			if (notificationId == 62378) {
				ct = PRIVATE;
			} else if (notificationId == 62376) {
				ct = COMMON;
			} else if (notificationId == 62377) {
				ct = YELL;
			} else if (notificationId == 62380) {
				ct = GUILD;
			}
			return ct;
		}
	}

	public static enum ChatMemberSort {
		NAME
	}

	public static class ChatMember {
		public int id;
		public String name;

		public ChatMember(final int id, final String name) {
			super();
			this.id = id;
			this.name = name;
		}

		/**
		 * Identity is the id alone. equals accepts the receiver's class or a subclass, so a
		 * ChatMember equals a PrivateChatMember with the same id, but not the other way round.
		 */
		@Override
		public int hashCode() {
			return id;
		}

		@Override
		public boolean equals(final Object obj) {
			return obj != null && getClass().isAssignableFrom(obj.getClass()) && id == ((ChatMember) obj).id;
		}
	}

	/**
	 * displayName is null for private messages, which use the author object instead.
	 */
	public class ChatMessage {
		public final ChatType chatType;
		public final ChatMember author;
		public final String message;
		public final String displayName;

		public ChatMessage(final ChatType chatType, final ChatMember author, final String displayName, final String message) {
			super();
			this.chatType = chatType;
			this.author = author;
			this.message = message;
			this.displayName = displayName;
		}
	}

	// Информация об отправленном приватном сообщении: связывает ответ сервера с адресатом
	private class SentPrivateInfo {
		public final byte btRequestId;
		public final int whomId;
		public final String whomName;

		public SentPrivateInfo(final byte btRequestId, final int whomId, final String whomName) {
			super();
			this.btRequestId = btRequestId;
			this.whomId = whomId;
			this.whomName = whomName;
		}

		/**
		 * Equality and hash use only the request id.
		 */
		@Override
		public int hashCode() {
			return btRequestId;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			final SentPrivateInfo other = (SentPrivateInfo) obj;
			if (btRequestId != other.btRequestId) return false;
			return true;
		}
	}

	// Мембер, с которым есть приватная переписка
	public class PrivateChatMember extends ChatMember {
		private final List<ChatMessage> messages;
		/**
		 * Nothing in this model changes the counter; callers increment and clear it.
		 */
		private final AtomicInteger unreadCounter;

		private PrivateChatMember(final int id, final String name) {
			super(id, name);
			unreadCounter = new AtomicInteger();
			messages = new ArrayList<ChatMessage>();
		}

		/**
		 * The history is trimmed to the PRIVATE limit, 500 by default, and each call notifies
		 * listeners.
		 */
		public void addMessage(final String message) {
			ChatModel.this.addMessage(messages, this, null, message, ChatType.PRIVATE);
		}

		public void addMessage(final ChatMember author, final String message) {
			ChatModel.this.addMessage(messages, author, null, message, ChatType.PRIVATE);
		}

		public List<ChatMessage> getMessages() {
			return messages;
		}

		public void incrementUnread() {
			unreadCounter.incrementAndGet();
		}

		public int getUnread() {
			return unreadCounter.get();
		}

		public void clearUnread() {
			unreadCounter.set(0);
		}
	}
	// INTERFACES
	////////////////////////////////////////////////////////
}
