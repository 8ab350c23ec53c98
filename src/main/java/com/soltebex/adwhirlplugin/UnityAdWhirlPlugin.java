/*
 * Drives one ad banner from static calls. init, showBanner and hideBanner record a desired state
 * and gravity. checkState then compares them with what the UI shows and, when they differ, posts
 * one show or hide runnable to the UI thread. Each runnable applies its change, releases the lock
 * and calls checkState again, so a request made while it ran is picked up afterwards. init holds
 * the lock until the container layout exists.
 */
package com.soltebex.adwhirlplugin;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;

public class UnityAdWhirlPlugin
{
    private static SimpleLock _lock;
    private static String _adWhirlID;
    private static Activity _unityActivity;

    private static AdWhirlLayout _adWhirlLayout = null;
    private static LinearLayout _baseLayout;

    /**
     * Written only by the UI-thread runnables, while the desired fields are written by the calling
     * thread.
     */
    private static int _currentState;
    private static final int STATE_SHOW_AD = 0;
    private static final int STATE_NO_AD = 1;

    private static int _gravity;
    private static int _desiredGravity;
    private static int _desiredState;

    public static void init(Activity activity, String adWhirlID )
    {
        if (_adWhirlLayout == null)
        {
            _unityActivity = activity;
            _adWhirlID = adWhirlID;
            _lock = new SimpleLock();

            _gravity = Gravity.TOP;
            _desiredGravity = Gravity.TOP;

            _desiredState = STATE_NO_AD;
            _currentState = STATE_NO_AD;

            // The lock is taken before posting so that checkState cannot post a show or hide
            // before _baseLayout exists. GenerateUIRunnable releases it.
            _lock.lock();
            activity.runOnUiThread(new GenerateUIRunnable());
        }
    }

    public static void setTesting(boolean testing)
    {
        AdWhirlTargeting.setTestMode(testing);
    }

    public static void showBanner(boolean top)
    {
        _desiredState = STATE_SHOW_AD;

        // Any value other than top places the banner at the bottom.
        if (top)
            _desiredGravity = Gravity.TOP;
        else
            _desiredGravity = Gravity.BOTTOM;
        checkState();
    }
    
    public static void hideBanner()
    {
    	_desiredState = STATE_NO_AD;
        checkState();
    }

    private static boolean inDesiredState()
    {
        // Gravity only matters while showing. For example, showing at TOP with BOTTOM desired
        // counts as out of state, so ShowAdRunnable rebuilds the banner at the new position.
        if ( (_desiredState == STATE_NO_AD && _currentState == STATE_NO_AD) ||
			 (_desiredState == STATE_SHOW_AD && _currentState == STATE_SHOW_AD && _gravity == _desiredGravity) )
			return true;
		else
			return false;
    }

    private static void checkState()
    {
        if (!inDesiredState())
        {
            // A failed tryLock means a change is already running. Its closing checkState re-reads
            // the desired fields, so this request is not lost.
            if (_lock.tryLock())
            {
            	if (_desiredState == STATE_SHOW_AD)
                	_unityActivity.runOnUiThread(new ShowAdRunnable());
            	else
            		_unityActivity.runOnUiThread(new HideAdRunnable());
            }
        }
    }


    private static class GenerateUIRunnable implements Runnable
    {

        public void run()
        {
            // The container fills the content area and centres the banner horizontally. Its
            // vertical gravity is set later, when a banner is shown.
            _baseLayout = new LinearLayout(_unityActivity);
            _baseLayout.setHorizontalGravity(Gravity.CENTER);
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            _unityActivity.addContentView(_baseLayout, params);
            
            _currentState = STATE_NO_AD;
            // checkState runs after the unlock so that a showBanner call made before the layout
            // existed takes effect now.
            _lock.unlock();
            checkState();
        }
    }

    private static class ShowAdRunnable implements Runnable {

        @SuppressWarnings("deprecation")
        public void run() {
            // The old banner is removed first, so a gravity change replaces the view rather than
            // adding a second one.
            _baseLayout.removeView(_adWhirlLayout);
            _adWhirlLayout = new AdWhirlLayout(_unityActivity, _adWhirlID );
            _adWhirlLayout.setAdWhirlInterface(new UnityAdWhirlInterface());
            
            // Density converts between pixels and dp.
            final float scale = _unityActivity.getResources().getDisplayMetrics().density;
            
            int screenWidth = 0;
            int screenHeight = 0;
            // Display.getSize arrived with HONEYCOMB_MR2, so older devices use the deprecated
            // width and height getters.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
            {
            	screenWidth = _unityActivity.getWindowManager().getDefaultDisplay().getWidth();
            	screenHeight = _unityActivity.getWindowManager().getDefaultDisplay().getHeight();
            }
            else
            {
            	Point size = new Point();
            	_unityActivity.getWindowManager().getDefaultDisplay().getSize(size);
            	screenWidth = size.x;
            	screenHeight = size.y;
            }

            // Taking the shorter side makes portrait and landscape pick the same banner size.
            int size = 0;
            if (screenWidth < screenHeight)
            	size = screenWidth;
            else
            	size = screenHeight;

            // Converts to dp. For example, 720x1280 px at density 2.0 gives 360 dp and a 320x50
            // banner, while 1536x2048 at 2.0 gives 768 dp and 728x90.
            size = Math.round(size/scale);

            int width = 320;
            int height = 50;
            if (size >= 728)
            {
            	width = 728;
            	height = 90;

                AdWhirlTargeting.setAdSize(AdWhirlTargeting.AdSize.LARGE_BANNER);
            }
            else if (size >= 468)
            {
            	width = 468;
            	height = 60;

                AdWhirlTargeting.setAdSize(AdWhirlTargeting.AdSize.MEDIUM_BANNER);
            }
            else
            {
            	// was already set above
            	
            	width = 320;
            	height = 50;

                AdWhirlTargeting.setAdSize(AdWhirlTargeting.AdSize.SMALL_BANNER);
            }

            _adWhirlLayout.setMaxWidth(width);
            _adWhirlLayout.setMaxHeight(height);
            // Converts the dp limits to pixels, for example 320x50 at density 1.5 becomes 480x75.
            _adWhirlLayout.setMaxWidth((int) (width * scale));
            _adWhirlLayout.setMaxHeight((int) (height * scale));

            _gravity = _desiredGravity;
            
            _baseLayout.setVerticalGravity(_gravity);
            _baseLayout.addView(_adWhirlLayout);

            // The state is set before unlocking, so the following checkState sees the applied
            // state.
            _currentState = STATE_SHOW_AD;
            _lock.unlock();
            checkState();
        }
    }

    private static class HideAdRunnable implements Runnable
    {
        public void run()
        {
        	if (_adWhirlLayout != null)
        	{
	            _baseLayout.removeView(_adWhirlLayout);
	            _adWhirlLayout = null;
	
	            _currentState = STATE_NO_AD;
        	}
        	// Released even with no banner, which a stale state read on the game's thread can send.
        	_lock.unlock();
        	checkState();
        }
    }

    // Non-blocking flag that keeps only one UI state change in flight at a time
    private static class SimpleLock
    {
        /**
         * Read and written only inside the synchronized methods. lock sets it unconditionally and
         * is called only from init.
         */
        boolean _locked;

        public SimpleLock()
        {
            _locked = false;
        }

        public synchronized void lock()
        {
            _locked = true;
        }

        public synchronized boolean tryLock()
        {
            if (_locked)
                return false;

            _locked = true;
            return true;
        }

        public synchronized void unlock()
        {
            _locked = false;
        }
    }

    private static class UnityAdWhirlInterface implements AdWhirlLayout.AdWhirlInterface
    {
		/**
		 * The AdWhirl generic callback only logs, at error level.
		 */
		@Override
		public void adWhirlGeneric() {
				Log.e("AdWhirl SDK", "In AdWhirlGeneric()");
		}
    }

}
