/*
 * Lays a full-screen View over the Unity activity's content layout, which copies each touch into a
 * native library and then passes the same event on to the layout's other children. getInstance
 * lazily creates the single view from UnityPlayer.currentActivity and loads libNativeInput.
 * AttachNativeInput and DetachNativeInput add and remove that view on the UI thread. Both call
 * getInstance first, which sets unityActivity before their runnables use it. onTouchEvent sends
 * each reported pointer to stockNativeTouch between lock and unlock, with Y measured from the
 * bottom of the view.
 */
package com.mellelia.penguin.nativeinputplugin;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

public class NativeInput extends View {
    /**
     * This is the single view, created on the first getInstance call and reused afterwards.
     */
    private static NativeInput instance = null;
    /**
     * This is set once in getInstance and used to find the content layout; later changes to
     * UnityPlayer.currentActivity are not picked up.
     */
    private static Activity unityActivity;

    /**
     * These are the state codes passed to stockNativeTouch: 0 on down, 1 on move and 2 on up or
     * cancel; any other action sends -1.
     */
    private final int STATE_TRIGGER = 0;
    private final int STATE_HOLD = STATE_TRIGGER + 1;
    private final int STATE_RELEASE = STATE_HOLD + 1;

    public native void stockNativeTouch(long id, float x, float y, int state, double time);
    public native void lock();
    public native void unlock();
    public native void clearTouch();

    private NativeInput(Context context)
    {
        super(context);
    }

    public static void AttachNativeInput()
    {
        Log.d("TEST_NATIVE_INPUT", "AttachNativeInput");

        final NativeInput me = NativeInput.getInstance();
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is added with MATCH_PARENT so it covers the whole content area.
                ViewGroup rootLayout = (ViewGroup)unityActivity.findViewById(android.R.id.content);
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rootLayout.addView(me, param);
            }
        });
    }

    public static void DetachNativeInput()
    {
        Log.d("TEST_NATIVE_INPUT", "DetachNativeInput");

        final NativeInput me = NativeInput.getInstance();
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup rootLayout = (ViewGroup)unityActivity.findViewById(android.R.id.content);
                rootLayout.removeView(me);
                // clearTouch runs after removal so touches already stored natively are dropped.
                getInstance().clearTouch();
            }
        });
    }

    public double GetSystemTime(){
        // This is the same uptime clock as MotionEvent.getEventTime, which onTouchEvent passes as
        // the touch time.
        return SystemClock.uptimeMillis();
    }

    public static NativeInput getInstance() {
        if(instance == null) {
            unityActivity = UnityPlayer.currentActivity;
            Context context = unityActivity.getApplicationContext();
            instance = new NativeInput(context);

            try {
                System.loadLibrary("NativeInput");
            }
            catch (UnsatisfiedLinkError e) {
                // Fall back to the app's lib directory next to the files directory
                String path = unityActivity.getFilesDir().getAbsolutePath();
                String libname = "libNativeInput.so";
                // The fallback replaces the trailing "files" of the files dir with "lib/", e.g.
                // "/x/files" becomes "/x/lib/libNativeInput.so"; if this load also fails, the
                // error is swallowed and native calls fail later.
                libname = path.substring(0, path.length() - "files".length()) + "lib/" + libname;
                try {
                    System.load(libname);
                } catch (UnsatisfiedLinkError e1) {
                }
            }
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int state = -1;
        int index = 0;
        int length = event.getPointerCount();
        int actionIndex = event.getActionIndex();

        // Down and up actions report only the pointer at actionIndex (loop runs index..index+1;
        // e.g. a second finger down gives i=1 only), while a move reports every pointer.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                index = actionIndex;
                length = index + 1;
                state = STATE_TRIGGER;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                index = actionIndex;
                length = index + 1;
                state = STATE_RELEASE;
                break;

            case MotionEvent.ACTION_MOVE:
                state = STATE_HOLD;
                break;
        }

        int viewHeight = getHeight();
        float scaleX = getScaleX();
        float scaleY = getScaleY();

        lock();
        for(int i = index; i < length; ++i) {
            long id = event.getPointerId(i);
            float x = event.getX(i) * scaleX;
            // Y is flipped to count from the bottom: with height 1920, a touch at y=100 becomes
            // 1820 before scaling.
            float y = (viewHeight - event.getY(i)) * scaleY;
            stockNativeTouch(id, x, y, state, event.getEventTime());
        }
        unlock();

        {
            // Forward the event to the other views of the content layout
            ViewGroup g = (ViewGroup) unityActivity.findViewById(android.R.id.content);
            // The unchanged MotionEvent is handed to each other child's onTouchEvent, so
            // coordinates are not translated for those views.
            int childCount = g.getChildCount();

            for(int i = 0; i < childCount; i++) {
                View v = g.getChildAt(i);

                    if(v != instance) {
                    v.onTouchEvent(event);
                }
            }

        }

        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }
}
