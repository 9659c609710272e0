package com.elritia.rugbynations11;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, not a test: does the host's part under Robolectric. It starts DemoActivity as
 * Android does, plays the GL thread's part for a few frames, then pauses, stops and destroys it.
 * Run it with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).create().start().resume();
        DemoRenderer renderer = ((DemoGLSurfaceView) controller.get().findViewById(-5592321)).mRenderer;
        GL10 gl = Engine.GL;
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 800, 480);
        for (int i = 0; i < 3; i++) {
            renderer.onDrawFrame(gl);
        }
        controller.pause().stop().destroy();
    }
}
