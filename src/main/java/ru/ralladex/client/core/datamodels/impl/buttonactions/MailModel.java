/*
 * Keeps the mail list and contact list for a single shared model, fed by server packets that
 * arrive in receive. The first update asks for all mail info and the contacts. These replies can
 * come back in either order, and whichever is handled second links each mail to its contacts and
 * fires onDataChanged. Later changes are applied to the lists in place. A mail-notify packet or a
 * successful send starts a delayed background fetch. That fetch passes the highest incoming and
 * outgoing codes seen so far, and only records above them are added to the front of the list.
 */
package ru.ralladex.client.core.datamodels.impl.buttonactions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;
import ru.ralladex.client.core.datamodels.SingletonModels;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Request;
import ru.ralladex.client.core.motor.Response;

public class MailModel extends AbstractDataModel<MailModel.IMailsModelListener>
{
	public static interface IMailsModelListener extends IDataModelListener<MailModel>
	{
		public void onMailsChanged(ObjectData data);

		public void onSuccess(String message);
		
		public void onContactsChanged();
		
		public void onDataChanged();
		
		public void onListActiveGroup(List<ObjectData> data);
	}

	/**
	 * Запрос информации по почтовым сообщениям.
	 */
	private static final int PAKET_MAIL_INFO = 1328;

	/**
	 * Удаление письма.
	 */
	private static final int PAKET_DELETE_MAILS = 1329;

	/**
	 * Удаление адреса из списка контактов.
	 */
	private static final int PAKET_DELETE_ADDRESSES = 1330;

	/**
	 * Запрос письма.
	 */
	private static final int PAKET_READ_MAIL = 1331;

	/**
	 * Отправить письмо.
	 */
	private static final int PAKET_SEND_MAIL = 1332;

	/**
	 * Список доступных (открытых) групп.
	 */
	private static final int PAKET_ACTIVE_GROUPS = 1334;
	
	/**
	 * Получить новые сообщения.
	 */
	private static final int PAKET_RECEIVE_NEW_MAILS = 1336;

	/**
	 * Получение нового сообщения
	 */
	private static final int PAKET_INCOMING_MAIL_NOTIFY = 62399;
	
	/**
	 * Уведомление о том что письмо прочитано
	 */
	private static final int PAKET_MAIL_READ_NOTIFY = 62406;

	/**
	 * Уведомление о удалении писем
	 */
	private static final int PAKET_MAILS_DELETED_NOTIFY = 62408;

	/**
	 * Добавление адреса в список контактов.
	 */
	private static final int PAKET_ADD_ADDRESS = 41253;

	/**
	 * Null until the first mail reply; while null, updateInternal sends a request. Each new batch
	 * is added at the head, so the newest mails come first.
	 */
	private List<ObjectData> m_list = null;
	
	/**
	 * The highest mail codes seen so far, one for incoming and one for outgoing. They are sent
	 * with every mail request, and extractMails uses them to skip records it already holds, so
	 * fetching again never adds duplicates.
	 */
	private int m_iLastIncomingCode = 0, m_iLastOutgoingCode = 0;
	
	/**
	 * Null until a reply to packet 41248 arrives. PAKET_ADD_ADDRESS checks for null and asks for
	 * the whole list instead of inserting into it.
	 */
	private List<ObjectData> m_contacts = null;
	
	/**
	 * Creates the model lazily through a callback passed to SingletonModels, so the private
	 * constructor is only called from inside that callback.
	 */
	public static final MailModel getInstance()
	{
		return SingletonModels.getInstance(MailModel.class,
				new SingletonModels.ISingletonCallback<MailModel>()
				{
					public MailModel createInstance()
					{
						return new MailModel();
					}
				});
	}

	/**
	 * Subscribing routes these three notification ids to receive, even though no request of this
	 * model asked for them.
	 */
	private MailModel()
	{
		IDRMotor.getMotor().subscribe(PAKET_INCOMING_MAIL_NOTIFY, this);
		IDRMotor.getMotor().subscribe(PAKET_MAIL_READ_NOTIFY, this);
		IDRMotor.getMotor().subscribe(PAKET_MAILS_DELETED_NOTIFY, this);
	}
	
	@Override
	protected boolean updateInternal()
	{
		// Sends a request only while m_list is still null. Once any mail reply has created the
		// list, this sends nothing and returns false.
		boolean updated = false;
		if(m_list == null){
			Request request = new Request(PAKET_MAIL_INFO);
			request.writeBigInteger(m_iLastIncomingCode);
			request.writeBigInteger(m_iLastOutgoingCode);
			send(request);
			requestContacts();
			updated = true;
		}
		return updated;
	}
	
	/**
	 * Sends packet 41248 with a single byte; the reply is parsed in the matching case of receive
	 * and replaces m_contacts.
	 */
	public void requestContacts(){
		Request request = new Request(41248);
		request.writeByte((byte)0x05);
		send(request);
	}

	@Override
	public void receive(byte btErrorId, byte btRequestId, int iPaketId, byte[] data)
	{
		// On every branch, success or error, the handling ends with super.receive getting the
		// original bytes.
		Response response = new Response(data);
		if(btErrorId == 0){
			switch(iPaketId){
			case PAKET_MAIL_INFO:
				extractMails(response);
				// The trailing number-and-string pairs after the mail sections are read and thrown
				// away, so the whole payload is consumed.
				while(response.hasBytes()){
					response.readBigInteger();
					response.readString();
				}
				// Links mails to contacts only if the contacts have already arrived; if not, the
				// 41248 case does the linking later.
				if(m_contacts != null){
					setContactsToMails();
					fireOnDataChanged();
				}
				break;
			// Finds the mail by id. Picture id 4 (an outgoing record with its read byte at 0)
			// becomes 2, and the TYPE property is changed too so both stay the same.
			case PAKET_MAIL_READ_NOTIFY:
				Integer id = response.readBigInteger();
				ObjectData mail = null;
				for(ObjectData oMail : getMails()){
					if(oMail.getId() == id.intValue()){
						mail = oMail;
						break;
					}
				}
				if(mail != null){
					if(mail.getPictureId() == 4){
						mail.setPictureId(2);
						mail.setProperty(ObjectProperty.TYPE, Integer.valueOf(2));
						fireOnMailsChanged(null);
					}
				}
				break;
			// A delete reply and a server delete notice share one format: a stream of codes, and
			// each code removes one mail.
			case PAKET_DELETE_MAILS:
			case PAKET_MAILS_DELETED_NOTIFY:
				while(response.hasBytes()){
					extractDeletedMail(response);
				}
				fireOnMailsChanged(null);
				break;
			// The payload is a count of deleted mails, then that many mail codes, then contact
			// codes up to the end. Mail listeners fire only if the count is above zero; contact
			// listeners always fire.
			case PAKET_DELETE_ADDRESSES:
				int deletedMails = response.readBigInteger();
				for(int i = 0; i < deletedMails; i++){
					extractDeletedMail(response);
				}
				while(response.hasBytes()){
					int code = response.readBigInteger();
					Iterator<ObjectData> iter = m_contacts.iterator();
					while(iter.hasNext()){
						if(iter.next().getId() == code){
							iter.remove();
							break;
						}
					}
				}
				if(deletedMails > 0){
					fireOnMailsChanged(null);
				}
				fireOnContactsChanged();
				break;
			// If contacts are loaded, the new one is inserted directly; otherwise the full contact
			// list is fetched.
			case PAKET_ADD_ADDRESS:
				if(m_contacts != null){
					ObjectData data1 = new ObjectData(response.readBigInteger(), response.readString(), response.readInteger());
					// Inserted at position 1, so the first contact stays first.
					m_contacts.add(Math.min(1, m_contacts.size()), data1);
					fireOnContactsChanged();
				}else{
					requestContacts();
				}
				break;
			// The reply carries the id, the body and an unread count. The body is stored as
			// DESCRIPTION. Incoming unread (3) becomes read (1). Outgoing unread (4) becomes 2
			// only when the count is exactly 1.
			case PAKET_READ_MAIL:
				id = response.readBigInteger();
				String body = response.readString();
				int qntUnreadCommunications = response.readByte();
				mail = null;
				for(ObjectData oMail : getMails()){
					if(oMail.getId() == id.intValue()){
						mail = oMail;
						break;
					}
				}
				if(mail != null){
					mail.setProperty(ObjectProperty.DESCRIPTION, body);
					if(mail.getPictureId() == 3){
						mail.setPictureId(1);
						mail.setProperty(ObjectProperty.TYPE, Integer.valueOf(1));
					}
					if(mail.getPictureId() == 4 && qntUnreadCommunications == 1){
						mail.setPictureId(2);
						mail.setProperty(ObjectProperty.TYPE, Integer.valueOf(2));
					}
					fireOnMailsChanged(mail);
				}
				break;
			// After a send, new mails are fetched 1000 ms later, and listeners hear of success at
			// once.
			case PAKET_SEND_MAIL:{
					receiveNewMails(1000);
					fireOnSuccess(null);
				}
				break;
			// The reply holds two counted lists of name/nick pairs, merged into one list. Only
			// entries from the second list get TYPE 1; the first list's entries have no TYPE.
			case PAKET_ACTIVE_GROUPS:
				int count = response.readInteger();
				List<ObjectData> allies = new ArrayList<ObjectData>();
				for(int i = 0; i < count; i++){
					ObjectData data1 = new ObjectData(response.readString(), 0, 0);
					data1.setProperty(ObjectProperty.NICK_NAME, response.readString());
					allies.add(data1);
				}
				count = response.readInteger();
				for(int i = 0; i < count; i++){
					ObjectData data1 = new ObjectData(response.readString(), 0, 0);
					data1.setProperty(ObjectProperty.NICK_NAME, response.readString());
					data1.setProperty(ObjectProperty.TYPE, Integer.valueOf(1));
					allies.add(data1);
				}
				fireListActiveGroups(allies);
				break;
			case PAKET_RECEIVE_NEW_MAILS:
				extractMails(response);
				setContactsToMails();
				fireOnMailsChanged(null);
				fireOnSuccess(null);
				break;
			// A new-mail notice waits 3000 ms before fetching, through receiveNewMails.
			case PAKET_INCOMING_MAIL_NOTIFY:
				receiveNewMails(3000);
				break;
			// Contacts reply: the list is rebuilt from scratch. Each entry is a name, an id, an
			// int and a guild name.
			case 41248:
				m_contacts = new ArrayList<ObjectData>();
				while(response.hasBytes()){
					final ObjectData contact = new ObjectData(response.readString(),
							response.readBigInteger(), response.readInteger());
					contact.setProperty(ObjectProperty.GUILD_NAME, response.readString());
					m_contacts.add(contact);
				}
				if(m_list != null){
					setContactsToMails();
					fireOnDataChanged();
				}
				break;
				// Any other packet id that reaches this model with no error is reported as a
				// failure.
				default:
					fireOnFail(null);				
			}
		}else{
			fireOnFail(null);
		}
		super.receive(btErrorId, btRequestId, iPaketId, data);
	}
	
	/**
	 * Every listener receives the same list instance, so a change made by one listener is seen by
	 * the others.
	 */
	private void fireListActiveGroups(List<ObjectData> list)
	{
		if(!m_listeners.isEmpty()){ // избавляем себя от синхронизации если слушатали нет
			synchronized(m_listeners){
				for(IMailsModelListener l : m_listeners){
					l.onListActiveGroup(list);
				}
			}
		}
	}
	
	private void fireOnContactsChanged()
	{
		if(!m_listeners.isEmpty()){ // избавляем себя от синхронизации если слушатали нет
			synchronized(m_listeners){
				for(IMailsModelListener l : m_listeners){
					l.onContactsChanged();
				}
			}
		}
	}
	
	private void fireOnMailsChanged(ObjectData data)
	{
		if(!m_listeners.isEmpty()){ // избавляем себя от синхронизации если слушатали нет
			synchronized(m_listeners){
				for(IMailsModelListener l : m_listeners){
					l.onMailsChanged(data);
				}
			}
		}
	}
	
	private void fireOnSuccess(String message)
	{
		if(!m_listeners.isEmpty()){ // избавляем себя от синхронизации если слушатали нет
			synchronized(m_listeners){
				for(IMailsModelListener l : m_listeners){
					l.onSuccess(message);
				}
			}
		}
	}
	
	private void fireOnDataChanged()
	{
		if(!m_listeners.isEmpty()){ // избавляем себя от синхронизации если слушатали нет
			synchronized(m_listeners){
				for(IMailsModelListener l : m_listeners){
					l.onDataChanged();
				}
			}
		}
	}
	
	/**
	 * For each mail, finds the first contact whose name equals the mail's ADDRESS and adds that
	 * contact's id to the mail's LIST_INTEGERS, creating the list the first time. Example: a mail
	 * addressed to "x" and contact "x" with id 7 give [7]; running this again leaves [7], because
	 * duplicates are skipped.
	 */
	private void setContactsToMails(){
		 // связываем все письма с контактами
		for(final ObjectData mail : getMails()){
			for(final ObjectData contact : getContacts()){
				if(contact.getName().compareTo(mail.getProperty(ObjectProperty.ADDRESS)) == 0){
					List<Integer> contacts = mail.getProperty(ObjectProperty.LIST_INTEGERS);
					if(contacts == null){
						contacts = new ArrayList<Integer>();
						mail.setProperty(ObjectProperty.LIST_INTEGERS, contacts);
					}
					if(contacts.indexOf(Integer.valueOf(contact.getId())) == -1){
						contacts.add(contact.getId());
					}
					break;
				}
			}
		}
	}
	
	/**
	 * The thread sleeps for the given milliseconds before building the request, so it sends the
	 * last codes as they are at send time; mails extracted during the wait raise them. If the
	 * thread is interrupted, no request is sent.
	 */
	private void receiveNewMails(final int sleep){
		new Thread("Mailmodel.receiveNewMails"){
			public void run() {
				try
				{
					sleep(sleep);
					Request request = new Request(PAKET_RECEIVE_NEW_MAILS);
					request.writeBigInteger(m_iLastIncomingCode);
					request.writeBigInteger(m_iLastOutgoingCode);
					send(request);
				}catch(InterruptedException e){
				}
			}
		}.start();
	}
	
	/**
	 * The reply has an incoming section and then an outgoing section. Each is a count followed by
	 * records of code, address, subject, date and a read byte. Every record is read, even a
	 * skipped one, to keep the stream aligned. The threshold is captured before the loop. Example:
	 * last incoming 10, records 12, 11, 9 → 12 and 11 are kept as picture 1 or 3, 9 is skipped,
	 * and the code becomes 12. The outgoing batch (2 or 4) is inserted ahead of the incoming one.
	 */
	private synchronized void extractMails(Response response){
		int size = response.readBigInteger();
		if(m_list == null){
			m_list = new LinkedList<ObjectData>();
		}
		final int lastKnownCode = m_iLastIncomingCode;
		List<ObjectData> newMails = new ArrayList<ObjectData>();
		for(int index = 0; index < size; index++){
			final int code = response.readBigInteger();
			final String address = response.readString();
			final String subject = response.readString();
			final String date = response.readString();
			final byte read = response.readByte();
			if(code > lastKnownCode){
				final ObjectData mail = new ObjectData(code, subject, read > 0 ? 1 : 3);
				mail.setProperty(ObjectProperty.TYPE, Integer.valueOf(read > 0 ? 1 : 3));
				mail.setProperty(ObjectProperty.ADDRESS, address);
				mail.setProperty(ObjectProperty.DATE, date);
				newMails.add(mail);
				m_iLastIncomingCode = Math.max(m_iLastIncomingCode, code);				
			}
		}
		m_list.addAll(0, newMails);
		
		size = response.readBigInteger();
		final int lastKnownOutgoingCode = m_iLastOutgoingCode;
		final List<ObjectData> newOutgoingMails = new ArrayList<ObjectData>();
		for(int index = 0; index < size; index++){
			final int code = response.readBigInteger();
			final String address = response.readString();
			final String subject = response.readString();
			final String date = response.readString();
			final byte read = response.readByte();
			if(code > lastKnownOutgoingCode){
				final ObjectData mail = new ObjectData(code, subject, read > 0 ? 2 : 4);
				mail.setProperty(ObjectProperty.TYPE, Integer.valueOf(read > 0 ? 2 : 4));
				mail.setProperty(ObjectProperty.ADDRESS, address);
				mail.setProperty(ObjectProperty.DATE, date);
				newOutgoingMails.add(mail);
				m_iLastOutgoingCode = Math.max(m_iLastOutgoingCode, code);
			}
		}
		m_list.addAll(0, newOutgoingMails);
	}
	
	/**
	 * Reads one code and removes the first mail with that id. An unknown code is only consumed.
	 */
	public synchronized void extractDeletedMail(Response response){
		final int code = response.readBigInteger();
		Iterator<ObjectData> iterMails = getMails().iterator();
		while(iterMails.hasNext()){
			final ObjectData mail = iterMails.next();
			if(mail.getId() == code){
				iterMails.remove();
				break;
			}
		}		
	}
	
	/**
	 * Returns the live list when it is loaded, or an immutable empty list before that, so callers
	 * must not add to the result.
	 */
	public List<ObjectData> getMails(){
		return m_list != null ? m_list : Collections.<ObjectData>emptyList();
	}
	
	public List<ObjectData> getContacts(){
		return m_contacts != null ? m_contacts : Collections.<ObjectData>emptyList();
	}
	
	/**
	 * An id of 0 or more deletes that one mail. A negative id deletes every mail whose
	 * SET_QUANTITY is 1. If none match, the request is still sent with no codes.
	 */
	public void deleteMail(int id){
		List<Integer> ids = new ArrayList<Integer>();
		if(id > -1){
			ids.add(id);
		}else{
			for(ObjectData mail : getMails()){
				final Integer type = mail.getProperty(ObjectProperty.SET_QUANTITY);
				if(type != null && type.intValue() == 1){
					ids.add(mail.getId());
				}
			}
		}
		final Request request = new Request(PAKET_DELETE_MAILS); 
		for(Integer idMail : ids){
			request.writeBigInteger(idMail);
		}
		send(request);
	}
	
	/**
	 * True when at least one mail has SET_QUANTITY 1, the same rule deleteMail uses for a negative
	 * id.
	 */
	public boolean canDelete(){
		boolean result = true;
		for(final ObjectData mail : getMails()){
			final Integer type = mail.getProperty(ObjectProperty.SET_QUANTITY);
			if(type != null && type.intValue() == 1){
				return result;
			}
		}
		result = false;
		return result;
	}

	/**
	 * No recipient count is written, so the recipient ids simply run to the end of the packet
	 * after the subject and body.
	 */
	public void create(List<Integer> m_addresses, String subject, String body){
		final Request request = new Request(PAKET_SEND_MAIL);
		request.writeString(subject);
		request.writeString(body);
		for(final Integer contact : m_addresses){
			request.writeBigInteger(contact);
		}
		send(request);
	}

	public void getMail(ObjectData data){
		Request request = new Request(PAKET_READ_MAIL);
		request.writeBigInteger(data.getId());
		send(request);
	}
	
	/**
	 * The confirm flag is written before the contact id; the reply is handled under
	 * PAKET_DELETE_ADDRESSES.
	 */
	public void deleteContact(int id, boolean confirm){
		final Request request = new Request(PAKET_DELETE_ADDRESSES);
		request.writeBoolean(confirm);
		request.writeBigInteger(id);
		send(request);
	}

	public void getActiveGroups(){
		Request request = new Request(PAKET_ACTIVE_GROUPS);
		send(request);
	}

	public void addContact(String search){
		Request request = new Request(PAKET_ADD_ADDRESS);
		request.writeString(search);
		send(request);
	}
	
	/**
	 * True if any mail still has picture id 3, meaning an incoming record whose read byte was 0
	 * when extracted.
	 */
	public boolean checkNewIncomingMails(){
		for(final ObjectData mail : getMails()){
			if(mail.getPictureId() == 3){
				return true;
			}
		}
		return false;
	}
}
