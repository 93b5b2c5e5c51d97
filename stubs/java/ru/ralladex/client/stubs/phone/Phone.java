package ru.ralladex.client.stubs.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.IllodemiurActivity;
import ru.ralladex.client.android.ui.Screen;
import ru.ralladex.client.android.ui.screens.LoadingScreen;
import ru.ralladex.client.android.ui.screens.WaitScreen;

/**
 * The phone's stand-in: boots the real IllodemiurActivity under Robolectric (call it from a
 * Robolectric test, with @Config(shadows = {PhoneSurface.class, PhoneFlipper.class}) and native
 * graphics for shots), follows the activities it starts, and is driven by text commands, one a
 * line. run() returns the visible screen as text after the phone has settled.
 * Commands: tap V [n], longtap V [n], type V text, pick V row, longpick V row, touch V x y,
 * drag V V, back, menu, wait ms, shot file.png, screen. V is an id name as the screen shows it,
 * #number for an id with no name, or =text for a view showing that text; n picks among matches.
 */
public class Phone
{
    private static final long STEP = 10;
    private static final long QUIET = 600;
    private static final long MAX_SETTLE = 15000;
    private static final long FRAME = 16;

    private ActivityController<? extends Activity> m_controller;
    private Activity m_activity;
    private final List<String> m_notes = new ArrayList<String>();
    private int m_toasts = 0;
    private final PrintStream m_trace;
    private View m_drawn;
    private long m_frame;
    private Bitmap m_window;

    public Phone()
    {
        this(null);
    }

    /**
     * Screens that last a moment while the phone settles (loading, locked) are printed to trace.
     */
    public Phone( PrintStream trace )
    {
        m_trace = trace;
        // Animations run as the window is drawn (frame()), not by Robolectric's own clock.
        ShadowView.setUseRealViewAnimations(true);
        RuntimeEnvironment.setQualifiers("+w800dp-h480dp-land");
        m_controller = Robolectric.buildActivity(IllodemiurActivity.class).setup();
        m_activity = m_controller.get();
        settle(MAX_SETTLE * 2);
    }

    public Activity activity()
    {
        return m_activity;
    }

    /**
     * Runs each line of the script; returns the notes and errors, then the screen after the last.
     */
    public String run( String script )
    {
        for( String line : script.split("\n") )
        {
            line = line.trim();

            if( line.length() > 0 && !line.startsWith("#") )
            {
                try
                {
                    if( command(line) )
                    {
                        settle(MAX_SETTLE);
                    }
                }
                catch( Throwable e )
                {
                    m_notes.add("error: " + line + ": " + e);
                }
            }
        }

        StringBuilder out = new StringBuilder();

        for( String note : m_notes )
        {
            out.append(note).append('\n');
        }

        m_notes.clear();
        out.append(screen());

        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();

        for( ; m_toasts < toasts.size(); m_toasts++ )
        {
            Toast toast = toasts.get(m_toasts);
            out.append("toast: ").append(toast.getView() != null ? texts(toast.getView()) : "").append('\n');
        }

        return out.toString();
    }

    /**
     * Returns false when the command failed and there is nothing to wait for.
     */
    private boolean command( String line ) throws Exception
    {
        String[] w = line.split("\\s+");
        String cmd = w[0];

        // A view added just now gets its place on the screen.
        pump(STEP);

        if( cmd.equals("back") )
        {
            m_activity.onBackPressed();
        }
        else if( cmd.equals("menu") )
        {
            m_activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            m_activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        }
        else if( cmd.equals("wait") && w.length > 1 )
        {
            pump(Long.parseLong(w[1]));
        }
        else if( cmd.equals("shot") && w.length > 1 )
        {
            shot(line.substring(line.indexOf(w[1])));
            return false;
        }
        else if( cmd.equals("screen") )
        {
            return false;
        }
        else if( w.length < 2 )
        {
            return fail("unknown command: " + line);
        }
        else
        {
            // drag V1 n V2 m: the n-th and m-th matches, counted from 0
            boolean nth = cmd.equals("drag") && w.length > 4;
            View v = find(w[1], w.length > 2 && ( cmd.endsWith("tap") || nth ) ? w[2] : null);

            if( v == null )
            {
                return fail("no view " + w[1] + ": " + line);
            }

            int[] c = centre(v);

            if( cmd.equals("tap") || cmd.equals("longtap") )
            {
                touch(c[0], c[1], cmd.equals("tap") ? 60 : 1000);
            }
            else if( cmd.equals("type") && v instanceof TextView )
            {
                String text = w.length > 2 ? line.substring(line.indexOf(w[2], line.indexOf(w[1]) + w[1].length())) : "";
                TextView tv = (TextView) v;

                tv.requestFocus();
                tv.setText(text);

                if( tv instanceof EditText )
                {
                    ( (EditText) tv ).setSelection(text.length());
                }
            }
            else if( ( cmd.equals("pick") || cmd.equals("longpick") ) && v instanceof AdapterView && w.length > 2 )
            {
                return pick((AdapterView<?>) v, Integer.parseInt(w[2]), cmd.equals("longpick"));
            }
            else if( cmd.equals("touch") && w.length > 3 )
            {
                int[] at = new int[2];
                v.getLocationInWindow(at);
                touch(at[0] + Float.parseFloat(w[2]), at[1] + Float.parseFloat(w[3]), 60);
            }
            else if( cmd.equals("drag") && w.length > 2 )
            {
                View to = nth ? find(w[3], w[4]) : find(w[2], null);

                if( to == null )
                {
                    return fail("no view " + w[2] + ": " + line);
                }

                drag(c, centre(to));
            }
            else
            {
                return fail("unknown command: " + line);
            }
        }

        return true;
    }

    private boolean fail( String note )
    {
        m_notes.add("error: " + note);
        return false;
    }

    private boolean pick( AdapterView<?> list, int position, boolean longClick )
    {
        if( list.getAdapter() == null || position < 0 || position >= list.getAdapter().getCount() )
        {
            return fail("no row " + position);
        }

        if( list instanceof AbsListView && ( position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition() ) )
        {
            list.setSelection(position);
            pump(100);
        }

        View row = list.getChildAt(position - list.getFirstVisiblePosition());

        if( row == null )
        {
            return fail("row " + position + " is not on the screen");
        }

        if( !( list instanceof AbsListView ) )
        {
            int[] at = new int[2];
            list.getLocationInWindow(at);
            int[] c = centre(row);

            if( c[0] < at[0] || c[0] >= at[0] + list.getWidth() )
            {
                list.scrollBy(c[0] - at[0] - list.getWidth() / 2, 0);
                pump(50);
                c = centre(row);
            }

            touch(c[0], c[1], longClick ? 1000 : 60);
        }
        else if( longClick )
        {
            if( list.getOnItemLongClickListener() != null )
            {
                list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
            }
        }
        else if( list.getAdapter() instanceof android.widget.ListAdapter && ( (android.widget.ListAdapter) list.getAdapter() ).isEnabled(position) )
        {
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }

        return true;
    }

    private static int[] centre( View v )
    {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new int[] {at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    private void send( long down, int action, float x, float y )
    {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        m_activity.dispatchTouchEvent(e);
        e.recycle();
    }

    private void touch( float x, float y, long hold )
    {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, x, y);
        pump(hold);
        send(down, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Press and hold on the source until a drag starts, move over in steps, release on the target.
     */
    private void drag( int[] from, int[] to )
    {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        pump(700);

        for( int i = 1; i <= 5; i++ )
        {
            send(down, MotionEvent.ACTION_MOVE, from[0] + ( to[0] - from[0] ) * i / 5f, from[1] + ( to[1] - from[1] ) * i / 5f);
            pump(40);
        }

        send(down, MotionEvent.ACTION_UP, to[0], to[1]);
    }

    /**
     * Keeps the main looper and its clock running for ms of both the looper's clock and the real
     * time, so a hold lasts what it names on a busy machine too, the engine's threads get their
     * answers posted and delayed tasks fall due.
     */
    public void pump( long ms )
    {
        long end = System.currentTimeMillis() + ms;
        long until = SystemClock.uptimeMillis() + ms;

        do
        {
            try
            {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
                follow();
                frame();
            }
            catch( Throwable e )
            {
                e.printStackTrace();
                m_notes.add("error: the app threw " + e);
            }

            try
            {
                Thread.sleep(STEP);
            }
            catch( InterruptedException e )
            {
                return;
            }
        }
        while( System.currentTimeMillis() < end || SystemClock.uptimeMillis() < until );
    }

    /**
     * Draws the window as a display does, when something in it changed and at most once a frame
     * of the looper's clock: view animations and what moves on in onDraw run and end.
     */
    private void frame()
    {
        View decor = m_activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        Object info = ReflectionHelpers.getField(decor, "mAttachInfo");

        if( info == null || decor.getWidth() <= 0 || decor.getHeight() <= 0 || now - m_frame < FRAME || decor == m_drawn && !decor.isDirty() )
        {
            return;
        }

        if( m_window == null || m_window.getWidth() != decor.getWidth() || m_window.getHeight() != decor.getHeight() )
        {
            m_window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }

        m_drawn = decor;
        m_frame = now;
        ReflectionHelpers.setField(info, "mDrawingTime", now);
        decor.draw(new Canvas(m_window));
    }

    /**
     * An activity the app started is built and becomes the one driven; the one it finished is
     * stopped and destroyed.
     */
    private void follow()
    {
        Intent intent = shadowOf(m_activity).getNextStartedActivity();

        if( intent == null )
        {
            return;
        }

        Class<?> cls = null;

        try
        {
            cls = Class.forName(intent.getComponent().getClassName());
        }
        catch( Exception e )
        {
            m_notes.add("note: not followed: " + intent);
            return;
        }

        ActivityController<? extends Activity> old = m_controller;
        old.pause();
        m_controller = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
        m_activity = m_controller.get();

        if( old.get().isFinishing() )
        {
            old.stop().destroy();
        }
    }

    private boolean busy()
    {
        GameActivity game = GameActivity.getInstance();
        Screen screen = game == null ? null : game.getActiveScreen();

        return screen == null || screen.isLocked() || screen instanceof LoadingScreen || screen instanceof WaitScreen;
    }

    /**
     * Pumps until the screen has stayed the same for a moment and nothing is loading, at most max
     * ms. A busy screen that stayed a moment and was then replaced goes to the trace.
     */
    private void settle( long max )
    {
        long start = System.currentTimeMillis();
        long quietSince = start;
        String last = screen();
        String pending = null;

        while( System.currentTimeMillis() - start < max )
        {
            pump(STEP);
            String now = screen();
            long t = System.currentTimeMillis();
            // Posted work counts for a moment only: a painted map keeps the looper busy without end.
            if( !now.equals(last) || t - start < QUIET && !shadowOf(Looper.getMainLooper()).isIdle() )
            {
                if( pending != null && !now.equals(pending) )
                {
                    m_trace.print(pending);
                    pending = null;
                }

                last = now;
                quietSince = t;
            }
            else if( m_trace != null && pending == null && t - quietSince >= QUIET / 2 && busy() )
            {
                pending = now;
            }

            if( t - quietSince >= QUIET && !busy() )
            {
                return;
            }
        }
    }

    public void shot( String file ) throws Exception
    {
        View decor = m_activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);

        for( View v : views(decor, new ArrayList<View>()) )
        {
            if( v instanceof SurfaceView && ( (SurfaceView) v ).getHolder() instanceof PhoneSurface.Holder )
            {
                Bitmap drawn = ( (PhoneSurface.Holder) ( (SurfaceView) v ).getHolder() ).getBitmap();

                if( drawn != null )
                {
                    int[] at = new int[2];
                    v.getLocationInWindow(at);
                    canvas.drawBitmap(drawn, at[0], at[1], null);
                    // As on a phone, the views drawn after the SurfaceView show over its surface: the later
                    // children of its parent and of every ancestor.
                    for( View child = v; child != decor; child = (View) child.getParent() )
                    {
                        ViewGroup parent = (ViewGroup) child.getParent();

                        for( int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++ )
                        {
                            View above = parent.getChildAt(i);
                            above.getLocationInWindow(at);
                            canvas.save();
                            canvas.translate(at[0], at[1]);
                            if( above.getVisibility() == View.VISIBLE ) above.draw(canvas);
                            canvas.restore();
                        }
                    }
                }
            }
        }

        try( FileOutputStream out = new FileOutputStream(file) )
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        m_notes.add("shot: " + file);
    }

    /**
     * The shown views, in drawing order.
     */
    private static List<View> views( View v, List<View> out )
    {
        if( v.getVisibility() == View.VISIBLE )
        {
            out.add(v);

            if( v instanceof ViewGroup )
            {
                for( int i = 0; i < ( (ViewGroup) v ).getChildCount(); i++ )
                {
                    views(( (ViewGroup) v ).getChildAt(i), out);
                }
            }
        }

        return out;
    }

    /**
     * The last shown match, or the n-th one counted from 0.
     */
    private View find( String name, String n )
    {
        List<View> found = new ArrayList<View>();

        for( View v : views(m_activity.getWindow().getDecorView(), new ArrayList<View>()) )
        {
            if( name.startsWith("=") ? v instanceof TextView && name.substring(1).equals(String.valueOf(( (TextView) v ).getText())) : name.equals(idName(v)) )
            {
                found.add(v);
            }
        }

        int i = n == null ? found.size() - 1 : Integer.parseInt(n);

        return i >= 0 && i < found.size() ? found.get(i) : null;
    }

    private static String idName( View v )
    {
        int id = v.getId();

        if( id == View.NO_ID )
        {
            return null;
        }

        if( ( id >>> 24 ) == 0 )
        {
            return "#" + id;
        }

        try
        {
            return v.getResources().getResourceEntryName(id);
        }
        catch( Resources.NotFoundException e )
        {
            return "#" + id;
        }
    }

    /**
     * One line per shown view that has an id or a text, nested by indentation; the rows of lists
     * are listed with their texts. Dialogs are in the content view too.
     */
    public String screen()
    {
        GameActivity game = GameActivity.getInstance();
        Screen screen = game == null ? null : game.getActiveScreen();
        StringBuilder out = new StringBuilder();

        out.append('[').append(m_activity.getClass().getSimpleName()).append(' ').append(screen == null ? "-" : screen.getClass().getSimpleName())
           .append(screen != null && screen.isLocked() ? " locked" : "").append("]\n");

        ViewGroup content = (ViewGroup) m_activity.findViewById(android.R.id.content);

        for( int i = 0; content != null && i < content.getChildCount(); i++ )
        {
            dump(content.getChildAt(i), "", out);
        }

        return out.toString();
    }

    private static void dump( View v, String indent, StringBuilder out )
    {
        if( v.getVisibility() != View.VISIBLE )
        {
            return;
        }

        String id = idName(v);
        String text = v instanceof TextView ? String.valueOf(( (TextView) v ).getText()) : "";

        if( id != null || text.length() > 0 )
        {
            out.append(indent).append(id == null ? "-" : id).append(' ').append(className(v)).append(state(v)).append('\n');
            indent += "  ";
        }

        if( v instanceof AdapterView )
        {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter adapter = list.getAdapter();

            for( int i = 0; i < list.getChildCount(); i++ )
            {
                int position = list.getFirstVisiblePosition() + i;
                boolean enabled = !( adapter instanceof android.widget.ListAdapter ) || position >= adapter.getCount() || ( (android.widget.ListAdapter) adapter ).isEnabled(position);
                String row = texts(list.getChildAt(i));

                out.append(indent).append('#').append(position).append(position == list.getSelectedItemPosition() ? "* " : " ").append(row.isEmpty() ? "(no text)" : row)
                   .append(enabled ? "" : " disabled").append('\n');
            }
        }
        else if( v instanceof ViewGroup )
        {
            for( int i = 0; i < ( (ViewGroup) v ).getChildCount(); i++ )
            {
                dump(( (ViewGroup) v ).getChildAt(i), indent, out);
            }
        }
    }

    private static String className( View v )
    {
        Class<?> cls = v.getClass();

        while( cls.isAnonymousClass() )
        {
            cls = cls.getSuperclass();
        }

        return cls.getSimpleName();
    }

    private static String state( View v )
    {
        StringBuilder out = new StringBuilder();

        if( v instanceof TextView )
        {
            TextView tv = (TextView) v;

            if( tv.getText().length() > 0 )
            {
                out.append(" \"").append(tv.getText().toString().replace("\n", "\\n")).append('"');
            }
            else if( v instanceof EditText && tv.getHint() != null )
            {
                out.append(" hint \"").append(tv.getHint()).append('"');
            }
        }

        if( v instanceof Checkable )
        {
            out.append(( (Checkable) v ).isChecked() ? " [x]" : " [ ]");
        }

        if( v instanceof ProgressBar )
        {
            out.append(' ').append(( (ProgressBar) v ).getProgress()).append('/').append(( (ProgressBar) v ).getMax());
        }

        if( !v.isEnabled() )
        {
            out.append(" disabled");
        }

        return out.toString();
    }

    /**
     * The texts shown inside a view, joined with " | ".
     */
    private static String texts( View root )
    {
        StringBuilder out = new StringBuilder();

        for( View v : views(root, new ArrayList<View>()) )
        {
            String part = v instanceof TextView && ( (TextView) v ).getText().length() > 0 ? "\"" + ( (TextView) v ).getText().toString().replace("\n", "\\n") + "\"" : "";

            if( v instanceof Checkable )
            {
                part += ( (Checkable) v ).isChecked() ? " [x]" : " [ ]";
            }

            if( !part.isEmpty() )
            {
                out.append(out.length() > 0 ? " | " : "").append(part.trim());
            }
        }

        return out.toString();
    }
}
