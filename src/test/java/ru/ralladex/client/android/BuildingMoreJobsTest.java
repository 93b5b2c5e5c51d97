/*
 * Drives the guild hall's action list as erik through text commands to the phone, one test per row
 * of the list, and checks the screen text each command returns. Every test starts with hall, which
 * logs in, enters the first union, waits for the map, touches the hall and picks a row. row then
 * goes back to the list and picks a row again, so a reopened panel shows what was kept. The coin
 * checks follow from the 1000 coins: prolonging or posting a notice leaves 990.
 */
package ru.ralladex.client.android;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Building jobs: erik's union Sea Dogs (1000 coins, nickname Salty) stands by the guild hall of
 * Harbour Town (south), which opens inside at once.
 */
public class BuildingMoreJobsTest extends JobTest
{

    /**
     * Shorthand so each test reads as a script of commands; each call returns the screen text
     * after its command.
     */
    String run(String command)
    {
        return m_phone.run(command);
    }

    /** Logs in as erik, enters the guild hall and picks a row of its list. */
    String hall(int row)
    {
        logIn("erik", "secret5");
        run("pick id_vert_list_actions 0");
        run("wait 3000");
        // The hall must open on its list, with row 1 as the tax change, before any row is picked,
        // so a touch that misses the building fails here rather than later.
        has(run("touch id_location_view 400 288"), "\"Guild hall\"", "#1 \"Change the tax\"");
        return run("pick id_area_building_actions_list " + row);
    }

    /** Goes back to the building's list and picks a row. */
    String row(int row)
    {
        // Reopening the row rebuilds its panel, so the tests can see whether a change outlived the
        // panel it was made in.
        run("back");
        return run("pick id_area_building_actions_list " + row);
    }

    @Test
    public void changeTheTaxKeptByTheBuilding()
    {
        // The tax starts at 5 of 100; typing 12 into the slider's field and tapping the button
        // sends it, and the reopened row must show 12.
        has(hall(1), "SeekBar 5/100");
        run("type gview_slider_edittext 12");
        run("tap id_area_building_tax_button");
        has(row(1), "SeekBar 12/100");
    }

    @Test
    public void prolongAndRemoveTheOwnNotice()
    {
        has(hall(2), "#0 \"Boat for sale\"", "#1 \"Crew wanted\"", "#2 \"Storm coming\"");
        // Row 1 is erik's own notice with 3 days left; prolonging moves it to 10 days and takes 10
        // coins, 1000 to 990.
        has(run("pick id_area_building_abstract_list 1"), "\"The Sea Dogs hire deckhands. (3 days left)\"");
        // (the buttons lie below the panel's scrolled edge: touched at their top line)
        has(run("touch id_area_building_notice_prolong 24 1"), "(10 days left)\"", "GTextView \"990\"");
        // Removing returns the list, where Storm coming has moved up to row 1 and Crew wanted is
        // gone.
        String list = run("touch id_area_building_notice_remove 24 1");
        has(list, "#1 \"Storm coming\"");
        assertFalse(list, list.contains("Crew wanted"));
    }

    @Test
    public void postANoticeWithTitleAndText()
    {
        // Create stays disabled until both title and text are filled: after the title alone it is
        // still disabled, and the newline after the label in the next check means no disabled flag
        // follows it.
        has(hall(3), "noticecreate_create GButton \"create\" disabled");
        has(run("type id_area_building_noticecreate_name Nets mended"), "noticecreate_create GButton \"create\" disabled");
        has(run("type id_area_building_noticecreate_description Ask at the pier."), "noticecreate_create GButton \"create\"\n");
        // A post that succeeds empties the form, so create is disabled again, and it costs 10
        // coins; the new notice then shows in the list at row 2.
        has(run("tap id_area_building_noticecreate_create"), "noticecreate_create GButton \"create\" disabled", "GTextView \"990\"");
        has(row(2), "\"Nets mended\"");
    }

    @Test
    public void foundAGuildThenTheRefusalShows()
    {
        // The name field comes filled in and founding costs 300, so the purse reads 700
        // afterwards; picking row 4 again shows the refusal in place of the form.
        has(hall(4), "createguild_name GEditText \"Guild of Sea Dogs\"", "\"300\"");
        run("type id_area_building_createguild_name Salt Guild");
        has(run("tap id_area_building_createguild_create"), "GTextView \"700\"");
        has(run("pick id_area_building_actions_list 4"), "\"Sea Dogs already belong to the guild Salt Guild\"");
    }

    @Test
    public void renameTheUnion()
    {
        // Renaming costs 30; ok is enabled only once a new name is typed, and after the rename the
        // field keeps the new name while ok is disabled again.
        has(hall(5), "nameandprice_name GEditText \"Sea Dogs\"", "\"30\"", "nameandprice_action Button \"ok\" disabled");
        has(run("type id_area_building_nameandprice_name Sea Wolves"), "nameandprice_action Button \"ok\"\n");
        has(run("tap id_area_building_nameandprice_action"), "nameandprice_name GEditText \"Sea Wolves\"", "nameandprice_action Button \"ok\" disabled");
    }

    @Test
    public void removeTheNickname()
    {
        // While a nickname is set its field is disabled and ok removes it for 20; afterwards the
        // field is empty, showing its hint, and ok is disabled.
        has(hall(6), "nameandprice_name GEditText \"Salty\" disabled", "\"20\"");
        has(run("tap id_area_building_nameandprice_action"), "nameandprice_name GEditText hint \"Nickname\"", "nameandprice_action Button \"ok\" disabled");
    }

    @Test
    public void nationalityListDisablesTheCurrentState()
    {
        // The union's current state, South, is row 1, shown checked and starred in the nationality
        // list.
        has(hall(7), "#1* [x]", "hirehero_name GTextView \"South\"");
    }
}
