package ru.ralladex.client.android;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.ralladex.client.core.datamodels.SingletonModels;
import ru.ralladex.client.core.datamodels.impl.FilterModel;
import ru.ralladex.client.core.motor.IDRMotor;
import ru.ralladex.client.stubs.phone.Phone;
import ru.ralladex.client.stubs.phone.PhoneFlipper;
import ru.ralladex.client.stubs.phone.PhoneSurface;
import ru.ralladex.client.stubs.server.GameServerStub;

/** Runs the real activity from its start against the server stand-in, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PhoneSurface.class, PhoneFlipper.class})
public abstract class JobTest
{
    protected GameServerStub m_server;
    protected Phone m_phone;

    @Before
    public void start() throws Exception
    {
        // a model kept by an earlier test would show its data
        SingletonModels.clearSingletons();
        // the motor outlives the test, and an earlier test's screen models (held weakly until collected) would still
        // take this test's packets: a stale location model has no main union of this test's account
        for (String name : new String[] {"m_subscriptions", "m_mapRequests"})
        {
            java.lang.reflect.Field motor = IDRMotor.class.getDeclaredField("s_motor"), field = IDRMotor.class.getDeclaredField(name);
            motor.setAccessible(true);
            field.setAccessible(true);
            Object table = field.get(motor.get(null));
            table.getClass().getMethod("clear").invoke(table);
        }
        // the filter's type masks live in its FilterType constants, loaded once a process from the preferences: the fresh
        // model gets the masks of no saved choice (all types), not an earlier test's nor a mask its filters do not know
        for (FilterModel.FilterType type : FilterModel.getInstance().getTypes()) FilterModel.getInstance().setFiltersTypes(type, 0xFFFF);
        m_server = GameServerStub.start(GameServerStub.WORLD, GameServerStub.setupPorts(GameServerStub.SETUP_INI));
        m_phone = new Phone();
    }

    @After
    public void stop()
    {
        // the map's painter leaves the ticker, whose thread outlives the test (else the next map waits for a gone looper)
        View map = m_phone.activity().findViewById(R.id.id_location_view);
        if (map != null)
        {
            PhoneSurface.Holder holder = (PhoneSurface.Holder) ((SurfaceView) map).getHolder();
            for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) c.surfaceDestroyed(holder);
        }
        m_phone.pump(300);
        IDRMotor.stop(true);
        m_server.stop();
    }

    /** Fails unless the screen shows each of the texts. */
    protected static void has(String screen, String... texts)
    {
        for (String text : texts) org.junit.Assert.assertTrue(text + " in\n" + screen, screen.contains(text));
    }

    /** The first language, then the first server: the login screen. */
    protected String toLogin()
    {
        m_phone.run("pick id_vert_list_actions 0");
        return m_phone.run("pick id_vert_list_actions 0");
    }

    /** From the start through the login screen; returns the screen that follows the tap. */
    protected String logIn(String login, String password)
    {
        toLogin();
        m_phone.run("type id_login_username " + login);
        m_phone.run("type id_login_password " + password);
        return m_phone.run("tap id_login_login");
    }

    /** Logs in as alice and enters her first union: the location screen. */
    protected String toLocation()
    {
        logIn("alice", "secret1");
        return m_phone.run("pick id_vert_list_actions 0");
    }
}
