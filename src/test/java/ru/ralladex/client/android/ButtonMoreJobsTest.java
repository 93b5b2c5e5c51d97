/*
 * Tests further bottom-bar jobs, each starting from in, which logs in with the given account,
 * enters its first union and returns the location after a wait. Stealing walks gil onto a tavern
 * and pays the owner's fine, the exchange trades a committed item with a partner union, an offered
 * exchange reaches fay as a prompt, and two two-list panels transfer grind and set a gem. Each
 * step checks the screen text the phone commands return.
 */
package ru.ralladex.client.android;


import android.view.View;

import org.junit.Test;

/** More jobs of the location's bottom button bar (exchange, an offered exchange, steal, transfer grind, incrustation). */
public class ButtonMoreJobsTest extends JobTest
{
    /** Logs in and enters the account's first union: the location, once settled. */
    private String in(String login, String password)
    {
        logIn(login, password);
        m_phone.run("pick id_vert_list_actions 0");
        return m_phone.run("wait 1500");
    }


    @Test
    public void stealingInABuildingIsCaughtAndPaysTheFine()
    {
        in("gil", "secret7");
        String s = "";
        // Touches the map 48 pixels right of its centre until the tavern's name shows, up to 20
        // tries with a second's wait each, so a walk that never arrives fails the next check
        // instead of looping.
        for (int i = 0; i < 20 && !s.contains("location_name GBorderedTextView \"Crow Tavern\""); i++)
        {
            View map = m_phone.activity().findViewById(R.id.id_location_view);
            s = m_phone.run("touch id_location_view " + (map.getWidth() / 2 + 48) + " " + map.getHeight() / 2 + "\nwait 1000");
        }
        // Button 5 lists the building's owner, Fat Cats; choosing it steals, and the owner catches
        // the hero Nib and offers a fine of 30 or a run.
        has(m_phone.run("pick id_location_bottomview_buttons_scrollview 5"), "\"Fat Cats\"");
        has(m_phone.run("tap id_row_buttonactions_help_unionname"), "\"Fat Cats caught your hero Nib. Pay a fine of 30 coins?\"", "\"Run\"");
        // Paying takes the 30 from 100, leaving 70.
        has(m_phone.run("tap =Pay"), "\"You paid Fat Cats a fine of 30 coins\"", "id_resource_value GTextView \"70\"");
    }

    @Test
    public void exchangeGivesTheCommittedPiecesForThePartnersOffer()
    {
        in("erin", "secret5");
        m_phone.run("pick id_location_bottomview_buttons_scrollview 3");
        // Opening the partner's exchange shows a stack of 3 with ok disabled; ok needs both a
        // picked item and the ticked commit box, and unticking disables it again, so the box is
        // ticked a third time before ok.
        has(m_phone.run("tap id_row_buttonactions_help_unionname"), "#0* [ ] | \"3\"", "exchange_action Button \"ok\" disabled");
        m_phone.run("pick id_area_buttonactions_exchange_artefacts 0");
        has(m_phone.run("tap id_area_buttonactions_exchange_commit"), "exchange_commit CheckBox [x]", "exchange_action Button \"ok\"\n");
        has(m_phone.run("tap id_area_buttonactions_exchange_commit"), "exchange_action Button \"ok\" disabled");
        m_phone.run("tap id_area_buttonactions_exchange_commit");
        m_phone.run("tap id_area_buttonactions_exchange_action");
        m_phone.run("pick id_location_bottomview_buttons_scrollview 3");
        // Reopening shows the trade done: row 0 down from 3 to 2, a new row 4 holding the Crow
        // feather, and the backpack at 5 of 20.
        has(m_phone.run("tap id_row_buttonactions_help_unionname"), "#0* [ ] | \"2\"", "#4 [ ] | \"2\"", "backpack_amount TextView \"5/20\"");
        has(m_phone.run("pick id_area_buttonactions_exchange_artefacts 4"), "exchange_name GTextView \"Crow feather\"");
    }

    @Test
    public void offeredExchangeOpensWithThePartnersItems()
    {
        in("fay", "secret6");
        // fay's union gets the Night Crows' offer as a prompt after login; accepting opens the
        // exchange on its own Bread, and the flipper's right page shows the partner's Crow
        // feather.
        has(m_phone.run("wait 1500"), "\"Night Crows offer Grey Rats an exchange\"");
        has(m_phone.run("tap =Exchange 1"), "exchange_name GTextView \"Bread\"");
        has(m_phone.run("tap id_element_flipper_right"), "opponents_description GTextView \"Crow feather");
    }

    @Test
    public void transferGrindPassesTheGrindOfOneItemToAnother()
    {
        in("erin", "secret5");
        // ok stays disabled until both lists have a pick; the giver comes from list 1 and the
        // receiver from list 2, and the summary shows both grinds, 90 and 40.
        has(m_phone.run("pick id_location_bottomview_buttons_scrollview 7"), "twolists_action Button \"ok\" disabled");
        m_phone.run("pick id_area_buttonactions_twolists_list1 1");
        has(m_phone.run("pick id_area_buttonactions_twolists_list2 0"), "\"Old sword (90) gives its grind to Iron sword (40)\"");
        // the lists show the new figures: Iron sword 90, Old sword (now 0) has nothing left to give
        has(m_phone.run("tap id_area_buttonactions_twolists_action"), "\"Iron sword is ground to 90, Old sword worn down to 0\"", "list1 HorizontialListView\n    #0 [ ] | \"90\"\n    #1 [ ]\n");
    }

    @Test
    public void incrustationSetsTheChosenStoneIntoTheChosenItem()
    {
        in("erin", "secret5");
        m_phone.run("pick id_location_bottomview_buttons_scrollview 8");
        // Picking the stone alone keeps ok disabled; the item completes the pair, Topaz adds 12 to
        // 40, so the sword ends at 52.
        has(m_phone.run("pick id_area_buttonactions_twolists_list2 0"), "twolists_action Button \"ok\" disabled");
        has(m_phone.run("pick id_area_buttonactions_twolists_list1 0"), "\"Topaz adds 12 to Iron sword (40)\"");
        has(m_phone.run("tap id_area_buttonactions_twolists_action"), "\"Iron sword is now 52 strong\"");
    }
}
