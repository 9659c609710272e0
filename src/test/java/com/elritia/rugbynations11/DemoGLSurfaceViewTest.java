/*
 * Drives DemoGLSurfaceView and its renderer under Robolectric with hand-built touch, key and
 * sensor events, and checks the native calls they produce. Setup creates an 800x480 surface, so
 * screen points map into the fitted 480x320 game area, and then clears Engine so that only a
 * test's own calls are checked.
 */
package com.elritia.rugbynations11;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class DemoGLSurfaceViewTest {
    private DemoActivity activity;
    private DemoGLSurfaceView view;
    private DemoRenderer renderer;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        view = activity.findViewById(-5592321);
        renderer = view.mRenderer;
        // The surface is created before it is sized, so the renderer is no longer interrupted when
        // the tests begin.
        renderer.onSurfaceCreated(Engine.GL, null);
        renderer.onSurfaceChanged(Engine.GL, 800, 480);
        Engine.clear();
    }

    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] properties = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Builds one event in which pointer i sits at (xy[2i], xy[2i+1]) and has id i.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void surfaceFitsGameAreaAndFramesStepEngineUnlessInterrupted() throws Exception {
        // 800x480 is wider than 3:2 (800*320 > 480*480), so the height decides: 480 high, 720
        // wide, with x offset (800-720)/2 = 40.
        assertArrayEquals(new Object[] { 40, 0, 720, 480 }, Engine.viewport);
        renderer.onSurfaceChanged(Engine.GL, 480, 800);
        // 480x800 is taller than 3:2, so the width decides: 480x320 with y offset (800-320)/2 =
        // 240.
        assertArrayEquals(new int[] { 0, 240, 480, 320 },
                new int[] { renderer.m_screenoffx, renderer.m_screenoffy, renderer.m_screenx, renderer.m_screeny });

        int frames = renderer.m_frameCount;
        renderer.onDrawFrame(Engine.GL);
        renderer.m_interupted = true;
        renderer.onDrawFrame(Engine.GL);
        // Only the uninterrupted frame renders and is counted.
        assertEquals(frames + 1, renderer.m_frameCount);
        assertEquals(List.of("nativeRender"), Engine.lines());

        view.surfaceDestroyed(view.getHolder());
        assertFalse(DemoRenderer.m_surfaceCreated);
    }

    @Test
    public void pressMoveReleaseReachEngineInGameCoordinatesWithPooledPoints() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 400, 240);
        // Rendering a frame here is what lets the first move through.
        renderer.onDrawFrame(Engine.GL);
        touch(MotionEvent.ACTION_MOVE, 490, 300);
        touch(MotionEvent.ACTION_MOVE, 520, 300); // same frame: ignored
        touch(MotionEvent.ACTION_UP, 490, 300);
        touch(MotionEvent.ACTION_DOWN, 10, 240); // left of the game area: dropped
        renderer.onDrawFrame(Engine.GL);
        touch(MotionEvent.ACTION_MOVE, 400, 240); // moves in and lifts with no live touch
        touch(MotionEvent.ACTION_UP, 400, 240);
        // Screen (400,240) maps to ((400-40)*480/720, 240*320/480) = (240,160), and (490,300) maps
        // to (300,200). Each press line gives the id and position followed by earlier positions,
        // which are -1 -1 when there are none.
        assertEquals(List.of(
                "nativeProjectSetPress 0 240 160 -1 -1 240 160", "nativeProjectHandleInput 0 1 240 160",
                "nativeRender",
                "nativeProjectSetPress 0 300 200 240 160 240 160", "nativeProjectHandleInput 1 1 300 200",
                "nativeProjectHandleInput 1 0",
                "nativeProjectReleasePress 0 300 200", "nativeProjectHandleInput 3 1 300 200",
                "nativeProjectHandleInput 0 0", "nativeRender",
                "nativeProjectHandleInput 1 0", "nativeProjectHandleInput 3 0"), Engine.lines());
    }

    @Test
    public void secondPointerGetsOtherIdAndCancelReleasesBoth() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 400, 240);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 240, 580, 420);
        touch(MotionEvent.ACTION_CANCEL, 400, 240, 580, 420);
        List<String> lines = Engine.lines();
        // The second pointer takes press id 1, and (580,420) maps to ((580-40)*2/3, 420*2/3) =
        // (360,280).
        assertEquals("nativeProjectSetPress 1 360 280 -1 -1 360 280", lines.get(2));
        assertTrue(lines.containsAll(List.of("nativeProjectReleasePress 0 240 160", "nativeProjectReleasePress 1 360 280")));
        // Cancel releases both presses and ends with one input call whose second number, 2,
        // matches the two pointers.
        assertTrue(lines.get(lines.size() - 1).matches("nativeProjectHandleInput 3 2 .*"));
    }

    @Test
    public void mappedKeyIsPressedOnceAndReleasedOthersAreConsumedVolumeIsNot() throws Exception {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_A, down));
        view.onKeyDown(KeyEvent.KEYCODE_A, down);
        view.clearKeys();
        view.onKeyDown(KeyEvent.KEYCODE_A, down);
        assertTrue(view.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1)));
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_Z, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z)));
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // KEYCODE_A reaches the engine as key 6, and its repeated down is dropped until clearKeys
        // forgets it. Back and Z are consumed without any engine call, and volume is left to the
        // system.
        assertEquals(List.of("nativeProjectKey 6 1", "nativeProjectClearKeys", "nativeProjectKey 6 1", "nativeProjectKey 6 0"),
                Engine.lines());
    }

    @Test
    public void tiltReachesEngineWithAxesOfDisplayRotation() throws Exception {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        SensorEvent reading = SensorEventBuilder.newBuilder().setValues(new float[] { 1, 2, 3 })
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).build();
        shadowOf(sensors).sendSensorEventToListeners(reading);
        view.setOrientation(200);
        shadowOf(activity.getSystemService(WindowManager.class).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        shadowOf(sensors).sendSensorEventToListeners(reading);
        view.setOrientation(300);
        // At rotation 0 the reading (1,2,3) becomes (-0.2,-0.1,-0.3), a tenth of each axis negated
        // with the first two swapped, and at ROTATION_90 it becomes (-0.1,0.2,-0.3).
        assertEquals(List.of("nativeProjectSetAcceleration -0.2 -0.1 -0.3", "nativeProjectSetAcceleration 0 -4 0",
                "nativeProjectSetAcceleration -0.1 0.2 -0.3", "nativeProjectSetAcceleration 0 0.75 0"), Engine.lines());
    }
}
