/*
 * Runs DemoActivity under Robolectric and checks the native calls it makes, read back as lines
 * from Engine, along with its sound, web page, licensing and achievement paths. Each test starts
 * from a freshly set-up activity with Engine cleared and the renderer's static surface flag reset,
 * because static state carries over between tests. Private fields are read by reflection.
 */
package com.elritia.rugbynations11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.openfeint.api.resource.Achievement;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
    private static final String PACKAGE = "com.elritia.rugbynations11";

    private ActivityController<DemoActivity> controller;
    private DemoActivity activity;
    private MediaPlayer music;

    @Before
    public void start() throws Exception {
        // This static may have been set by an earlier test, and the resume behaviour depends on
        // it.
        DemoRenderer.m_surfaceCreated = false;
        Engine.clear();
        controller = Robolectric.buildActivity(DemoActivity.class).setup();
        activity = controller.get();
    }

    private Object field(Object owner, String name) throws Exception {
        // Looks up fields declared on DemoActivity only, and a null owner reads a static field.
        Field f = DemoActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private DemoRenderer renderer() {
        return ((DemoGLSurfaceView) activity.findViewById(-5592321)).mRenderer;
    }

    @Test
    @Config(qualifiers = "fr")
    public void startGivesEngineDeviceIdPropertiesAndPackedResources() throws Exception {
        AssetFileDescriptor packres = activity.getAssets().openFd("packres.png");
        String apk = activity.getPackageManager().getApplicationInfo(PACKAGE, 0).sourceDir;
        List<String> lines = Engine.lines();
        // The French locale from the qualifier must reach the engine as LANGID_FR, and the file
        // system must be given the APK path with the offset and length of packres.png inside it.
        assertTrue(lines.containsAll(List.of("nativeSetDeviceID 1543nullnull",
                "nativeProjectSetProperty " + DemoActivity.PRJ_CFG_SYSLANG + " " + DemoActivity.LANGID_FR,
                "nativeProjectSetProperty " + DemoActivity.PRJ_CFG_SLOW_TOUCH + " 0",
                "nativeSetFileSystem " + apk + " " + packres.getStartOffset() + " " + packres.getLength() + " -> true")));
    }

    @Test
    public void pauseSavesAndInterruptsResumeWaitsForSurfaceDestroyExitsAndUnloads() throws Exception {
        DemoRenderer renderer = renderer();
        activity.soundLoad();
        Engine.clear();
        controller.pause();
        assertTrue(renderer.m_interupted);
        // Pause stops the engine, saves its state and drops held keys, in this order.
        assertEquals(List.of("nativePause", "nativeSaveState", "nativeProjectClearKeys"), Engine.lines());
        controller.resume();
        // Resume keeps the renderer interrupted until a surface has been created again.
        assertTrue(renderer.m_interupted);
        renderer.onSurfaceCreated(Engine.GL, null);
        // onSurfaceCreated clears the flag itself, so pause sets it again and it is this resume,
        // now with a surface, that clears it.
        controller.pause().resume();
        assertFalse(renderer.m_interupted);

        Engine.clear();
        controller.pause().stop().destroy();
        assertTrue(Engine.lines().containsAll(List.of("nativeSaveState", "nativeDone")));
        assertNull(field(activity, "m_soundPool"));
    }

    @Test
    public void crowdLoopsOtherSamplesPlayOnceAtMusicLevelAliasesShareSample() throws Exception {
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        activity.soundLoad();
        activity.soundPlay(0, 100, 0, 0);
        activity.soundPlay(10, 50, 3, 2);
        ShadowSoundPool pool = shadowOf((SoundPool) field(activity, "m_soundPool"));
        ShadowSoundPool.Playback crowd = pool.getResourcePlaybacks(R.raw.crowdambient).get(0);
        ShadowSoundPool.Playback whistle = pool.getResourcePlaybacks(R.raw.whistlestart).get(0);
        // Sample 0 loops forever (-1); with the music stream at 6, volume 0.4 at level 100 and 0.2
        // at level 50 match 6/15 scaled by level/100.
        assertEquals(-1, crowd.loop);
        assertEquals(0.4f, crowd.leftVolume, 1e-4);
        assertEquals(0, whistle.loop);
        assertEquals(0.2f, whistle.leftVolume, 1e-4);
    }

    @Test
    public void hakaStreamsThroughMediaPlayerPausesResumesAndStops() throws Exception {
        // The shadow player needs media info for the resource URI, here a 1000 ms duration, before
        // it can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + PACKAGE + "/" + R.raw.haka_full),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
        activity.soundLoad();
        activity.soundPlay(21, 100, 0, 0);
        assertTrue(music.isPlaying());
        activity.soundPauseAll();
        assertFalse(music.isPlaying());
        activity.soundResumeAll();
        assertTrue(music.isPlaying());
        activity.soundStopAll();
        // Stopping all sound releases the streamed player, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void webPageOpensViewIntentAndPlatformInfoComesFromManifest() {
        activity.startWebView("http://localhost/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://localhost/news"), intent.getData());
        assertEquals("1.0", activity.getVersion());
        assertEquals(PACKAGE, activity.getPackage());
        assertEquals(Build.VERSION.RELEASE, activity.getOSVersion());
    }

    @Test
    public void licenceCheckIsRefusedAndStoredObfuscated() throws Exception {
        byte[] key = { 1, 2, 3, 4 };
        Engine.clear();
        // Checks the licence with version code 1, expiry 3600 s and refresh 600 s; the expected
        // answer is NOT_LICENSED (1), so the engine gets status 0 with code 1 and the piracy URL
        // is opened.
        DemoActivity.javaSoundInit(key, PACKAGE, "1.0", "http://localhost/buy", 1, 3600, 600);
        assertEquals(List.of("nativePlip 0 1"), Engine.lines());
        assertEquals(Uri.parse("http://localhost/buy"), shadowOf(activity).getNextStartedActivity().getData());

        SharedPreferences prefs = activity.getSharedPreferences("com.android.vending.licensing.ServerManagedPolicy", 0);
        String stored = prefs.getString("lastResponse", "");
        // Base64 text never contains a bar, so a bar here would mean the answer was stored as
        // plain text.
        assertFalse(stored.isEmpty() || stored.contains("|"));
        ServerManagedPolicy policy = new ServerManagedPolicy(activity, new AESObfuscator(key, PACKAGE, "1.0"), 1, 3600, 600);
        assertEquals(1, policy.recentResponse());
        prefs.edit().putString("lastResponse", (stored.charAt(0) == 'A' ? "B" : "A") + stored.substring(1)).commit();
        assertEquals(-1, policy.recentResponse());

        Engine.clear();
        ((LicenseCheckerCallback) field(null, "m_licCallback"))
                .applicationError(LicenseCheckerCallback.ApplicationErrorCode.NOT_MARKET_MANAGED);
        assertEquals(List.of("nativePlip 0 0"), Engine.lines());
    }

    @Test
    public void loggedInUserFetchesAchievementsAndListMarksKnownOnes() {
        new OFDelegate().userLoggedIn("player");
        // Here the fetch ends as failed (-1) before any list arrives.
        assertEquals(-1, DemoRenderer.m_collectedAchievements);
        new AchListCB().onSuccess(List.of(new Achievement("YOUR_OPENFEINT_ACHIEVEMENT_ID_03", true),
                new Achievement("unknown", true)));
        // The third id maps to index 2, and an id not in the table is skipped without any error.
        assertTrue(DemoRenderer.m_collectedAchievement[2]);
        assertEquals(1, DemoRenderer.m_collectedAchievements);
    }
}
