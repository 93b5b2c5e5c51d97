/*
 * Shows one hero as a layered card with a portrait, level badge, health and experience bars,
 * illness and spouse icons, a current-hero marker and an optional frame, all filled from an
 * ObjectData. The constructors store the data, the two bitmap models and the frame flag first.
 * init then inflates the children and calls setData(null), which redraws from whatever data is
 * already held. Portraits come from bundled drawables for two picture ids and from the portrait
 * model otherwise; the illness and spouse icons come from the second model.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class GHeroView extends AbstractAdapterItem
{
  /**
   * Drawn over the card when m_withFrame is set; otherwise the frame image gets resource 0, which
   * clears it.
   */
  private static final int FRAME_ON = R.drawable.anf0026;

  /**
   * Second bitmap model, used only for the illness and spouse icons and keyed by those property
   * values; while it is null, both icons stay hidden.
   */
  private AbstractResourceModel<Bitmap, ?> m_mdlPictures1 = null;

  private boolean m_withFrame = false;

  private ImageView m_image = null, m_spouse = null, m_illness = null, m_frame = null, m_current = null;
  private GBorderedTextView m_level = null;
  private ProgressBar m_health = null, m_expa = null;

  /**
   * Shared tint multiplied into the portrait when health is exactly zero.
   */
  private static int s_color = Color.parseColor("#C0C0C0FF");

  public GHeroView(Context context)
  {
    super(context);
    init(context);
  }

  public GHeroView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  /**
   * The fields are assigned before init so that the setData(null) call inside init already draws
   * this hero.
   */
  public GHeroView(Context context, ObjectData data,
      AbstractResourceModel<Bitmap, ?> modelPortrait,
      AbstractResourceModel<Bitmap, ?> model, boolean withFrame)
  {
    super(context);
    m_data = data;
    m_mdlPictures = modelPortrait;
    m_mdlPictures1 = model;
    m_withFrame = withFrame;
    init(context);
  }

  /**
   * The layout is inflated without a parent and attached by addView afterwards; every child must
   * be looked up before setData runs, since setData touches all of them.
   */
  private void init(Context context)
  {
    View child = LayoutInflater.from(context).inflate(
        R.layout.gview_hero, null, true);
    m_image = (ImageView) child.findViewById(R.id.id_gview_hero_image);
    m_spouse = (ImageView) child.findViewById(R.id.id_gview_hero_spouse);
    m_illness = (ImageView) child.findViewById(R.id.id_gview_hero_illness);
    m_frame = (ImageView) child.findViewById(R.id.id_gview_hero_frame);
    m_level = (GBorderedTextView) child.findViewById(R.id.id_gview_hero_level);
    m_health = (ProgressBar) child.findViewById(R.id.id_gview_hero_health);
    m_expa = (ProgressBar) child.findViewById(R.id.id_gview_hero_expa);
    m_current = (ImageView) child.findViewById(R.id.id_gview_hero_current);

    setData(null);

    addView(child);
  }

  /**
   * A null argument keeps the current data and only redraws. With no data at all, only the frame
   * is updated.
   */
  @Override
  public void setData(ObjectData data)
  {
    if (data != null)
    {
      m_data = data;
    }

    if (m_data != null)
    {
      /* Обработка корректировка рисунка в зависимости от здоровья героя
       * В призрачном состоянии рисуем рисунок серым цветом
       * В "нормальном" внешнем виде - обычным цветом*/
      Integer health = m_data.getProperty(ObjectProperty.HEALTH);
      // Bundled drawables take priority over the portrait model; if neither yields a picture, the
      // previous image stays.
      int res = getResId(m_data.getPictureId());
      if(res > -1){
        m_image.setImageResource(res);
      }else if (m_mdlPictures != null){
        Bitmap bm = m_mdlPictures.getResource(m_data.getPictureId());
        m_image.setImageBitmap(bm);
      }
      if(health != null && health == 0){
        m_image.setColorFilter(s_color, PorterDuff.Mode.MULTIPLY);
      }else{
        m_image.setColorFilter(null);
      }
      // The cast requires the portrait's parent in the layout to be a RelativeLayout. Both
      // branches set a 6 dp top margin, and the frame adds a 3 dp left margin; at density 3 that
      // is 18 px and 9 px.
      RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) m_image.getLayoutParams());
      if (m_withFrame)
      {
        params.leftMargin = (int) (3 * ViewHelper.getDensity());
        params.topMargin = (int) (6 * ViewHelper.getDensity());
      }
      else
      {
        // Скорректируем отступ изображения относительно рамки
        params.topMargin = (int) (6 * ViewHelper.getDensity());
      }
      // Makes the changed margins take effect on a view that is already laid out.
      m_image.requestLayout();

      Integer lvl = m_data.getProperty(ObjectProperty.LEVEL);
      // A level of 0 or a missing level hides the badge instead of showing 0.
      if (lvl != null && lvl > 0)
      {
        m_level.setVisibility(View.VISIBLE);
        String level = Integer.toString(lvl);
        m_level.setText(level);
      }
      else
      {
        m_level.setVisibility(View.INVISIBLE);
      }

      if (m_data.getProperty(ObjectProperty.ILLNESS) != null
          && m_mdlPictures1 != null)
      {
        m_illness.setVisibility(View.VISIBLE);
        m_illness.setImageBitmap(m_mdlPictures1.getResource(m_data.getProperty(ObjectProperty.ILLNESS)));
      }
      else
      {
        m_illness.setVisibility(View.INVISIBLE);
      }

      if (m_data.getProperty(ObjectProperty.SPOUSE) != null
            && m_mdlPictures1 != null)
      {
          m_spouse.setVisibility(View.VISIBLE);
          m_spouse.setImageBitmap(m_mdlPictures1.getResource(m_data.getProperty(ObjectProperty.SPOUSE)));
      }
      else
      {
          m_spouse.setVisibility(View.INVISIBLE);
      }

      // The bar needs both values and shows health out of the maximum.
      if (m_data.getProperty(ObjectProperty.MAX_HEALTH) != null
          && health != null)
      {
        m_health.setVisibility(View.VISIBLE);
        m_health.setMax(m_data.getProperty(ObjectProperty.MAX_HEALTH));
        m_health.setProgress(health);
      }
      else
      {
        m_health.setVisibility(View.INVISIBLE);
      }

      // The bar shows progress within the current level: with a level start of 100, a next level
      // of 250 and experience of 175, max is 150 and progress is 75.
      if (m_data.getProperty(ObjectProperty.NEXT_LEVEL_EXPA) != null
          && m_data.getProperty(ObjectProperty.CURRENT_LEVEL_EXPA) != null
          && m_data.getProperty(ObjectProperty.EXPA) != null)
      {
        m_expa.setVisibility(View.VISIBLE);
        m_expa.setMax(m_data.getProperty(ObjectProperty.NEXT_LEVEL_EXPA)
            - m_data.getProperty(ObjectProperty.CURRENT_LEVEL_EXPA));
        m_expa.setProgress(m_data.getProperty(ObjectProperty.EXPA)
            - m_data.getProperty(ObjectProperty.CURRENT_LEVEL_EXPA));
      }
      else
      {
        m_expa.setVisibility(View.INVISIBLE);
      }
      
      Boolean current = m_data.getProperty(ObjectProperty.CURRENT);
      m_current.setVisibility(current != null && current  ? View.VISIBLE : View.INVISIBLE);
    }
    m_frame.setImageResource(m_withFrame ? FRAME_ON : 0);
  }

  /**
   * Returns a bundled drawable for the two listed picture ids and -1 for every other id, which
   * makes setData fall back to the portrait model.
   */
  private int getResId(int pictureId) {
    int picture = -1;
    switch (pictureId) {
    case 6076:
      picture = R.drawable.anf0036;
      break;
    case 6077:
      picture = R.drawable.anf0035;
      break;
    }
    return picture;
  }

  /**
   * Touches go to the portrait only; the card container itself never gets the listener.
   */
  @Override
  public void setOnTouchListener(OnTouchListener l)
  {
    m_image.setOnTouchListener(l);
  }

}
