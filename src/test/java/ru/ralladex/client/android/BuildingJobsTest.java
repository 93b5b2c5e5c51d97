package ru.ralladex.client.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Building jobs D0-D21: carol's union stands in Harbour Town between the temple, the market and the town hall. */
public class BuildingJobsTest extends JobTest
{
    static final String TEMPLE = "352 240", MARKET = "448 240", HALL = "400 192";

    /** Logs carol in and walks onto the building at the map point: its first list. */
    String walkOnto(String point)
    {
        logIn("carol", "secret3");
        m_phone.run("pick id_vert_list_actions 0");
        m_phone.run("wait 3000");
        return m_phone.run("touch id_location_view " + point);
    }

    /** Walks onto a building, enters it if asked and picks a row of its list. */
    String action(String point, boolean enter, int row)
    {
        walkOnto(point);
        if (enter) m_phone.run("pick id_area_building_actions_list 0");
        return m_phone.run("pick id_area_building_actions_list " + row);
    }

    static void has(String screen, String... texts)
    {
        for (String t : texts) assertTrue(t + " in\n" + screen, screen.contains(t));
    }

    static String money(int sum)
    {
        return "id_resource_value GTextView \"" + sum + "\"";
    }

    @Test
    public void d1EnterShowsTheInsideList()
    {
        has(walkOnto(TEMPLE), "\"Temple\"", "#0 \"Enter\"", "#1 \"Donate\"");
        has(m_phone.run("pick id_area_building_actions_list 0"), "#0 \"Information\"", "#1 \"Treat heroes\"", "#5 \"Quests\"");
    }

    @Test
    public void d0InformationShowsTheStory()
    {
        has(action(MARKET, false, 0), "id_area_building_information_text GTextView \"Stalls of fish, rope and iron.\"");
    }

    @Test
    public void d4DonatePaysTheTemple()
    {
        has(action(TEMPLE, false, 1), "\"Give 50 coins to the temple?\"");
        has(m_phone.run("tap id_area_sacrifice_sacrifice"), money(950));
    }

    @Test
    public void d5HireTakesTheHeroForItsPrice()
    {
        has(action(TEMPLE, true, 2), "id_area_hirehero_name GTextView \"Gunnar\"", "\"150\"");
        has(m_phone.run("tap id_area_hirehero_hire"), money(850), "id_area_hirehero_hire Button disabled");
    }

    @Test
    public void d10RansomFreesTheHeroForItsPrice()
    {
        has(action(TEMPLE, true, 4), "id_area_hirehero_name GTextView \"Rolf\"", "\"200\"");
        has(m_phone.run("tap id_area_hirehero_hire"), money(800), "id_area_hirehero_hire Button disabled");
    }

    @Test
    public void d8BuildPaysAndOffersToDestroy()
    {
        has(action(HALL, false, 3), "id_area_build_name GTextView \"Walls\"", "id_area_building_build_destroy Button disabled");
        has(m_phone.run("tap id_area_building_build_build"), money(800), "id_area_building_build_build Button disabled");
    }

    @Test
    public void d11SellTakesTheItemAndPays()
    {
        has(action(MARKET, false, 1), "id_area_building_artefacts_name GTextView \"Iron axe\"", "id_area_building_artefacts_action Button disabled");
        has(m_phone.run("pick id_area_building_artefacts_scroll_artefacts 0"), "id_area_building_artefacts_action Button\n");
        has(m_phone.run("tap id_area_building_artefacts_action"), money(1040), "id_area_building_artefacts_name GTextView \"Fish\"");
    }

    @Test
    public void d12BuyPaysAndTakesOne()
    {
        has(action(MARKET, false, 2), "id_area_building_artefacts_name GTextView \"Harpoon\"", "#0* [ ] | \"3\"");
        m_phone.run("pick id_area_building_artefacts_scroll_artefacts 0");
        has(m_phone.run("tap id_area_building_artefacts_action"), money(880), "#0* [ ] | \"2\"", "\"3/20\"");
    }

    @Test
    public void d13TakeFromSaleBringsTheItemBack()
    {
        has(action(MARKET, false, 3), "id_area_building_artefacts_name GTextView \"Seal coat\"", "\"2/20\"");
        m_phone.run("pick id_area_building_artefacts_scroll_artefacts 0");
        has(m_phone.run("tap id_area_building_artefacts_action"), "id_area_building_artefacts_action Button disabled", "\"3/20\"");
    }

    @Test
    public void d19PassModeSetsAnotherMode()
    {
        has(action(HALL, false, 5), "\"Open to all\" [x]", "id_area_building_pass_mode_set GButton disabled");
        has(m_phone.run("tap =Closed"), "id_area_building_pass_mode_set GButton\n");
        has(m_phone.run("tap id_area_building_pass_mode_set"), "\"Closed\" [x]", "id_area_building_pass_mode_set GButton disabled");
    }

    @Test
    public void d20HireGuardPutsHimInTheGarrison()
    {
        has(action(HALL, false, 6), "id_area_hirehero_name GTextView \"Astrid\"", "\"80\"");
        has(m_phone.run("tap id_area_hirehero_hire"), money(920), "id_area_hirehero_hire Button disabled");
    }

    @Test
    public void d7TeleportMovesTheUnion()
    {
        has(action(HALL, false, 2), "\"Seal Island\"", "\"Harbour gate\"");
        m_phone.run("pick id_area_building_abstract_list 0");
        has(m_phone.run("wait 3000"), "id_location_name GBorderedTextView \"Seal Island\"", money(900));
    }
}
