/*
 * Holds shared protocol and game constants: response error codes, numeric parameter ids for heroes
 * and unions, picture ids, animation frame counts and sequences, chat types and actions, and a few
 * sizes. IDRMotor compares the error byte of each response with the ERROR_ codes and logs
 * ERROR_CRITICAL at error level and other failures as warnings. Every field is a constant except
 * VISIBLE_RADIUS, which is a mutable static that any code can reassign.
 */
package ru.ralladex.client.core.motor;

public class IDRConst {

    /**
     * Only this code counts as success; IDRMotor logs any other error byte unless its packet and
     * code pair is on the ignore list.
     */
    public static final byte ERROR_SUCCESS = 0;

    public static final byte ERROR_CRITICAL = 1;

    public static final byte ERROR_NONCRITICAL = 2;
    
    public static final byte ERROR_HAS_VILLAN = 5;

    public static final byte ERROR_IGNORE_NONCRITICAL = 6;

    public static final int UNKNOWN = -1;
    
    /**
     * 65535 is the largest unsigned 16-bit value, the same bits as -1 read as an unsigned short.
     */
    public static final int UNKNOWN_SHORT = 65535;

    /**
     * Boxed form of -1 for maps and other collections that need an Integer.
     */
    public static final Integer UNKNOWN_INTEGER = UNKNOWN;
    
	public static final int HERO_STRENGTH = 1;
    
    public static final int HERO_DEXTERITY = 2; 
    
    public static final int HERO_STAYING_POWER = 3;
    
    public static final int HERO_INTELLECT = 4;

    public static final int HERO_MAX_HEALTH = 5;
    
    public static final int HERO_LEVEL = 6;

    public static final int HERO_EXPA = 28;

    public static final int HERO_NEXT_LEVEL_EXPA = 64;

    public static final int HERO_CURRENT_LEVEL_EXPA = 65;
	
	public static final int HERO_HEALTH = 26;
	
	public static final int HERO_RANSOM_COST = 31;
	
	public static final int HERO_ABILITIES_TO_LEARN = 47;
	
	public static final int HERO_CHARACTERISTICS_TO_ASSIGN = 46;
	
	public static final int HERO_AR = 16;
	
	public static final int HERO_AC = 17;

    public static final int HERO_DMG = 18;

    public static final int HERO_PREV = 19;
	
	public static final int HERO_MR = 20;
	
	public static final int HERO_MA = 21;
	
	public static final int HERO_HIRE_COST = 36;
	
	public static final int HERO_TACTIC_COMMAND = 37;
	
	public static final int HERO_BATTLE_X = 38;
	
	public static final int HERO_BATTLE_Y = 39;

    public static final int HERO_PICTURE_CODE = 35;

    public static final int HERO_OWN_UNION = 40;

    public static final int HERO_MOBILE_IMAGE_CODE = 41;

    public static final int HERO_SPOUSE = 1000;

    public static final int HERO_ILLNESS = 1001;

	public static final int PICTURE_CURSOR_SIGN = 41238;

    public static final int PICTURE_PATH_MARKER = 41469;

	public static final int PICTURE_MINING_SIGN = 41650;
	
	public static final int PICTURE_BATTLE_SIGN = 41651;

	public static final int FRAMES_NUMBER_MINING = 4;

    public static final int FRAMES_NUMBER_GROUND = 6;

    public static final int FRAMES_NUMBER_BATTLE = 5;

    public static final int UNION_REPUTATION = 33;

    public static final int UNION_MONEY = 5;

    public static final int UNION_WOOD = 61;

    public static final int UNION_ORE = 62;

    public static final int UNION_COMPONENTS = 59;

    /**
     * Animation arrays hold frame indexes that are played in order; MOVE_2LEGS goes 0, 1, 2, 1, 0
     * and then 3, 4, 3, swinging back through the same frames.
     */
    public static final byte[] ANIMATION_MOVE_4LEGS = {0, 1, 2, 3, 4};

    public static final byte[] ANIMATION_STAY_BIG = {8, 9, 10};

    public static final byte[] ANIMATION_MOVE_BIG_2LEGS = {0, 1, 2, 3, 4, 5, 6, 7};

    public static final byte[] ANIMATION_MOVE_2LEGS = {0, 1, 2, 1, 0, 3, 4, 3};

	public static final int CHAT_TYPE_PRIVATE = 1;
	
	public static final int CHAT_TYPE_COMMON = 2;

	public static final int CHAT_TYPE_YELL = 3;

    public static final int CHAT_TYPE_GUILD = 4;

	public static final int CHAT_ACTION_OUT = 0;
	
	public static final int CHAT_ACTION_IN = 1;

    public static final int KIND_OFFSET = 20;

	public static final int SLOTS_NUMBER = 5;

	public static final String DEFAULT_CHARSET = "UTF-8";
	
	public static int VISIBLE_RADIUS = 6;

    public static final int ILLODEMIUR_ERA_SHIFT_YEAR = 2550;

}
