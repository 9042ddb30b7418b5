/*
 * Zoomable PhotoView that reports each change of its image or background to one optional listener.
 * Each overridden setter first lets the superclass apply the change, so the listener sees the new
 * content, and then calls onImageChanged.
 */
package cn.ralnodor.footballD.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

public class DetectImageView extends PhotoView {
    
    public DetectImageView(Context context) {
        super(context);
    }
    
    public DetectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public DetectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * One listener at a time; setting another replaces it, and null stops the callbacks.
     */
    ImageChangeListener listener;
    
    public void setImageChangeListener(ImageChangeListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (listener != null) {
            // Only this path passes the real resource id.
            listener.onImageChanged(resId);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        
        if (listener != null) {
            // Drawables, bitmaps and backgrounds all report 0, so 0 means the new image has no
            // known resource id here.
            listener.onImageChanged(0);
        }
    }
    
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        
        if (listener != null) {
            listener.onImageChanged(0);
        }
    }
    
    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        if (listener != null) {
            listener.onImageChanged(0);
        }
    }
    
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (listener != null) {
            listener.onImageChanged(0);
        }
    }
    
    public interface ImageChangeListener {
        public void onImageChanged(int resId);
    }

}
