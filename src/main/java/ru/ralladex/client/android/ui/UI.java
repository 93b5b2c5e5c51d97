/*
 * Base for UI helpers that reach the current GameActivity singleton for dialogs, messages, the
 * active screen and its lock. Each method checks that GameActivity.getInstance() is not null and
 * otherwise does nothing, with getActiveScreen returning null.
 */
package ru.ralladex.client.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.view.IDialogBuilder;

public class UI {

    public void showDialog(Context context, Bitmap icon, final String title,
            String message, View view, String leftText,
            IDialogBuilder.OnButtonClickListener leftInterface, String rightText,
            IDialogBuilder.OnButtonClickListener rightInterface, String neutralText,
            IDialogBuilder.OnButtonClickListener neutralInterface,
            IDialogBuilder.OnCancelListener cancelInterface, int mode) {
    	
        GameActivity ga = GameActivity.getInstance();
        if (ga != null) {
            ga.showDialog(context, icon, title,
                    message, view, leftText,
                    leftInterface, rightText,
                    rightInterface, neutralText,
                    neutralInterface,
                    cancelInterface, mode);
        }
    }
	
    /**
     * A message is a dialog with no custom view, buttons or listeners, so only the icon, title and
     * text are shown.
     */
    public void showMessage(Context context, Bitmap icon, final String title,
            String message, int mode) {
    	
        GameActivity ga = GameActivity.getInstance();
        if (ga != null) {
            ga.showDialog(context, icon, title, message, null, null, null, null, null, null, null, null, mode);
        }
    }

    public void closeDialog() {
        GameActivity ga = GameActivity.getInstance();
        if (ga != null) {
            ga.closeDialog();
        }
    }

    public Screen getActiveScreen() {
        Screen screen = null;
        GameActivity ga = GameActivity.getInstance();
        if (ga != null) {
            screen = ga.getActiveScreen();
        }
        return screen;
    }

    /**
     * Acts on whichever screen is active at the time of the call, so a lock and its unlock reach
     * different screens if the active screen changes between them.
     */
    protected void lock() {
        Screen screen = getActiveScreen();
        if (screen != null) {
            screen.lock();
        }
    }

    protected void unlock() {
        Screen screen = getActiveScreen();
        if (screen != null) {
            screen.unlock();
        }
    }
}
