/*
 * Builder for a dialog with a title, text, an image, a custom view, buttons with argument-free
 * click callbacks and a cancel callback; each setter returns the builder so calls chain, ending
 * with show() or buildView().
 */
package ru.ralladex.client.android.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface IDialogBuilder {
    interface OnButtonClickListener {
        void onClick();
    }

    interface OnCancelListener {
        void onCancel();
    }

    IDialogBuilder setTitle(String title);

    IDialogBuilder setText(String text);

    IDialogBuilder setImageResource(int id);

    IDialogBuilder setImageDrawable(Drawable drawable);

    IDialogBuilder setImageBitmap(Bitmap bitmap);

    IDialogBuilder setCustomView(View view);

    IDialogBuilder addButton(String text, OnButtonClickListener listener);

    IDialogBuilder setOnCancelListener(OnCancelListener listener);

    void show();

    View buildView();
}
