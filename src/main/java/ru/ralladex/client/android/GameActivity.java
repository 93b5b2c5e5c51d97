/*
 * Base activity that owns the current game screen, places area views over it, shows dialogs and a
 * custom options menu, and handles the Menu and Back keys. A static reference to the latest
 * created instance lets screens, areas and listeners reach the activity. onCreate records the UI
 * thread id, and showDialog, closeDialogInternal and onDestroy compare against it to choose
 * between running at once and posting through runOnUiThread. closeDialogInternal treats the last
 * child of android.R.id.content with id id_dialog_layout as the open dialog, and the options menu
 * is added there too. closeGame stops the engine, clears shared registries and caches, and ends
 * the process.
 */
package ru.ralladex.client.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.MessageFormat;

import ru.ralladex.client.android.annotations.AttachViewId;
import ru.ralladex.client.android.annotations.DnDArea;
import ru.ralladex.client.android.annotations.FullScreenArea;
import ru.ralladex.client.android.annotations.SingletonArea;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.ui.Screen;
import ru.ralladex.client.android.ui.areas.AchievmentsArea;
import ru.ralladex.client.android.ui.areas.AreaModal;
import ru.ralladex.client.android.ui.areas.FilterArea;
import ru.ralladex.client.android.ui.areas.IModal;
import ru.ralladex.client.android.ui.areas.MiniMapArea;
import ru.ralladex.client.android.ui.areas.QuestArea;
import ru.ralladex.client.android.ui.areas.SettingsArea;
import ru.ralladex.client.android.ui.areas.TasksArea;
import ru.ralladex.client.android.ui.screens.BattleScreen;
import ru.ralladex.client.android.ui.screens.LocationScreen;
import ru.ralladex.client.android.ui.screens.WaitScreen;
import ru.ralladex.client.android.utils.AndroidUtils;
import ru.ralladex.client.android.utils.FontStorage;
import ru.ralladex.client.android.utils.Toasts;
import ru.ralladex.client.android.view.AbstractDialogBuilder;
import ru.ralladex.client.android.view.AbstractDialogBuilder.DialogContext;
import ru.ralladex.client.android.view.GModernDialogBuilder;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.android.view.IDialogBuilder.OnButtonClickListener;
import ru.ralladex.client.android.view.IDialogBuilder.OnCancelListener;
import ru.ralladex.client.core.IStoredPreferences;
import ru.ralladex.client.core.datamodels.SingletonModels;
import ru.ralladex.client.core.datamodels.impl.storage.FileSystemResourceStorage;
import ru.ralladex.client.core.motor.ControllableRegistrator;
import ru.ralladex.client.core.motor.IDRMotor;

/**
 * Base activity of the android game client
 * 
 */
public abstract class GameActivity extends Activity implements AndroidArea.IAndroidAreaListener
{
    /**
     * Value of the stored "entrycounter" preference at which openOptionsMenu shows a one-time
     * prompt, whose first button opens the store page, instead of the menu.
     */
    private static final int COMMENT_ENTRY_NUMBER = 5;

    /**
     * Latest instance, set in onCreate and cleared in closeGame; stop() uses it to finish the
     * previous instance before a new one replaces it.
     */
    private static GameActivity s_activity = null;

    /**
     * Texts set through setMenuStrings: indexes 0 to 5 label the settings, tasks, options,
     * achievements, map and exit entries, 6 to 8 are the prompt's buttons and 9 its text, so the
     * array needs at least ten entries before the prompt can show.
     */
    private static String[] s_stringsMenu = null;
    /**
     * Holds {warning, yes, no} from setExitStrings; while null, exitGame quits at once without
     * asking.
     */
    private static String[] s_exitGameStrings = null;
    
    /**
     * Static, so it is shared by every GameActivity subclass instance in the process.
     */
    protected static Bitmap s_defaultBitmap = null;
    protected static FontStorage s_fontStorage = null;

    protected Screen m_activeScreen = null;
    /**
     * Area opened from the options menu; while it is non-null, openOptionsMenu does nothing.
     * closeArea and onClose clear it.
     */
    private AndroidArea m_activeMenuArea = null;
    
    public static long uiThreadId;

    /**
     * Static, so the prompt appears at most once per process, even when new activity instances are
     * created.
     */
    private static boolean s_commentHasBeenShow = false;

    /**
     * Button listener that cancels the topmost dialog of the current instance and does nothing
     * when no instance is registered.
     */
    public static final OnButtonClickListener DEFAULT_CANCEL_LISTENER = new OnButtonClickListener()
    {
        @Override
        public void onClick()
        {
            if( s_activity != null )
            {
                s_activity.cancelDialog();
            }
        }
    };

    /**
     * stop() runs before s_activity is reassigned, so it finishes the previous instance and not
     * this one. The thread id recorded here is the UI thread id that the thread checks below
     * compare against.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        stop();
        uiThreadId = Thread.currentThread().getId();
        s_activity = this;

        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.scr_default);
    }

    private static void stop()
    {
        if( s_activity != null )
        {
            s_activity.closeActiveScreen();
            s_activity.m_activeScreen = null;
            s_activity.finish();
        }
    }

    public static final GameActivity getInstance()
    {
        return s_activity;
    }

    /**
     * Shared click handler for views whose tag decides the action: a DialogContext closes the top
     * dialog only when that context allows closing on click, and an AreaModal closes itself. Any
     * other tag is ignored.
     */
    public void onClick( View v )
    {
        Object tag = v.getTag();

        if( tag instanceof DialogContext )
        {
            DialogContext ctx = (DialogContext) tag;

            if( ctx.isCloseableOnClick() )
            {
                closeDialog();
            }
        }
        else if( tag instanceof AreaModal )
        {
            ( (AreaModal) tag ).close();
        }
    }

    public static final Bitmap getDefaultBitmap()
    {
        return s_defaultBitmap;
    }

    /**
     * The Menu key opens the custom menu, but the event still goes to super afterwards.
     */
    @Override
    public boolean onKeyDown( int keycode, KeyEvent event )
    {
        if( keycode == KeyEvent.KEYCODE_MENU )
        {
            openOptionsMenu();
        }

        return super.onKeyDown(keycode, event);
    }

    /**
     * The old screen gets close() and not onDestroy(); the new screen's view group replaces the
     * whole content view, and the window keeps the display on from then on.
     */
    public synchronized void openScreen( final Screen screen )
    {
        if( m_activeScreen != null )
        {
            m_activeScreen.close();
        }

        m_activeScreen = screen;

        setContentView(m_activeScreen.getViewGroup());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * m_activeScreen stays set after onDestroy; stop() nulls it separately.
     */
    public synchronized void closeActiveScreen()
    {
        if( m_activeScreen != null )
        {
            m_activeScreen.onDestroy();
        }
    }
    
    public synchronized Screen getActiveScreen()
    {
        return m_activeScreen;
    }

    /**
     * Inserts the area's view into the current screen and does nothing when no screen is active.
     * An area that already has a parent is added at index 0 of that parent. Singleton,
     * drag-and-drop and modal areas go next to the screen's drag-and-drop view, and other areas go
     * just above the screen's top view. An area annotated with AttachViewId instead goes into that
     * child at index 0.
     */
    public synchronized void openArea( AndroidArea area )
    {
        Screen screen = m_activeScreen;

        if( screen != null )
        {
            // True for areas annotated SingletonArea or DnDArea and for any IModal.
            boolean onScreen =
                area.getClass().isAnnotationPresent(SingletonArea.class) || area.getClass().isAnnotationPresent(DnDArea.class) || area instanceof IModal ? true : false;
            ViewGroup layout = area.getViewGroup();
            ViewGroup parent = area.getParent();
            View targetView = null;

            if( parent == null )
            {
                parent = screen.getViewGroup();

                if( onScreen )
                {
                    // The location layout's view is tried first and the battle layout's second;
                    // when neither exists, targetView stays null and the area goes to index 0.
                    targetView = findViewById(R.id.id_location_dnd);

                    if( targetView == null )
                    {
                        targetView = findViewById(R.id.id_battle_dnd);
                    }
                }
                else
                {
                    targetView = Screen.getTopView(screen);
                    
                    AttachViewId id = area.getClass().getAnnotation(AttachViewId.class);
                    
                    if( id != null )
                    {
                        // The container becomes the child with the annotated id, and targetView is
                        // cleared so the area lands at index 0 of that container.
                        parent = (ViewGroup) parent.findViewById(id.value());
                        targetView = null;
                    }
                }
            }

            int position = 0;

            if( targetView != null )
            {
                // Later children draw on top. With the target at index 3, a DnD area is inserted
                // at 3, just beneath the target, and any other area at 4, just above it.
                position = parent.indexOfChild(targetView) + ( area.getClass().isAnnotationPresent(DnDArea.class) ? 0 : 1 );
            }

            parent.addView(layout, position);

            // addView gives the view default layout params when it had none, so params is non-null
            // here; full-screen and modal areas are then stretched to fill the parent.
            if( area.getClass().isAnnotationPresent(FullScreenArea.class) || area instanceof IModal )
            {
                ViewGroup.LayoutParams params = layout.getLayoutParams();

                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                layout.requestLayout();
            }

            // bringToFront moves the view to the last child position so it draws above its
            // siblings.
            if( area.getClass().isAnnotationPresent(SingletonArea.class) )
            {
                layout.bringToFront();
            }
        }
    }

    /**
     * Clears the menu-area reference whatever area is closed, detaches the view on the UI thread
     * and then calls onDestroy. runOnUiThread runs immediately when already on the UI thread, so
     * the view is removed before onDestroy there. From other threads, onDestroy may run before the
     * removal.
     */
    public synchronized void closeArea( AndroidArea area )
    {
        m_activeMenuArea = null;

        final ViewGroup layout = area.getViewGroup();

        if( layout != null )
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The parent is read when the runnable runs, so a view that is already
                    // detached is skipped.
                    ViewParent parent = layout.getParent();

                    if( parent instanceof ViewGroup )
                    {
                        ( (ViewGroup) parent ).removeView(layout);
                    }
                }
            });
        }

        area.onDestroy();
    }

    public FontStorage getFontStorage()
    {
        return s_fontStorage;
    }

    /**
     * Builds a default dialog on the UI thread. A null context falls back to the application
     * context, and the method returns silently if that is null too. A bitmap icon wins over
     * iconId, which is used only when greater than zero. Buttons are added in left, right, neutral
     * order, each only when its label is non-null. Any failure is logged and the location screen
     * is opened instead.
     */
    public void showDialog( Context context, Bitmap icon, String title, String text, final View view, String left, final OnButtonClickListener leftInterface, String right,
                           final OnButtonClickListener rightInterface, String neutral, final OnButtonClickListener neutralInterface, final OnCancelListener cancelInterface,
                           int iconId )
    {
        if( context == null )
        {
            context = getApplicationContext();
        }

        if( context == null )
        {
            return;
        }

        final Context finalContext = context;
        final IDialogBuilder dlg = AbstractDialogBuilder.createDefaultDialogBuilder();
        final Bitmap bitmap = icon == null ? null : Bitmap.createBitmap(icon);
        final Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if( bitmap != null )
                    {
                        dlg.setImageBitmap(bitmap);
                    }
                    else if( iconId > 0 )
                    {
                        dlg.setImageResource(iconId);
                    }

                    if( title != null )
                    {
                        dlg.setTitle(title);
                    }

                    if( text != null )
                    {
                        dlg.setText(text);
                    }

                    if( view != null )
                    {
                        // The custom view is centred in a new wrapper; it must not already have a
                        // parent, or addView throws IllegalStateException, which the catch below
                        // turns into openLocation.
                        LinearLayout li = new LinearLayout(finalContext);
                        li.setGravity(Gravity.CENTER);
                        li.addView(view);
                        dlg.setCustomView(li);
                    }

                    if( left != null )
                    {
                        dlg.addButton(left, leftInterface);
                    }

                    if( right != null )
                    {
                        dlg.addButton(right, rightInterface);
                    }

                    if( neutral != null )
                    {
                        dlg.addButton(neutral, neutralInterface);
                    }

                    if( cancelInterface != null )
                    {
                        dlg.setOnCancelListener(cancelInterface);
                    }

                    dlg.show();
                }
                catch( Throwable e )
                {
                    Log.e("GameActivity", "Unable to show dialog", e);
                    openLocation();
                }
            }
        };

        // Runs inline on the UI thread so the dialog exists before this method returns; other
        // threads post it.
        if( Thread.currentThread().getId() == uiThreadId )
        {
            r.run();
        }
        else
        {
            runOnUiThread(r);
        }
    }

    public void openLocation()
    {
        // The new location screen is handed to a WaitScreen, and only the WaitScreen is
        // initialised here.
        new WaitScreen(new LocationScreen()).init();
    }

    /**
     * An open dialog is cancelled and nothing else happens. Otherwise a locked screen always leads
     * to exitGame, and an unlocked screen handles Back itself when its onBackPressed returns true.
     * With no screen, or when the screen returns false, exitGame runs.
     */
    @Override
    public void onBackPressed()
    {
        if( !cancelDialog() )
        {
            Screen screen = m_activeScreen;
            boolean bbb=false;
            if( screen != null )
            {
                if( screen.isLocked() )
                {
                    bbb=true;
                    exitGame(null);
                }
                else
                {
                    bbb = screen.onBackPressed();
                }
            }

            if( !bbb )
            {
                exitGame(null);
            }
        }
    }

    /**
     * Closes the top dialog without the cancel flag; cancelDialog passes true to destroyContext
     * instead.
     */
    public boolean closeDialog()
    {
        return closeDialogInternal(false);
    }

    public boolean cancelDialog()
    {
        return closeDialogInternal(true);
    }

    /**
     * Returns true whenever the top content child is a dialog, even when its removal is only
     * posted to the UI thread and has not happened yet; only the topmost dialog is affected.
     */
    private boolean closeDialogInternal( boolean isCancel )
    {
        final ViewGroup rootLayout = (ViewGroup) findViewById(android.R.id.content);
        final int count = rootLayout.getChildCount();

        if( count > 0 )
        {
            final View topView = rootLayout.getChildAt(count - 1);

            if( topView.getId() == R.id.id_dialog_layout )
            {
                if( Thread.currentThread().getId() == uiThreadId )
                {
                    AbstractDialogBuilder.destroyContext((DialogContext) topView.getTag(), isCancel);
                    rootLayout.removeView(topView);
                }
                else
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AbstractDialogBuilder.destroyContext((DialogContext) topView.getTag(), isCancel);
                            rootLayout.removeView(topView);
                        }
                    });
                }

                return true;
            }
        }

        return false;
    }
    
    /**
     * One-button dialog with a resource icon and no bitmap.
     */
    public void showDialog( Context context, int imageResourceId, String title, String text, String accept, OnButtonClickListener clickInterface )
    {
        showDialog(context, null, title, text, null, accept, clickInterface, null, null, null, null, null, imageResourceId);
    }

    /**
     * Dialog with a picture and a custom widget but no text; iconId 0 means only the bitmap can
     * supply the icon.
     */
    public void showDialog( Context context, Bitmap pict, String title, View customWidget, String accept, OnButtonClickListener clickInterface )
    {
        showDialog(context, pict, title, null, customWidget, accept, clickInterface, null, null, null, null, null, 0);
    }

    /**
     * Message with no buttons; it closes through cancel or click handling only.
     */
    public void showMessage( Context context, Bitmap pict, String title, String text, int imageResource )
    {
        showDialog(context, pict, title, text, null, null, null, null, null, null, null, null, imageResource);
    }

    public static void setExitStrings( String warning, String yes, String no )
    {
        s_exitGameStrings = new String[] {warning, yes, no};
    }

    /**
     * Without exit strings the game closes at once. Otherwise a confirmation shows the warning:
     * yes closes the game, and no calls onFailed on a location or battle screen and does nothing
     * for other screens.
     */
    public void exitGame( String reason )
    {
        if( s_exitGameStrings == null )
        {
            closeGame();
        }
        else
        {
            // MessageFormat fills placeholder {0} of the warning with the game name; single quotes
            // in the warning text act as MessageFormat escapes.
            AbstractDialogBuilder.createDefaultDialogBuilder().setText(MessageFormat.format(s_exitGameStrings[0], "Illodemiur")).addButton(s_exitGameStrings[1], new OnButtonClickListener()
            {
                @Override
                public void onClick()
                {
                    closeGame();
                }
            }).addButton(s_exitGameStrings[2], new OnButtonClickListener()
            {
                @Override
                public void onClick()
                {
                    if( m_activeScreen instanceof LocationScreen )
                    {
                        ( (LocationScreen) m_activeScreen ).onFailed();
                    }
                    else if( m_activeScreen instanceof BattleScreen )
                    {
                        ( (BattleScreen) m_activeScreen ).onFailed();
                    }
                }
            }).show();
        }
    }

    /**
     * Works only on a location or battle screen while no menu area is open. On the
     * COMMENT_ENTRY_NUMBER-th entry, with strings loaded, it shows the prompt once; every prompt
     * button reopens this method, which then builds the menu because the flag is already set.
     * Otherwise it builds the menu view and adds it on top of the content.
     */
    @SuppressLint("InflateParams")
    @Override
    public void openOptionsMenu()
    {
        if( m_activeScreen != null && ( m_activeScreen instanceof LocationScreen || m_activeScreen instanceof BattleScreen ) && m_activeMenuArea == null )
        {
            final IStoredPreferences pref = IDRMotor.getApplication().getPreferences();
            // Defaults to 1 when the preference has never been stored.
            final int counter = pref.getInteger("entrycounter", 1);

            if( counter == COMMENT_ENTRY_NUMBER && s_stringsMenu != null && !s_commentHasBeenShow )
            {
                // Set before showing so that re-entry from the prompt's buttons reaches the menu
                // branch.
                s_commentHasBeenShow = true;

                AbstractDialogBuilder.createDefaultDialogBuilder().setText(s_stringsMenu[9]).
                                      addButton(s_stringsMenu[6], new OnButtonClickListener()
                {
                    @Override
                    public void onClick()
                    {
                        openOptionsMenu();
                        openMarket(); 
                    }
                }).addButton(s_stringsMenu[7], new OnButtonClickListener()
                {
                    @Override
                    public void onClick()
                    {
                        // Stores counter - 1 (4), so the stored value no longer equals
                        // COMMENT_ENTRY_NUMBER.
                        pref.putInteger("entrycounter", counter - 1);
                        openOptionsMenu();
                    }
                }).addButton(s_stringsMenu[8], new OnButtonClickListener()
                {
                    @Override
                    public void onClick()
                    {
                        openOptionsMenu();
                    }
                }).setOnCancelListener(new OnCancelListener()
                {
                    @Override
                    public void onCancel()
                    {
                        pref.putInteger("entrycounter", counter - 1);
                        openOptionsMenu();
                    }
                }).show();
            }
            else
            {
                final ViewGroup rootLayout = (ViewGroup) findViewById(android.R.id.content);
                LayoutInflater inflater = LayoutInflater.from(s_activity);
                // Inflated without a parent; the builder wraps it, and the wrapper is what gets
                // added to the content and removed by closeDialog(View).
                final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.menu, null);
                GModernDialogBuilder builder = new GModernDialogBuilder();
                builder.setCustomView(layout);
                final View dialog = builder.buildView();
                // Captured when the menu is built, so the entries act on this screen even if
                // another one opens meanwhile.
                final Screen screen = m_activeScreen;
    
                final LinearLayout imSettings = (LinearLayout) layout.findViewById(R.id.id_menu_settings);
                imSettings.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        // A new area is created only when there is no screen or switchTo returns
                        // false; the listener is cleared first so repeated taps cannot create a
                        // second area.
                        if( screen == null || !screen.switchTo(SettingsArea.class) )
                        {
                            imSettings.setOnClickListener(null);
                            m_activeMenuArea = new SettingsArea();
                            m_activeMenuArea.init();
                            closeDialog(dialog);
                        }
                    }
                });
    
                final LinearLayout imTasks = (LinearLayout) layout.findViewById(R.id.id_menu_tasks);
                imTasks.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                       // With && binding tighter than ||, QuestArea is tried only if switching to
                       // TasksArea fails, and a new TasksArea is created only when both fail.
                       if( screen == null || !screen.switchTo(TasksArea.class) && !screen.switchTo(QuestArea.class) )
                        {
                            imTasks.setOnClickListener(null);
                            m_activeMenuArea = new TasksArea();
                            m_activeMenuArea.init();
                            closeDialog(dialog);
                        }
                    }
                });
    
                final LinearLayout imAchievs = (LinearLayout) layout.findViewById(R.id.id_menu_achievs);
                imAchievs.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        if( screen == null || !screen.switchTo(AchievmentsArea.class) )
                        {
                            imAchievs.setOnClickListener(null);
                            m_activeMenuArea = new AchievmentsArea();
                            m_activeMenuArea.init();
                            closeDialog(dialog);
                        }
                    }
                });
    
                final LinearLayout imOptions = (LinearLayout) layout.findViewById(R.id.id_menu_options);
                imOptions.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        if( screen == null || !screen.switchTo(FilterArea.class) )
                        {
                            imOptions.setOnClickListener(null);
                            // FilterArea is not stored in m_activeMenuArea, so the menu can be
                            // reopened while it is shown.
                            new FilterArea().init();
                            closeDialog(dialog);
                        }
                    }
                });
    
                final LinearLayout imMap = (LinearLayout) layout.findViewById(R.id.id_menu_map);
                imMap.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        // Cleared before the switchTo check, so after a successful switch the menu
                        // stays open and this entry no longer responds.
                        imMap.setOnClickListener(null);
    
                        if( screen == null || !screen.switchTo(MiniMapArea.class) )
                        {
                            m_activeMenuArea = new MiniMapArea();
                            m_activeMenuArea.init();
                            closeDialog(dialog);
                        }
                    }
                });
    
                final LinearLayout imExit = (LinearLayout) layout.findViewById(R.id.id_menu_exit);
                imExit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        imExit.setOnClickListener(null);
                        // The exit confirmation, or the immediate close, happens before the menu
                        // view is removed.
                        exitGame(null);
                        closeDialog(dialog);
                    }
                });
    
                // When no strings are set, the labels from the menu layout remain.
                if( s_stringsMenu != null )
                {
                    TextView ta = (TextView) layout.findViewById(R.id.id_menu_settings_text);
                    ta.setText(s_stringsMenu[0]);
                    
                    ta = (TextView) layout.findViewById(R.id.id_menu_tasks_text);
                    ta.setText(s_stringsMenu[1]);
                    
                    ta = (TextView) layout.findViewById(R.id.id_menu_options_text);
                    ta.setText(s_stringsMenu[2]);
                    
                    ta = (TextView) layout.findViewById(R.id.id_menu_achievs_text);
                    ta.setText(s_stringsMenu[3]);
                    
                    ta = (TextView) layout.findViewById(R.id.id_menu_map_text);
                    ta.setText(s_stringsMenu[4]);
                    
                    ta = (TextView) layout.findViewById(R.id.id_menu_exit_text);
                    ta.setText(s_stringsMenu[5]);
                }
    
                rootLayout.addView(dialog);
            }
        }
    }
    
    /**
     * Asks the system to view this package's page through a market: URI; any failure, such as no
     * app handling the intent, ends in a toast.
     */
    protected void openMarket()
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            
            startActivity(intent);
        }
        catch( Throwable e )
        {            
            Toasts.show("Market not found.");
        }
    }

    /**
     * Called only from menu click listeners, which run on the UI thread, so the view is removed
     * directly. The context is always destroyed as a cancel.
     */
    private void closeDialog( View dialog )
    {
        DialogContext dialogContext = (DialogContext) dialog.getTag();
        ViewGroup parent = (ViewGroup) dialog.getParent();

        AbstractDialogBuilder.destroyContext(dialogContext, true);
        parent.removeView(dialog);
    }

    public AndroidArea getActiveMenuArea()
    {
        return m_activeMenuArea;
    }

    public static void setMenuStrings( String[] menu )
    {
        s_stringsMenu = menu;
    }
    
    @Override
    public String getLocalClassName()
    {
        // A fixed name is returned whatever subclass is running.
        return "ru.ralladex.client.Illodemiur";
    }
    
    /**
     * The engine stops first, then registered controllables, shared singletons and the resource
     * cache are cleared. s_activity is nulled so static callers find no instance, and the process
     * exits with status 1.
     */
    public void closeGame()
    {
        IDRMotor.stop(false);

        ControllableRegistrator.stopAndUnregisterAll();
        SingletonModels.clearSingletons();
        FileSystemResourceStorage.clearCache();
        
        s_activity = null;
        Runtime.getRuntime().exit(1);
    }

    /**
     * Requires a live s_activity to build and start the intent. The new instance's onCreate calls
     * stop(), which finishes the launching instance.
     */
    public static void start( Class<? extends GameActivity> activity )
    {
        Intent intent = new Intent(s_activity, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        s_activity.startActivity(intent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        if( Thread.currentThread().getId() == uiThreadId )
        {
            // Swapping in the default layout detaches the current screen's view group from this
            // window.
            setContentView(R.layout.scr_default);
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setContentView(R.layout.scr_default);
                }
            });
        }
        
        finish();
    }

    /**
     * Callback from areas as IAndroidAreaListener; it clears the menu area so the menu can open
     * again.
     */
    @Override
    public void onClose()
    {
        m_activeMenuArea = null;
    }

    /**
     * Empties every subdirectory of the cache directory; files directly in it and the emptied
     * subdirectories themselves remain.
     */
    public void cleanCache()
    {
        final File cacheDir = AndroidUtils.getCacheDir(this);

        if( cacheDir != null && cacheDir.isDirectory() )
        {
            String list[] = cacheDir.list();

            for( String child : list )
            {
                File child_dir = new File(cacheDir, child);

                if( child_dir != null && child_dir.isDirectory() )
                {
                    deleteDir(child_dir);
                }
            }
        }
    }

    /**
     * Depth-first: each child directory is emptied before its own delete, since File.delete fails
     * on non-empty directories; delete results are ignored and dir itself is kept.
     */
    private void deleteDir( final File dir )
    {
        String list[] = dir.list();

        for( String child : list )
        {
            File child_dir = new File(dir, child);

            if( child_dir != null )
            {
                if( child_dir.isDirectory() )
                {
                    deleteDir(child_dir);
                }

                child_dir.delete();
            }
        }
    }
}
