/*
 * Builds the view for a standard dialog from the fields held by the base builder: title, image,
 * text or custom view, and a row of buttons. buildUI picks one of four layouts by whether a title
 * and an image are set, then fills what that layout contains. It stores a DialogContext as the
 * view's tag, holding the button delegator, the cancel listener and any AndroidArea carried by the
 * custom view.
 */
package ru.ralladex.client.android.view;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.AndroidArea;

public class GModernDialogBuilder extends AbstractDialogBuilder
{
  @Override
  @SuppressLint("InflateParams")
  View buildUI()
  {
    LayoutInflater inflater = LayoutInflater.from(activity);
    int layoutId = R.layout.gview_modern_dialog_nothing;
    if (title != null && image != null)
    {
      layoutId = R.layout.gview_modern_dialog_all;
    } else if (title != null)
    {
      layoutId = R.layout.gview_modern_dialog_title;
    } else if (image != null)
    {
      layoutId = R.layout.gview_modern_dialog_image;
    }
    View dialog = inflater.inflate(layoutId, null);

    // Any of these lookups may return null when the chosen layout lacks that part, hence the
    // checks below.
    TextView titleView = (TextView) dialog
        .findViewById(R.id.id_dialog_content_title);
    ImageView imageView = (ImageView) dialog
        .findViewById(R.id.id_dialog_modern_image);

    Button closeButton = (Button) dialog.findViewById(R.id.id_dialog_close);

    FrameLayout customViewLayout = (FrameLayout) dialog
        .findViewById(R.id.id_dialog_content_customview);
    TextView textView = (TextView) dialog
        .findViewById(R.id.id_dialog_content_text);

    List<AndroidArea> androidAreas = new ArrayList<AndroidArea>();

    if (title != null && titleView != null)
    {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(title);
    }
    if (image != null && imageView != null)
    {
      imageView.setVisibility(View.VISIBLE);
      imageView.setImageDrawable(image);
    }

    // The custom view replaces the plain text; text is shown only when no custom view is set.
    if (customView != null)
    {
      if (customViewLayout != null)
      {
        // A custom view tagged with an AndroidArea passes it on through the DialogContext.
        final Object tag = customView.getTag();
        if (tag != null && tag instanceof AndroidArea)
        {
          final AndroidArea androidArea = (AndroidArea) tag;
          androidAreas.add(androidArea);
        }

        customViewLayout.setVisibility(View.VISIBLE);
        customViewLayout.addView(customView);
      }
    } else
    {
      // set text
      textView.setVisibility(View.VISIBLE);
      textView.setText(text);
    }

    if (closeButton != null)
    {
      closeButton.setOnClickListener(new DefaultCloseOperation());
    }

    ButtonListenDelegator delegator = null;

    if (!buttons.isEmpty())
    {
      final ViewGroup buttonsLayout = (ViewGroup) dialog
          .findViewById(R.id.id_dialog_content_buttons_layout);

      int buttonSize = buttons.size();
      for (int idx = 0; idx < buttonSize; ++idx)
      {
        ButtonData data = buttons.get(idx);

        GButton button = (GButton) inflater.inflate(
            R.layout.tmpl_dialog_button, null);
        // Each button's id is its index in the list; the third button gets id 2.
        button.setId(idx);
        button.setText(data.title);

        // The delegator is created only when there are buttons, so the DialogContext gets null
        // otherwise.
        if (delegator == null)
        {
          delegator = new ButtonListenDelegator();
        }
        delegator.register(button, data.listener);

        buttonsLayout.addView(button);
        // The button was inflated without a root, so it takes the container's default params in
        // addView; the cast therefore requires the container to be a LinearLayout. Zero width with
        // weight 1 splits the row equally.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button
            .getLayoutParams();
        lp.width = 0;
        lp.weight = 1f;

      }
    }

    DialogContext context = new DialogContext(delegator, cancelListener, false,
        androidAreas);
    dialog.setTag(context);

    // With no buttons, a tap anywhere on the dialog closes it.
    if (buttons.isEmpty())
    {
      dialog.setOnClickListener(new DefaultCloseOperation());
    }

    return dialog;
  }

  @Override
  public void destroy()
  { 
  }
}
