/*
 * Shows an item icon with a quantity badge and a name, inflated into this LinearLayout. draw
 * repaints the icon and the badge together and does nothing until an icon bitmap is set, so a
 * quantity given first appears only once setSignImage is called.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.ralladex.client.android.R;
import ru.ralladex.client.core.utils.StringUtils;

public class GItemView extends LinearLayout
{
  private ImageView m_sign = null;
  private GBorderedTextView m_number = null;
  private GTextView m_name = null;

  private Bitmap m_image = null;
  /**
   * Starts at 0. A quantity of 1 or less leaves the badge empty: 5 shows its formatted number, and
   * 1 shows nothing.
   */
  private int m_quantity = 0;

  public GItemView(Context context)
  {
    super(context);
    init(context);
  }

  public GItemView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  private void init(Context context)
  {
    LayoutInflater.from(context).inflate(R.layout.gview_item, this, true);

    m_sign = (ImageView) findViewById(R.id.id_viewitem_image);
    m_number = (GBorderedTextView) findViewById(R.id.id_viewitem_number);
    m_name = (GTextView) findViewById(R.id.id_viewitem_name);
  }
  
  public void setSignImage(Bitmap bm)
  {
    m_image = bm;
    draw();
  }
  
  private void draw()
  {
    if (m_image != null)
    {
      m_sign.setImageBitmap(m_image);
      if (m_quantity > 1)
      {
        m_number.setText(StringUtils.number(m_quantity));
      } else
      {
        m_number.setText("");
      }
    }
  }
  
  public void setName(String name)
  {
    m_name.setText(name);
  }
  
  public void setNumber(Integer number)
  {
    // A null number counts as a single item, which hides the badge.
    if (number == null)
    {
      m_quantity = 1;
    } else
    {
      m_quantity = number;
    }
    draw();
  }
}
