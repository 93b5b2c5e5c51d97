package ru.ralladex.client.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Building jobs D0, D1, D5, D7, D8, D10-D13, D17-D20: carol's union stands in Harbour Town between the temple, the market and the
 * town hall. One boot for all: after the first boot in a JVM, a later boot's location no longer opens
 * a building when touched (state kept in statics), so the jobs run one after another in one visit.
 */
public class BuildingJobsTest extends JobTest
{
    static void has(String screen, String... texts)
    {
        for (String t : texts) assertTrue(t + " in\n" + screen, screen.contains(t));
    }

    static String money(int sum)
    {
        return "id_resource_value GTextView \"" + sum + "\"";
    }

    String run(String command)
    {
        return m_phone.run(command);
    }

    String pick(int row)
    {
        return run("pick id_area_building_actions_list " + row);
    }

    /** Goes back to the building's list (the bottom icon steps back a page) and picks a row. */
    String row(int row)
    {
        run("tap id_location_bottomview_touchaction");
        return pick(row);
    }

    @Test
    public void jobsOfTheHarbourTown()
    {
        logIn("carol", "secret3");
        run("pick id_vert_list_actions 0");
        run("wait 3000");
        // the temple: outside, then inside
        has(run("touch id_location_view 352 240"), "\"Temple\"", "#0 \"Enter\"", "#1 \"Donate\"");
        has(pick(0), "#0 \"Information\"", "#1 \"Treat heroes\"", "#5 \"Quests\"");
        has(pick(0), "id_area_building_information_text GTextView \"An old temple by the sea; its priests heal and teach.\"");
        has(row(2), "id_area_hirehero_name GTextView \"Gunnar\"", "\"150\"");
        has(run("tap id_area_hirehero_hire"), money(850), "id_area_hirehero_hire Button disabled");
        has(row(4), "id_area_hirehero_name GTextView \"Rolf\"", "\"200\"");
        has(run("tap id_area_hirehero_hire"), money(650), "id_area_hirehero_hire Button disabled");
        run("tap id_location_bottomview_touchaction");
        run("tap id_location_bottomview_touchaction");
        // the market: entered at once, its only outside row being Enter
        has(run("touch id_location_view 448 240"), "\"Market\"", "#1 \"Sell\"");
        has(pick(1), "id_area_building_artefacts_name GTextView \"Iron axe\"", "id_area_building_artefacts_action Button disabled");
        has(run("pick id_area_building_artefacts_scroll_artefacts 0"), "id_area_building_artefacts_action Button\n");
        has(run("tap id_area_building_artefacts_action"), money(690), "id_area_building_artefacts_name GTextView \"Fish\"", "\"1/20\"");
        // the axe just sold lies among the goods at its price
        has(row(2), "id_area_building_artefacts_name GTextView \"Iron axe\"", "#0* [ ] | \"100\" | \"40\"", "#1 [ ] | \"3\" | \"100\" | \"120\"");
        run("pick id_area_building_artefacts_scroll_artefacts 0");
        has(run("tap id_area_building_artefacts_action"), money(650), "id_area_building_artefacts_name GTextView \"Harpoon\"", "\"2/20\"");
        has(row(3), "id_area_building_artefacts_name GTextView \"Seal coat\"");
        run("pick id_area_building_artefacts_scroll_artefacts 0");
        has(run("tap id_area_building_artefacts_action"), "id_area_building_artefacts_action Button disabled", "\"3/20\"");
        // items into the deposit and back
        has(row(6), "id_area_building_artefacts_name GTextView \"Iron axe\"");
        run("pick id_area_building_artefacts_scroll_artefacts 0");
        has(run("tap id_area_building_artefacts_action"), "id_area_building_artefacts_name GTextView \"Fish\"", "\"2/20\"");
        has(row(7), "id_area_building_artefacts_name GTextView \"Iron axe\"", "#1 [ ] | \"1\"");
        run("pick id_area_building_artefacts_scroll_artefacts 0");
        has(run("tap id_area_building_artefacts_action"), "id_area_building_artefacts_name GTextView \"Old sword\"", "\"3/20\"");
        run("tap id_location_bottomview_touchaction");
        run("tap id_location_bottomview_touchaction");
        // the town hall
        has(run("touch id_location_view 400 192"), "\"Town hall\"");
        has(pick(3), "id_area_build_name GTextView \"Walls\"", "id_area_building_build_destroy Button disabled");
        has(run("tap id_area_building_build_build"), money(450), "id_area_building_build_build Button disabled");
        has(row(5), "\"Open to all\" [x]", "id_area_building_pass_mode_set GButton disabled");
        has(run("tap =Closed"), "id_area_building_pass_mode_set GButton\n");
        has(run("tap id_area_building_pass_mode_set"), "\"Closed\" [x]", "id_area_building_pass_mode_set GButton disabled");
        has(row(6), "id_area_hirehero_name GTextView \"Astrid\"", "\"80\"");
        has(run("tap id_area_hirehero_hire"), money(370), "id_area_hirehero_hire Button disabled");
        has(row(2), "\"Seal Island\"", "\"Harbour gate\"");
        run("pick id_area_building_abstract_list 0");
        has(run("wait 3000"), "id_location_name GBorderedTextView \"Seal Island\"", money(270));
    }
}
