/*
 * Drives the NativeInput overlay the way Android and the game's scripts would. The overlay is
 * attached over an activity's content, and touch events dispatched to it are stocked. The stocked
 * touches are then drained through the native library's NativeInput_takeTouches, called through
 * JNA. The test checks each drained record's fields, the flip of y against the view's height, the
 * per-call capacity, and that after detaching the overlay is gone and nothing stocked is left.
 */
package com.mellelia.penguin.nativeinputplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.ViewGroup;

import com.mellelia.jackpot.notification.FirebaseMessagingActivity;
import com.sun.jna.Function;
import com.sun.jna.Memory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NativeInputTest {
	/**
	 * Bytes 16 to 19 hold the state and the double is read at offset 24, so bytes 20 to 23 of each
	 * 32-byte record go unread.
	 */
	private static final int TOUCH_SIZE = 32; // long long id, float x, float y, int state, double time

	/** The game's scripts' side: takes the stocked touches as "id x y state", through the library's C function. */
	private static String takeTouches(int capacity) {
		// Room for capacity records; the call's return value, not the capacity, bounds the loop
		// below.
		Memory buffer = new Memory(capacity * TOUCH_SIZE);
		// The library is loaded by absolute path from java.library.path, so libNativeInput.so must
		// be in that directory when the test runs.
		String library = new File(System.getProperty("java.library.path"), "libNativeInput.so").getAbsolutePath();
		int count = Function.getFunction(library, "NativeInput_takeTouches").invokeInt(new Object[] { buffer, capacity });
		StringBuilder touches = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// Record i starts at i * 32; for example, the second record has its id at 32, x at 40,
			// y at 44, state at 48 and time at 56.
			long at = i * TOUCH_SIZE;
			touches.append(String.format("%d %.0f %.0f %d %.0f;", buffer.getLong(at), buffer.getFloat(at + 8),
					buffer.getFloat(at + 12), buffer.getInt(at + 16), buffer.getDouble(at + 24)));
		}
		return touches.toString();
	}

	/**
	 * One pointer per x,y pair, with ids 0, 1, ... in order; for example, event(MOVE, 110, 11, 21,
	 * 50, 60) puts pointer 0 at (11,21) and pointer 1 at (50,60), with downTime 0 and eventTime
	 * 110.
	 */
	private static MotionEvent event(int action, long time, float... xy) {
		int count = xy.length / 2;
		PointerProperties[] properties = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void overlayStocksTouchesPassesThemOnAndDetaches() {
		FirebaseMessagingActivity activity = Robolectric.buildActivity(FirebaseMessagingActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);

		// The attach completes only once the main looper is idled; after that the overlay is the
		// content's second child.
		NativeInput.AttachNativeInput();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, content.getChildCount());
		NativeInput overlay = NativeInput.getInstance();
		assertSame(overlay, content.getChildAt(1));
		// Records report y measured from the bottom of the overlay: a touch at y 20 reads back as
		// h - 20.
		int h = overlay.getHeight();

		overlay.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 10, 20));
		overlay.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 110, 11, 21, 50, 60));
		// Pointer index 1 is shifted into the action's pointer-index bits, so this event ends
		// pointer 1 while pointer 0 stays down.
		overlay.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 11, 21, 52, 62));
		// A capacity of 2 takes only the two oldest records: pointer 0's down (state 0, time 100)
		// and move (state 1, time 110). The rest stay stocked for the next call.
		assertEquals("0 10 " + (h - 20) + " 0 100;0 11 " + (h - 21) + " 1 110;", takeTouches(2));
		// The pointer-up event adds a record only for pointer 1, with state 2; pointer 0, still
		// down in that event, adds none here.
		assertEquals("1 50 " + (h - 60) + " 1 110;1 52 " + (h - 62) + " 2 120;", takeTouches(16));
		assertEquals("", takeTouches(16));
		// Three entries under the Unity tag, one for each of the three events dispatched so far.
		assertEquals(3, ShadowLog.getLogsForTag("Unity").size());

		// This touch is stocked but never taken; after detaching, the take below finds nothing.
		overlay.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 130, 10, 20));
		NativeInput.DetachNativeInput();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, content.getChildCount());
		assertEquals("", takeTouches(16));
	}
}
