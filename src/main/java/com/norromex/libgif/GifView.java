package com.norromex.libgif;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welbelix.lib.FileHelper;

import java.io.InputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ImageView that shows an animated GIF or a static image.
 * Frames are decoded and scheduled by {@link GifViewManager}.
 */
public class GifView extends ImageView {
	
	/** Concurrent lock*/
	Lock _lock = new ReentrantLock();
	int mRotate;
	
	boolean _decoded = false;
	
    /** Raw data bytes */
    byte[] _data = null;

    /** GIF Decoder instance*/
    GifDecoder _gifDecoder = null;

    /** static image bitmap. */
    Bitmap _staticImage = null;

	/** last rendering timestamp */
    long _lastFrameTime = 0;
    
	boolean pause = false;
	
	Drawable mBg = null;
	
	public GifView(Context context) {
		super(context);
		init(context);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The context must be an Activity or this cast throws. Registering is what makes the
		// render thread decode and draw this view.
		GifViewManager.sharedManager((Activity)context).register(this);
	}
	
	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void setGifImage(InputStream is)
	{
		// InputStream to byte
		byte[] data = null;
		try (is) {
			// If reading fails, data stays null, and setGifData(null) leaves the view blank
			// because the render thread skips views without data.
			data = FileHelper.readBytes(is);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setGifData(data);
	}
	
    public void setGifData(byte[] data)
    {
    	_lock.lock();
    	_data = data;
    	// Clearing the flag under the lock makes the render thread discard the old decoder or
    	// bitmap before decoding the new bytes.
    	_decoded = false;
    	_lock.unlock();
    	// Blank the view until the render thread posts the first image from the new data.
    	setImageBitmap(null);
    }
    
    /**
	 * Play animation 
	 */
	public void playAnimation()
	{
		if(pause) {
			pause = false;
		}
	}

	/**
	 * Pause animation 
	 */
	public void pauseAnimation()
	{
		if(!pause) {
			pause = true;
		}
	}
}
