package com.norromex.libgif;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * GifView Render manager
 */
public class GifViewManager {

	private List<WeakReference<GifView>> _list;
	private DrawThread _thread;
	private Handler _queue;
	private boolean _paused = false;

	private static GifViewManager instance;

	/**
	 * Only the first caller's activity is used; every later call returns the same instance.
	 */
	public static GifViewManager sharedManager(Activity activity) {
		if (instance == null) {
			instance = new GifViewManager(activity);
		}
		return instance;
	}

	protected GifViewManager(Context context) {
		_list = Collections.synchronizedList(new ArrayList<WeakReference<GifView>>());
		_thread = null;
		_queue = null;

		// Start rendering thread
		_thread = new DrawThread();
		_thread.start();
	}

	public void register(GifView view) {
		// Don't prevent Gif view be deleted by garbage collection.
		WeakReference<GifView> ref = new WeakReference<GifView>(view);
		Log.d("GifViewManager", String.format("0x%08X", ref.hashCode()) + ":New GifView");
		_list.add(ref);
	}

	public void play() {
		_paused = false;

		// The Handler binds to the calling thread's Looper, so play() must run on the UI thread
		// for setImageBitmap to be legal.
		_queue = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					WeakReference<?> ref = (WeakReference<?>) msg.obj;
					GifView view = (GifView) ref.get();
					if (view != null) {
						if (view._gifDecoder != null) {
							view.setImageBitmap(view._gifDecoder.getCurrentBitmap());
						} else if (view._staticImage != null) {
							view.setImageBitmap(view._staticImage);
						}
					}
				}
				return false;
			}
		});
	}

	public void pause() {
		_paused = true;

		// Read once into a local because the render thread also reads _queue; removeMessages drops
		// frame updates not yet delivered, once their views are marked not shown for play().
		Handler queue = _queue;
		if (queue != null) {
			for (WeakReference<GifView> ref : new ArrayList<WeakReference<GifView>>(_list)) {
				GifView view = ref.get();
				if (view != null && queue.hasMessages(0, ref)) {
					view._lastFrameTime = 0;
				}
			}
			queue.removeMessages(0);
			_queue = null;
		}
	}

	private class DrawThread extends Thread {

		@Override
		public void run() {
			while (true) {
				if (_paused) {
					SystemClock.sleep(200);
					continue;
				}

				// Iterate a copy so that removing collected references, or a register() call on
				// another thread, does not disturb the loop.
				List<WeakReference<GifView>> copy = new ArrayList<WeakReference<GifView>>(_list);
				for (WeakReference<GifView> ref : copy) {
					GifView view = ref.get();
					// Check whether the GifView has been deleted by GC
					if (view == null) {
						_list.remove(ref);
						Log.i("GifViewManager", String.format("0x%08X", ref.hashCode()) + ":GifView deleted by GC");
						continue;
					}
					long time = new Date().getTime();

                    if(view._data==null) {
                        continue;
                    }
                    // Views not attached to a window are neither decoded nor animated until they
                    // are attached.
                    if(view.getWindowToken()==null) {
                    	continue;
                    }
                    view._lock.lock();

                    // First pass after setGifData: drop the old image, and reset the time to 0 to
                    // mark that nothing has been shown yet.
                    if(!view._decoded) {
                        view._gifDecoder = null;
                    	view._staticImage = null;
                    	view._lastFrameTime = 0;
                        view._decoded = true;
                    }
                    
                    // setGifData may have cleared _data since the check above, before the lock
                    if ((view._gifDecoder == null) && (view._staticImage == null) && (view._data != null)) {
                        if (GifDecoder.isGifImage(view._data)) {
                            view._gifDecoder = new GifDecoder();
                            view._gifDecoder.setGifImage(view._data);
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(view._data, 0, view._data.length);
                            if (bitmap == null)
                                bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                            view._staticImage = bitmap;
                        }
                    }
                    view._lock.unlock();

                    //	If this frame is GIF, we check the interval, Call Next if necessary.
                    if (view._gifDecoder != null && view._gifDecoder.getCurrentFrame() != null) {
                        // Example: a frame delay of 20 gives 100; with the 50 ms loop sleep,
                        // frames actually change about every 100 to 150 ms.
                        long delay = Math.max(view._gifDecoder.getCurrentFrame().delay, 100);
                        // The first pass shows the frame the decoder drew; a paused view keeps its frame.
                        if (view._lastFrameTime != 0) {
                            if (view.pause || time - view._lastFrameTime < delay) {
                                continue;
                            }
                            view._gifDecoder.next();
                        }
                    }

                    // A static image only needs to be shown once
                    if (view._staticImage != null && view._lastFrameTime != 0) {
                        continue;
                    }

					// Ask the UI thread to show the current image, and mark it shown only then
					Handler queue = _queue;
					if (queue != null) {
						view._lastFrameTime = time;
						Message msg = queue.obtainMessage();
						msg.what = 0;
						// Pass the weak reference, not the view, so a queued message does not keep
						// the view from being collected.
						msg.obj = ref;
						queue.sendMessage(msg);
					}
				}
				// Sleep for a while
				SystemClock.sleep(50);
			}
		}
	}

}
