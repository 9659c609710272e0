/*
 * Hosts a native game engine inside an Android activity and connects it to platform services. The
 * static block loads the native library before any native method runs. onCreate then pushes device
 * facts into native project properties (keyboard, language, touch mode, CPU floating-point
 * support, make and model), the device ID and the location of the packed resource block, and only
 * then builds the GL view. The lifecycle callbacks forward accelerometer data, pause and save
 * renderer state, and drive the sound layer. Sound IDs below NUM_SOUNDS address SoundPool effects;
 * IDs from NUM_SOUNDS upward address MediaPlayer music. A licence check started through
 * javaSoundInit reports its result back to native code.
 */
package com.elritia.rugbynations11;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.OrientationEventListener;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class DemoActivity extends Activity {
    static { System.loadLibrary("rugbynations10"); }

	public static final boolean DBG_PASS_LICENSE_CHECK = false;

    public static final boolean DEBUG = true;
    
    /** Set to true to disable OpenFeint */
    public static final boolean DISABLE_OPENFEINT = false;

    /** Language codes matching C++ project language ID */
	public static final int LANGID_EN = 0;
	public static final int LANGID_FR = 1;
	public static final int LANGID_DE = 2;
	public static final int LANGID_IT = 3;
	public static final int LANGID_ES = 4;

	/** Project configuration keys / value constants */
	public static final int PRJ_CFG_KEYBOARD = 1;
	public static final int PRJ_CFG_SYSLANG = 2;
	public static final int PRJ_CFG_VFP = 3;
	public static final int PRJ_CFG_NEON = 4;
	public static final int PRJ_CFG_SLOW_TOUCH = 5;

    /** Native, receives the licence check result */
    private native void nativePlip(int a, int b);

    /** Native, pause all native (PD) threads */
    private native void nativePause();

    /** Native, returns a project configuration value */
	public static native int nativeProjectGetProperty(int propid, int val2);
	/** Native, sets a project configuration property */
	public static native void nativeProjectSetProperty(int propid, int value);
	/** Native, project configuration sets the device make and model properties onto project  */
	public static native void nativeProjectSetDeviceMakeAndModel(String deviceMake, String deviceModel);

	/** Native, set file system root file path & block from list */
	private static native boolean nativeSetFileSystem(String path, int p_start, int p_length);
    /** Native, set device ID */
	private static native void nativeSetDeviceID(String deviceID);

    /**
     * Created in onCreate; every lifecycle method below dereferences it and its renderer, so none
     * of them may run before onCreate.
     */
    private DemoGLSurfaceView mGLView;

    /**
     * Built by initDeviceID as a fixed prefix followed by the telephony device ID and the Android
     * ID, then handed to native code.
     */
    public static String m_deviceID;

    private static final boolean USE_ACCELEROMETER = true;
    private SensorManager m_sensorManager;
    private SensorEventListener m_sensorListener;

    private OrientationEventListener m_oel;

    /**
     * Kept in static fields so the checker and its callback stay referenced after javaSoundInit
     * returns, while the check runs asynchronously.
     */
    private static LicenseChecker m_licChecker = null;
    private static LicenseCheckerCallback m_licCallback;

    private SoundPool m_soundPool;
    /**
     * SoundPool sample IDs, indexed by the SFX_ constants. -1 marks an empty slot, and several
     * slots may hold the same sample ID.
     */
    private int [] m_soundList;
    
    /** For use with streaming resources */
	private int [] m_soundStream;
	
    private static final int SFX_CROWDAMBIENT = 0;
    private static final int SFX_CELEBRATION = 1;
    private static final int SFX_DISSAPOINTED = 2;
    private static final int SFX_BARGETACKLE1 = 3;
    private static final int SFX_HUMANOOF = 4;
    private static final int SFX_PLAYERGRUNT2 = 5;
    private static final int SFX_PLAYERSHOUT1 = 6;
    private static final int SFX_PLAYERSHOUT2 = 7;
    private static final int SFX_BALLKICKED01 = 8;
    private static final int SFX_WHISTLESTART = 9;
    private static final int SFX_WHISTLEEND = 10;
    private static final int SFX_BALLKICKED02 = 11;
    private static final int SFX_CHEERTRIMMED01 = 12;
    private static final int SFX_CHEERTRIMMED02 = 13;
    private static final int SFX_SCOREPOINTS0= 14;
    private static final int SFX_SCOREPOINTS1 = 15;
    private static final int SFX_SCOREPOINTS2 = 16;
    private static final int SFX_SCOREPOINTS3 = 17;
    private static final int SFX_SCOREPOINTS4 = 18;
    private static final int SFX_SCOREPOINTS5 = 19;
    private static final int SFX_DRUMRIFF = 20;
    private static final int SFX_HAKA = 21;
    /**
     * Equals SFX_HAKA, 21, so the arrays have slots 0 to 20. ID 21 therefore falls in the music
     * range: with NUM_MUSIC 1 it maps to music entry 0, haka_full.
     */
    private static final int NUM_SOUNDS = SFX_HAKA;

    /** Streaming music resources correspond to IDs in here */
	private static int [] m_musicStore = { 
    	R.raw.haka_full, 0,
    };
	
    /** Number of music streams  */
	private static final int NUM_MUSIC = 1;
	
	/** Looping index is +1 from music resource ID */
	private static final int SOUND_LOAD_STRUCT_LOOP = 1;
	/**
	 * m_musicStore holds one pair per track: the resource ID at offset 0 and a loop flag at offset
	 * 1, where -1 means loop.
	 */
	private static final int SOUND_LOAD_STRUCT_RES_ID = 0;
	private static final int SOUND_LOAD_STRUCT_SIZE = 2;
	
	/** For playing music resources that are loaded from file */
	private static MediaPlayer m_musicPlayer;

	/**
	 * Set in onCreate and used by the static javaSoundInit, which needs a live activity to build
	 * the licence checker.
	 */
	private static DemoActivity myActivity;
    
	/**
	 * The order matters: native properties, device ID, CPU facts and file system are all set
	 * around view creation, before the engine starts rendering.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
        Toast.makeText(this, "apkmania.com", Toast.LENGTH_LONG).show();
		
		// Hardware volume keys adjust the system stream while this activity is in front, even
		// though effects and music play on STREAM_MUSIC.
		DemoActivity.this.setVolumeControlStream(AudioManager.STREAM_SYSTEM);

		super.onCreate(savedInstanceState); 
		
		initDeviceID();

		myActivity = this;

		// The keyboard property is 1 only for a hardware QWERTY keyboard; no keyboard or a 12-key
		// pad gives 0.
		int dbgKeyboard = getResources().getConfiguration().keyboard;
		if (dbgKeyboard == Configuration.KEYBOARD_QWERTY) {
			nativeProjectSetProperty(PRJ_CFG_KEYBOARD, 1);
		} else {
			nativeProjectSetProperty(PRJ_CFG_KEYBOARD, 0);
		}		
		nativeProjectSetProperty(PRJ_CFG_SYSLANG, getDefaultLanguageCode());

		// Releases below Android 2.0 (Eclair) get the slow-touch setting.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
			nativeProjectSetProperty(PRJ_CFG_SLOW_TOUCH, 1);
		} else {
			nativeProjectSetProperty(PRJ_CFG_SLOW_TOUCH, 0);
		}
		
		// The view is created only after the keyboard, language and touch properties are set.
		mGLView = new DemoGLSurfaceView(this);
        setContentView(mGLView);
        mGLView.setId(-5592321); 

        // Sets the VFP property and the device make and model as side effects; its returned text
        // is not used here.
        ReadCPUinfo();

        mGLView.setActivity(this);

		// The boolean result is not checked, so a failed lookup leaves the native file system
		// without a root.
		initFileSystem("packres.png");

		m_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Forwards raw X, Y and Z acceleration to the view. It is registered in onStart, onResume
		// and onRestart, and unregistered in onStop and onDestroy.
		m_sensorListener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {
		         mGLView.setOrientation(
		        		 event.values[SensorManager.DATA_X],
		        		 event.values[SensorManager.DATA_Y],
		        		 event.values[SensorManager.DATA_Z]);
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
		        // Do nothing.
		    }
		};

		// The delegate class receives the activity before OpenFeint is initialised with a new
		// delegate instance.
		OFDelegate.setActivity(this);

		if (DISABLE_OPENFEINT == false) {
			OpenFeintSettings settings = new OpenFeintSettings("Rugby Nations 11", 
					"YOUR_OPENFEINT_PRODUCT_KEY", "YOUR_OPENFEINT_PRODUCT_SECRET", "YOUR_OPENFEINT_APP_ID");

			OpenFeint.initializeWithoutLoggingIn(this, settings, new OFDelegate());
		}
	}
	
	@Override protected void onPause() { super.onPause();
		// The interrupted flag is raised before the view and native threads pause. onResume lowers
		// it again only once the surface exists.
		mGLView.mRenderer.m_interupted = true;
		
		mGLView.onPause();
		nativePause();

		// State is saved after native threads are paused, and sounds are paused last.
		mGLView.mRenderer.saveState();
		mGLView.clearKeys();
		
		/* Pause all sounds */
		soundPauseAll();
	}
	
	@Override protected void onResume() { super.onResume();
		mGLView.onResume();
		mGLView.clearKeys();
		
        m_sensorManager.registerListener(m_sensorListener,
        	m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_FASTEST);      
        
		// If the renderer has not yet created its surface, the flag stays set after resume.
		if (DemoRenderer.m_surfaceCreated) {
			mGLView.mRenderer.m_interupted = false;
		}
	}
	
	@Override protected void onStart() { super.onStart();
		m_sensorManager.registerListener(m_sensorListener,
		m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
		SensorManager.SENSOR_DELAY_FASTEST);
	}
	
	@Override protected void onStop(){ super.onStop();  
		m_sensorManager.unregisterListener(m_sensorListener); 
		 mGLView.clearKeys();
	}
	
	@Override protected void onRestart() { super.onRestart();
		m_sensorManager.registerListener(m_sensorListener,
		m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
		SensorManager.SENSOR_DELAY_FASTEST);
		mGLView.clearKeys();
	}
	
	/**
	 * The renderer state is saved before exit; then the music player and the sound pool are
	 * released.
	 */
	@Override protected void onDestroy() { super.onDestroy();
		// Saves state before exit() tears the renderer down.
		mGLView.mRenderer.saveState();
		mGLView.mRenderer.exit();
		
		// NUM_SOUNDS is the first music ID, so this stops and releases the MediaPlayer;
		// soundUnload then frees the SoundPool.
		soundStop(NUM_SOUNDS);
		soundUnload();

		m_sensorManager.unregisterListener(m_sensorListener);
	}

	/** Points the native file system at the packed resource block inside the APK */
	private boolean initFileSystem(String resfile) {
		// Stays false if any step throws, because every exception is caught silently.
		boolean ret = false;
		try {
			String package_name = this.getPackageName();

			ApplicationInfo ai = getPackageManager().getApplicationInfo(package_name, 0);

			/* List of resource blocks to seek for
			 */
			AssetFileDescriptor [] afd = new AssetFileDescriptor[2];

			// AssetManager.openFd succeeds only for assets stored uncompressed in the APK;
			// otherwise it throws and the method returns false.
			afd[0] = getAssets().openFd(resfile);

			/* apk resource file offset */
			int p_start = (int) afd[0].getStartOffset();
			/* apk resource length */
			int p_length = (int) afd[0].getLength();
			// The APK path plus the asset's byte offset and length let native code read the block
			// straight from the package file.
			String path = ai.sourceDir;

			/* Set file system root file path, for packed resources */
			ret = nativeSetFileSystem(path, p_start, p_length);		            			
			afd[0].close();
		} catch(Exception e) {
		}
		
		return ret;
	}

	/** Load up all sounds used in game to sound pool. */
	public void soundLoad() {
		// Loads only once; a second call does nothing until soundUnload has nulled the pool.
		if (m_soundPool == null) {
			m_soundList = new int[NUM_SOUNDS];
			m_soundStream = new int[NUM_SOUNDS];
			
		    // At most 4 streams play at once.
		    m_soundPool = new SoundPool(4 /* stream size */, AudioManager.STREAM_MUSIC, 0);

		    /* Set all sound lists to empty */
		    for (int i = 0; i < NUM_SOUNDS; ++i) {
		    	// Slots that are never assigned below, such as SFX_DRUMRIFF, stay -1, so soundPlay
		    	// ignores them.
		    	m_soundList[i] = -1;
		    }

		    int priority = 1;
		    m_soundList[SFX_CROWDAMBIENT] = m_soundPool.load(this, R.raw.crowdambient, priority);
		    m_soundList[SFX_CELEBRATION] = m_soundPool.load(this, R.raw.celebration, priority);
		    m_soundList[SFX_DISSAPOINTED] = m_soundPool.load(this, R.raw.dissapointed, priority);
		    m_soundList[SFX_BARGETACKLE1] = m_soundPool.load(this, R.raw.barge_tackle_1, priority);
		    m_soundList[SFX_HUMANOOF] = m_soundPool.load(this, R.raw.human_oof, priority);
		    m_soundList[SFX_PLAYERGRUNT2] = m_soundPool.load(this, R.raw.playergrunt2, priority);
		    // Aliased slots reuse an already loaded sample instead of loading it again; the same
		    // applies to the whistle, second kick and cheer slots.
		    m_soundList[SFX_PLAYERSHOUT1] = m_soundList[SFX_PLAYERGRUNT2];
		    m_soundList[SFX_PLAYERSHOUT2] = m_soundList[SFX_PLAYERGRUNT2];
		    m_soundList[SFX_BALLKICKED01] = m_soundPool.load(this, R.raw.ballkicked, priority);
		    m_soundList[SFX_WHISTLESTART] = m_soundPool.load(this, R.raw.whistlestart, priority);
		    m_soundList[SFX_WHISTLEEND] = m_soundList[SFX_WHISTLESTART];
		    m_soundList[SFX_BALLKICKED02] = m_soundList[SFX_BALLKICKED01];
		    m_soundList[SFX_CHEERTRIMMED01] = m_soundList[SFX_CELEBRATION];
		    m_soundList[SFX_CHEERTRIMMED02] = m_soundList[SFX_CELEBRATION];
		    m_soundList[SFX_SCOREPOINTS0] = m_soundPool.load(this, R.raw.score_points_0, priority);
		    m_soundList[SFX_SCOREPOINTS1] = m_soundPool.load(this, R.raw.score_points_1, priority);
		    m_soundList[SFX_SCOREPOINTS2] = m_soundPool.load(this, R.raw.score_points_2, priority);
		    m_soundList[SFX_SCOREPOINTS3] = m_soundPool.load(this, R.raw.score_points_3, priority);
		    m_soundList[SFX_SCOREPOINTS4] = m_soundPool.load(this, R.raw.score_points_4, priority);
		    m_soundList[SFX_SCOREPOINTS5] = m_soundPool.load(this, R.raw.score_points_5, priority);
		}
	}

	/**
	 * After this, every array and the pool are null, so soundLoad can rebuild everything from
	 * scratch.
	 */
	public void soundUnload() {
		if (m_soundPool != null) {
			for (int i = 0; i < NUM_SOUNDS; ++i) {
				if (m_soundList[i] >= 0) {
					m_soundPool.unload(m_soundList[i]);
					m_soundList[i] = -1;
					m_soundStream[i] = 0;
				}
			}

			m_soundPool.release();
		}

		m_soundList = null;
		m_soundStream = null;
		m_soundPool = null;
	}

	/**
	 * vol is a percentage scaled by the current music-stream volume ratio. For example, vol 80
	 * with stream volume 10 of 15 gives 0.8 × 0.667 ≈ 0.53 per channel. The loop argument is
	 * replaced: crowd ambience loops forever (-1) and every other effect plays once. rate is not
	 * used, and playback rate is always 1.0.
	 */
	public void soundPlay(int sid, int vol, int loop, int rate) {
		if (m_soundPool != null && sid >= 0 && sid < NUM_SOUNDS) {
			if (m_soundList[sid] != -1) {
				AudioManager mgrAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int volume = mgrAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
				int maxVolume = mgrAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				float actualVolume = (float) volume / maxVolume;
				
				if (sid == SFX_CROWDAMBIENT) {
						loop = -1;					
				}
				else {
					loop = 0;					
				}
				// The stream ID is kept so that soundVol, soundStop, pause and resume can address
				// this playback later.
				m_soundStream[sid] = 
					m_soundPool.play(m_soundList[sid], vol * actualVolume / 100.f, vol * actualVolume / 100.f, 1, loop, 1.f);
			}
		}
		/* Play music from file. sid in range of music entries */
		else if (sid >= NUM_SOUNDS && sid < NUM_SOUNDS + NUM_MUSIC) {
			// For example, sid 21 gives index 0, which reads resource m_musicStore[0] and loop
			// flag m_musicStore[1] = 0, so the track does not loop.
			int index = (sid - NUM_SOUNDS);
			// Releases any earlier player first, because only one music player is held at a time.
			soundStop(sid);
			m_musicPlayer = MediaPlayer.create(this, m_musicStore[index * SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_RES_ID]);
			if (m_musicPlayer != null) {
				// Volume is applied before start, so the track does not begin at full level.
				soundVol(sid, vol);
				m_musicPlayer.start();
				/* Target specifies no loop so far */
				m_musicPlayer.setLooping(m_musicStore[index * SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_LOOP] == -1);
			}
		}
	}

	/**
	 * Uses the same percentage scaling as soundPlay. An effect's volume changes only while its
	 * slot has an active stream.
	 */
	public void soundVol(int sid, int vol) {
		/* Music file stream */
		if (sid >= NUM_SOUNDS && sid < NUM_SOUNDS + NUM_MUSIC) {
				if (m_musicPlayer != null) {
					AudioManager mgrAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					int volume = mgrAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
					int maxVolume = mgrAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					float actualVolume = (float)volume/maxVolume;

					actualVolume = (vol * actualVolume) / 100.f;
					m_musicPlayer.setVolume(actualVolume, actualVolume);
				}			
		}
		else if (m_soundPool != null && sid >= 0 && sid < m_soundList.length) {
			if (m_soundList[sid] >= 0) {
				if (m_soundStream[sid] != 0) {
					AudioManager mgrAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					int volume = mgrAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
					int maxVolume = mgrAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					float actualVolume = (float) volume / maxVolume;

					actualVolume = (vol * actualVolume) / 100.f;
					m_soundPool.setVolume(m_soundStream[sid], actualVolume, actualVolume);
				}
			}			
		}
	}

	/**
	 * For music, the player is stopped, released and nulled. For effects, the stream is stopped
	 * and its slot reset to 0, so later volume, pause and resume calls skip it.
	 */
	public void soundStop(int sid) {
		if (sid >= NUM_SOUNDS && sid < NUM_SOUNDS + NUM_MUSIC) {
			if (m_musicPlayer != null) {
				m_musicPlayer.stop();
				m_musicPlayer.release();
				m_musicPlayer = null;
			}			
		}
		else if (m_soundPool != null && sid >= 0 && sid < m_soundList.length) {
			if (m_soundList[sid] >= 0 && m_soundStream[sid] != 0) {
				m_soundPool.stop(m_soundStream[sid]);
				m_soundStream[sid] = 0;
			}			
		}
	}
	
	/** Stop all sounds */
	public void soundStopAll() {
		// The loop bound includes the music IDs, so music stops too, but only while the SoundPool
		// exists.
		if (m_soundPool != null) {
			for (int i = 0; i < NUM_SOUNDS + NUM_MUSIC; ++i) {
				soundStop(i);
			}
		}
	}

	/** Pause all sounds */
	public void soundPauseAll() {
		// Effects with an active stream are paused, and music only if it is playing. Nothing is
		// paused, music included, when the pool is null.
		if (m_soundPool != null) {
			for (int i = 0; i < NUM_SOUNDS; ++i) {
				if (m_soundList[i] >= 0) {
					if (m_soundStream[i] != 0) {
						m_soundPool.pause(m_soundStream[i]);
					}
				}
			}
			
			if (m_musicPlayer != null && m_musicPlayer.isPlaying()) {
				m_musicPlayer.pause();
			}
		}
	}
	
	/** Resume all sounds */
	public void soundResumeAll() {
		// start() continues a paused MediaPlayer from where it stopped; resuming is skipped
		// entirely while the pool is null.
		if (m_soundPool != null) {
			for (int i = 0; i < NUM_SOUNDS; ++i) {
				if (m_soundList[i] >= 0) {
					if (m_soundStream[i] != 0) {
						m_soundPool.resume(m_soundStream[i]);
					}
				}
			}
			
			if (m_musicPlayer != null) {
				m_musicPlayer.start();
			}
		}		
	}
    
    /** Start a web view / browser, for content */
    public void startWebView(String urlStr){
       // Failures such as a malformed URL or no activity to handle it are swallowed.
       try { 
    	   Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
           startActivity(i);
       } catch(Exception e) {
       }
    }
    
    /**
     * Reads all of /proc/cpuinfo through cat and logs it with build fields. VFP is switched on
     * when the text contains "vfp" but not "vfpv3d16": a line listing "vfp vfpv3" sets it, while
     * "vfp vfpv3d16" leaves it unset.
     */
    private String ReadCPUinfo() { 
        ProcessBuilder cmd; 
        String result=""; 
        try{ 
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"}; 
            cmd = new ProcessBuilder(args); 
            Process process = cmd.start(); 
            InputStream in = process.getInputStream(); 
            byte[] re = new byte[1024]; 
            int count;
            while((count = in.read(re)) != -1){ 
                // Each chunk is decoded with the platform default charset as it arrives.
                result = result + new String(re, 0, count); 
            } 
            in.close(); 
        } catch(IOException ex){ 
            ex.printStackTrace(); 
        } 
        
        debugPrint("----- CPUInfo -----");
        debugPrint(result);
        debugPrint("BOARD " + Build.BOARD);
        debugPrint("BRAND " + Build.BRAND);
        debugPrint("CPU " + Build.CPU_ABI);
        debugPrint("DEVICE " + Build.DEVICE);
        debugPrint("DISPLAY " + Build.DISPLAY);
        debugPrint("FINGERPRINT " + Build.FINGERPRINT);
        debugPrint("HOST " + Build.HOST);
        debugPrint("ID " + Build.ID);
        debugPrint("MANU " + Build.MANUFACTURER);
        debugPrint("MODEL " + Build.MODEL);        
        debugPrint("PRODUCT " + Build.PRODUCT);
        debugPrint("TAGS " + Build.TAGS);
        
        if (result.contains("vfp") && result.contains("vfpv3d16") == false) {
			debugPrint("Using VFP");
			nativeProjectSetProperty(PRJ_CFG_VFP, 1);      		
        }
        
		nativeProjectSetDeviceMakeAndModel(Build.MANUFACTURER, Build.MODEL);
        
        // Memory figures are only logged; nothing here depends on them.
        long maxMemory = Runtime.getRuntime().maxMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        debugPrint("Free memory=" + maxMemory + " total=" + totalMemory);
        
        return result; 
     } 
     
     /** Debug print */
     public static void debugPrint(String msg) {
    	  System.out.println(msg);
     }    
     
    /** Maps the system language to a project language ID */
    private static int getDefaultLanguageCode() {
		String lang = Locale.getDefault().getLanguage();
		int langval = LANGID_EN;
		
		if (lang.compareTo("en") == 0) {
			langval = LANGID_EN;
		} else if (lang.compareTo("fr") == 0) {
			langval = LANGID_FR;
		} else if (lang.compareTo("it") == 0) {
			langval = LANGID_IT;
		} else if (lang.compareTo("de") == 0) {
			langval = LANGID_DE;
		} else if (lang.compareTo("es") == 0) {
			langval = LANGID_ES;
		} else {
			/* Keep default to english */
		}
		return langval;
    }
    
    /** Return the current platform / OS version */
    public String getOSVersion() {
    	return Build.VERSION.RELEASE;
    }

    /** Get application version */
    public String getVersion() {
    	// Looks up this class's package name; any exception leaves the result null.
    	String s = null;
		try {
			PackageManager packageManager = getPackageManager();
			// The package name used is the Java package of this class. The result is null on failure.
			PackageInfo packageInfo = packageManager.getPackageInfo(getClass().getPackage().getName(), PackageManager.GET_META_DATA);
			s = packageInfo.versionName;		
	    } catch (Exception e) {
	    }    	
    	return s;
    }

    public String getPackage() {
    	String s = null;
		try {
			s = getClass().getPackage().getName();
	    } catch (Exception e) {
	    }    	
    	return s;
    }

    /** Build the device ID and pass it to native code */
    private void initDeviceID() {
    	// Each lookup is in its own try block, so a failure in one still lets the other append. A
    	// null ID is appended as the text "null" by string concatenation.
    	m_deviceID = "1543";

    	/* Get the Telephony SOFT ID */
    	try {
    		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
    		m_deviceID += tm.getDeviceId();
    	} catch(Exception e) {
    	}

    	/* Get the android ID */ 
        try {
        	m_deviceID += Settings.Secure.getString(
        			getContentResolver(), Settings.Secure.ANDROID_ID); 
        } catch (Exception e) {
        }
        
        /* Pass the device ID to native code */
        nativeSetDeviceID(m_deviceID);
    }

    /** Starts the licence check; the result goes to native code via LicCallback */
    public static void javaSoundInit(byte [] pubkey, String packageName, 
    		String versionName, String piracyURL, int versionCode, int expireTime, int updateTime)
    {
		// Needs myActivity to be set, so onCreate must have run. The inner callback is bound to
		// that activity instance.
		m_licCallback = myActivity.new LicCallback();
		m_licChecker = new LicenseChecker(myActivity, 
				new ServerManagedPolicy(myActivity, 
						new AESObfuscator(pubkey, packageName, versionName),
						versionCode,
						expireTime,
						updateTime), 
						piracyURL,
						versionCode, 
						expireTime,
						updateTime);
		
		// checkAccess returns immediately; the outcome arrives later through LicCallback.
		m_licChecker.checkAccess(m_licCallback);
    }
    
    /**
     * Passes licence results to nativePlip unless the activity is finishing. An application error
     * is reported as status 0 with code 0.
     */
    private class LicCallback implements LicenseCheckerCallback {
		@Override
		public void allowOrNot(int status, int errno) { 
			if (isFinishing() == false) {
				nativePlip(status, errno); 
			}
		}
		@Override
		public void applicationError(ApplicationErrorCode errno) { 
			if (isFinishing() == false) {
				nativePlip(0, 0); 
			}
		}
    };
 }
