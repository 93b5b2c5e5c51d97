/*
 * Each test logs in, enters the union, touches a building on the location map and walks its action
 * lists by row index, then looks for substrings in the screen dump. Balances are checked through
 * money() against the 1000 coins stated above, so every expected sum is 1000 plus or minus the
 * action's price. run() wraps each command so that a screen locked while an area waits for the
 * server is polled until it unlocks.
 */
package ru.ralladex.client.android;

import static org.junit.Assert.assertFalse;

import android.graphics.Rect;
import android.view.View;

import org.junit.Test;

/**
 * Building jobs (D of the job list): erik's union Sea Dogs stands in Harbour Town between the temple (west), the market
 * (east) and the town hall (north), with 1000 coins; the market and the town hall open inside at once.
 */
public class BuildingJobsTest extends JobTest
{
    /**
     * Map touch points in pixels: the temple and market sit 48 px either side of x 400, the town
     * hall 48 px above y 240.
     */
    static final String TEMPLE = "352 240", MARKET = "448 240", TOWN_HALL = "400 192";


    /**
     * The screen-dump line of the resource counter, e.g. money(850) after a 150-coin hire.
     */
    static String money(int sum)
    {
        return "id_resource_value GTextView \"" + sum + "\"";
    }

    /** Runs a command, then lets the game run while the screen is locked (an area waits for its data or answer). */
    String run(String command)
    {
        String screen = m_phone.run(command);
        // At most 20 polls of 500 ms (10 s) while the title reads " locked]"; the last screen is
        // returned either way, so a test still locked fails on its own assertion.
        for (int i = 0; i < 20 && screen.contains(" locked]"); i++) screen = m_phone.run("wait 500");
        return screen;
    }

    /** Logs in as erik, touches the building at the map's point and picks the rows of its list in turn. */
    String visit(String point, int... rows)
    {
        logIn("erik", "secret5");
        run("pick id_vert_list_actions 0");
        // The pause lets the location map load before a building is touched.
        run("wait 3000");
        String screen = run("touch id_location_view " + point);
        // Each row is picked in the list the previous pick showed, so visit(TEMPLE, 0, 2) enters
        // the temple and then opens its third action.
        for (int row : rows) screen = run("pick id_area_building_actions_list " + row);
        return screen;
    }

    /** Scrolls the panel until the view shows (it lies below the panel's edge), as a user would, and taps it. */
    String scrollAndTap(int id, String... n)
    {
        View v = m_phone.activity().findViewById(id);
        // With immediate set to true, the scrolling parents bring the whole view into sight
        // without animation before the tap.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        // With no argument the tap targets the view's resource name; an argument such as
        // "id_selectimage_selector 13" is tapped instead.
        return run(n.length > 0 ? "tap " + n[0] : "tap " + v.getResources().getResourceEntryName(id));
    }

    /** Picks the first item of an item list and runs the area's action. */
    String takeFirst()
    {
        // Picking an item is what enables the action button, which starts disabled.
        run("pick id_area_building_artefacts_scroll_artefacts 0");
        return run("tap id_area_building_artefacts_action");
    }

    @Test
    public void enterTheTempleAndReadItsDescription()
    {
        has(visit(TEMPLE), "\"Temple\"", "#0 \"Enter\"", "#1 \"Donate\"");
        // Row 0 (Enter) opens the inside list, from Information down to Quests at #5.
        has(run("pick id_area_building_actions_list 0"), "#0 \"Information\"", "#1 \"Treat heroes\"", "#5 \"Quests\"");
        has(run("pick id_area_building_actions_list 0"), "An old temple by the sea; its priests heal and teach.\"");
    }

    @Test
    public void hireAHero()
    {
        has(visit(TEMPLE, 0, 2), "id_area_hirehero_name GTextView \"Gunnar\"", "\"150\"");
        // 1000 - 150 = 850, and the hire button then turns disabled.
        has(run("tap id_area_hirehero_hire"), money(850), "id_area_hirehero_hire Button \"hire\" disabled");
        has(run("tap id_location_topview_unionbutton"), "id_gview_hero_level GBorderedTextView \"2\"", "id_gview_hero_health ProgressBar 30/30");
    }

    @Test
    public void ransomAHero()
    {
        has(visit(TEMPLE, 0, 4), "id_area_hirehero_name GTextView \"Rolf\"", "\"200\"");
        // 1000 - 200 = 800 for the ransom.
        has(run("tap id_area_hirehero_hire"), money(800), "id_area_hirehero_hire Button \"hire\" disabled");
    }

    @Test
    public void sellAnItem()
    {
        has(visit(MARKET, 1), "id_area_building_artefacts_name GTextView \"Iron axe\"", "id_area_building_artefacts_action Button \"ok\" disabled");
        has(run("pick id_area_building_artefacts_scroll_artefacts 0"), "id_area_building_artefacts_action Button \"ok\"\n");
        // The spinner's right arrow changes the amount before the sale, which raises the balance
        // by 41 to 1041.
        run("tap id_spinner_right 0");
        has(run("tap id_area_building_artefacts_action"), money(1041), "id_area_building_artefacts_name GTextView \"Fish\"", "\"1/20\"");
    }

    @Test
    public void buyAnItem()
    {
        has(visit(MARKET, 2), "id_area_building_artefacts_name GTextView \"Harpoon\"", "#0* [ ] | \"3\" | \"100\" | \"120\"");
        // The balance drops by 120, the row's last price column: 1000 - 120 = 880.
        has(takeFirst(), money(880), "\"3/20\"");
    }

    @Test
    public void takeAnItemOffSale()
    {
        has(visit(MARKET, 3), "id_area_building_artefacts_name GTextView \"Seal coat\"");
        has(takeFirst(), "id_area_building_artefacts_action Button \"ok\" disabled", "\"3/20\"");
    }

    @Test
    public void depositAnItem()
    {
        has(visit(MARKET, 6), "id_area_building_artefacts_name GTextView \"Iron axe\"");
        has(takeFirst(), "id_area_building_artefacts_name GTextView \"Fish\"", "\"1/20\"");
    }

    @Test
    public void takeADepositedItem()
    {
        has(visit(MARKET, 7), "id_area_building_artefacts_name GTextView \"Old sword\"");
        has(takeFirst(), "id_area_building_artefacts_action Button \"ok\" disabled", "\"3/20\"");
    }

    @Test
    public void buildWallsAndDestroyTheTower()
    {
        // Removing the sign and value lines between price views leaves the prices on one line for
        // the check below.
        String walls = visit(TOWN_HALL, 3).replaceAll("\\s+id_priceview_sign ImageView\\s+id_priceview_value GTextView", "");
        // the prices in the client's order money, components, ore, wood: 200, no components, 10 ore, 20 wood
        has(walls, "id_area_build_name GTextView \"Walls\"", "build_scroll_price LinearLayout \"200\" \"10\" \"20\"\n", "id_area_building_build_destroy Button \"destroy\" disabled");
        // Walls cost 200 coins: 1000 - 200 = 800.
        has(run("tap id_area_building_build_build"), money(800), "id_area_building_build_build Button \"build\" disabled");
        String tower = run("pick id_area_build_scroll_constructions 1");
        has(tower, "id_area_build_name GTextView \"Tower\"", "id_area_building_build_build Button \"build\" disabled");
        // The tower's prices must not repeat the walls' 200.
        assertFalse(tower, tower.contains("\"200\""));
        // Destroying costs 30: 800 - 30 = 770.
        has(run("tap id_area_building_build_destroy"), money(770), "id_area_building_build_destroy Button \"destroy\" disabled");
    }

    @Test
    public void setThePassMode()
    {
        has(visit(TOWN_HALL, 5), "\"Open to all\" [x]", "id_area_building_pass_mode_set GButton \"set\" disabled");
        // Picking another mode enables set; setting it moves the mark and disables the button
        // again.
        has(run("tap =Closed"), "id_area_building_pass_mode_set GButton \"set\"\n");
        has(run("tap id_area_building_pass_mode_set"), "\"Closed\" [x]", "id_area_building_pass_mode_set GButton \"set\" disabled");
    }

    @Test
    public void hireAGuard()
    {
        has(visit(TOWN_HALL, 6), "id_area_hirehero_name GTextView \"Astrid\"", "\"80\"");
        // 1000 - 80 = 920 for the guard.
        has(run("tap id_area_hirehero_hire"), money(920), "id_area_hirehero_hire Button \"hire\" disabled");
    }

    @Test
    public void teleportToAnIsland()
    {
        has(visit(TOWN_HALL, 2), "\"Seal Island\"", "\"Harbour gate\"");
        run("pick id_area_building_abstract_list 0");
        // The teleport to the island costs 100 (900), after a wait for the new location to load.
        has(run("wait 3000"), "id_location_name GBorderedTextView \"Seal Island\"", money(900));
    }

    @Test
    public void teleportWithinTheTownLeavesTheTownHall()
    {
        visit(TOWN_HALL, 2);
        run("pick id_area_building_abstract_list 1");
        // A teleport within the town costs 60 (940) and returns to the map of the same town.
        has(run("wait 3000"), "id_location_name GBorderedTextView \"Harbour Town\"", money(940));
    }

    @Test
    public void treatAHero()
    {
        has(visit(TEMPLE, 0, 1), "id_area_building_medical_name GTextView \"Ivar\"", "id_priceview_value GTextView \"60\"", "SeekBar 60/60");
        // 1000 - 60 = 940 for the treatment, and the price shown afterwards is 0.
        has(run("tap id_area_building_medical_treat"), money(940), "id_priceview_value GTextView \"0\"");
    }

    @Test
    public void teachASkill()
    {
        has(visit(TEMPLE, 0, 3), "teach_skill_name GTextView \"Swimming\"", "\"90\"", "Swims across rivers and bays");
        // 1000 - 90 = 910 for the skill.
        has(run("tap id_area_building_teach_skill_teach"), money(910));
    }

    @Test
    public void depositMoneyWithTheTax()
    {
        has(visit(MARKET, 4), "In the deposit: 200");
        run("type gview_slider_edittext 100");
        // Depositing 100 takes 110 from the purse (890) while the deposit grows by 100; the
        // difference of 10 is the tax.
        has(run("touch id_area_building_argents_button 24 1"), money(890), "In the deposit: 300");
    }

    @Test
    public void withdrawMoney()
    {
        has(visit(MARKET, 5), "In the deposit: 200");
        run("type gview_slider_edittext 50");
        // Withdrawing 50 adds exactly 50 (1050) and leaves 150 in the deposit.
        has(run("touch id_area_building_argents_button 24 1"), money(1050), "In the deposit: 150");
    }

    @Test
    public void goIntoTheCitadelNorthOfTheTownHall()
    {
        String map = visit(TOWN_HALL, 1);
        // Row 1 leaves the building view and shows the town map instead.
        assertFalse(map, map.contains("id_area_building_layout"));
        has(map, "id_location_name GBorderedTextView \"Harbour Town\"");
        has(run("touch id_location_view 400 288"), "\"Town hall\"", "#1 \"Go into the citadel\"");
    }

    @Test
    public void donateToTheTemple()
    {
        has(visit(TEMPLE, 1), "id_area_sacrifice_text GTextView \"Give 50 coins to the temple?\"");
        // The sacrifice button lies below the panel's edge, so it is scrolled into view first;
        // 1000 - 50 = 950.
        has(scrollAndTap(R.id.id_area_sacrifice_sacrifice), money(950));
    }

    @Test
    public void takeAQuest()
    {
        has(visit(TEMPLE, 0, 5), "#0 \"Seal hunt\"");
        has(run("pick id_area_building_abstract_list 0"), "task_aim GTextView \"Seals: 2\"", "two seal skins");
        String list = scrollAndTap(R.id.id_area_building_task_get);
        has(list, "id_area_building_abstract_list");
        // A taken quest disappears from the list of offered quests.
        assertFalse(list, list.contains("Seal hunt"));
    }

    @Test
    public void giveAGuardAnotherCommand()
    {
        has(visit(TOWN_HALL, 7), "order_hero_name GTextView \"Bjorn\"", "order_hero_command GTextView \"Attack\"", "order_action GButton \"ok\" disabled");
        // the second of the commands, after the twelve cells of the formation
        has(scrollAndTap(R.id.id_area_order_tactics, "id_selectimage_selector 13"), "order_hero_command GTextView \"Defend\"", "order_action GButton \"ok\"\n");
        // After ok the button disables again; reopening row 7 below confirms the new command was
        // kept.
        has(scrollAndTap(R.id.id_area_order_action), "order_action GButton \"ok\" disabled");
        run("tap id_location_bottomview_touchaction");
        has(run("pick id_area_building_actions_list 7"), "order_hero_command GTextView \"Defend\"");
    }
}
