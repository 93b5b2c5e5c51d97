package ru.ralladex.client.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;


/** Battle jobs: dora's bands are attacked by the stand-in's trolls when they come onto their location. */
public class BattleJobsTest extends JobTest
{
    /** Logs in as dora and enters the union of the row: the trolls attack, the battle screen opens. */
    private String toBattle(int row)
    {
        logIn("dora", "secret4");
        return m_phone.run("pick id_vert_list_actions " + row) + m_phone.run("wait 2500");
    }

    /** The n-th control button under the field (the chat is the 0th); 32 px squares 6 px apart. */
    private String button(int n)
    {
        return m_phone.run("touch id_area_battle_buttons " + (n * 38 + 16) + " 16");
    }

    /** Taps a field cell twice (select, act). Cells are 48 px, the drawn field starts 2 squares of 6 rows up. */
    private String cell(int row, int col)
    {
        String touch = "touch id_area_battle_scroll_net " + (50 + col * 48 + 24) + " " + ((row + 12) * 48 + 24);
        m_phone.run(touch);
        return m_phone.run(touch);
    }

    /** Draws the field frame by frame, as a phone does while it shows it (the ticker waits for the main looper); returns the screen from the battle log on. */
    private String play(int frames)
    {
        View net = m_phone.activity().findViewById(R.id.id_area_battle_scroll_net);
        Canvas canvas = new Canvas(Bitmap.createBitmap(net.getWidth(), net.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames; i++)
        {
            net.draw(canvas);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String s = m_phone.run("screen");
        return s.substring(s.indexOf("id_area_battle_movie"));
    }


    @Test
    public void attackedOpensTheFieldAndRunningAwayEndsIt()
    {
        String s = toBattle(0);
        has(s, "BattleScreen", "id_area_battle_location GTextView \"Old Arena\"", "id_area_battle_leftNumber ToggleButton \"2\"",
                "id_area_battle_rightNumber ToggleButton \"1\"", "toast: \"Trolls come down the hill: Hill Trolls\"");
        has(button(3), "You ran away from Hill Trolls\\nWatch the replay?");
        has(m_phone.run("tap =No"), "[LocationActivity LocationScreen]", "\"Old Arena\"");
    }

    @Test
    public void manualMovesHitTheTrollUntilItFalls()
    {
        toBattle(0);
        button(2);
        m_phone.run("tap id_area_battle_show");
        cell(1, 1);
        has(m_phone.run("screen"), "id_area_battle_movie GTextView \"\\nDora hits Troll: 20 -> 7");
        has(cell(1, 1), "Victory over Hill Trolls: 20 gold");
        has(m_phone.run("tap =No"), "LocationScreen", "\"320\"");
    }

    @Test
    public void aHelperIsAdmittedThenTheAutoFightWinsAndOffersTheReplay()
    {
        has(toBattle(1), "id_area_battle_leftNumber ToggleButton \"1\"", "\"Help\"", "\"Blue Hawks\"");
        m_phone.run("tap =Yes");
        // the side panel lists both heroes now (level 2 each)
        has(m_phone.run("tap id_area_battle_leftNumber"), "id_area_battle_leftNumber ToggleButton \"2\"", "id_area_battle_heroes_left ListView\n  #0 [ ] | \"2\"\n  #1 [ ] | \"2\"\n");
        has(button(1), "Victory over Hill Trolls: 20 gold\\nWatch the replay?");
        has(m_phone.run("tap =Yes"), "[LocationActivity BattleScreen]");
    }

    @Test
    public void theReplayPlaysPausesAndChangesItsSpeed()
    {
        toBattle(0);
        button(1);
        m_phone.run("tap =Yes");
        m_phone.run("tap id_area_battle_show");
        // faster four times: 80 ms a step; a hit's number floats for 100 frames
        for (int i = 0; i < 4; i++) button(2);
        button(1);
        String s = play(110);
        // a step waits for its time too: a second at most, against 1.6 s a step at the first speed
        for (long end = System.currentTimeMillis() + 1000; !s.contains("Troll hits Finn") && System.currentTimeMillis() < end; ) s = play(10);
        has(s, "id_area_battle_movie GTextView \"\\nDora hits Troll: 20 -> 7\\n\\nTroll hits Finn: 30 -> 22\\n\\n\"\n");
        // paused, nothing moves on; slower eight times: 20 s a step
        button(1);
        assertEquals(s, play(200));
        for (int i = 0; i < 8; i++) button(3);
        button(1);
        assertEquals(s, play(200));
        // the menu's icon leads back to the location now
        has(m_phone.run("tap id_area_battle_menu"), "[LocationActivity LocationScreen]");
    }

    @Test
    public void theMenuOpensTheMiniMapOfTheFightsLocation()
    {
        toBattle(0);
        m_phone.run("tap id_area_battle_menu");
        has(m_phone.run("tap id_menu_map\nwait 1500"), "id_minimap_title GTextView \"Old Arena\"");
        RelativeLayout.LayoutParams marker = (RelativeLayout.LayoutParams) m_phone.activity().findViewById(R.id.id_minimap_position).getLayoutParams();
        View map = m_phone.activity().findViewById(R.id.id_minimap_content);
        float density = m_phone.activity().getResources().getDisplayMetrics().density;
        // the marker's tip (17, 39 into its picture) on the union's cell 7,7 of the 15 x 15 arena
        assertEquals(7 * map.getLayoutParams().width / 15f, marker.leftMargin + 17 * density, 2);
        assertEquals(7 * map.getLayoutParams().height / 15f, marker.topMargin + 39 * density, 2);
    }
}
