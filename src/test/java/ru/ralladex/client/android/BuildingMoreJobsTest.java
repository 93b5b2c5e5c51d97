package ru.ralladex.client.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Building jobs D22, D24, D27, D28, D32, D33 (D31 its list only): carol's union stands by the guild hall of Harbour Town, which
 * it owns (the list opens inside). One visit for all, as in BuildingJobsTest (a later boot's location
 * no longer opens a building).
 */
public class BuildingMoreJobsTest extends JobTest
{
    static void has(String screen, String... texts)
    {
        for (String t : texts) assertTrue(t + " in\n" + screen, screen.contains(t));
    }

    String run(String command)
    {
        return m_phone.run(command);
    }

    String pick(int row)
    {
        return run("pick id_area_building_actions_list " + row);
    }

    /** Goes back to the building's list and picks a row. */
    String row(int row)
    {
        run("back");
        return pick(row);
    }

    @Test
    public void jobsOfTheGuildHall()
    {
        logIn("carol", "secret3");
        run("pick id_vert_list_actions 0");
        run("wait 3000");
        has(run("touch id_location_view 400 288"), "\"Guild hall\"", "#1 \"Change the tax\"");
        // D24 the tax, kept by the building
        has(pick(1), "SeekBar 5/100");
        run("type gview_slider_edittext 12");
        run("tap id_area_building_tax_button");
        has(row(1), "SeekBar 12/100");
        // D27 notices: the own one is prolonged (10 coins) and removed
        has(row(2), "#0 \"Boat for sale\"", "#1 \"Crew wanted\"", "#2 \"Storm coming\"");
        has(run("pick id_area_building_abstract_list 1"), "\"The Sea Dogs hire deckhands. (3 days left)\"");
        // (the buttons lie below the panel's scrolled edge: touched at their top line)
        has(run("touch id_area_building_notice_prolong 24 1"), "(10 days left)\"", "GTextView \"990\"");
        String list = run("touch id_area_building_notice_remove 24 1");
        has(list, "#1 \"Storm coming\"");
        assertFalse(list, list.contains("Crew wanted"));
        // D28 a new notice (10 coins) shows in the list; create only with both fields
        has(row(3), "noticecreate_create GButton disabled");
        has(run("type id_area_building_noticecreate_name Nets mended"), "noticecreate_create GButton disabled");
        has(run("type id_area_building_noticecreate_description Ask at the pier."), "noticecreate_create GButton\n");
        has(run("tap id_area_building_noticecreate_create"), "noticecreate_create GButton disabled", "GTextView \"980\"");
        has(row(2), "\"Nets mended\"");
        // D22 a guild for 300, then the refusal shows in place of the inputs
        has(row(4), "createguild_name GEditText \"Guild of Sea Dogs\"", "\"300\"");
        run("type id_area_building_createguild_name Salt Guild");
        has(run("tap id_area_building_createguild_create"), "GTextView \"680\"");
        has(pick(4), "\"Sea Dogs already belong to the guild Salt Guild\"");
        // D32 rename: only a new, non-empty name
        has(row(5), "nameandprice_name GEditText \"Sea Dogs\"", "\"30\"", "nameandprice_action Button disabled");
        has(run("type id_area_building_nameandprice_name Sea Wolves"), "nameandprice_action Button\n");
        has(run("tap id_area_building_nameandprice_action"), "nameandprice_name GEditText \"Sea Wolves\"", "nameandprice_action Button disabled");
        // D33 the nickname goes
        has(row(6), "nameandprice_name GEditText \"Salty\" disabled", "\"20\"");
        has(run("tap id_area_building_nameandprice_action"), "nameandprice_name GEditText hint \"Nickname\"", "nameandprice_action Button disabled");
        // D31 nationality: the current state cannot be chosen
        has(row(7), "#1* [x]", "hirehero_name GTextView \"South\"");
    }
}
