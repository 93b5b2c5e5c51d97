package ru.ralladex.client.android;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Building job: erik's hero Ivar (stamina 12, 1 free point, the ability Net casting) changed at the guild hall of
 * Harbour Town for ruans (5 a point, 20 an ability).
 */
public class HeroChangeJobsTest extends JobTest
{

    String run(String command)
    {
        return m_phone.run(command);
    }

    @Test
    public void forgetAnAbilityAndFreeTwoPoints()
    {
        logIn("erik", "secret5");
        run("pick id_vert_list_actions 0");
        run("wait 3000");
        has(run("touch id_location_view 400 288"), "\"Guild hall\"");
        // row 11 "Change a hero" (below the list's visible rows); nothing marked on opening: calculate only once an
        // ability is marked
        run("pick id_area_building_actions_list 11");
        has(run("wait 1000"), "\"Change a hero\"", "Casts a net over a shoal", "calculate GButton \"calc\" disabled");
        has(run("pick id_area_building_change_abilities_main_items_scroll_items 0"), "\"1 x\"", "calculate GButton \"calc\"\n");
        run("tap id_area_building_change_abilities_next");
        run("tap id_spinner_left");
        run("tap id_spinner_left");
        has(run("tap id_area_building_change_characteristics_commit"), "\"Forget 1 abilities, free 2 points?\\n30 ruans\"");
        run("tap =Yes");
        has(run("wait 1000"), "GEditText \"10\"", "free_value GTextView \"3\"", "commit Button \"commit\" disabled");
        String abilities = run("tap id_area_building_change_characteristics_prev");
        assertFalse(abilities, abilities.contains("Net casting"));
    }
}
