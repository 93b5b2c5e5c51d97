package ru.ralladex.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.security.Permission;

import org.junit.Test;

import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.core.motor.Option;

/** The jobs of the game menu, opened from the location. */
public class MenuJobsTest extends JobTest
{
    /** The part of a screen from a view on. */
    private static String from( String screen, String view )
    {
        // When the view is absent, indexOf gives -1 and Math.max turns it into 0, so the whole
        // screen is returned and a check on the result then also covers everything listed before.
        return screen.substring(Math.max(0, screen.indexOf(view)));
    }

    /** Logs in and waits for the location screen, which a loaded machine may show late. */
    private void location()
    {
        String s = toLocation();
        // Polls at most 60 times, 500 ms apart. The loop ends without failing, so a location still
        // missing after about 30 s shows up in the caller's next assertion.
        for( int i = 0; i < 60 && !s.contains("[LocationActivity LocationScreen]"); i++ )
        {
            s = m_phone.run("wait 500");
        }
    }

    /** From the location, the menu button, then an item of the menu. */
    private String menu( String item )
    {
        location();
        // The item is tapped on the screen that the menu button opens, so the two taps must come
        // in this order.
        m_phone.run("tap id_location_bottomview_menu");
        return m_phone.run("tap " + item);
    }

    @Test
    public void settingsApplyReloadsTheLocationAtTheNewCellSize()
    {
        String s = menu("id_menu_settings");
        // The large-cells box starts checked. The final check expects both boxes cleared after one
        // tap each.
        assertTrue(s, s.contains("id_area_settings_resolution GCheckBox \"Large cells\" [x]"));
        m_phone.run("tap id_area_settings_resolution");
        m_phone.run("tap id_area_settings_transparency");
        s = m_phone.run("tap id_area_settings_apply");
        // Apply must return to the location screen, with the settings area gone from it.
        assertTrue(s, s.contains("[LocationActivity LocationScreen]") && !s.contains("id_area_settings"));
        // the stand-in's world: display group 16 has 32 px cells
        assertEquals(32, Option.MOBILE_MAP_SIZE.getValue());
        m_phone.run("tap id_location_bottomview_menu");
        s = m_phone.run("tap id_menu_settings");
        // Reopening the settings must show the stored choices, both unchecked.
        assertTrue(s, s.contains("\"Large cells\" [ ]") && s.contains("\"Transparent chat\" [ ]"));
    }

    @Test
    public void tasksShowTheTakenQuestsAndTheirDetails()
    {
        String s = menu("id_menu_tasks");
        // from() cuts the screen at the list, so #0 and the absence of #1 are checked only on its
        // rows: exactly one task is listed.
        assertTrue(s, from(s, "id_area_building_abstract_list").contains("#0 \"Wolves at the inn\"") && !from(s, "id_area_building_abstract_list").contains("#1 "));
        s = m_phone.run("pick id_area_building_abstract_list 0");
        // The details show the aim, the reward and the text, but no get button.
        assertTrue(s, s.contains("id_area_building_task_aim GTextView \"Wolves: 3\"") && s.contains("\"Apple\"")
                && s.contains("\"The innkeeper of the Green Inn asks to drive the wolves off.\"") && !s.contains("id_area_building_task_get"));
        m_phone.run("tap id_area_fullscreen_close");
        // the log is still open: the menu's tasks item brings it forward instead of a second one
        m_phone.run("menu");
        m_phone.run("tap id_menu_tasks");
        m_phone.run("tap id_dialog_close");
        s = m_phone.run("menu");
        // indexOf equals lastIndexOf when the fullscreen background appears at most once, so a
        // second log window would fail here.
        assertTrue(s, s.contains("id_menu_tasks") && s.indexOf("id_area_fullscreen_fone") == s.lastIndexOf("id_area_fullscreen_fone"));
    }

    @Test
    public void achievementsShowTheirDescriptions()
    {
        String s = menu("id_menu_achievs");
        // Rows up to #1 and no #2: the grid holds two achievements.
        assertTrue(s, from(s, "id_area_achievments_grid").contains("#1 ") && !from(s, "id_area_achievments_grid").contains("#2 "));
        s = m_phone.run("pick id_area_achievments_grid 1");
        assertTrue(s, s.contains("id_dialog_content_title TextView \"Trader\"") && s.contains("\"Sold a hundred items\""));
    }

    @Test
    public void filterChangesTheBackpackAndIsKeptOnClosing()
    {
        menu("id_menu_options");
        // Picking row 1 toggles the Armour type off, as the check after reopening shows.
        m_phone.run("pick id_area_filter_types 1");
        String s = m_phone.run("tap id_location_topview_backpack");
        // With that type off, the backpack shows strength 100 but not 80, and quantity 4.
        assertTrue(s, s.contains("strength GBorderedTextView \"100\"") && !s.contains("\"80\"") && s.contains("quantity GBorderedTextView \"4\""));
        m_phone.run("tap id_area_filter_extend");
        m_phone.run("type id_area_filter_search Apple");
        // The search for Apple leaves only rows without a strength field, with quantity 4 still
        // shown.
        s = m_phone.run("tap id_area_filter_apply");
        assertTrue(s, !s.contains("strength GBorderedTextView") && s.contains("quantity GBorderedTextView \"4\""));
        m_phone.run("tap id_area_filter_close");
        m_phone.run("tap id_dialog_close");
        m_phone.run("tap id_location_bottomview_menu");
        s = m_phone.run("tap id_menu_options");
        // After the filter and the backpack are closed, reopening the options shows the choice
        // kept: Ammunition checked, Armour not.
        assertTrue(s, s.contains("#0 [x] | \"Ammunition\"") && s.contains("#1 [ ] | \"Armour\""));
        // Picks row 1 once more, which toggles Armour back on.
        m_phone.run("pick id_area_filter_types 1");
    }

    /** The fifth entry: the menu button asks for a rating first (once a run of the app: the test clears the mark). */
    private String rating() throws Exception
    {
        // A stored counter of 4 makes this log-in the fifth entry, the one the prompt is tied to.
        IDRMotor.getApplication().getPreferences().putInteger("entrycounter", 4);
        // The flag is static and start() does not reset it, so it is cleared here by reflection.
        Field shown = GameActivity.class.getDeclaredField("s_commentHasBeenShow");
        shown.setAccessible(true);
        shown.setBoolean(null, false);
        location();
        String s = m_phone.run("tap id_location_bottomview_menu");
        // The prompt takes the place of the menu: its texts are shown and the tasks item is not.
        assertTrue(s, s.contains("\"Do you like the game? Rate it!\"") && s.contains("\"Later\"") && !s.contains("id_menu_tasks"));
        return s;
    }

    @Test
    public void theFifthEntryAsksForARatingFirst() throws Exception
    {
        rating();
        // The =Yes form taps a button by its text.
        String s = m_phone.run("tap =Yes");
        // Yes fires a VIEW intent for the market details link and then opens the menu.
        assertTrue(s, s.contains("act=android.intent.action.VIEW dat=market://details") && s.contains("id_menu_tasks"));
    }

    @Test
    public void ratingLaterAsksAgainAtTheNextEntry() throws Exception
    {
        rating();
        // Later opens the menu without any market link.
        String s = m_phone.run("tap =Later");
        assertTrue(s, s.contains("id_menu_tasks") && !s.contains("market://"));
        // the counter steps back: the next log-in is the fifth entry again
        assertEquals(4, IDRMotor.getApplication().getPreferences().getInteger("entrycounter", 0));
    }

    @Test
    public void ratingNoThanksNeverAsksAgain() throws Exception
    {
        // The refusal is the third button, #2, and it is tapped by that index.
        assertTrue(rating().contains("#2 GButton \"No, thanks\""));
        String s = m_phone.run("tap #2");
        assertTrue(s, s.contains("id_menu_tasks") && !s.contains("market://"));
        // the counter stays: the next log-in is the sixth entry
        assertEquals(5, IDRMotor.getApplication().getPreferences().getInteger("entrycounter", 0));
    }

    @Test
    public void exitAsksFirstNoStaysYesEnds()
    {
        String s = menu("id_menu_exit");
        // The prompt comes first, and No must return to the bare location.
        assertTrue(s, s.contains("\"Quit Illodemiur?\"") && s.contains("GButton \"No\""));
        s = m_phone.run("tap =No");
        assertTrue(s, s.contains("[LocationActivity LocationScreen]") && !s.contains("Quit"));
        // Back on the bare location brings the quit prompt up again, so the Yes below has a button
        // to tap.
        m_phone.run("back");
        // Keeps the current manager so that the finally block can put it back.
        SecurityManager none = System.getSecurityManager();
        // The replacement allows every permission but turns System.exit into a SecurityException
        // carrying the status. The exit then ends only this call, not the test JVM.
        System.setSecurityManager(new SecurityManager()
        {
            @Override
            public void checkPermission( Permission perm )
            {
            }

            @Override
            public void checkExit( int status )
            {
                throw new SecurityException("exit " + status);
            }
        });
        try
        {
            // Yes is expected to exit with status 1. The exception's message becomes the text the
            // assertion reads.
            s = m_phone.run("tap =Yes");
        }
        catch( SecurityException e )
        {
            s = e.getMessage();
        }
        finally
        {
            // Restoring the earlier manager keeps the exit block from reaching later tests.
            System.setSecurityManager(none);
        }
        assertTrue(s, s.contains("exit 1"));
    }
}
