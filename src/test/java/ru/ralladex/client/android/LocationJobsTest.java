package ru.ralladex.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;

import ru.ralladex.client.stubs.phone.PhoneSurface;
import ru.ralladex.client.stubs.server.GameServerStub;

/** Location jobs: the union Red Wolves of alice stands at 7,7 of Green Valley (stubs/world.txt). */
public class LocationJobsTest extends JobTest
{
    /** A union's backpack fill as the world starts it, "items/size" (other topics put items into Red Wolves' backpack too). */
    static String backpackFill(int union)
    {
        int items = 0, size = 0;
        try
        {
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(GameServerStub.WORLD)))
            {
                String[] f = line.trim().split("\\s+");
                if (f[0].equals("item") && f.length > 2 && f[2].equals("" + union)) items++;
                if (f[0].equals("setup") && f.length > 4) size = Integer.parseInt(f[4]);
            }
        }
        catch (java.io.IOException e)
        {
            throw new AssertionError(e);
        }
        return items + "/" + size;
    }

    /** The colour the stand-in gives a picture. */
    static int colour(int picture)
    {
        return java.awt.Color.getHSBColor((picture * 0.618034f) % 1, 0.55f, 0.75f).getRGB() | 0xFF000000;
    }

    /** The location once its map shows the union (the location loads after the phone has settled). */
    String map()
    {
        String s = toLocation();
        for (int i = 0; i < 40 && (m_phone.activity().findViewById(R.id.id_location_view) == null || cell(0, 0) != colour(3001)); i++)
        {
            s = m_phone.run("wait 500");
        }
        return s;
    }

    /** The colour drawn near the top left corner of the cell dx, dy away from the union's (the map's centre). */
    int cell(int dx, int dy)
    {
        View map = m_phone.activity().findViewById(R.id.id_location_view);
        Bitmap drawn = ((PhoneSurface.Holder) ((SurfaceView) map).getHolder()).getBitmap();
        return drawn == null ? 0 : drawn.getPixel(drawn.getWidth() / 2 - 20 + dx * 48, drawn.getHeight() / 2 - 20 + dy * 48);
    }

    /** Touches the map in the middle of the cell dx, dy away from the union's. */
    String touch(int dx, int dy, String then)
    {
        View map = m_phone.activity().findViewById(R.id.id_location_view);
        return m_phone.run("touch id_location_view " + (map.getWidth() / 2 + dx * 48) + " " + (map.getHeight() / 2 + dy * 48) + "\n" + then);
    }

    String touch(int dx, int dy)
    {
        return touch(dx, dy, "wait 1500");
    }

    @Test
    public void locationShowsMapNameResourcesAndMovingUnits()
    {
        String s = map();
        assertTrue(s, s.contains("id_location_name GBorderedTextView \"Green Valley\"") && s.contains("\"500\"") && s.contains("\"" + backpackFill(101) + "\""));
        assertEquals(colour(3001), cell(0, 0));
        assertEquals(colour(4100), cell(3, -4));
        assertEquals(colour(4300), cell(-3, 3));
        assertEquals(colour(4001), cell(-4, 3));
        // one step east: the wolf patrols one cell west meanwhile, pushed by the stand-in
        touch(1, 0);
        assertEquals(colour(4300), cell(-5, 3));
        assertEquals(colour(4001), cell(-4, 3));
    }

    @Test
    public void touchingACellWalksThereStepByStep()
    {
        map();
        touch(2, 2);
        // at 9,9 now: Blue Hawks (9,8) just north; each step after the first carried its check value
        assertEquals(colour(3001), cell(0, 0));
        assertEquals(colour(3002), cell(0, -1));
        touch(7, 0);
        touch(0, 0);
        assertEquals(colour(3002), cell(0, -1));
    }

    @Test
    public void contactModeIconCyclesAndIsKept()
    {
        map();
        int[] icons = {R.drawable.anf0038, R.drawable.anf0040, R.drawable.anf0039, R.drawable.anf0184};
        String[] modes = {"INFORMATION", "AUTO_ATTACK", "ATTACK", "GO"};
        for (int i = 0; i < 4; i++)
        {
            m_phone.run("tap id_location_bottomview_touchaction");
            ImageView icon = (ImageView) m_phone.activity().findViewById(R.id.id_location_bottomview_touchaction);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(modes[i], ru.ralladex.client.core.motor.IDRMotor.getApplication().getPreferences().getString("currentacton", null));
        }
    }

    @Test
    public void informationModeShowsTheDescriptions()
    {
        map();
        m_phone.run("tap id_location_bottomview_touchaction");
        String s = touch(3, -4);
        assertTrue(s, s.contains("Green Inn: rooms and a warm meal for travellers"));
        assertEquals(colour(3001), cell(0, 0));
    }

    @Test
    public void walkingOntoABuildingOpensItAndTheExitIconLeavesIt()
    {
        map();
        String s = touch(3, -4, "wait 3000");
        assertTrue(s, s.contains("id_location_name GBorderedTextView \"Green Inn\"") && s.contains("\"Buy\"") && s.contains("\"Donate\""));
        s = m_phone.run("tap id_location_bottomview_touchaction");
        assertTrue(s, !s.contains("\"Buy\"") && s.contains("id_location_name GBorderedTextView \"Green Valley\""));
        assertEquals(colour(3001), cell(0, 0));
    }

    @Test
    public void miniMapShowsTheNameAndFollowsTheUnion()
    {
        map();
        // the map opens while the union still walks three cells south
        touch(0, 3, "tap id_location_bottomview_menu");
        String s = m_phone.run("tap id_menu_map\nwait 2500");
        assertTrue(s, s.contains("id_minimap_title GTextView \"Green Valley\""));
        RelativeLayout.LayoutParams marker = (RelativeLayout.LayoutParams) m_phone.activity().findViewById(R.id.id_minimap_position).getLayoutParams();
        View map = m_phone.activity().findViewById(R.id.id_minimap_content);
        float density = m_phone.activity().getResources().getDisplayMetrics().density;
        // the marker's tip (17, 39 into its picture) on the union's cell 7,10 of the 15 x 15 map
        assertEquals(7 * map.getLayoutParams().width / 15f, marker.leftMargin + 17 * density, 2);
        assertEquals(10 * map.getLayoutParams().height / 15f, marker.topMargin + 39 * density, 2);
    }

    @Test
    public void chatLinesShowOnTheMapWithTheUnreadMark()
    {
        map();
        // The lines are caught as they show: the phone's clock lags the ticker's, so they are trimmed at once.
        final StringBuilder shown = new StringBuilder();
        ((TextView) m_phone.activity().findViewById(R.id.id_location_chat)).addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { shown.append('[').append(s).append(']'); }
        });
        String s = touch(-1, 0);
        assertTrue(shown.toString(), shown.toString().contains("Blue Hawks : Hello, neighbours\nBlue Hawks : Wolves near the stones!]"));
        assertTrue(s, s.contains("id_location_newmessages ImageView"));
    }

    @Test
    public void backClosesTheTopAreaThenAsksToLeave()
    {
        map();
        m_phone.run("tap id_location_bottomview_menu");
        assertTrue(m_phone.run("tap id_menu_map").contains("id_minimap_title"));
        String s = m_phone.run("back");
        assertTrue(s, !s.contains("id_minimap_title") && !s.contains("Quit"));
        String panel = m_phone.run("pick id_location_bottomview_buttons_scrollview 0");
        s = m_phone.run("back");
        assertTrue(panel + s, panel.contains("id_chat_exit") && !s.contains("id_chat_exit") && !s.contains("Quit"));
        s = m_phone.run("back");
        assertTrue(s, s.contains("Quit"));
    }
}
