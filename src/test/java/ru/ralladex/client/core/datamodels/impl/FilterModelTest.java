/*
 * Checks FilterModel.filter on small ObjectData lists: per-kind type masks, the text search over
 * name and description, and the mail kinds. The tests share the one getInstance() object, so
 * reset() clears both masks and the search after each test, and each test assumes it starts from
 * that cleared state.
 */
package ru.ralladex.client.core.datamodels.impl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import ru.ralladex.client.core.datamodels.impl.FilterModel.FilterType;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class FilterModelTest
{
    private final FilterModel m_model = FilterModel.getInstance();

    /**
     * The type is set twice, in the constructor and as the TYPE property; description may be null.
     */
    private static ObjectData item( String name, int type, String description )
    {
        ObjectData o = new ObjectData(name, type, 0);
        o.setProperty(ObjectProperty.TYPE, type);
        o.setProperty(ObjectProperty.DESCRIPTION, description);
        return o;
    }

    /**
     * Always uses FILTER_ARTEFACTS; withTypes false leaves only the search in force.
     */
    private List<String> names( List<ObjectData> objects, boolean withTypes )
    {
        List<String> names = new ArrayList<String>();
        for( ObjectData o : m_model.filter(objects, FilterType.FILTER_ARTEFACTS, withTypes) )
        {
            names.add(o.getName());
        }
        return names;
    }

    @After
    public void reset()
    {
        m_model.setFiltersTypes(FilterType.FILTER_ARTEFACTS, 0);
        m_model.setFiltersTypes(FilterType.FILTER_MAILS, 0);
        m_model.setSearch("");
    }

    @Test
    public void typesKeepOnlyTheChosenKindsAndDropUnknownOnes()
    {
        // armour (place 2) off; things cover types 5 and 9; type 7 has no filter
        m_model.setFiltersTypes(FilterType.FILTER_ARTEFACTS, 0xFFFF & ~2);
        List<ObjectData> items = Arrays.asList(item("Sword", 1, null), item("Jacket", 2, null), item("Ring", 9, null), item("Odd", 7, null));
        // Mask 0xFFFF & ~2 = 0xFFFD: Jacket (type 2) is cut by the cleared bit and Odd (type 7) by
        // having no filter, so two of the four remain.
        assertEquals(Arrays.asList("Sword", "Ring"), names(items, true));
        assertEquals(Arrays.asList("Sword", "Jacket", "Ring", "Odd"), names(items, false));
    }

    @Test
    public void searchMatchesTheNameOrTheDescription()
    {
        m_model.setSearch("Red");
        List<ObjectData> items = Arrays.asList(item("Red cap", 2, null), item("Cap", 2, "a Red one"), item("Shoe", 2, "a boot"));
        // Red cap matches by name, Cap by its description, Shoe by neither.
        assertEquals(Arrays.asList("Red cap", "Cap"), names(items, false));
    }

    @Test
    public void incomingAloneKeepsTheUnreadIncomingMails()
    {
        // mails: outgoing is place 1, incoming 2, unread 4
        m_model.setFiltersTypes(FilterType.FILTER_MAILS, 2);
        List<ObjectData> mails = Arrays.asList(item("In", FilterModel.INCOMING, null), item("Out", FilterModel.OUTGOING, null),
            item("New in", FilterModel.UNREAD_INCOMING, null), item("New out", FilterModel.UNREAD_OUTGOING, null));
        List<String> names = new ArrayList<String>();
        for( ObjectData o : m_model.filter(mails, FilterType.FILTER_MAILS, true) )
        {
            names.add(o.getName());
        }
        // Mask 2 selects incoming only, yet New in is kept beside In: unread incoming mails count
        // as incoming, and neither outgoing kind passes.
        assertEquals(Arrays.asList("In", "New in"), names);
    }
}
