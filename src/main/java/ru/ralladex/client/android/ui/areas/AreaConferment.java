/*
 * Shows a modal dialog announcing an award, with the award's picture, a title string and a message
 * split into two text fields. requestData asks the picture model for the award id and the string
 * model for the title. Once isDataReady reports both models ready, the inherited updateControls
 * calls getView to build and show the dialog.
 */
package ru.ralladex.client.android.ui.areas;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.ralladex.client.android.R;
import ru.ralladex.client.android.datamodels.impl.BigSizePicturesModel;
import ru.ralladex.client.android.datamodels.impl.PCStringsModel;
import ru.ralladex.client.android.utils.ViewHelper;
import ru.ralladex.client.android.view.GBorderedTextView;
import ru.ralladex.client.android.view.GTextView;

public class AreaConferment extends AreaModal {
	
	private BigSizePicturesModel m_mdlPictures = createModelInstance(BigSizePicturesModel.class);
	private PCStringsModel m_mdlStrings = new PCStringsModel();
	// string id of the dialog title
	private final int[] ids = {435};
	private int award = 0;
	private String text = "";
	
	public AreaConferment(int award, String text) {
		this.award = award;
		this.text = text;
	}
	
	public void requestData() {
		m_mdlPictures.request(new int[]{award});
		m_mdlPictures.update();
		m_mdlStrings.request(ids);
		m_mdlStrings.update();
	}

	protected View getView() {
		View v = getInflater().inflate(R.layout.view_modal_award, null);
		
		GBorderedTextView title = (GBorderedTextView)v.findViewById(R.id.view_modal_award_title);
		title.setText(m_mdlStrings.getResource(ids[0]));
		
		ImageView image = (ImageView)v.findViewById(R.id.view_modal_award_award);

		Bitmap bm = m_mdlPictures.getResource(award);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)image.getLayoutParams();
		// The image is sized to the bitmap's pixels times screen density; for example, a 100×60
		// bitmap at density 2.0 gets 200×120.
		params.width = (int)(bm.getWidth()*ViewHelper.getDensity());
		params.height = (int)(bm.getHeight()*ViewHelper.getDensity());
		
		image.requestLayout();
		image.setImageBitmap(bm);

		// content[0] goes into the first text view and content[1], the remaining lines, into the
		// second.
		String[] content = to(text);
		
		((GTextView)v.findViewById(R.id.view_modal_award_text1)).setText(content[0]);
		((GTextView)v.findViewById(R.id.view_modal_award_text2)).setText(content[1]);

		return v;
	}

	public boolean isDataReady() {
		return m_mdlPictures.isDataReady() && m_mdlStrings.isDataReady();
	}
	
	// splits the message into its first line and the remaining lines
	private String[] to(String message) {
		// If split yields no elements, as for "\n" alone, the whole message stays in the second
		// slot and the first stays empty.
		String[] result = new String[] {"", message};	
		String[] split = message.split("\\n");
		if(split.length > 0) {
			result[0] = split[0];
			StringBuffer buffer = new StringBuffer();
			// Each remaining line is followed by "\n"; for example, "A\nB\nC" gives {"A",
			// "B\nC\n"}, and "A" gives {"A", ""}.
			for(int i = 1;i < split.length;i++) {
				buffer.append(split[i]);
				buffer.append("\n");
			}
			result[1] = buffer.toString();
		}
		return result;
	}
}
