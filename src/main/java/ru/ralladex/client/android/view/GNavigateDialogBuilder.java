/*
 * Builds a paged dialog: views added with addPage go into a ViewFlipper in order, and left and
 * right arrows move between them with sliding animations. Text, custom views and action buttons
 * are refused, so content comes only from pages and an optional AndroidArea. buildUI must run
 * before previous, next or getFlipper are useful, because it sets the flipper. After each move's
 * entry animation ends, registered flip listeners get the new page index; destroy drops the area,
 * the flipper's touch listener and all listeners.
 */
package ru.ralladex.client.android.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.ui.AndroidArea;

public class GNavigateDialogBuilder extends AbstractDialogBuilder
{

  private ViewFlipper flipper = null;
  /**
   * Added to the DialogContext first, ahead of any areas carried by page tags.
   */
  private AndroidArea content = null;

  private final List<View> pages = new ArrayList<View>();

  /**
   * Being a set, it ignores a second add of the same listener and gives no fixed notification
   * order; access locks the set.
   */
  protected final Set<IDialogFlipperListener> m_listeners = new HashSet<IDialogFlipperListener>();

  /**
   * Always throws, since content must come from pages.
   */
  @Override
  public IDialogBuilder setCustomView(View view)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public IDialogBuilder addButton(String title, IDialogBuilder.OnButtonClickListener listener)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public IDialogBuilder setText(String text)
  {
    throw new UnsupportedOperationException();
  }

  public GNavigateDialogBuilder addPage(View page)
  {
    pages.add(page);
    return this;
  }

  @Override
  View buildUI()
  {
    LayoutInflater inflater = LayoutInflater.from(activity);

    int layoutId = R.layout.gview_navigate_dialog_nothing;
    if (title != null && image != null)
    {
      layoutId = R.layout.gview_navigate_dialog_all;
    } else if (title != null)
    {
      layoutId = R.layout.gview_navigate_dialog_title;
    } else if (image != null)
    {
      layoutId = R.layout.gview_navigate_dialog_image;
    }
    View dialog = inflater.inflate(layoutId, null);

    TextView titleView = (TextView) dialog
        .findViewById(R.id.id_dialog_content_title);
    ImageView imageView = (ImageView) dialog
        .findViewById(R.id.id_dialog_modern_image);

    Button closeButton = (Button) dialog.findViewById(R.id.id_dialog_close);

    flipper = (ViewFlipper) dialog.findViewById(R.id.id_dialog_content_flipper);
    final Button leftButton = (Button) dialog
        .findViewById(R.id.id_dialog_left);
    final Button rightButton = (Button) dialog
        .findViewById(R.id.id_dialog_right);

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

    if (closeButton != null)
    {
      closeButton.setOnClickListener(new DefaultCloseOperation());
    }

    List<AndroidArea> androidAreas = new ArrayList<AndroidArea>();

    if (content != null)
    {
      androidAreas.add(content);
    }

    if (pages.size() > 0)
    {
      for (View p : pages)
      {
        // A page tagged with an AndroidArea has it registered in the DialogContext.
        Object tag = p.getTag();
        if (tag != null && tag instanceof AndroidArea)
        {
          androidAreas.add((AndroidArea) tag);
        }
        flipper.addView(p);
      }
    }

    // One listener serves both arrows, dispatching by view id, and refreshes their enabled state
    // after each move.
    View.OnClickListener navigateListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (v.getId() == R.id.id_dialog_left)
        {
          previous();
        } else if (v.getId() == R.id.id_dialog_right)
        {
          next();
        }
        updateNavigateButtons(flipper, leftButton, rightButton);
      }
    };

    leftButton.setOnClickListener(navigateListener);
    rightButton.setOnClickListener(navigateListener);
    updateNavigateButtons(flipper, leftButton, rightButton);

    // No button delegator, since this dialog has no action buttons.
    DialogContext context = new DialogContext(null, cancelListener, false,
        androidAreas);
    dialog.setTag(context);

    return dialog;
  }

  /**
   * Enables left unless the first page is shown and right unless the last is shown; with three
   * pages and index 2 shown, left is enabled and right disabled.
   */
  public static void updateNavigateButtons(ViewFlipper flipper, Button left,
      Button right)
  {
    int childIdx = flipper.getDisplayedChild();
    int count = flipper.getChildCount();
    left.setEnabled(childIdx > 0);
    right.setEnabled(childIdx < count - 1);
  }

  /**
   * Slides the new page in from the left. ViewAnimator wraps to the last page when this is called
   * on the first page, and the disabled left arrow prevents that in normal use.
   */
  public void previous()
  {
    flipper.setInAnimation(flipper.getContext(), R.anim.in_from_left);
    flipper.setOutAnimation(flipper.getContext(), R.anim.out_to_right);

    flipper.showPrevious();
    showAnimation();
  }

  public void next()
  {
    flipper.setInAnimation(flipper.getContext(), R.anim.in_from_right);
    flipper.setOutAnimation(flipper.getContext(), R.anim.out_to_left);

    flipper.showNext();
    showAnimation();
  }

  public ViewFlipper getFlipper()
  {
    return flipper;
  }

  public void setArea(AndroidArea area)
  {
    this.content = area;
  }

  /**
   * Attaches a fresh listener to the current entry animation, so fireOnActive runs once the page
   * has slid in, with the index then displayed.
   */
  private void showAnimation()
  {
    flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener()
    {

      @Override
      public void onAnimationStart(Animation animation)
      {
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }

      @Override
      public void onAnimationEnd(Animation animation)
      {
        fireOnActive(flipper.getDisplayedChild());
      }
    });

  }

  /**
   * Locks the set while iterating, so concurrent add or remove calls cannot change it mid-loop.
   */
  protected void fireOnActive(int id)
  {
    if (!m_listeners.isEmpty())
    {
      synchronized (m_listeners)
      {
        for (IDialogFlipperListener l : m_listeners)
        {
          l.onActive(id);
        }
      }
    }
  }

  public void addFlipListener(IDialogFlipperListener listener)
  {
    synchronized (m_listeners)
    {
      m_listeners.add(listener);
    }
  }

  public void removeFlipListener(IDialogFlipperListener listener)
  {
    synchronized (m_listeners)
    {
      m_listeners.remove(listener);
    }
  }

  public void clearFlipListeners()
  {
    synchronized (m_listeners)
    {
      m_listeners.clear();
    }
  }

  /**
   * Also works before buildUI, since the flipper is checked for null.
   */
  @Override
  public void destroy()
  {
    content = null;

    if(getFlipper() != null) {
      getFlipper().setOnTouchListener(null);
    }

    clearFlipListeners();
  }

  public static interface IDialogFlipperListener
  {
    public void onActive(int id);
  }

}
