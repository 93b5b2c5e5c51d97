package ru.ralladex.client.stubs.phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Part of the phone's stand-in (Robolectric host): the surface a real phone gives a SurfaceView.
 * Robolectric's own holder never reports the surface as created and hands out no canvas, so the
 * loading screen would never draw or finish. Register with @Config(shadows = PhoneSurface.class).
 */
@Implements(SurfaceView.class)
public class PhoneSurface extends ShadowSurfaceView
{
    private final Holder m_holder = new Holder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder()
    {
        return m_holder;
    }

    @Override
    @Implementation
    protected void onAttachedToWindow()
    {
        realView.post(new Runnable()
        {
            @Override
            public void run()
            {
                for( SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(m_holder.getCallbacks()) )
                {
                    callback.surfaceCreated(m_holder);
                    callback.surfaceChanged(m_holder, m_holder.getRequestedFormat(), realView.getWidth(), realView.getHeight());
                }
            }
        });
    }

    /**
     * Keeps what was drawn last, so a screenshot can show it.
     */
    public class Holder extends FakeSurfaceHolder
    {
        private Bitmap m_bitmap = null;

        public synchronized Bitmap getBitmap()
        {
            return m_bitmap;
        }

        @Override
        public synchronized Canvas lockCanvas()
        {
            int w = realView.getWidth();
            int h = realView.getHeight();

            if( w <= 0 || h <= 0 )
            {
                DisplayMetrics metrics = realView.getResources().getDisplayMetrics();
                w = metrics.widthPixels;
                h = metrics.heightPixels;
            }

            if( m_bitmap == null || m_bitmap.getWidth() != w || m_bitmap.getHeight() != h )
            {
                m_bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }

            return new Canvas(m_bitmap);
        }

        @Override
        public Canvas lockCanvas( Rect dirty )
        {
            return lockCanvas();
        }

        @Override
        public Rect getSurfaceFrame()
        {
            return new Rect(0, 0, realView.getWidth(), realView.getHeight());
        }
    }
}
