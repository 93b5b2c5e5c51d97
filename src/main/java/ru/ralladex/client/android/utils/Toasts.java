/*
 * Shows a short toast from any thread, using a custom layout with a game text view. The public
 * method checks whether it is running on the activity's UI thread and, if not, posts the work
 * there through runOnUiThread.
 */
package ru.ralladex.client.android.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.android.view.GTextView;

public class Toasts {

    public static void show(String message) {
        final GameActivity activity = GameActivity.getInstance();
        // Comparing thread ids relies on GameActivity.uiThreadId having been recorded on the UI
        // thread beforehand.
        if (Thread.currentThread().getId() == GameActivity.uiThreadId) {
            show(activity, message);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show(activity, message);
                }
            });
        }
    }

    private static void show(Activity activity, String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);

        int layoutId = R.layout.gview_toast;
        View toastView = LayoutInflater.from(activity).inflate(
                layoutId, (ViewGroup) activity.findViewById(R.id.id_gview_toast_root));
        // The toast's default view is replaced by the inflated layout, so the message must be
        // written into its text view directly, as the next lines do.
        toast.setView(toastView);
        GTextView textView = (GTextView) toast.getView().findViewById(R.id.id_gview_toast_text);
        textView.setText(message);
        toast.show();
    }

}
