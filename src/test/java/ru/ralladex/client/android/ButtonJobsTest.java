/*
 * Exercises the location's bottom button bar through phone commands: mail, purse, tournaments,
 * guild, crafting, stack separation and mining. bar reaches the location through toLocation,
 * waits, and picks a bar button by index, and erinsBar does the same after logging in as erin and
 * entering her first union. Each test checks the screen text the commands return, and several
 * reopen a panel or list to see what was kept.
 */
package ru.ralladex.client.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The jobs of the location's bottom button bar, against the server stand-in's world. */
public class ButtonJobsTest extends JobTest
{
    /**
     * The index is the bar position; the tests use 12 for mail, 13 purse, 10 tournament, 6 craft
     * and 9 separation.
     */
    private String bar(int button)
    {
        toLocation();
        m_phone.run("wait 1500");
        return m_phone.run("pick id_location_bottomview_buttons_scrollview " + button);
    }

    /** The button's panel for erin's union Black Foxes, master of its guild, on Night Crows' cell with an ore vein. */
    private String erinsBar(int button)
    {
        logIn("erin", "secret5");
        m_phone.run("pick id_vert_list_actions 0");
        m_phone.run("wait 1500");
        return m_phone.run("pick id_location_bottomview_buttons_scrollview " + button);
    }


    @Test
    public void mailIsReadWrittenToAChosenReceiverAndDeleted()
    {
        // The mail list shows received letters below row 0; picking row 2 shows its body, back
        // returns to the list, and row 0 starts a new letter.
        has(bar(12), "#1 \"Wolf hunt\" | \"Blue Hawks\"", "#2 \"Apples for sale\" | \"Blue Hawks\"");
        has(m_phone.run("pick id_area_buttonactions_mail_mails 2"), "mail_body EditText \"Fresh apples at the inn, 3 coins each.");
        m_phone.run("back");
        m_phone.run("pick id_area_buttonactions_mail_mails 0");
        m_phone.run("type id_area_buttonactions_mail_theme Hello");
        // With theme and body filled but no receiver, send is still disabled, so Blue Hawks is
        // added through the contacts frame before sending.
        has(m_phone.run("type id_area_buttonactions_mail_body Lunch?"), "mail_create GButton \"send\" disabled");
        m_phone.run("tap id_area_buttonactions_mail_framecontacts");
        has(m_phone.run("tap =Add"), "mail_contacts TextView \"Blue Hawks\"");
        m_phone.run("tap id_area_buttonactions_mail_create");
        // The sent letter shows as row 1 after the wait; a long pick on it offers Delete, after
        // which its theme is gone from the screen.
        has(m_phone.run("wait 1500"), "#1 \"Hello\" | \"Blue Hawks\"");
        m_phone.run("longpick id_area_buttonactions_mail_mails 1");
        String after = m_phone.run("tap =Delete");
        assertFalse(after, after.contains("Hello"));
    }

    @Test
    public void aReplyTakesTheReceiversChosenAgain()
    {
        // Reply opens a new letter from the received one; choosing receivers again for it must not
        // throw and must list Blue Hawks.
        bar(12);
        m_phone.run("pick id_area_buttonactions_mail_mails 2");
        m_phone.run("tap id_area_buttonactions_mail_create");
        m_phone.run("tap =Reply");
        m_phone.run("tap id_area_buttonactions_mail_framecontacts");
        String after = m_phone.run("tap =Add");
        assertFalse(after, after.contains("the app threw"));
        has(after, "mail_contacts TextView \"Blue Hawks\"");
    }

    @Test
    public void purseShowsMoneyAndThePaymentsBetweenTheFilterDates()
    {
        // The purse shows 500; search lists only the payments between the filter dates, so the 999
        // entry must not appear, and each row's button opens that payment's description.
        has(bar(13), "id_priceview_value GTextView \"500\"");
        String list = m_phone.run("tap id_area_buttonactions_purse_search");
        has(list, "#0 \"150\" | \"2026-11-03\" | \"Sold a leather jacket\"", "#1 \"40\"");
        assertFalse(list, list.contains("999"));
        has(m_phone.run("tap id_row_buttonactions_payment_button 1"), "id_dialog_content_text TextView \"Bought apples\"");
    }

    @Test
    public void tournamentIsDeclaredThenShownAndAnotherJoined()
    {
        // Sun Ring has 1 of 4 places taken; Create opens the form, the second spinner's + changes
        // its choice, and the action declares the Ice Arena tournament in the North.
        has(bar(10), "\"Sun Ring(1/4)\" | \"South\" | \"Blue Hawks\"");
        m_phone.run("tap =Create");
        m_phone.run("tap id_spinner_right 1");
        has(m_phone.run("tap id_area_buttonactions_tournament_action"), "\"Tournament at Ice Arena declared for", "\"Ice Arena(1/4)\" | \"North\"");
        m_phone.run("tap id_dialog_close");
        // After the dialog closes, the South tab's Sun Ring is joined, raising it to 2 of 4 and
        // leaving 449 coins; a second Create is refused because one tournament is declared
        // already.
        m_phone.run("tap =South");
        m_phone.run("tap id_area_buttonactions_tournament_info_action");
        has(m_phone.run("back"), "\"Sun Ring(2/4)\"", "id_resource_value GTextView \"449\"");
        has(m_phone.run("tap =Create"), "You have declared a tournament already");
    }

    @Test
    public void guildShowsItsMembersChangesTaxesAndKeepsAHistory()
    {
        // erin's guild, Valley Guard, shows the gold tax at 5; + raises it, commit asks for
        // confirmation, and the history then holds both the join and the tax change.
        has(erinsBar(11), "guild_name TextView \"Valley Guard\"", "guild_gold_percent", "id_spinner_number GEditText \"5\"");
        m_phone.run("tap id_spinner_right 0");
        m_phone.run("tap id_area_buttonactions_guild_commit");
        m_phone.run("tap =OK");
        has(m_phone.run("tap id_area_buttonactions_guild_history"), "Grey Owls joined the guild", "The taxes were changed");
    }

    @Test
    public void craftBoilsTheChosenPiecesOnlyOnceSomethingIsChosen()
    {
        // Nothing chosen keeps both cart and ok disabled; picking row 1 marks 1 of its 4 and
        // enables ok, the cart lists Apple 1 of 4, and boiling leaves 3 and the resource at 499.
        has(bar(6), "#1 [ ] | \"4\"", "buttonactions_trolley Button \"cart\" disabled", "buttonactions_action Button \"ok\" disabled");
        has(m_phone.run("pick id_area_buttonactions_scroll_artefacts 1"), "#1* [x] | \"4\" | \"1 x\"", "buttonactions_action Button \"ok\"\n");
        has(m_phone.run("tap id_area_buttonactions_trolley"), "Apple: 1 of 4\"");
        m_phone.run("tap id_dialog_close");
        has(m_phone.run("tap id_area_buttonactions_action"), "[x] | \"3\"", "id_resource_value GTextView \"499\"");
    }

    @Test
    public void separatingSplitsAStack()
    {
        // Separating one from the stack of 4 leaves 3, and the backpack reads 18 of 20.
        has(bar(9), "#0* [ ] | \"4\"", "artefacts_action Button \"ok\" disabled");
        m_phone.run("pick id_area_building_artefacts_scroll_artefacts 0");
        has(m_phone.run("tap id_area_building_artefacts_action"), "| \"3\"", "backpack_amount TextView \"18/20\"");
    }

    @Test
    public void barEnablesByTheCellAndMiningTakesFromTheVein()
    {
        logIn("erin", "secret5");
        m_phone.run("pick id_vert_list_actions 0");
        m_phone.run("wait 1500");
        // The enabled states are read from the bar's child views; subtracting the first visible
        // position turns adapter index i into the child index, since getChildAt counts only
        // visible children.
        android.widget.AdapterView<?> bar = (android.widget.AdapterView<?>) m_phone.activity().findViewById(R.id.id_location_bottomview_buttons_scrollview);
        String enabled = "";
        // On erin's cell, buttons 1 to 5 must read +-++-, with 2 and 5 disabled and the rest
        // enabled.
        for (int i = 1; i <= 5; i++) enabled += bar.getChildAt(i - bar.getFirstVisiblePosition()).isEnabled() ? "+" : "-";
        assertTrue(enabled, enabled.equals("+-++-"));
        // Button 4 lists the vein with 12; after two mining taps, each followed by reopening the
        // panel, the vein shows 11 and the resource 1.
        has(m_phone.run("pick id_location_bottomview_buttons_scrollview 4"), "#0 \"12\" | \"Iron vein\"");
        m_phone.run("tap =12");
        m_phone.run("pick id_location_bottomview_buttons_scrollview 4");
        m_phone.run("tap =12");
        has(m_phone.run("pick id_location_bottomview_buttons_scrollview 4"), "#0 \"11\" | \"Iron vein\"", "id_resource_value GTextView \"1\"");
    }
}
