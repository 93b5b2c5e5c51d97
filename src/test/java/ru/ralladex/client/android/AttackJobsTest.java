package ru.ralladex.client.android;

import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;

/** Attacking and helping a fight on gwen's Red Ford: Ash Foxes stand between the Boar (west) and Mud Rats (east), Elm Hares where Reed Cats fight. */
public class AttackJobsTest extends JobTest
{
    /** Logs in as gwen, enters the union of the row, lets its location load, then runs the commands. */
    private String onRedFord(int row, String commands)
    {
        logIn("gwen", "secret6");
        String s = m_phone.run("pick id_vert_list_actions " + row);
        for (int i = 0; i < 40 && !s.contains("\"Red Ford\""); i++) s = m_phone.run("wait 500");
        m_phone.run("wait 1500");
        return m_phone.run(commands);
    }

    /** Touches the cell dx east of the union (the map's centre); the union walks there. */
    private String walk(int dx)
    {
        View map = m_phone.activity().findViewById(R.id.id_location_view);
        return m_phone.run("touch id_location_view " + (map.getWidth() / 2 + dx * 48) + " " + map.getHeight() / 2 + "\nwait 2500");
    }

    /** The battle's automatic fight (the second control button). */
    private String autoFight()
    {
        return m_phone.run("touch id_area_battle_buttons 54 16");
    }


    @Test
    public void walkingIntoTheMonsterInAttackModeOpensTheBattle()
    {
        // information, auto-attack, attack
        onRedFord(0, "tap id_location_bottomview_touchaction\ntap id_location_bottomview_touchaction\ntap id_location_bottomview_touchaction");
        has(walk(-1), "BattleScreen", "id_area_battle_location GTextView \"Red Ford\"", "id_area_battle_leftNumber ToggleButton \"2\"",
                "id_area_battle_rightNumber ToggleButton \"1\"");
        has(autoFight(), "Victory over Boar: 20 gold");
    }

    @Test
    public void walkingIntoTheMonsterInAutoAttackModeFightsItOnTheMap()
    {
        // information, auto-attack
        onRedFord(0, "tap id_location_bottomview_touchaction\ntap id_location_bottomview_touchaction");
        has(walk(-1), "LocationScreen", "id_dialog_content_text TextView \"Victory over Boar: 20 gold\"");
    }

    @Test
    public void theAttackButtonListsTheUnionOnTheCellAndAttacksIt()
    {
        // nobody on the union's own cell: the button is off
        assertFalse(onRedFord(0, "pick id_location_bottomview_buttons_scrollview 1").contains("\"Attack\""));
        walk(1);
        has(m_phone.run("pick id_location_bottomview_buttons_scrollview 1"), "id_area_button_content_title GTextView \"Attack\"", "#0 \"Mud Rats\"");
        has(m_phone.run("tap id_row_buttonactions_help_unionname\nwait 2500"), "BattleScreen", "id_area_battle_rightNumber ToggleButton \"1\"");
        has(autoFight(), "Victory over Mud Rats: 10 gold");
    }

    @Test
    public void theHelpButtonJoinsTheFightOnTheCell()
    {
        has(onRedFord(1, "pick id_location_bottomview_buttons_scrollview 2"), "id_area_button_content_title GTextView \"Help\"", "#0 \"Reed Cats\"");
        // Jana fights beside Reed Cats' Kit against the goblin
        has(m_phone.run("tap id_row_buttonactions_help_unionname\nwait 2500"), "BattleScreen", "id_area_battle_leftNumber ToggleButton \"2\"",
                "id_area_battle_rightNumber ToggleButton \"1\"");
    }
}
