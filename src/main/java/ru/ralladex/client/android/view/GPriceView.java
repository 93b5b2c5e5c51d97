/*
 * Shows a price as an icon next to a text value, inflated into this LinearLayout. The icon can
 * come from a layout attribute, falling back to a default drawable, or be set later with
 * setSignResId.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.ralladex.client.android.R;

public class GPriceView extends LinearLayout
{
  private ImageView m_sign = null;
  private GTextView m_number = null;

  public GPriceView(Context context)
  {
    super(context);
    init(context, null);
  }

  public GPriceView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs)
  {
    LayoutInflater.from(context).inflate(R.layout.gview_price, this, true);

    m_sign = (ImageView) findViewById(R.id.id_priceview_sign);
    m_number = (GTextView) findViewById(R.id.id_priceview_value);

    if (attrs != null)
    {
      // The first styleable attribute is read as a resource id; the array is recycled in finally
      // even if setting the image fails.
      TypedArray ta = context.obtainStyledAttributes(attrs,
          R.styleable.GPriceView, 0, 0);
      try
      {
        int iconDrawable = ta.getResourceId(0, R.drawable.anf0098);
        m_sign.setImageResource(iconDrawable);
      } finally
      {
        ta.recycle();
      }
    }
  }
  
  public void setSignResId(int resId)
  {
    m_sign.setImageResource(resId);
  }
  
  public void setText(String value)
  {
    m_number.setText(value);
  }
  
  public void setSignSize(int width, int height)
  {
    // LayoutParams here is LinearLayout's, so the icon's parent in the layout must be a
    // LinearLayout; requestLayout applies the new size.
    LayoutParams params = (LayoutParams) m_sign.getLayoutParams();
    params.width = width;
    params.height = width; // на всякий случай установим такую же высоту как и ширина
    m_sign.requestLayout();
  }
}
