/*
 * Works through building action lists in Harbour Town as erik: the exchange's trading, tournament,
 * league and crafting rows, the guild hall's face, nationality and repair rows, and an attack from
 * the den. action logs in, enters the first union, waits for the map, touches one of the three map
 * points and picks a row; each test then drives that panel and checks the returned screen text.
 * money builds the expected purse line, so purse checks read as sums from the starting 1000 coins,
 * as a bid of 250 leaving 750 shows.
 */
package ru.ralladex.client.android;

import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Test;

/** Building jobs: erik's union Sea Dogs stands in Harbour Town by the exchange and the guild hall. */
public class BuildingRestJobsTest extends JobTest
{
    /**
     * Map points as x and y for the exchange, the guild hall and the den, each sent with a touch
     * on the location view.
     */
    static final String EXCHANGE = "352 288", GUILD_HALL = "400 288", DEN = "448 288";


    String run(String command)
    {
        return m_phone.run(command);
    }

    /** Logs erik in, walks onto the building at the map point and picks a row of its list. */
    String action(String point, int row)
    {
        logIn("erik", "secret5");
        run("pick id_vert_list_actions 0");
        run("wait 3000");
        run("touch id_location_view " + point);
        return run("pick id_area_building_actions_list " + row);
    }

    /**
     * Builds the expected text of the purse field, so money(750) matches the resource field
     * reading "750".
     */
    static String money(int sum)
    {
        return "id_resource_value GTextView \"" + sum + "\"";
    }

    @Test
    public void sellByNominalPaysThePrice()
    {
        // With nothing picked ok stays disabled; selling the Iron axe pays 40, taking the purse
        // from 1000 to 1040, and the next item, Fish, takes its place in the form.
        has(action(EXCHANGE, 1), "artefacts_name GTextView \"Iron axe\"", "artefacts_action Button \"ok\" disabled");
        run("pick id_area_building_artefacts_scroll_artefacts 0");
        has(run("tap id_area_building_artefacts_action"), money(1040), "artefacts_name GTextView \"Fish\"");
    }

    @Test
    public void buyForRuansTakesTheGoods()
    {
        // The charm is 30 ruans and ok waits for a pick; after buying, the backpack reads 3 of 20.
        has(action(EXCHANGE, 2), "\"Ruan charm\"", "#0* [ ] | \"2\" | \"30\"", "artefacts_action Button \"ok\" disabled");
        run("pick id_area_building_artefacts_scroll_artefacts 0");
        has(run("tap id_area_building_artefacts_action"), "#0* [ ] | \"30\"", "\"3/20\"");
    }

    @Test
    public void tournamentTableShowsEachResult()
    {
        // The panel opens on the first tournament's result; picking row 1 switches the text to the
        // regatta's placings.
        has(action(EXCHANGE, 3), "\"Harpoon contest: 1. Sea Dogs\"");
        has(run("pick id_area_building_listanddescription_list 1"), "\"Spring regatta: 1. Blue Hawks 2. Sea Dogs\"");
    }

    @Test
    public void joinAndLeaveALeague()
    {
        // While the union is in the Sea league, enter is active and leave is disabled; entering
        // moves it to the Harbour league and swaps the two buttons, and leaving then disables
        // leave again.
        has(action(EXCHANGE, 4), "league_name GTextView \"Sea league\"", "league_leave Button disabled", "league_enter Button \"enter\"\n");
        has(run("tap id_area_building_league_enter"), "league_name GTextView \"Harbour league\"", "league_enter Button \"enter\" disabled", "league_leave Button\n");
        has(run("tap id_area_building_league_leave"), "league_name GTextView \"Harbour league\"", "league_leave Button disabled");
    }

    @Test
    public void leagueRatingRanksByPoints()
    {
        // The rating ranks Blue Hawks with 150 points above Sea Dogs with 120, both in the Harbour
        // league.
        has(action(EXCHANGE, 5), "#0 \"1\" | \"150\" | \"Blue Hawks\" | \"Harbour league\"", "#1 \"2\" | \"120\" | \"Sea Dogs\" | \"Harbour league\"");
    }

    @Test
    public void bidAboveThePrice()
    {
        // The bid field opens at the price, 200; a bid equal to it keeps ok disabled, 250 enables
        // it, and the bid is taken from the purse, 1000 to 750.
        has(action(EXCHANGE, 6), "\"Amber necklace\"", "id_spinner_number GEditText \"200\"");
        has(run("type id_spinner_number 200"), "artefacts_action Button \"ok\" disabled");
        has(run("type id_spinner_number 250"), "artefacts_action Button \"ok\"\n");
        has(run("tap id_area_building_artefacts_action"), money(750), "\"250\"");
    }

    @Test
    public void bidAfterABackspaceIsTheBidShown()
    {
        has(action(EXCHANGE, 6), "\"Amber necklace\"", "id_spinner_number GEditText \"200\"");
        // The next edit goes straight through the field's editable text instead of a phone
        // command, so the bid sent must follow the text change itself, not only typed input.
        run("type id_spinner_number 2500");
        // backspace on the last digit: the field and the bid read 250
        ((EditText) m_phone.activity().findViewById(R.id.id_spinner_number)).getText().delete(3, 4);
        has(run("tap id_area_building_artefacts_action"), money(750), "\"250\"");
    }

    @Test
    public void removeAnOwnLot()
    {
        // ok waits until the own lot is marked with the select control; removing the lot returns
        // the item, and the backpack reads 3 of 20.
        has(action(EXCHANGE, 7), "\"Spare oar\"", "artefacts_action Button \"ok\" disabled");
        run("tap id_area_building_artefacts_select");
        has(run("tap id_area_building_artefacts_action"), "\"3/20\"");
    }

    @Test
    public void buyALot()
    {
        // Three Whale bones are on offer; buying one costs 15, taking the purse from 1000 to 985,
        // and leaves two.
        has(action(EXCHANGE, 8), "\"Whale bone\"", "#0* [ ] | \"3\"");
        run("pick id_area_building_artefacts_scroll_artefacts 0");
        has(run("tap id_area_building_artefacts_action"), money(985), "#0* [ ] | \"2\"", "\"3/20\"");
        // the Pearl ring is a bid lot: at its unchanged price the bid is the price, which the server refuses; the price
        // spinner's + (in its own row above the quantity's) raises the bid above the price
        run("pick id_area_building_artefacts_scroll_artefacts 1");
        // The refusal comes as a toast while the location screen stays up; one + raises the price
        // to 101 with the quantity still 1, and the purchase takes 101, 985 to 884.
        has(run("tap id_area_building_artefacts_action"), "toast: \"A bid must be above 100\"", "[LocationActivity LocationScreen]\n");
        has(run("tap id_spinner_right 0"), "id_spinner_number GEditText \"101\"", "id_spinner_number GEditText \"1\"");
        has(run("tap id_area_building_artefacts_action"), money(884));
    }

    @Test
    public void createALot()
    {
        // Creating a lot offers the first backpack item; confirming with Create lists it, moves
        // Fish into the form and shows the count at 1/20.
        has(action(EXCHANGE, 9), "createlot_name GTextView \"Iron axe\"");
        run("tap id_area_building_createlot_action");
        has(run("tap =Create"), "createlot_name GTextView \"Fish\"", "\"1/20\"");
    }

    @Test
    public void neoplastyGivesAFaceOfTheOtherSex()
    {
        // The face list holds rows 0 and 1 only and the change costs 50; hiring adds a third face,
        // row 2, which shows after a two-second wait.
        String faces = action(GUILD_HALL, 8);
        has(faces, "#1 [ ]", "\"50\"");
        assertFalse(faces, faces.contains("#2 ["));
        run("tap id_area_hirehero_hire");
        has(run("wait 2000"), "#2 [ ]");
    }

    @Test
    public void nationalityTakesTheOtherState()
    {
        // The union stands in South, row 1; taking the other state moves the check to row 0 and
        // the name to North.
        has(action(GUILD_HALL, 7), "#1* [x]", "hirehero_name GTextView \"South\"");
        has(run("tap id_area_hirehero_hire"), "#0* [x]", "hirehero_name GTextView \"North\"");
    }

    @Test
    public void repairRestoresTheItem()
    {
        // Repair waits until an item is selected; repairing the Iron axe costs 120, 1000 to 880,
        // and its figures then read 34 and 18.
        has(action(GUILD_HALL, 9), "\"Iron axe\"", "repairthings_action GButton \"repair\" disabled");
        run("tap id_area_building_repairthings_select");
        has(run("tap id_area_building_repairthings_action"), money(880), "\"34\"", "\"18\"");
    }

    @Test
    public void attackTheBuildingAfterAPanelClosed()
    {
        // The den's row 0 shows its description; bar button 3 is picked twice, opening and then
        // closing its panel, before button 1 starts the attack, which must reach the battle
        // screen.
        has(action(DEN, 0), "A cellar under the fish market.\"");
        run("pick id_location_bottomview_buttons_scrollview 3");
        run("pick id_location_bottomview_buttons_scrollview 3");
        has(run("pick id_location_bottomview_buttons_scrollview 1"), "BattleScreen", "rightNumber ToggleButton \"1\"");
    }

    @Test
    public void supercraftingBlankStepsLookCreate()
    {
        // calc stays disabled across the blank steps; after the fourth next, create is enabled,
        // creating shows the result's figures, and confirming with Create leaves the two resources
        // at 20 and 35.
        has(action(EXCHANGE, 10), "blanks_name GTextView \"Iron axe\"", "supercrafting_calculate Button \"calc\" disabled");
        has(run("tap id_area_building_supercrafting_next"), "\"Blade\"", "supercrafting_calculate Button \"calc\" disabled");
        run("tap id_area_building_supercrafting_next");
        run("tap id_area_building_supercrafting_next");
        has(run("tap id_area_building_supercrafting_next"), "supercrafting_create Button \"create\"\n");
        has(run("tap id_area_building_supercrafting_create"), "fight_characteristics_ar GTextView \"3\"");
        has(run("tap =Create"), "id_resource_value GTextView \"20\"", "id_resource_value GTextView \"35\"");
    }
}
