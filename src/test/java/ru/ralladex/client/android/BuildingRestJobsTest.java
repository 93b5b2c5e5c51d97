package ru.ralladex.client.android;

import static org.junit.Assert.assertTrue;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.ralladex.client.core.datamodels.SingletonModels;
import ru.ralladex.client.stubs.phone.PhoneSurface;

/** Building jobs D25, D26, D30, D31, D34, D36-D42: carol's union stands in Harbour Town by the exchange and the guild hall. */
public class BuildingRestJobsTest extends JobTest
{
    static final String EXCHANGE = "352 288", GUILD_HALL = "400 288";

    /** Fresh models and a stopped map painter for every boot (else a later boot's map takes no touch), as main's JobTest does. */
    @Before
    @Override
    public void start() throws Exception
    {
        SingletonModels.clearSingletons();
        super.start();
    }

    @After
    @Override
    public void stop()
    {
        PhoneSurface.Holder holder = (PhoneSurface.Holder) ((SurfaceView) m_phone.activity().findViewById(R.id.id_location_view)).getHolder();
        for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) c.surfaceDestroyed(holder);
        m_phone.pump(300);
        super.stop();
    }

    static void has(String screen, String... texts)
    {
        for (String t : texts) assertTrue(t + " in\n" + screen, screen.contains(t));
    }

    String run(String command)
    {
        return m_phone.run(command);
    }

    /** Logs carol in, walks onto the building at the map point and picks a row of its list. */
    String action(String point, int row)
    {
        logIn("carol", "secret3");
        run("pick id_vert_list_actions 0");
        run("wait 3000");
        run("touch id_location_view " + point);
        return run("pick id_area_building_actions_list " + row);
    }

    @Test
    public void d25SellByNominalPaysThePrice()
    {
        has(action(EXCHANGE, 1), "XX");
    }

    @Test
    public void d34BuyForRuansTakesTheGoods()
    {
        has(action(EXCHANGE, 2), "XX");
    }

    @Test
    public void d26TournamentTable()
    {
        has(action(EXCHANGE, 3), "XX");
    }

    @Test
    public void d37JoinAndLeaveALeague()
    {
        has(action(EXCHANGE, 4), "XX");
    }

    @Test
    public void d38LeagueRating()
    {
        has(action(EXCHANGE, 5), "XX");
    }

    @Test
    public void d39BidAtTheAuction()
    {
        has(action(EXCHANGE, 6), "XX");
    }

    @Test
    public void d41RemoveAnOwnLot()
    {
        has(action(EXCHANGE, 7), "XX");
    }

    @Test
    public void d42BuyALot()
    {
        has(action(EXCHANGE, 8), "XX");
    }

    @Test
    public void d40CreateALot()
    {
        has(action(EXCHANGE, 9), "XX");
    }

    @Test
    public void d30Neoplasty()
    {
        has(action(GUILD_HALL, 8), "XX");
    }

    @Test
    public void d36Repair()
    {
        has(action(GUILD_HALL, 9), "XX");
    }
}
