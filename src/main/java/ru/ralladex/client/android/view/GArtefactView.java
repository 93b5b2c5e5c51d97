/*
 * Selectable tile for an artefact. It inflates a layout holding a picture, a sign icon, a
 * parameter value, a count, two bordered captions, a radio button and a selection highlight. With
 * a GSelectImageGroup, select delegates to group.select(this); without one, the tile shows its own
 * highlight through select(true). The radio button's checked state is separate from the highlight,
 * and checking it also recolours the parameter text.
 */
package ru.ralladex.client.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.core.utils.StringUtils;

@SuppressLint("ViewConstructor")
public class GArtefactView extends RelativeLayout implements GSelectImageGroup.ISelectElement {
    private ImageView m_selection = null;
    private RadioButton m_selector = null;
    private GSelectImageGroup m_group = null;
    private TextView m_parameter = null;
    private TextView m_number = null;
    private ImageView m_image = null;
    private ImageView m_sign = null;
    private GBorderedTextView m_top = null;
    private GBorderedTextView m_bottom = null;

    /**
     * -1 means no identifier; the group-only constructor leaves it unset.
     */
    private int m_id = -1;

    public GArtefactView(int id, Bitmap bm, int resSign, String top,
                         String bottom, GSelectImageGroup group, Context context) {
        super(context);
        init(id, bm, resSign, top, bottom, group);
    }

    public GArtefactView(int id, Bitmap bm, int resSign, String top,
                         String bottom, GSelectImageGroup group, Context context, AttributeSet attrs) {
        super(context, attrs);
        init(id, bm, resSign, top, bottom, group);
    }

    public GArtefactView(int id, Bitmap bm, int resSign, String top,
                         String bottom, GSelectImageGroup group, Context context,
                         AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(id, bm, resSign, top, bottom, group);
    }

    public GArtefactView(GSelectImageGroup group, Context context) {
        super(context);
        // Passes sentinel values (null bitmap and captions, -1 sign) that the setters ignore, so
        // the layout's own content stays until it is set later.
        init(-1, null, -1, null, null, group);
    }

    private void init(int id, Bitmap bm, int resSign, String top, String bottom,
                      GSelectImageGroup group) {

        m_group = group;

        LayoutInflater.from(getContext())
                .inflate(R.layout.gview_artefact, this, true);
        m_selector = (RadioButton) findViewById(R.id.id_element_artefact_selector);
        m_selection = (ImageView) findViewById(R.id.id_element_artefact_selection);
        // The highlight starts hidden; only select(true) shows it.
        m_selection.setVisibility(View.INVISIBLE);
        m_image = (ImageView) findViewById(R.id.id_element_artefact_picture);
        m_sign = (ImageView) findViewById(R.id.id_element_artefact_parameter_sign);
        m_parameter = (TextView) findViewById(R.id.id_element_artefact_parameter_value);
        m_number = (TextView) findViewById(R.id.id_element_artefact_number);
        m_top = (GBorderedTextView) findViewById(R.id.id_element_artefact_quantity);
        m_bottom = (GBorderedTextView) findViewById(R.id.id_element_artefact_strength);

        setImage(bm);
        setSign(resSign);
        setTop(top);
        setBottom(bottom);
        setIdentifier(id);
    }

    public void setIdentifier(int id) {
        m_id = id;
    }

    public void setParameter(Integer value) {
        m_parameter.setText(value == null ? "" : StringUtils.number(value));
    }

    public void setValue(int number) {
        String val = "";
        // Positive counts display as, for example, "3 x"; zero or a negative count clears the
        // label and hides it.
        if (number > 0)
            val = Integer.toString(number) + " x";
        m_number.setVisibility(number > 0 ? View.VISIBLE : View.INVISIBLE);
        m_number.setText(val);
    }

    public void check(boolean check) {
        m_selector.setChecked(check);
        m_parameter
                .setTextColor(check ? 0xFFFFFFFF : getResources().getColor(
                        R.color.ColorParameterName));
    }

    @Override
    public void select() {
        // With a group, selection goes through the group so it can manage the other elements;
        // without one, the highlight is shown directly.
        if (m_group != null) {
            m_group.select(this);
        } else {
            select(true);
        }
    }

    public int getIdentifier() {
        return m_id;
    }

    /**
     * Sizes are multiplied by getDensity, so 40×40 at density 1.5 gives a 60×60 radio button.
     * Existing params are changed in place, which is why requestLayout is needed to apply them.
     */
    public void setSize(int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_selector
                .getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(
                    (int) (width * ViewHelper.getDensity()),
                    (int) (height * ViewHelper.getDensity()));
            m_selector.setLayoutParams(params);
        } else {
            params.width = (int) (width * ViewHelper.getDensity());
            params.height = (int) (height * ViewHelper.getDensity());
            m_selector.requestLayout();
        }
    }

    @Override
    public void select(boolean display) {
        m_selection.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isChecked() {
        return m_selector.isChecked();
    }

    public void setImage(Bitmap bm) {
        if (bm != null && m_image != null)
            m_image.setImageBitmap(bm);
    }

    public void setSign(int res) {
        // Resource ids of 0 or less are ignored, which covers the -1 sentinel.
        if (res > 0 && m_sign != null)
            m_sign.setImageResource(res);
    }

    public void setTop(String value) {
        if (value != null)
            m_top.setText(value);
    }

    public void setBottom(String value) {
        if (value != null)
            m_bottom.setText(value);
    }

    public void destroy() {
        // Once the group is dropped, later select calls only highlight this tile.
        m_group = null;
    }
}
