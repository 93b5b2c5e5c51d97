package ru.ralladex.client.stubs.phone;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.ralladex.client.stubs.server.GameServerStub;

/**
 * The start of both stand-ins: the game server's stand-in on stubs/world.txt in this JVM, then the
 * phone's stand-in (Robolectric) driven by commands from standard input or from the file named by
 * -Dcommands=file, printing the screen after each. Run from the project root (stubs/start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PhoneSurface.class, PhoneFlipper.class})
public class Launcher
{
    @Test
    public void play() throws Exception
    {
        GameServerStub server = GameServerStub.start(GameServerStub.WORLD, GameServerStub.setupPorts(GameServerStub.SETUP_INI));

        try
        {
            org.robolectric.shadows.ShadowLog.stream = System.err;
        Phone phone = new Phone(System.out);
            System.out.print(phone.run(""));

            String file = System.getProperty("commands");
            InputStream in = file == null ? System.in : new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;

            while( ( line = reader.readLine() ) != null )
            {
                if( !line.trim().isEmpty() && !line.trim().startsWith("#") )
                {
                    System.out.println("> " + line.trim());
                    System.out.print(phone.run(line));
                }
            }
        }
        finally
        {
            server.stop();
        }
    }

    public static void main( String[] args )
    {
        Result result = JUnitCore.runClasses(Launcher.class);

        for( Failure failure : result.getFailures() )
        {
            System.err.println(failure.getTrace());
        }

        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
