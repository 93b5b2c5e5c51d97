/*
 * Shows the ObjectData entries from a TournamentsListModel, plus one extra row with id -1 whose
 * label comes from a localized string, and turns taps on rows into navigation. requestData loads
 * two string models alongside the base data. updateControls builds an ArrayAdapter whose getView
 * draws the extra row as a centered yellow button and each other entry with a picture, place,
 * player counts, location and name. handle opens TournamentArea for the extra row, unless the
 * model reports an error, and TournamentShowArea for any other entry. handleLong adds a removal
 * prompt for entries whose TYPE property is 2.
 */
package ru.ralladex.client.android.ui.areas.buttonactions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.datamodels.impl.StringsModel;
import ru.ralladex.client.android.ui.areas.ButtonActionArea;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GTextView;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.datamodels.impl.buttonactions.TournamentsListModel;
import ru.ralladex.client.core.model.data.ObjectData;
import ru.ralladex.client.core.model.data.ObjectProperty;

public class TournamentsListArea extends AbstractButtonActionsListObjectsArea
{
    private StringsModel m_mdlStrings = new StringsModel();
    private PCStringsModel m_mdlPCStrings = new PCStringsModel();

    /**
     * ids[0] labels the extra row and ids[1] is passed to the removal dialog, both read from
     * m_mdlStrings; idsPC[0] is the dialog's other text, read from m_mdlPCStrings.
     */
    private int ids[] = new int[] { 23, 47 };
    private int idsPC[] = new int[] { 234 };

    public TournamentsListArea(String sAreaTitle, int iSelector)
    {
        super(sAreaTitle, iSelector);
    }

    @Override
    protected void createModel()
    {
        // The casts of m_mdlModel to TournamentsListModel in handle and handleLong rely on the
        // model being this type.
        m_mdlModel = new TournamentsListModel();
    }

    @SuppressLint({ "InflateParams", "InlinedApi" })
    @Override
    public void updateControls()
    {
        // Without a list view no adapter is built, but unlock() below still runs.
        if(m_list != null)
        {
            List<ObjectData> objects = m_mdlModel.getList();
            // Appends the extra row to the list returned by getList; its id of -1 is what getView,
            // handle and handleLong test for.
            objects.add(new ObjectData(m_mdlStrings.getResource(ids[0]), -1, -1));

            // The resource id -1 is never inflated, because getView is overridden and never calls
            // the superclass version; rows come from R.layout.row_buttonactions_tournaments
            // instead.
            ArrayAdapter<ObjectData> adapter = new ArrayAdapter<ObjectData>(m_list.getContext(), -1, objects)
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    RelativeLayout view = (RelativeLayout)convertView;

                    // Recycled rows are reused as they are, so each branch below must reset every
                    // attribute the other branch changes: background, centering rule, image width
                    // and text heights.
                    if(convertView == null)
                    {
                        LayoutInflater inflater = (LayoutInflater)m_list.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = (RelativeLayout)inflater.inflate(R.layout.row_buttonactions_tournaments, null);
                        convertView = view;
                    }

                    ImageView button = (ImageView)view.findViewById(R.id.id_row_buttonactions_tournament_button);
                    ObjectData data = getItem(position);
                    ImageView image = (ImageView)view.findViewById(R.id.id_row_buttonactions_tournament_image);
                    GTextView text1 = (GTextView)view.findViewById(R.id.id_row_buttonactions_tournament_arena);
                    GTextView text2 = (GTextView)view.findViewById(R.id.id_row_buttonactions_tournament_location);
                    GTextView text3 = (GTextView)view.findViewById(R.id.id_row_buttonactions_tournament_union);

                    int column2Height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    int column3Height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    // 48 dp converted to pixels, so a density of 2.0 gives 96 px; the extra row
                    // overrides this with 0.
                    int imageWidth = (int)(48.0 * ViewHelper.getDensity());

                    LinearLayout ll = (LinearLayout)view.findViewById(R.id.id_row_buttonactions_tournament_texts);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ll.getLayoutParams();

                    // The extra row gets a yellow button and centered text, with the image and the
                    // second and third texts collapsed to zero size. Text left in text2 and text3
                    // by a recycled row stays set but is not visible at zero height.
                    if(data.getId() == -1)
                    {
                        button.setBackgroundResource(R.drawable.view_extbutton_yellow);
                        // -1 is RelativeLayout.TRUE and turns horizontal centering on; the other
                        // branch passes 0, which removes the rule from a recycled row.
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                        text1.setText(data.getName());

                        imageWidth = column2Height = column3Height = 0;
                    }
                    else
                    {
                        // Two picture ids map to bundled drawables; any other id is loaded as a
                        // bitmap from m_mdlLocalPictures.
                        if(data.getPictureId() == 6077)
                        {
                            image.setImageResource(R.drawable.anf0009);
                        }
                        else if(data.getPictureId() == 6076)
                        {
                            image.setImageResource(R.drawable.anf0010);
                        }
                        else
                        {
                            image.setImageBitmap(m_mdlLocalPictures.getResource(data.getPictureId()));
                        }

                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                        button.setBackgroundResource(R.drawable.button1);

                        // Builds "place(players/max)". The & 0xFF keeps only the low byte, so
                        // counts read 0 to 255: PLAYERS 3 and MAX_PLAYERS 8 append "(3/8)", while
                        // a value of 300 would show as 44.
                        StringBuffer buf = new StringBuffer();
                        buf.append(data.getProperty(ObjectProperty.TOURNIRS_PLACE));
                        buf.append("(");
                        buf.append(data.getProperty(ObjectProperty.PLAYERS) & 0xFF);
                        buf.append("/");
                        buf.append(data.getProperty(ObjectProperty.MAX_PLAYERS) & 0xFF);
                        buf.append(")");

                        text1.setText(buf.toString());
                        text2.setText(data.getProperty(ObjectProperty.TOURNIRS_PLACE_LOCATION));

                        // Entries with TYPE 2 hide the name text through zero height; these are
                        // the same entries handleLong offers to remove.
                        if(data.getProperty(ObjectProperty.TYPE) != 2)
                        {
                            text3.setText(data.getName());
                        }
                        else
                        {
                            column3Height = 0;
                        }
                    }

                    // Lays out the text block again so the changed centering rule takes effect.
                    ll.requestLayout();

                    // Applies the width and heights chosen above; WRAP_CONTENT restores normal
                    // size on a recycled row that had been collapsed.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)image.getLayoutParams();
                    params.width = imageWidth;
                    image.requestLayout();

                    params = (LinearLayout.LayoutParams)text2.getLayoutParams();
                    params.height = column2Height;
                    text2.requestLayout();

                    params = (LinearLayout.LayoutParams)text3.getLayoutParams();
                    params.height = column3Height;
                    text3.requestLayout();

                    return convertView;
                }
            };

            m_list.setAdapter(adapter);
        }

        // Runs whether or not m_list exists.
        unlock();
    }

    @Override
    public void requestData()
    {
        super.requestData();

        // Both string models are requested and updated in the same call as the base data;
        // isDataReady then combines base readiness with m_mdlStrings.
        m_mdlStrings.request(ids);
        m_mdlStrings.update();

        m_mdlPCStrings.request(idsPC);
        m_mdlPCStrings.update();
    }

    @Override
    public boolean isDataReady()
    {
        return super.isDataReady() && m_mdlStrings.isDataReady();
    }

    @Override
    protected void handleLong()
    {
        // A long press on the extra row behaves the same as a tap.
        if(m_selectedData.getId() == -1)
        {
            handle();
        }
        else if(m_selectedData.getProperty(ObjectProperty.TYPE) == 2)
        {
            // Confirmation built from idsPC[0] and ids[1]; its button listener locks the area and
            // asks the model to remove the selected entry by id.
            showDialog(
                    m_layout.getContext(),
                    getSelector(),
                    getTitle(),
                    m_mdlPCStrings.getResource(idsPC[0]),
                    m_mdlStrings.getResource(ids[1]),
                    new IDialogBuilder.OnButtonClickListener()
                    {
                        @Override
                        public void onClick()
                        {
                            lock();
                            ((TournamentsListModel)m_mdlModel).remove(m_selectedData.getId());
                        }
                    });
        }
        else
        {
            super.handleLong();
        }
    }

    @Override
    protected void handle()
    {
        if(m_selectedData.getId() == -1)
        {
            // A non-empty model error takes the place of navigation and is shown in a dialog that
            // has no button listener.
            if(((TournamentsListModel)m_mdlModel).getError().length() > 0)
            {
                showDialog(
                        m_layout.getContext(),
                        getSelector(),
                        getTitle(),
                        ((TournamentsListModel)m_mdlModel).getError(),
                        null,
                        null);
            }
            else
            {
                // Opens TournamentArea with the extra row's data, using MODE_PREV_AREA_NOTHING,
                // and hands it together with this area to the buttons panel.
                TournamentArea ta = new TournamentArea(getTitle(), getSelector(), m_selectedData);
                ta.setPrevAreaMode(ButtonActionArea.MODE_PREV_AREA_NOTHING);
                getLocationScreen().getButtonsPanel().setAction(ta, this);
            }
        }
        else
        {
            // Any other entry opens TournamentShowArea for the selected data, set up the same way.
            TournamentShowArea ta = new TournamentShowArea(getTitle(), getSelector(), m_selectedData);
            ta.setPrevAreaMode(ButtonActionArea.MODE_PREV_AREA_NOTHING);
            getLocationScreen().getButtonsPanel().setAction(ta, this);
        }
    }

    @Override
    public void initModel()
    {
        // init runs before update, both on the model created in createModel.
        m_mdlModel.init();
        m_mdlModel.update();
    }
}
