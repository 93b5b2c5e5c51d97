/*
 * Composite button that inflates `gview_button` and fills its inner linear layout with up to two
 * `GTextView` labels, configured from the `GExtButton` styleable attributes, plus a content image
 * set through the image setters. Without attributes, it creates only an empty first label.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.ralladex.client.android.R;

public class GExtButton extends FrameLayout {
    private GTextView firstTextView;
    private GTextView secondTextView;
    private LinearLayout buttonLayout;
    private ImageView contentImage;

    public GExtButton(Context context) {
        super(context);
        initLayout(context, null);
    }

    public GExtButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    public GExtButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private void initLayout(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = (LayoutInflater)
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.gview_button, null);
        
        contentImage = (ImageView) view.findViewById(R.id.view_ext_button_content_image);
        buttonLayout = (LinearLayout) view.findViewById(R.id.view_ext_button_button_layout);
        
        if (attrs != null) {
            // The attributes are read by index: 0 is the background, 1 and 4 are the label font
            // resources, 2 and 5 are the label presence flags, and 3 and 6 are the label texts.
            TypedArray tArr = context.obtainStyledAttributes(attrs, R.styleable.GExtButton);
            
            Drawable bg = tArr.getDrawable(0);
            if (bg != null) {
                FrameLayout frame = (FrameLayout) view.findViewById(R.id.view_ext_button_button_frame);
                frame.setBackgroundDrawable(bg);
            }

            // The first label exists unless it is turned off, while the second needs an explicit
            // flag. A missing font resource gives -1, which is passed as the label's third
            // constructor argument.
            boolean isFirstExist = tArr.getBoolean(2, true);
            if (isFirstExist) {
                int fontId = tArr.getResourceId(1, -1);
                firstTextView = new GTextView(context, attrs, fontId);
                firstTextView.setText(tArr.getString(3));
                buttonLayout.addView(firstTextView);
            }

            boolean isSecondExist = tArr.getBoolean(5, false);
            if (isSecondExist) {
                int fontId = tArr.getResourceId(4, -1);
                secondTextView = new GTextView(context, attrs, fontId);
                secondTextView.setText(tArr.getString(6));
                buttonLayout.addView(secondTextView);
            }
            
            // The recycle comes after all reads; the `TypedArray` must not be used after it.
            tArr.recycle();
        } else {
            firstTextView = new GTextView(context);
            buttonLayout.addView(firstTextView);
        }
        
        addView(view);
    }
    
    /**
     * This does nothing when the label was never created; likewise, `setSecondText` does nothing
     * unless the second label was enabled.
     */
    public void setFirstText(String text) {
        if (firstTextView != null) {
            firstTextView.setText(text);
        }
    }
    
    public void setSecondText(String text) {
        if (secondTextView != null) {
            secondTextView.setText(text);
        }
    }

    public void setImageBitmap(Bitmap bm) {
        contentImage.setImageBitmap(bm);
    }
    
    public void setImageDrawable(Drawable drawable) {
        contentImage.setImageDrawable(drawable);
    }

    public void setImageResource(int resId) {
        contentImage.setImageResource(resId);
    }
    
}
