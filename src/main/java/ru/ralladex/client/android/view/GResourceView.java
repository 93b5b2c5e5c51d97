/*
 * Shows a resource as an icon with a value text, inflated and added as a child of this
 * LinearLayout. The icon and the text can be given as layout attributes, and the getters hand out
 * both child views so callers can change them directly.
 */
package ru.ralladex.client.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.ralladex.client.android.R;

@SuppressWarnings("unused")
public class GResourceView extends LinearLayout {

	private ImageView imageView;
	private GTextView valueView;
	
	public GResourceView(Context context){
        super(context);
        init(context, null, 0);
    }

	public GResourceView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context, attrs, 0);
	}
	
	/**
	 * The three-argument LinearLayout constructor exists only from API 11, hence the target
	 * annotation.
	 */
	@TargetApi(11)
	public GResourceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle){
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.gview_resource, null);
        
        imageView = (ImageView) contentView.findViewById(R.id.id_resource_image);
        valueView = (GTextView) contentView.findViewById(R.id.id_resource_value); 

        // Attributes are skipped in the layout editor's preview. Index 0 is read as the icon
        // drawable and index 1 as the text; defStyle serves as both the default style attribute
        // and the default style resource.
        if (!isInEditMode() && attrs != null) {
            // Load attributes 
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GResourceView, defStyle, defStyle);
      
            try {
               Drawable drawable = a.getDrawable(0);
               CharSequence text = a.getText(1);
               
               imageView.setImageDrawable(drawable);
               valueView.setText(text);
            } finally {
                a.recycle();
            }
        }	
        
        addView(contentView);
	}
	
	public ImageView getResourceImage(){
		return imageView;
	}
	
	public GTextView getResourceValue(){
		return valueView;
	}
}
