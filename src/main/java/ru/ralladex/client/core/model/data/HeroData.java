/*
 * Models a hero as an ObjectData with a lazily created ability map and an initialized flag. A null
 * ability map means the abilities are not loaded; setAbilitiesLoaded or setAbility create the map,
 * and clearAbilities returns the hero to the not-loaded state.
 */
package ru.ralladex.client.core.model.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeroData extends ObjectData {
    private Map<Integer, ObjectData> abilities = null;
    private boolean initialized = false;

    public HeroData(String name, int id, int pictureId) {
        super(name, id, pictureId);
    }

    /**
     * Merges another hero into this one: the picture is taken only if it is above zero, each of
     * the source's property keys is overwritten here, keys the source lacks are kept, and id and
     * name stay unchanged.
     */
    public void setData(HeroData hero) {
        if(hero.getPictureId() > 0){
           this.pictureId = hero.getPictureId();
        }
        for(Map.Entry<ObjectProperty<?>, Object> entry : hero.properties.entrySet()){
            properties.put(entry.getKey(), entry.getValue());
        }
    }

    public void setAbility(ObjectData ability) {
        setAbilitiesLoaded();
        // An ability whose id is already present replaces the earlier one.
        abilities.put(ability.getId(), ability);
    }

    /** Marks the abilities loaded, also those of a hero who has none. */
    public void setAbilitiesLoaded() {
        if (abilities == null) {
            abilities = new HashMap<Integer, ObjectData>();
        }
    }

    public List<ObjectData> getAbilities() {
        return abilities != null ? new ArrayList<ObjectData>(abilities.values()) : Collections.<ObjectData>emptyList();
    }

    public boolean abilitiesInitialized(){
        return abilities != null;
    }
    public boolean initialized() {
        return initialized;
    }

    public void setInitialized(boolean init) {
        initialized = init;
    }

    public void clearAbilities() {
        abilities = null;
    }
}
