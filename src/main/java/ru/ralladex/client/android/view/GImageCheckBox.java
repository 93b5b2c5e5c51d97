/*
 * A plain CheckBox subclass that forwards the three standard view constructors, so it can be
 * declared in layouts and styled like any checkbox.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class GImageCheckBox extends CheckBox
{
  public GImageCheckBox(Context context)
  {
    super(context);
  }

  public GImageCheckBox(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public GImageCheckBox(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
}
