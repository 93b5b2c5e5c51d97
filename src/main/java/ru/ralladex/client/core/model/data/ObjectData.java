/*
 * Holds a game object's id, picture id, name and an open set of typed properties keyed by
 * ObjectProperty constants. Properties go in either through the typed setProperty or through
 * setProperty with a numeric code. The numeric form maps each known code to a property or to the
 * picture id and ignores the rest. getProperty casts the stored value back to the key's type.
 */
package ru.ralladex.client.core.model.data;

import java.util.HashMap;
import java.util.Map;

public class ObjectData {

    protected int id;
    protected int pictureId = 0;
    protected String name = "";
    /**
     * Keys are matched by identity, since ObjectProperty does not override equals or hashCode;
     * subclasses such as HeroData read and write this map directly.
     */
    protected Map<ObjectProperty<?>, Object> properties = new HashMap<ObjectProperty<?>, Object>();

    public ObjectData(int id) {
        this.id = id;
    }

    /**
     * The three-argument constructors differ only in argument order, and each sets the same three
     * fields.
     */
    public ObjectData(int id, int pictureId, String name){
       this.id = id;
       this.pictureId = pictureId;
       this.name = name;
    }

    public ObjectData(int id, String name, int pictureId) {
        this.id = id;
        this.pictureId = pictureId;
        this.name = name;
    }

    public ObjectData(String name, int id, int pictureId) {
        this.id = id;
        this.pictureId = pictureId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPictureId() {
        return pictureId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public <T> T getProperty(ObjectProperty<T> property) {
        // This is an unchecked cast: a missing key gives null, and a value stored under the wrong
        // type fails with ClassCastException only where the caller uses it.
        return (T) properties.get(property);
    }

    public <T> void setProperty(ObjectProperty<T> property, T value) {
        properties.put(property, value);
    }
    public <T> void removeProperty(ObjectProperty<T> property) {
        properties.remove(property);
    }

    @Override
    public String toString() {
        return name != null ? name : "";
    }

    public void setPictureId(int id) {
        pictureId = id;
    }

    public ObjectData copy() {
        // The copy keeps id, name and picture id but starts with an empty property map.
        return new ObjectData(id, name, pictureId);
    }

    /**
     * Unknown codes leave the object unchanged, because property stays null and nothing is stored.
     */
    public <T> void setProperty(int code, T value) {
        ObjectProperty<T> property = null;
        switch (code) {
            case 5:
                property = (ObjectProperty<T>)ObjectProperty.MAX_HEALTH;
                break;
            case 6:
                property = (ObjectProperty<T>)ObjectProperty.LEVEL;
                break;
            case 16:
                property = (ObjectProperty<T>)ObjectProperty.AR;
                break;
            case 17:
                property = (ObjectProperty<T>)ObjectProperty.AC;
                break;
            case 18:
                property = (ObjectProperty<T>)ObjectProperty.DMG;
                break;
            case 19:
                property = (ObjectProperty<T>)ObjectProperty.PREV;
                break;
            case 20:
                property = (ObjectProperty<T>)ObjectProperty.MRES;
                break;
            case 21:
                property = (ObjectProperty<T>)ObjectProperty.MATK;
                break;
            case 26:
                property = (ObjectProperty<T>)ObjectProperty.HEALTH;
                break;
            case 28:
                property = (ObjectProperty<T>)ObjectProperty.EXPA;
                break;                
            case 35:
                // Sets the picture id directly; the value must be an Integer, and a null value
                // fails on unboxing.
                pictureId = (Integer)value;
                break;
            case 37: {
                    // Codes 37, 38 and 39 write slots 0, 1 and 2 of one shared TACTIC array, which
                    // is created as {-1, -1, -1} on first use and changed in place afterwards; for
                    // example, code 38 with value 4 on a fresh object yields {-1, 4, -1}.
                    int[] tactic = getProperty(ObjectProperty.TACTIC);
                    if (tactic == null) {
                        tactic = new int[] {-1, -1, -1};
                        setProperty(ObjectProperty.TACTIC, tactic);
                    }
                    tactic[0] = (Integer)value;
                }
                break;
            case 38:{
                    int[] tactic = getProperty(ObjectProperty.TACTIC);
                    if (tactic == null) {
                        tactic = new int[] {-1, -1, -1};
                        setProperty(ObjectProperty.TACTIC, tactic);
                    }
                    tactic[1] = (Integer)value;
                }
                break;
            case 39:{
                    int[] tactic = getProperty(ObjectProperty.TACTIC);
                    if (tactic == null) {
                        tactic = new int[] {-1, -1, -1};
                        setProperty(ObjectProperty.TACTIC, tactic);
                    }
                    tactic[2] = (Integer)value;
                }
                break;
            case 41:
                property = (ObjectProperty<T>)ObjectProperty.HERO_MOBILE_IMAGE_CODE;
                break;
            case 46:
                property = (ObjectProperty<T>)ObjectProperty.CHARACTERISTICS_TO_ASSIGN;
                break;
            case 47:
                // Stored as a byte, so large values wrap: 300 becomes 44, since 300 - 256 = 44.
                setProperty(ObjectProperty.ABILITIES_TO_LEARN, ((Number)value).byteValue());
                break;
            case 64:
                property = (ObjectProperty<T>)ObjectProperty.NEXT_LEVEL_EXPA;
                break;
            case 65:
                property = (ObjectProperty<T>)ObjectProperty.CURRENT_LEVEL_EXPA;
                break;
            case 1000:
                property = (ObjectProperty<T>)ObjectProperty.SPOUSE;
                break;
            case 1001:
                property = (ObjectProperty<T>)ObjectProperty.ILLNESS;
                break;
        }

        if(property != null){
            // A null value is stored as a mapping to null, so getProperty then also returns null.
            properties.put(property, value);
        }
    }
}
