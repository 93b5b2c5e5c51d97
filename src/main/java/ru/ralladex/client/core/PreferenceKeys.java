/*
 * String constants used as keys into IStoredPreferences: login, world and screen settings, battle
 * and chat display options, language, saved logon, entry counter and filter entries, plus keys for
 * the runtime store.
 */
package ru.ralladex.client.core;

public class PreferenceKeys {

	public static final String	KEY_LOGIN					= "login";
	public static final String	KEY_PASSWORD				= "password";
	public static final String	KEY_WORLD					= "world";
	public static final String	KEY_EPOCH					= "epoch";
	public static final String	KEY_ACTION					= "currentacton";
	public static final String	KEY_SCREENRESOLUTION		= "scrres";

	public static final String	KEY_BATTLESHOWRESULT		= "battleshowres";
	
	public static final String	KEY_CHATCOLORCOMMON			= "chatclrcommon";
	public static final String	KEY_CHATCOLORGUILD			= "chatclrguild";
	public static final String	KEY_CHATCOLORPRIVATE		= "chatclrprivate";
	public static final String	KEY_CHATCOLORSCREAM			= "chatclrscream";
	public static final String	KEY_CHATTRANSPARENCY		= "chattranp";
	
	public static final String	KEY_LANGUAGE				= "language";
	
	public static final String	KEY_SAVE_LOGON				= "save_logon";
	
	public static final String ENTRY_COUNTER = "entrycounter";
	public static final String FILTER_DATE_TO = "filterdateto";
	public static final String FILTER_DATE_FROM = "filterdatefrom";
	public static final String FILTER_EXT = "filterext";
	public static final String FILTER_TYPES = "filtertypes";
	
	//RUNTIME KEYS
	public static final String	RUNTIME_KEY_LOGIN			= "login";
	/**
	 * The runtime login and password keys hold the same strings as KEY_LOGIN and KEY_PASSWORD, so
	 * they stay separate only when written to a different preference store, such as the runtime
	 * one.
	 */
	public static final String	RUNTIME_KEY_PASSWORD		= "password";
	public static final String	RUNTIME_KEY_UNION_ID		= "unionid";
}
