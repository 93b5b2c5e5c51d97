/*
 * View that draws a `ModelSprite` frame and measures itself to exactly the sprite's frame size.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ru.ralladex.client.android.ui.paint.ModelSprite;

public class GFigureHeroView extends View {
    /**
     * Default paint
     */
    private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GFigureHeroView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GFigureHeroView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GFigureHeroView(Context context) {
        super(context);
    }

    /**
     * Set only by the constructor that takes a sprite; `onMeasure`, `onDraw` and
     * `getFragmentHeight` all dereference it.
     */
    private ModelSprite m_sprite = null;
    
    public GFigureHeroView(Context context, ModelSprite sprite) {
        super(context);
        
        if (null != sprite) {
            m_sprite = sprite;
        }
    }

    /**
     * The parent's measure specs are ignored: the size is always the sprite frame.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        setMeasuredDimension(m_sprite.getFrameWidth(), m_sprite.getFrameHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        
        m_sprite.paint(canvas, m_paint, 10, 2, 0, 0, 
                        20, 1.);
        
        // The base view draws after the sprite call.
        super.onDraw(canvas);
    }
    
    public double getFragmentHeight(){
        return (double)m_sprite.getFrameHeight();
    }

}
