/*
 * Shows an icon, a progress bar and a current/max label stacked in a FrameLayout. setResIDs picks
 * the icon and the bar drawable; setData maps a value range onto the bar.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ru.ralladex.client.android.R;

public class GProgressbarWithSignAndNumber extends FrameLayout
{

  private ImageView m_sign = null;
  private GTextView m_number = null;
  private ProgressBar m_progress = null;

  public GProgressbarWithSignAndNumber(Context context)
  {
    super(context);
    init(context);
  }

  public GProgressbarWithSignAndNumber(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  private void init(Context context)
  {
    // The layout is inflated without a root and then added as the only child.
    View child = LayoutInflater.from(context).inflate(
        R.layout.gview_sign_progessbar_number, null, true);
    m_sign = (ImageView) child
        .findViewById(R.id.id_gview_sign_progressbar_number_sign);
    m_number = (GTextView) child
        .findViewById(R.id.id_gview_sign_progressbar_number_number);
    m_progress = (ProgressBar) child
        .findViewById(R.id.id_gview_sign_progressbar_number_progressbar);
    addView(child);
  }
  
  public void setResIDs(int signResID, int progressDrawable)
  {
    m_sign.setImageResource(signResID);
    m_progress.setProgressDrawable(getResources().getDrawable(progressDrawable));
  }
  
  /**
   * The bar counts from zero, so the range is shifted by min: with min 10, max 50 and current 30,
   * the bar gets max 40 and progress 20, while the label reads 30/50.
   */
  @SuppressWarnings("deprecation")
  public void setData(int min, int max, int current)
  {
    m_progress.setMax(max - min);
    m_progress.setProgress(current - min);
    m_number.setText(current + "/"
        + max);
  }
}
