/*
 * Tests the hero strip, the hero pages and the backpack on the location. onLocation goes to the
 * location, polls until the union button shows, then runs a command string whose lines are
 * separate commands and returns the screen after the last. Each test chains further commands from
 * there and checks the text, and several close and reopen a page to see that a change was sent and
 * kept.
 */
package ru.ralladex.client.android;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Hero and backpack jobs on the location, against the server stand-in's world. */
public class HeroJobsTest extends JobTest
{
    /** The location, then the commands; returns the screen after the last. */
    private String onLocation( String commands )
    {
        // Polls for the union button every half second, up to 40 times, about 20 seconds; if it
        // never shows, the commands still run and the later checks fail.
        String screen = toLocation();
        for( int i = 0; i < 40 && !screen.contains("id_location_topview_unionbutton"); i++ )
        {
            screen = m_phone.run("wait 500");
        }
        return m_phone.run(commands);
    }


    @Test
    public void unionButtonShowsTheStripAndAHeroItsPages()
    {
        String strip = onLocation("tap id_location_topview_unionbutton");
        // The strip shows Arvid at level 3 with health 30 of 35 in Red Wolves; his image opens
        // page 1, each dialog right moves a page on, to the characteristics with 3 free points and
        // then the abilities, and tapping the image again closes the pages.
        has(strip, "id_gview_hero_level GBorderedTextView \"3\"", "id_gview_hero_health ProgressBar 30/35", "info_name TextView \"Red Wolves\"", "reputation_value TextView \"0\"");
        has(m_phone.run("tap id_gview_hero_image 0"), "dummy_name TextView \"Arvid\"", "number GTextView \"40/50\"", "number GTextView \"250/400\"", "characteristics_ar GTextView \"5\"");
        has(m_phone.run("tap id_dialog_right"), "strength_label GTextView \"Strength\"", "id_spinner_number GEditText \"12\"", "free_value GTextView \"3\"");
        has(m_phone.run("tap id_dialog_right"), "id_gview_ability_level GBorderedTextView \"2\"");
        assertFalse(m_phone.run("tap id_gview_hero_image 0").contains("id_area_hero_page"));
    }

    @Test
    public void renamingAHeroShowsTheNewName()
    {
        // Tapping hero 1's name on page 1 opens a rename prompt; the next type command targets the
        // field holding Lena.
        onLocation("tap id_location_topview_unionbutton\ntap id_gview_hero_image 1\ntap id_area_hero_page1_dummy_name");
        has(m_phone.run("type =Lena Lena Swift\ntap =OK"), "dummy_name TextView \"Lena Swift\"");
    }

    @Test
    public void freePointsAreAskedForOnClosingAndSent()
    {
        onLocation("tap id_location_topview_unionbutton\ntap id_gview_hero_image 0\ntap id_dialog_right");
        // Three taps on the first + move strength from 12 to 15 and free points from 3 to 0;
        // closing asks to assign them, and the reopened page still shows 15 and 0.
        String page = m_phone.run("tap id_spinner_right 0\ntap id_spinner_right 0\ntap id_spinner_right 0");
        has(page, "id_spinner_number GEditText \"15\"", "free_value GTextView \"0\"");
        has(m_phone.run("tap id_gview_hero_image 0"), "\"Assign the characteristic points?\"");
        m_phone.run("tap =OK");
        has(m_phone.run("tap id_gview_hero_image 0\ntap id_dialog_right"), "id_spinner_number GEditText \"15\"", "free_value GTextView \"0\"");
    }

    @Test
    public void aWornItemShowsItsDescription()
    {
        // Tapping the dummy's right slot shows the worn axe's name and description.
        has(onLocation("tap id_location_topview_unionbutton\ntap id_gview_hero_image 0\ntap id_gview_dummy_right"), "\"Axe\"", "\"Type 1, worn, strength 90\"");
    }

    @Test
    public void anAbilityShowsItsDescriptionAndIsLearnt()
    {
        onLocation("tap id_location_topview_unionbutton\ntap id_gview_hero_image 0\ntap id_dialog_right\ntap id_dialog_right");
        // Ability 1, First aid, is at level 1 with Learn offered; after Learn it reads level 2 and
        // Learn is gone.
        has(m_phone.run("tap id_gview_ability_image 1"), "\"First aid\"", "\"Heals a hero after a fight\\nLevel 1\"", "\"Learn\"");
        String learnt = m_phone.run("tap =Learn\ntap id_gview_ability_image 1");
        has(learnt, "\"Heals a hero after a fight\\nLevel 2\"");
        assertFalse(learnt.contains("\"Learn\""));
    }

    @Test
    public void draggingEquipsFromTheBackpackAndUnequipsBack()
    {
        // The backpack opens before the strip so its item with strength 100 can be dragged onto
        // Arvid's figure; afterwards the screen shows 90 and not 100, and dragging the right slot
        // onto the 80 brings the 100 back with 18 of 20.
        String worn = onLocation("tap id_location_topview_backpack\ntap id_location_topview_unionbutton\ntap id_gview_hero_image 0\ndrag =100 id_area_hero_page1_dummy_figure");
        has(worn, "strength GBorderedTextView \"90\"");
        assertFalse(worn.contains("strength GBorderedTextView \"100\""));
        has(m_phone.run("drag id_gview_dummy_right =80"), "strength GBorderedTextView \"100\"", "backpack_amount TextView \"18/20\"");
        // a hero's picture in the strip, above the backpack, takes the drop too: Lena wears the item
        has(m_phone.run("drag =50 0 id_gview_hero_image 1"), "backpack_amount TextView \"17/20\"");
    }

    @Test
    public void longPressDismissesAHero()
    {
        // A long tap on Lena's image asks to dismiss her; after Dismiss, her level 2 is gone from
        // the strip.
        has(onLocation("tap id_location_topview_unionbutton\nlongtap id_gview_hero_image 1"), "id_dialog_content_text TextView \"Dismiss", "GButton \"Dismiss\"");
        assertFalse(m_phone.run("tap =Dismiss").contains("id_gview_hero_level GBorderedTextView \"2\""));
    }

    @Test
    public void backpackShowsPagesAndDropsPartOfAStack()
    {
        String page = onLocation("tap id_location_topview_backpack");
        // The backpack page has a next button and a stack of 4; opening it shows the Apple with
        // the drop count at 4, one minus lowers it to 3, and after Drop no stack shows 4 and the
        // backpack reads 17 of 20.
        has(page, "id_dialog_right Button", "quantity GBorderedTextView \"4\"");
        has(m_phone.run("tap =4"), "\"Apple\"", "\"Type 5, quantity 4, strength 0\"", "id_spinner_number GEditText \"4\"");
        String dropped = m_phone.run("tap id_spinner_left\ntap =Drop");
        has(dropped, "quantity GBorderedTextView \"3\"", "quantity GBorderedTextView \"2\"", "backpack_amount TextView \"17/20\"");
        assertFalse(dropped.contains("quantity GBorderedTextView \"4\""));
    }

    @Test
    public void tacticsTakeACommandAndASwapOfPlacesOnCommit()
    {
        has(onLocation("tap id_location_topview_unionbutton\ntap id_area_union_scrollview_layout_union"), "id_area_order_hero_name GTextView \"Arvid\"",
            "id_area_order_hero_command GTextView \"Attack\"", "id_area_order_clear GButton \"clear\" disabled", "id_area_order_action GButton \"ok\" disabled");
        // selectors 0-11 are the places (6 and 7 the top row's first two, Arvid's and Lena's), 12 on the commands
        has(m_phone.run("tap id_selectimage_selector 14\ntap id_area_order_clear"), "command GTextView \"Attack\"", "id_area_order_action GButton \"ok\" disabled");
        // Choosing the command again and dragging place 6 onto 7 enables ok; committing disables
        // both buttons, and the reopened tactics show Lena at place 6 with Defend and Arvid at 7
        // with Shoot.
        has(m_phone.run("tap id_selectimage_selector 14\ndrag id_selectimage_selector 6 id_selectimage_selector 7"), "command GTextView \"Shoot\"", "id_area_order_action GButton \"ok\"\n");
        has(m_phone.run("tap id_area_order_action"), "id_area_order_clear GButton \"clear\" disabled", "id_area_order_action GButton \"ok\" disabled");
        has(m_phone.run("tap id_area_fullscreen_close\ntap id_area_union_scrollview_layout_union"), "name GTextView \"Lena\"", "command GTextView \"Defend\"");
        has(m_phone.run("tap id_selectimage_selector 7"), "name GTextView \"Arvid\"", "command GTextView \"Shoot\"");
    }

    @Test
    public void aGemDraggedOntoASlotGoesIntoIt()
    {
        // The item with 60 dropped on slot 1 is refused by a toast while the location stays; the 7
        // goes in, the slot reads 1, and the backpack 16 of 20.
        String refused = onLocation("tap id_location_topview_backpack\ndrag =60 id.location.topview.slots.slot1");
        has(refused, "toast: \"Only a gem goes into a slot\"", "[LocationActivity LocationScreen]\n");
        String slots = m_phone.run("drag =7 id.location.topview.slots.slot1");
        has(slots, "id_slot_amount GBorderedTextView \"1\"", "backpack_amount TextView \"16/20\"");
        assertFalse(slots.contains("strength GBorderedTextView \"7\""));
    }
}
