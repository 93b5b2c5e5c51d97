/*
 * Drives the app with text commands (tap, type, pick, longtap, wait) through the m_phone helper
 * inherited from JobTest, which returns a screen dump after each batch; assertions look for
 * substrings in that dump. The server fields come from JobTest too, and one test stops and
 * restarts the server to check reconnection.
 */
package ru.ralladex.client.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import ru.ralladex.client.stubs.server.GameServerStub;

/** Start and account jobs. */
public class AccountJobsTest extends JobTest
{
    /**
     * Three taps on the right flipper, prefixed to the commands that type the union name.
     */
    private static final String PAGE4 = "tap id_element_flipper_right\ntap id_element_flipper_right\ntap id_element_flipper_right\n";

    /** German, a refused log-in and its captcha, then delete one union and enter the other. */
    @Test
    public void logInDeleteAndChooseUnion()
    {
        // The next assertion expects the German captcha hint, so these two picks must run before
        // the log-in.
        m_phone.run("pick id_vert_list_actions 1\npick id_vert_list_actions 0");
        // A wrong password must both raise the toast and show the captcha field that the next
        // attempt fills.
        String s = m_phone.run("type id_login_username alice\ntype id_login_password secret2\ntap id_login_login");
        assertTrue(s, s.startsWith("[IllodemiurActivity LoginScreen]\n") && s.contains("id_login_secret_value EditText hint \"Code aus dem Bild\"")
                && s.contains("toast: \"Wrong login or password\""));
        // The captcha is read from the server only now, after the refusal has shown its field.
        s = m_phone.run("type id_login_password secret1\ntype id_login_secret_value " + m_server.getCaptcha() + "\ntap id_login_login");
        // The new-union entry is listed as the last row, after the existing unions.
        assertTrue(s, s.contains("#0 \"Red Wolves\"") && s.contains("#1 \"Grey Owls\"") && s.contains("#2 \"Neue Gruppe\""));
        // A long tap on the first row asks for confirmation; the next command taps the dialog
        // button by its label through the "=" prefix.
        s = m_phone.run("longtap id_row_chooseunion_button 0");
        assertTrue(s, s.contains("\"Delete the union Red Wolves for good?\""));
        s = m_phone.run("tap =Delete");
        // The screen stays on union choice and the remaining union moves up to row #0.
        assertTrue(s, s.startsWith("[IllodemiurActivity ChooseUnionScreen]\n") && s.contains("#0 \"Grey Owls\"") && !s.contains("Red Wolves"));
        s = m_phone.run("pick id_vert_list_actions 0");
        // Entering the union switches activity; the expected resource value 120 comes from the
        // server's data.
        assertTrue(s, s.startsWith("[LocationActivity LocationScreen]\n") && s.contains("id_resource_value GTextView \"120\""));
    }

    /** The registration's checks, a new account, and its first union (the create button needs both names). */
    @Test
    public void registerAndCreateUnion()
    {
        toLogin();
        // A three-character password fails the length check before anything else is compared.
        String s = m_phone.run("tap id_login_registration\ntype id_registration_login dave\ntype id_registration_password abc\ntap id_registration_create");
        assertTrue(s, s.contains("toast: \"Enter a login and a password of at least 6 characters\""));
        // Six characters pass the length check, but the repeat differs by one letter, so
        // registration stays open.
        s = m_phone.run("type id_registration_password abcdef\ntype id_registration_password1 abcdeg\ntap id_registration_create");
        assertTrue(s, s.startsWith("[IllodemiurActivity RegistrationScreen]\n") && s.contains("toast: \"The passwords differ\""));
        // Only with matching passwords and the captcha does registration go on to union creation.
        s = m_phone.run("type id_registration_password1 abcdef\ntype id_registration_capture " + m_server.getCaptcha() + "\ntap id_registration_create");
        assertTrue(s, s.startsWith("[IllodemiurActivity CreateUnionScreen]\n"));
        // type with no text leaves the union name empty, so Create must stay disabled.
        s = m_phone.run(PAGE4 + "type id_createunion_names_union");
        assertTrue(s, s.contains("id_createunion_create Button \"Create\" disabled"));
        m_phone.run("tap id_createunion_cancel");
        // The new account logs in again; having no union yet, it lands on union creation once
        // more.
        s = m_phone.run("type id_login_username dave\ntype id_login_password abcdef\ntap id_login_login");
        assertTrue(s, s.startsWith("[IllodemiurActivity CreateUnionScreen]\n"));
        s = m_phone.run(PAGE4 + "type id_createunion_names_union Foxes\ntap id_createunion_create");
        // The freshly created union starts with 100 of the resource.
        assertTrue(s, s.startsWith("[LocationActivity LocationScreen]\n") && s.contains("id_resource_value GTextView \"100\""));
    }

    /** A villain's log-in answered "continue as villain"; the stand-in drops the connection and comes back with the union moved elsewhere. */
    @Test
    public void villainLogInAndReconnect() throws Exception
    {
        String s = logIn("carol", "secret3");
        assertTrue(s, s.contains("#0 \"Night Crows\"") && s.contains("toast: \"The Black Road\""));
        s = m_phone.run("pick id_vert_list_actions 0");
        assertTrue(s, s.contains("id_location_name GBorderedTextView \"Black Road\""));
        // The ports are kept so the restarted server listens where the client reconnects.
        int[] ports = m_server.getPorts();
        m_server.stop();
        // Polls at most 40 times, 100 ms apart, for the dropped connection to lock the screen.
        for (int i = 0; i < 40 && !m_phone.screen().contains(" locked]"); i++) m_phone.pump(100);
        s = m_phone.screen();
        assertTrue(s, s.startsWith("[LocationActivity LocationScreen locked]"));
        Path world = Files.createTempFile("world", ".txt");
        world.toFile().deleteOnExit();
        // A copy of the world file with one number on the union's line changed from 2 to 1; after
        // reconnection the test expects Green Valley instead of Black Road.
        Files.writeString(world, Files.readString(Path.of(GameServerStub.WORLD)).replace("carol \"Night Crows\" 2", "carol \"Night Crows\" 1"));
        m_server = GameServerStub.start(world.toString(), ports);
        // Polls up to 500 × 20 ms for the reconnect to show the locked wait screen.
        for (int i = 0; i < 500 && !m_phone.screen().startsWith("[LocationActivity WaitScreen locked]"); i++) m_phone.pump(20);
        assertTrue(m_phone.screen().startsWith("[LocationActivity WaitScreen locked]"));
        s = m_phone.run("wait 100");
        assertTrue(s, s.startsWith("[LocationActivity LocationScreen]\n") && s.contains("id_location_name GBorderedTextView \"Green Valley\""));
        // The reconnection must finish without any toast.
        assertFalse(s, s.contains("toast"));
    }
}
