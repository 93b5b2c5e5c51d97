/*
 * Fluent builder base for in-game dialogs drawn as views over the activity content rather than as
 * system dialog windows. Setters store the title, image, text, custom view, buttons and cancel
 * listener and return the builder for chaining; subclasses turn these into a view in buildUI, and
 * show attaches that view on the UI thread. Closing finds a DialogContext stored as a view tag,
 * and destroyContext then optionally runs the cancel listener, detaches button listeners and
 * destroys any attached areas.
 */
package ru.ralladex.client.android.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.IllodemiurActivity;
import ru.ralladex.client.android.ui.AndroidArea;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public abstract class AbstractDialogBuilder implements IDialogBuilder, AndroidArea.IRemovable {

    protected GameActivity activity;

    protected String title;
    protected View customView;
    protected Drawable image;
    protected String text;
    protected List<ButtonData> buttons = new ArrayList<ButtonData>();
    protected OnCancelListener cancelListener;

    protected AbstractDialogBuilder() {
        // The builder is bound to whatever game activity exists when it is created; resources, the
        // UI thread and closing all go through that activity.
        activity = GameActivity.getInstance();
    }

    @Override
    public IDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public IDialogBuilder setImageBitmap(Bitmap bm) {
        this.image = new BitmapDrawable(activity.getResources(), bm);
        return this;
    }

    @Override
    public IDialogBuilder setImageDrawable(Drawable image) {
        this.image = image;
        return this;
    }

    @Override
    public IDialogBuilder setImageResource(int res) {
        this.image = activity.getResources().getDrawable(res);
        return this;
    }

    @Override
    public IDialogBuilder setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public IDialogBuilder setCustomView(View customView) {
        this.customView = customView;
        return this;
    }

    @Override
    public IDialogBuilder addButton(String title, OnButtonClickListener listener) {
        // Buttons are kept in the order they were added.
        this.buttons.add(new ButtonData(title, listener));
        return this;
    }

    @Override
    public IDialogBuilder setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    @Override
    public void show() {
        //Должны работать в UI потоке!!!
        if (Thread.currentThread().getId() == IllodemiurActivity.uiThreadId) {
            doShow();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doShow();
                }
            });
        }
    }

    private void doShow() {
        //Должны работать в UI потоке!!!
        View dialog = buildUI();
        ViewGroup rootView = ((ViewGroup) activity.findViewById(android.R.id.content));
        // Attaching to android.R.id.content makes the dialog overlay the whole activity layout
        // instead of opening a separate window.
        rootView.addView(dialog);
    }

    @Override
    public View buildView() {
        // Unlike show, this returns the view without attaching it and without switching threads.
        return buildUI();
    }

    /** Строит пользовательский интерфейс диалоговой вкладки */
    abstract View buildUI();

    static class DefaultCloseOperation implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The click may come from any nested view; the search climbs to the ancestor tagged
            // with a DialogContext, which is the dialog root.
            final View dialog = ViewHelper.searchViewWithTagRecursive(v, DialogContext.class);
            if(dialog != null) {
                final DialogContext context = (DialogContext)dialog.getTag();
                final ViewGroup parent = (ViewGroup)dialog.getParent();
                // Cleanup runs with cancel set, so the cancel listener fires before the dialog
                // view is removed from its parent.
                AbstractDialogBuilder.destroyContext(context, true);
                if(parent != null)
                    parent.removeView(dialog);
            }
        }
    }

    /**
     * One click listener shared by all of a dialog's buttons. Listeners are looked up by button
     * id, so the buttons in one dialog need distinct ids. As an inner class it reaches the
     * builder's activity to close the dialog.
     */
    class ButtonListenDelegator implements View.OnClickListener {
        private SparseArray<Reference<OnButtonClickListener>> listeners = new SparseArray<Reference<OnButtonClickListener>>();
        private final Set<GButton> buttons = new HashSet<GButton>();

        public void register(GButton button, OnButtonClickListener listener) {
            button.setOnClickListener(this);
            // Weak references let a listener with no other strong reference be collected; in that
            // case a click only closes the dialog.
            listeners.append(button.getId(), new WeakReference<OnButtonClickListener>(listener));
            buttons.add(button);
        }

        @Override
        public void onClick(View v) {
            int buttonId = v.getId();
            OnButtonClickListener l = listeners.get(buttonId).get();

            // Listeners are detached before the dialog closes and before the callback runs, so a
            // second tap while closing fires nothing.
            unregisterAll();
            activity.closeDialog();

            if (l != null) {
                l.onClick();
            }
        }

        public void unregisterAll() {
            for (GButton button : buttons) {
                button.setOnClickListener(null);
            }
            buttons.clear();
            listeners.clear();
        }
    }

    class ButtonData {
        final String title;
        final OnButtonClickListener listener;

        public ButtonData(String title, OnButtonClickListener listener) {
            this.title = title;
            this.listener = listener;
        }

    }

    /**
     * Per-dialog state stored as the dialog root's tag so close handlers can reach it: the button
     * delegator, the cancel listener, whether a click closes the dialog, and the areas to destroy.
     */
    public static class DialogContext {
        final ButtonListenDelegator delegator;
        final OnCancelListener cancelListener;
        final boolean closeableOnClick;
        final Collection<? extends AndroidArea> androidAreas;

        public DialogContext(ButtonListenDelegator delegator,
                             OnCancelListener cancelListener,
                             boolean closeableOnClick,
                             Collection<? extends AndroidArea> androidAreas) {

            this.delegator = delegator;
            this.cancelListener = cancelListener;
            this.closeableOnClick = closeableOnClick;
            // A null area collection becomes an empty list, so destroyContext can iterate without
            // a null check; the stored collection is a read-only wrapper.
            this.androidAreas = androidAreas != null ? Collections.unmodifiableCollection(androidAreas) : Collections.<AndroidArea>emptyList();
        }

        public boolean isCloseableOnClick() {
            return closeableOnClick;
        }
    }

    /**
     * Cleanup runs in a fixed order: first the cancel callback (only when cancel is true and a
     * listener exists), then detaching the button listeners, then destroying each area.
     */
    public static void destroyContext(DialogContext context, boolean cancel) {
        if(cancel && context.cancelListener != null)
            try {
                context.cancelListener.onCancel();
            } catch (ThreadDeath td) {
                throw td;
            } catch (Throwable t) {
                // A failing cancel listener is logged rather than propagated, so the rest of the
                // cleanup still runs.
                Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, t);
            }
        if(context.delegator != null)
            context.delegator.unregisterAll();
        for(AndroidArea area : context.androidAreas)
            area.onDestroy();
    }

    public static IDialogBuilder createDefaultDialogBuilder() {
        return new GModernDialogBuilder();
    }
}
