/*
 * Defines typed keys for the property map of ObjectData. The constructor is private, so the
 * constants declared here are the only keys. Each pairs a display label with a type parameter that
 * the typed getProperty and setProperty use to check value types at compile time. Keys compare by
 * identity, as equals and hashCode are inherited from Object, so two keys never clash even if
 * their labels match. The type parameter is erased at run time, so a value stored through the
 * numeric-code setProperty in ObjectData is not checked against it.
 */
package ru.ralladex.client.core.model.data;

import java.util.List;

public class ObjectProperty<T> {

    /**
     * Only returned by toString; the label plays no part in lookup.
     */
    private final String toString;

    private ObjectProperty(String toString) {
        this.toString = toString;
    }

    @Override
    public String toString() {
        return toString;
    }

    /**
     * Each constant is created once when the class loads, and that single instance is the key
     * every ObjectData map uses.
     */
    public static final ObjectProperty<String> NICK_NAME = new ObjectProperty<String>("NICK_NAME");
    public static final ObjectProperty<Integer> STATE_SIGN = new ObjectProperty<Integer>("STATE_SIGN");
    public static final ObjectProperty<Integer> REPUTATION = new ObjectProperty<Integer>("RETUTATION");
    public static final ObjectProperty<String> GUILD_NAME = new ObjectProperty<String>("GUILD_NAME");
    public static final ObjectProperty<Integer> GUILD_SIGN = new ObjectProperty<Integer>("GUILD_SIGN");
    /**
     * Byte-typed keys such as this one and GUILD_LEVEL need a byte value: an int argument does not
     * box to Byte in a method call, so callers cast first.
     */
    public static final ObjectProperty<Byte> GUILD_CASTLES_NUMBER = new ObjectProperty<Byte>("GUILD_CASTLES_NUMBER");
    public static final ObjectProperty<Byte> GUILD_LEVEL = new ObjectProperty<Byte>("GUILD_LEVEL");
    public static final ObjectProperty<Integer> GUILD_RATING = new ObjectProperty<Integer>("GUILD_RATING");
    public static final ObjectProperty<Integer> GUILD_KILL_NUMBER = new ObjectProperty<Integer>("GUILD_KILL_NUMBER");
    public static final ObjectProperty<String> LEAGUE_NAME = new ObjectProperty<String>("LEAGUE_NAME");
    public static final ObjectProperty<Integer> PLACE = new ObjectProperty<Integer>("PLACE");
    public static final ObjectProperty<Integer> LEAGUE_POINT = new ObjectProperty<Integer>("LEAGUE_POINT");
    /**
     * MONEY, WOOD, ORE and COMPONENTS are set by UnionData.setResource from codes 63, 61, 62 and
     * 59.
     */
    public static final ObjectProperty<Integer> MONEY = new ObjectProperty<Integer>("MONEY");
    public static final ObjectProperty<Integer> WOOD = new ObjectProperty<Integer>("WOOD");
    public static final ObjectProperty<Integer> ORE = new ObjectProperty<Integer>("ORE");
    public static final ObjectProperty<Integer> COMPONENTS = new ObjectProperty<Integer>("COMPONENTS");
    public static final ObjectProperty<Integer> MONEY_TAX = new ObjectProperty<Integer>("MONEY_TAX");
    public static final ObjectProperty<Integer> WOOD_TAX = new ObjectProperty<Integer>("WOOD_TAX");
    public static final ObjectProperty<Integer> ORE_TAX = new ObjectProperty<Integer>("ORE_TAX");
    public static final ObjectProperty<Integer> COMPONENTS_TAX = new ObjectProperty<Integer>("COMPONENTS_TAX");
    public static final ObjectProperty<Integer> AVAILABLE_BACKPACK = new ObjectProperty<Integer>("AVAILABLE_BACKPACK");
    public static final ObjectProperty<Integer> NUMBER_BACKPACK = new ObjectProperty<Integer>("NUMBER_BACKPACK");
    /**
     * LEVEL is the target of numeric code 6 in ObjectData.setProperty.
     */
    public static final ObjectProperty<Integer> LEVEL = new ObjectProperty<Integer>("LEVEL");
    public static final ObjectProperty<Integer> DEXTERITY = new ObjectProperty<Integer>("DEXTERITY");
    public static final ObjectProperty<Integer> STAYING_POWER = new ObjectProperty<Integer>("STAYING_POWER");
    public static final ObjectProperty<Integer> INTELLECT = new ObjectProperty<Integer>("INTELLECT");
    /**
     * CHARACTERISTICS_TO_ASSIGN, ILLNESS and SPOUSE are the targets of codes 46, 1001 and 1000.
     */
    public static final ObjectProperty<Integer> CHARACTERISTICS_TO_ASSIGN = new ObjectProperty<Integer>("CHARACTERISTICS_TO_ASSIGN");
    public static final ObjectProperty<Integer> ILLNESS = new ObjectProperty<Integer>("ILLNESS");
    public static final ObjectProperty<Integer> SPOUSE = new ObjectProperty<Integer>("SPOUSE");
    /**
     * MAX_HEALTH and HEALTH come from codes 5 and 26; NEXT_LEVEL_EXPA, CURRENT_LEVEL_EXPA and EXPA
     * come from codes 64, 65 and 28.
     */
    public static final ObjectProperty<Integer> MAX_HEALTH = new ObjectProperty<Integer>("MAX_HEALTH");
    public static final ObjectProperty<Integer> HEALTH = new ObjectProperty<Integer>("HEALTH");
    public static final ObjectProperty<Integer> NEXT_LEVEL_EXPA = new ObjectProperty<Integer>("NEXT_LEVEL_EXPA");
    public static final ObjectProperty<Integer> CURRENT_LEVEL_EXPA = new ObjectProperty<Integer>("CURRENT_LEVEL_EXPA");
    public static final ObjectProperty<Integer> EXPA = new ObjectProperty<Integer>("EXPA");
    public static final ObjectProperty<Integer> DUMMY = new ObjectProperty<Integer>("DUMMY");
    /**
     * The four item slots hold whole ObjectData values by reference, so changes to the held object
     * show through its owner.
     */
    public static final ObjectProperty<ObjectData> LEFT_HAND_ITEM = new ObjectProperty<ObjectData>("LEFT_HAND_ITEM");
    public static final ObjectProperty<ObjectData> RIGHT_HAND_ITEM = new ObjectProperty<ObjectData>("RIGHT_HAND_ITEM");
    public static final ObjectProperty<ObjectData> BODY_ITEM = new ObjectProperty<ObjectData>("BODY_ITEM");
    public static final ObjectProperty<ObjectData> ARROWS_SLOT_ITEM = new ObjectProperty<ObjectData>("ARROWS_SLOT_ITEM");
    /**
     * AR, AC, DMG, PREV, MATK and MRES are set from codes 16, 17, 18, 19, 21 and 20.
     */
    public static final ObjectProperty<Integer> AR = new ObjectProperty<Integer>("AR");
    public static final ObjectProperty<Integer> AC = new ObjectProperty<Integer>("AC");
    public static final ObjectProperty<Integer> DMG = new ObjectProperty<Integer>("DMG");
    public static final ObjectProperty<Integer> PREV = new ObjectProperty<Integer>("PREV");
    public static final ObjectProperty<Integer> MATK = new ObjectProperty<Integer>("MATK");
    public static final ObjectProperty<Integer> MRES = new ObjectProperty<Integer>("MRES");
    /**
     * Typed as Byte because code 47 narrows its value with byteValue before storing it; reading it
     * as Integer would fail.
     */
    public static final ObjectProperty<Byte> ABILITIES_TO_LEARN = new ObjectProperty<Byte>("ABILITIES_TO_LEARN");
    /**
     * UnionData.getHeroes moves heroes whose MAIN is true to the front of its list, and a missing
     * value counts as false.
     */
    public static final ObjectProperty<Boolean> MAIN = new ObjectProperty<Boolean>("MAIN");
    public static final ObjectProperty<String> DEGREE = new ObjectProperty<String>("DEGREE");
    public static final ObjectProperty<String> TITLE = new ObjectProperty<String>("TITLE");
    /**
     * Array-valued keys hand out the stored array itself, so a caller that writes into it changes
     * the object's state.
     */
    public static final ObjectProperty<int[]> SPOUSE_DATA = new ObjectProperty<int[]>("SPOUSE_DATA");
    public static final ObjectProperty<Boolean> CURRENT = new ObjectProperty<Boolean>("CURRENT");
    /**
     * QUANTITY, like the other plain counters here, holds an Integer, so a missing value reads as
     * null and must be checked before unboxing to int.
     */
    public static final ObjectProperty<Integer> QUANTITY = new ObjectProperty<Integer>("QUANTITY");
    public static final ObjectProperty<Integer> STRENGTH = new ObjectProperty<Integer>("STRENGTH");
    public static final ObjectProperty<Integer> PICTURE_DUMMY = new ObjectProperty<Integer>("PICTURE_DUMMY");
    public static final ObjectProperty<Integer> PRICE = new ObjectProperty<Integer>("PRICE");
    public static final ObjectProperty<Integer> TYPE = new ObjectProperty<Integer>("TYPE");
    public static final ObjectProperty<Integer> LIFE_TIME = new ObjectProperty<Integer>("LIFE_TIME");
    public static final ObjectProperty<String> DESCRIPTION = new ObjectProperty<String>("DESCRIPTION");
    public static final ObjectProperty<Integer> REPAIR_COST = new ObjectProperty<Integer>("REPAIR_COST");
    public static final ObjectProperty<Integer> REPAIR_WOOD = new ObjectProperty<Integer>("REPAIR_WOOD");
    public static final ObjectProperty<Integer> REPAIR_ORE = new ObjectProperty<Integer>("REPAIR_ORE");
    public static final ObjectProperty<Integer> LOT = new ObjectProperty<Integer>("LOT");
    public static final ObjectProperty<Integer> INITIAL_QUANTITY = new ObjectProperty<Integer>("INITIAL_QUANTITY");
    public static final ObjectProperty<Integer> PAY = new ObjectProperty<Integer>("PAY");
    public static final ObjectProperty<Integer> SET_QUANTITY = new ObjectProperty<Integer>("SET_QUANTITY");
    /**
     * This is a property key, a separate field from the static BattleData.TIME.
     */
    public static final ObjectProperty<Integer> TIME = new ObjectProperty<Integer>("TIME");
    public static final ObjectProperty<Integer> LEARNING_PRICE = new ObjectProperty<Integer>("LEARNING_PRICE"); 
    public static final ObjectProperty<String> AIM = new ObjectProperty<String>("AIM");
    public static final ObjectProperty<Integer> PAYMENT = new ObjectProperty<Integer>("PAYMENT");
    public static final ObjectProperty<Integer> GUILDS_PONTS = new ObjectProperty<Integer>("GUILDS_PONTS");
    public static final ObjectProperty<Integer> AWARD_MONEY = new ObjectProperty<Integer>("AWARD_MONEY");
    public static final ObjectProperty<Integer> AWARD_EXPA = new ObjectProperty<Integer>("AWARD_EXPA");
    public static final ObjectProperty<Integer> AWARD_REPUTATION = new ObjectProperty<Integer>("AWARD_REPUTATION");
    public static final ObjectProperty<Integer> AWARD_GUILD_POINTS = new ObjectProperty<Integer>("AWARD_GUILD_POINTS");
    public static final ObjectProperty<Integer> AWARD_ITEM_PICTURE = new ObjectProperty<Integer>("AWARD_ITEM_PICTURE");
    public static final ObjectProperty<String> AWARD_ITEM_NAME = new ObjectProperty<String>("AWARD_ITEM_NAME");
    public static final ObjectProperty<Integer> AWARD_ITEM_NUMBER = new ObjectProperty<Integer>("AWARD_ITEM_NUMBER");
    /**
     * Holds three tactic slots, each -1 until set; ObjectData fills slot 0, 1 or 2 from codes 37,
     * 38 or 39 and edits the array in place.
     */
    public static final ObjectProperty<int[]> TACTIC = new ObjectProperty<int[]>("TACTIC");
    /**
     * Target of numeric code 41.
     */
    public static final ObjectProperty<Integer> HERO_MOBILE_IMAGE_CODE = new ObjectProperty<Integer>("HERO_MOBILE_IMAGE_CODE");
    /**
     * List-valued keys hold whatever list was passed in, not a copy made here.
     */
    public static final ObjectProperty<List<ObjectData>> LIST_OBJECTS = new ObjectProperty<List<ObjectData>>("LIST_OBJECTS");
    public static final ObjectProperty<List<Integer>> LIST_INTEGERS = new ObjectProperty<List<Integer>>("LIST_INTEGERS");
    public static final ObjectProperty<String> TOURNIRS_PLACE = new ObjectProperty<String>("TOURNIRS_PLACE");
    public static final ObjectProperty<String> TOURNIRS_PLACE_LOCATION = new ObjectProperty<String>("TOURNIRS_PLACE_LOCATION");
    public static final ObjectProperty<String> TOURNIRS_START_TIME = new ObjectProperty<String>("TOURNIRS_START_TIME");
    /**
     * PLAYERS and MAX_PLAYERS are Byte-typed too, so they take values from -128 to 127.
     */
    public static final ObjectProperty<Byte> PLAYERS = new ObjectProperty<Byte>("PLAYERS");
    public static final ObjectProperty<Byte> MAX_PLAYERS = new ObjectProperty<Byte>("MAX_PLAYERS");
    public static final ObjectProperty<Integer> TOURNIRS_PAYMENT = new ObjectProperty<Integer>("TOURNIRS_PAYMENT");
    public static final ObjectProperty<String> TOURNIRS_CHALLENGE = new ObjectProperty<String>("TOURNIRS_CHALLENGE");
    /**
     * ADDRESS and DATE hold Strings, so these keys do no parsing or formatting.
     */
    public static final ObjectProperty<String> ADDRESS = new ObjectProperty<String>("ADDRESS");
    public static final ObjectProperty<String> DATE = new ObjectProperty<String>("DATE");
}
