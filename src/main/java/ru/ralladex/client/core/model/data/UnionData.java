/*
 * Extends ObjectData with up to five slots, an ordered set of heroes and a backpack of items
 * grouped by type code, and keeps resource amounts as properties. Heroes live in an id map, with a
 * separate list recording the order of first insertion; setHero, getHero with creation and
 * removeHero keep both in step. The backpack map is null until initBackpack, which must come
 * before addItem, getItems, removeItems or selectItem. addItem and getItems lock each item list
 * while reading or changing it.
 */
package ru.ralladex.client.core.model.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.ralladex.client.core.utils.IntToObjectHashMap;

public class UnionData extends ObjectData {
    private Map<Integer, Integer> slots = new HashMap<Integer, Integer>();
    private boolean initialized = false;
    private final IntToObjectHashMap<HeroData> m_heroes = new IntToObjectHashMap<HeroData>();
    private final List<Integer> m_orderHeroes = new ArrayList<Integer>();
    private IntToObjectHashMap<List<ObjectData>> m_items = null;

    public UnionData(String name, int id, int pictureId) {
        super(name, id, pictureId);
    }

    public boolean addSlot(int key, int value) {
        // An existing key is always updated; a new key is accepted only while fewer than five keys
        // exist. With keys 1 to 5 present, addSlot(9, x) returns false, while addSlot(3, x)
        // replaces the value and returns true.
        if (slots.get(key) != null || slots.size() < 5) {
            slots.put(key, value);
            return true;
        }
        return false;
    }

    public boolean initialized() {
        return initialized;
    }

    public void setInitialized(boolean init) {
        initialized = init;
    }

    /**
     * Each pair is {key, value}, listed in the HashMap's iteration order rather than insertion
     * order.
     */
    public List<int[]> getSlots() {
        List<int[]> result = new ArrayList<int[]>();
        for (Map.Entry<Integer, Integer> slot : slots.entrySet()) {
            result.add(new int[]{slot.getKey(), slot.getValue()});
        }
        return result;
    }

    public void setHeroes(List<HeroData> heroes) {
        for (HeroData hero : heroes) {
            setHero(hero);
        }
    }

    /**
     * Heroes keep insertion order, except that each MAIN hero is moved to index 0, so with several
     * MAIN heroes the last one visited ends up first.
     */
    public List<HeroData> getHeroes() {
        List<HeroData> result = new ArrayList<HeroData>();
        for (Integer id : m_orderHeroes) {
            HeroData data = m_heroes.get(id);
            // read once: the engine's thread may be merging this hero's properties meanwhile
            Boolean main = data.getProperty(ObjectProperty.MAIN);
            if (main != null && main) {
                result.add(0, data);
            } else {
                result.add(data);
            }
        }
        return result;
    }

    public void setHero(HeroData hero) {
        // A known id is merged through HeroData.setData, so the passed object is not kept and the
        // hero's position in the order is unchanged.
        HeroData hero1 = m_heroes.get(hero.getId());
        if (hero1 == null) {
            m_orderHeroes.add(hero.getId());
            m_heroes.put(hero.getId(), hero);
        } else {
            hero1.setData(hero);
        }
    }

    public HeroData getHero(int id) {
        return m_heroes.get(id);
    }

    public HeroData getHero(int id, boolean bCreateIfNotExist) {
        HeroData data = m_heroes.get(id);
        if (null == data && bCreateIfNotExist) {
            // A created hero gets an empty name and picture id -1. It is put into both m_heroes
            // and m_orderHeroes, so getHeroes lists it.
            data = new HeroData("", id, -1);
            m_orderHeroes.add(id);
            m_heroes.put(id, data);
        }
        return data;
    }

    public boolean backpackInintialized() {
        return m_items != null;
    }

    public void initBackpack() {
        // Replaces any existing backpack, dropping all items stored before.
        m_items = new IntToObjectHashMap<List<ObjectData>>();
    }

    public void addItem(int currentType, ObjectData item) {
        List<ObjectData> list;
        synchronized (m_items) {
            list = m_items.get(currentType);
            if (list == null) {
                list = new ArrayList<ObjectData>();
                m_items.put(currentType, list);
            }
        }
        // The lookup and put into m_items are locked on the map; the list edit is locked on the list.
        synchronized (list) {
            // An item with the same id is removed and the new one appended, so a re-added item
            // moves to the end of its type's list.
            for (Iterator<ObjectData> iterator = list.iterator(); iterator.hasNext(); ) {
                ObjectData obj = iterator.next();
                if (obj.getId() == item.getId()) {
                    iterator.remove();
                    break;
                }
            }
            list.add(item);
        }
    }

    public List<ObjectData> getItems(List<Integer> types) {
        List<ObjectData> result = new ArrayList<ObjectData>();
        // A null type list returns every item of every type; a type listed twice adds its items
        // twice.
        if (types == null) {
            for (IntToObjectHashMap.Entry<List<ObjectData>> entry : m_items.entrySet()) {
                synchronized (entry.getValue()) {
                    result.addAll(entry.getValue());
                }
            }
        } else {
            for (int type : types) {
                List<ObjectData> items = m_items.get(type);
                if (items != null) {
                    synchronized (items) {
                        result.addAll(new ArrayList<ObjectData>(items));
                    }
                }
            }
        }
        return result;
    }

    public void setResource(int code, int number) {
        // Codes other than 59, 61, 62 and 63 are ignored.
        switch (code) {
            case 59:
                setProperty(ObjectProperty.COMPONENTS, number);
                break;
            case 61:
                setProperty(ObjectProperty.WOOD, number);
                break;
            case 62:
                setProperty(ObjectProperty.ORE, number);
                break;
            case 63:
                setProperty(ObjectProperty.MONEY, number);
                break;
        }
    }

    public void removeItems(List<Integer> types) {
        for (int type : types) {
            m_items.remove(type);
        }
    }

    public ObjectData selectItem(int id) {
        // Returns the first item with the id in map iteration order, or null when none matches.
        for (IntToObjectHashMap.Entry<List<ObjectData>> entry : m_items.entrySet()) {
            for (ObjectData data : entry.getValue()) {
                if (data.getId() == id) {
                    return data;
                }
            }
        }
        return null;
    }

    public HeroData removeHero(int id) {
        // The Integer cast selects List.remove(Object), which removes the id value; with an int
        // argument the call would remove by index.
        m_orderHeroes.remove((Integer) id);
        return m_heroes.remove(id);
    }

    public void clearSlots() {
        slots.clear();
    }
}
