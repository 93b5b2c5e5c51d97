/*
 * Packet ids that can be passed to IDRMotor.subscribe. The motor hands each response whose header
 * packet id equals one of these to every live subscriber of that id, in addition to any model
 * waiting on the matching request. Every value is below 65536, so it fits the two-byte packet id
 * field that IDRMotor reads from each response header and compares as an unsigned number.
 */
package ru.ralladex.client.core.motor;

public class Notifications {
	
 	public static final int PAKET_MODEL_CHANGED_NOTIFY             = 4096;

    public static final int PAKET_FORCE_OUTSIDE                    = 61995;

	public static final int PAKET_ICON_CHANGED_NOTIFY              = 61978;

	public static final int PAKET_UNION_PARAMETERS_CHANGED_NOTIFY  = 61979;

    public static final int PAKET_TEXT_MESSAGE_NOTIFICATION        = 61452;

    public static final int PAKET_FIGHT_END_NOTIFICATION           = 62071;

    public static final int PAKET_ASSISTANCE_NOTIFICATION          = 62073;

    public static final int PAKET_BAND_BEEN_ATTACKED               = 62070;

    public static final int PAKET_MINING_STOPPED                   = 62175;

    public static final int PAKET_EXCANGE_NOTIFICATION             = 62307;

    public static final int PAKET_HELP_ASK_NOTIFY                  = 62079;

    public static final int PAKET_STARTED_FIGHT_AGAIN_NOTIFICATION = 57976;

    public static final int PAKET_CASTLE_FIGHT_END_NOTIFICATION    = 62291;

    public static final int PAKET_QUESTION_NOTIFICATION            = 62435;

    public static final int PAKET_QUEST_SPEAKING_NOTIFY            = 62437;

    public static final int PAKET_QUEST_SPEAKING_FINISH_NOTIFY     = 62438;

    public static final int PAKET_COMMON_NOTIFY                    = 62376;

    public static final int PAKET_PRIVATE_NOTIFY                   = 62378;

    public static final int PAKET_YELL_NOTIFY                      = 62377;

    public static final int PAKET_GUILD_NOTIFY                     = 62380;

    public static final int PAKET_UNION_INFO_NOTIFY                = 62900;

    public static final int PAKET_CONFERMENT_NOTIFICATION          = 62901;

    public static final int PAKET_GUI_INVITATION_NOTIFY            = 62679;

}
