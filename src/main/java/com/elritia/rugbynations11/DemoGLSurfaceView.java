/*
 * Bridges an Android GL view to a native game layer: it creates and installs a DemoRenderer, then
 * turns key presses, touches and sensor readings into calls on static native methods. Keys are
 * mapped to a small set of game ids and passed through a pressed-state array before being
 * reported. Touches are tracked in up to four slots, scaled into a 480x320 game area using the
 * renderer's screen size and offset, and reported one by one as press, move or release. They are
 * also collected into a flat point pool that is flushed once per MotionEvent. setActivity must run
 * before either setOrientation overload, since both read the display through the renderer's
 * activity.
 */
package com.elritia.rugbynations11;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

class DemoGLSurfaceView extends GLSurfaceView {

    /**
     * Game key ids passed to nativeProjectKey; KEY_ID_NUM sizes the pressed-state array, so every
     * id must stay below it.
     */
    private final static int                KEY_ID_A = 0;
    private final static int                KEY_ID_B = 1;
    private final static int                KEY_ID_C = 2;
    private final static int				KEY_ID_BACK = 3;
    private final static int				KEY_ID_A_FLIP = 4;
    private final static int				KEY_ID_B_FLIP = 5;
    private final static int				KEY_ID_C_FLIP = 6;
    private final static int                KEY_ID_UP = 7;
    private final static int                KEY_ID_DOWN = 8;
    private final static int                KEY_ID_LEFT = 9;
    private final static int                KEY_ID_RIGHT = 10;
    private final static int				KEY_ID_MENU = 11;
    private final static int                KEY_ID_NUM = 12;
    private int m_touchCount = 0;
    /**
     * True while a key id is held, so auto-repeated key downs report one press only; cleared by
     * onKeyUp and clearKeys.
     */
    private boolean[]                                           m_key_state = new boolean[KEY_ID_NUM];
    public DemoRenderer mRenderer;

    public DemoGLSurfaceView(Context context) {
        super(context);
        // The renderer is built and installed here, so mRenderer is non-null for the screen
        // scaling and frame-count reads in touch handling.
        mRenderer = new DemoRenderer();
        // Multi-touch pointer APIs are available from API level 5
        m_hasMultiTouch = Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR;
        setRenderer(mRenderer);
        setFocusableInTouchMode(true);
        nativeProjectOneTimeInit();
    }


    /**
     * Phase codes are both the switch key in touchHandlePoint and the type passed to
     * nativeProjectHandleInput; the cancel branch in onTouchEvent sends PHASE_RELEASE.
     */
    private final static int PHASE_PRESS =				0;
    private final static int PHASE_MOVE  =				1;
    private final static int PHASE_RELEASE =			3;
    private final static int PHASE_CANCEL =				4;
    /**
     * Column indexes into each m_touchPts row: CX/CY are the current game-area point, SX/SY the
     * start point, CT/ST the renderer frame counts of the last and first update, RAWX/RAWY the
     * unscaled screen point used for matching, FCX/FCY the current point in 16.16 fixed point, and
     * NOMOVE a stillness counter.
     */
    private final static int PNT_CX  = 					0;
    private final static int PNT_CY  =					1;
    private final static int PNT_CT  =					2;
    private final static int PNT_SX   =					3;
    private final static int PNT_SY   = 				4;
    private final static int PNT_ST   =					5;
    private final static int PNT_RAWX =                 6;
    private final static int PNT_RAWY =                 7;
    private final static int PNT_ID  =					8;
    private final static int PNT_FCX =					9;
    private final static int PNT_FCY =					10;
    private final static int PNT_CX2 =					11;
    private final static int PNT_CY2 =					12;
    private final static int PNT_NOMOVE = 				13;
    private final static int PNT_PID =                 	14;
    private final static int PNT_SIZE =                 15;
    /**
     * Caps both the live touch slots and the points pooled per event.
     */
    private final static int TOUCH_MAX =   				4;

    /**
     * Live touches occupy rows 0..m_touchCount-1 in press order; rows above that hold stale data.
     */
    private int[][] m_touchPts = new int[TOUCH_MAX][PNT_SIZE];
    private int m_apIndex;
    /**
     * Flat x,y pairs for the pending pool; m_apIndex counts the pairs written since the last send.
     */
    private int[] m_touchPoints = new int[TOUCH_MAX * 2];


    public void setActivity(DemoActivity act)
    {
        mRenderer.m_main = act;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Volume keys get the default handling; every other key returns true and is consumed even
        // when unmapped.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        else {
            int id = keyCodeToId(keyCode);
            // Auto-repeats of the back id are ignored outright; for other ids the pressed-state
            // check turns repeats into no-ops, so native code sees one press per hold.
            if (id >= 0 && !(id == KEY_ID_BACK && event.getRepeatCount() > 0)) {
                if (!m_key_state[id]) {
                    m_key_state[id] = true;
                    nativeProjectKey(id, 1);
                }
            }
            return true;
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        int id = keyCodeToId(keyCode);
        if (id >= 0) {
            // Release is always reported, even when no press was sent for it, e.g. after
            // clearKeys.
            m_key_state[id] = false;
            nativeProjectKey(id, 0);
        }
        return true;
    }
    
    public void clearKeys()
    {
        for (int i = 0; i < KEY_ID_NUM; i ++) {
            m_key_state[i] = false;
        }
        nativeProjectClearKeys();
        // Live touch slots are forgotten without any nativeProjectReleasePress call.
        m_touchCount = 0;
    }
    
    private static native void nativeProjectOneTimeInit();
    private static native void nativeProjectKey(int keyId, int pressed);
    private static native void nativeProjectClearKeys();
    private static native void nativeProjectHandleInput(int type, int count, int[] points);
    private static native void nativeProjectSetAcceleration(float x, float y, float z);
    private static native void nativeProjectSetPress(int index, int x, int y,
                                                     int dx, int dy, int fsx, int fsy);
    private static native void nativeProjectReleasePress(int index, int x, int y);

    /**
     * Both BACK and SPACE map to KEY_ID_BACK; unmapped codes give -1, which both key handlers
     * skip.
     */
    private int keyCodeToId(int code) {
        switch (code) {
            case KeyEvent.KEYCODE_A: return KEY_ID_C_FLIP;
            case KeyEvent.KEYCODE_P: return KEY_ID_C;
            case KeyEvent.KEYCODE_S: return KEY_ID_B_FLIP;
            case KeyEvent.KEYCODE_O: return KEY_ID_B;
            case KeyEvent.KEYCODE_I: return KEY_ID_A;
            case KeyEvent.KEYCODE_D: return KEY_ID_A_FLIP;
            case KeyEvent.KEYCODE_BACK: return KEY_ID_BACK;
            case KeyEvent.KEYCODE_SPACE: return KEY_ID_BACK;
            case KeyEvent.KEYCODE_MENU:
                    return KEY_ID_MENU;
            default:
                break;
        }
        return -1;
    }
    /**
     * Without multi-touch a single pointer is reported, with id 0, whatever touch index is asked
     * for.
     */
    public int 	touchGetPointerCount(MotionEvent ev)
    {
    	if (m_hasMultiTouch)
    		return EclairMethods.getPointerCount(ev);
    	else
    		return 1;
    }

    public int touchGetX(MotionEvent ev, int touch)
    {
    	if (m_hasMultiTouch)
    		return EclairMethods.getX(ev, touch);
    	else
    		return (int)ev.getX();
    }

    public int touchGetY(MotionEvent ev, int touch)
    {
    	if (m_hasMultiTouch)
    		return EclairMethods.getY(ev, touch);
    	else
    		return (int)ev.getY();
    }
    public int touchGetPointerId(MotionEvent ev, int touch)
    {
    	
    	if (m_hasMultiTouch)
    		return EclairMethods.getPointerId(ev, touch);
    	else
    		return 0;
    }
    @Override
public boolean onTouchEvent(MotionEvent event) 
{
	    	// The masked code picks the branch; for pointer down and up the bits above it hold the
	    	// index of the pointer that changed.
	    	int action = event.getAction();
	    	int code = action & MotionEvent.ACTION_MASK;
	    	int touchcount = touchGetPointerCount(event);
	    	if (code == MotionEvent.ACTION_POINTER_DOWN) {
	    		int index = (action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	    		// The new pointer always goes into the next free slot; touchHandlePoint ignores
	    		// its slot argument for presses.
	    		this.touchHandlePoint(m_touchCount, PHASE_PRESS, touchGetX(event, index), touchGetY(event, index), 0);
	    		touchPoolSendPoints(PHASE_PRESS);
	    	}
	    	else if (code == MotionEvent.ACTION_POINTER_UP) {
	    		int index = (action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	    		// Pointer ids are not used: the slot released is the one whose last raw position
	    		// is nearest the lifted pointer.
	    		this.touchHandlePoint(touchFind(touchGetX(event, index), touchGetY(event, index)),PHASE_RELEASE, 0, 0, 0);
	    		touchPoolSendPoints(PHASE_RELEASE);
	    	} else if (code == MotionEvent.ACTION_DOWN) {
	    		
	    		for (int k = 0; k < touchcount; k++) {	
	    			this.touchHandlePoint(m_touchCount, PHASE_PRESS, touchGetX(event, k), touchGetY(event, k), 0);
	    		}
	    		touchPoolSendPoints(PHASE_PRESS);
	    	} else if (code == MotionEvent.ACTION_MOVE) {
	    		for (int k = 0; k < touchcount; k++) {	
	    			// Each pointer is matched to its nearest slot on every move; a slot matched
	    			// twice in one frame is updated only once because of the frame check.
	    			this.touchHandlePoint(touchFind(touchGetX(event, k), touchGetY(event, k)), PHASE_MOVE, touchGetX(event, k), touchGetY(event, k), 0);
	    		}
	    		touchPoolSendPoints(PHASE_MOVE);
	    	} else if (code == MotionEvent.ACTION_UP) {
	    		for (int k = 0; k < touchcount; k++) {	
	    			this.touchHandlePoint(touchFind(touchGetX(event, k), touchGetY(event, k)), PHASE_RELEASE, 0, 0, 0);
	    		}
	    		touchPoolSendPoints(PHASE_RELEASE);
	    	} else if (code == MotionEvent.ACTION_CANCEL) {
	    		// Slots are released from the highest index down, so touchRemove's shifting never
	    		// moves an unreleased slot below k.
	    		for (int k = m_touchCount - 1; k >= 0; k--) {	
	    			this.touchHandlePoint(k, PHASE_RELEASE, 0, 0, 0);
	    		}
	    		touchPoolSendPoints(PHASE_RELEASE);
	    	}

    	
    	// Throttle touch events on devices without multi-touch support
    	if (!m_hasMultiTouch) {
    		// Without multi-touch each touch event blocks this thread for up to 100 ms unless
    		// someObject is notified sooner; an interrupt just ends the wait.
    		synchronized(someObject) {
    			try {
                    someObject.wait(100);		
    			}
    			catch (InterruptedException e) {
    				
    			}
    		}
    	}
        return true;
    }

	private void touchPoolAddPoint(int x, int y) {
		// Points past TOUCH_MAX in one event are dropped.
		if (m_apIndex < TOUCH_MAX) {
			m_touchPoints[m_apIndex * 2 + 0] = x;
			m_touchPoints[m_apIndex * 2 + 1] = y;
			m_apIndex ++;
		}
	}
	private void touchPoolSendPoints(int type) {
		// Entries beyond m_apIndex keep values from earlier events, so only count pairs are
		// meaningful; an event with no accepted points sends a count of 0.
		nativeProjectHandleInput(type, m_apIndex, m_touchPoints);
		m_apIndex = 0;
	}

	private void touchHandlePoint(int p, int phase, int x, int y, int ts) {
		// scale raw screen coordinates to the 480x320 game area
		int lx1 = (x - mRenderer.m_screenoffx) * 480 / (mRenderer.m_screenx );
		int ly1 = (y - mRenderer.m_screenoffy) * 320 / (mRenderer.m_screeny );
		// The renderer frame count stamps the slot and limits moves to one per frame.
		int t = mRenderer.m_frameCount;

		// Press and move points outside 0..479 by 0..319 are dropped. A release sends the stored
		// point, not its own (0, 0), so it is never dropped.
		if (phase != PHASE_RELEASE && (lx1 < 0 || ly1 < 0 ||
			ly1 >= 320 || lx1 >= 480)) {
			return;
		}
		// A move or release with no live touch (its press was dropped) has no slot to act on.
		if ((phase == PHASE_MOVE || phase == PHASE_RELEASE) && p >= m_touchCount) {
			return;
		}
		switch (phase) {
			case PHASE_PRESS:
				// A fifth simultaneous press gets no slot, no native call and no pooled point.
				if (m_touchCount < TOUCH_MAX) {

					m_touchPts[m_touchCount][PNT_CX] = lx1;
					m_touchPts[m_touchCount][PNT_CY] = ly1;
					m_touchPts[m_touchCount][PNT_CX2] = lx1;
					m_touchPts[m_touchCount][PNT_CY2] = ly1;
					// Fixed point 16.16, e.g. lx1 250 becomes 250 << 16 = 16384000.
					m_touchPts[m_touchCount][PNT_FCX] = lx1 << 16;
					m_touchPts[m_touchCount][PNT_FCY] = ly1 << 16;
					m_touchPts[m_touchCount][PNT_CT]  = t;
					m_touchPts[m_touchCount][PNT_SX]  = lx1;
					m_touchPts[m_touchCount][PNT_SY]  = ly1;
					m_touchPts[m_touchCount][PNT_ST]  = t;		
					m_touchPts[m_touchCount][PNT_RAWX]  = x;		
					m_touchPts[m_touchCount][PNT_RAWY]  = y;		
					m_touchPts[m_touchCount][PNT_NOMOVE] = 0;
					
					m_touchPts[m_touchCount][PNT_ID] = touchMakeId();
					
					nativeProjectSetPress(m_touchPts[m_touchCount][PNT_ID],
                            m_touchPts[m_touchCount][PNT_CX],			///<< coord
                            m_touchPts[m_touchCount][PNT_CY],
                            -1,											///<< no last coord
                            -1,
                            m_touchPts[m_touchCount][PNT_SX],			///<< start coord
                            m_touchPts[m_touchCount][PNT_SY]);

					touchPoolAddPoint(m_touchPts[m_touchCount][PNT_CX], m_touchPts[m_touchCount][PNT_CY]);
				
					m_touchCount++;
					
				}
                break;
			case PHASE_MOVE:
				// Moves in the same renderer frame as the slot's last update are skipped,
				// including one in the frame of the press.
				if (t != m_touchPts[p][PNT_CT]) {

					int lcx = m_touchPts[p][PNT_CX];
					int lcy = m_touchPts[p][PNT_CY];
					m_touchPts[p][PNT_CT] = t;
					m_touchPts[p][PNT_RAWX] = x;
					m_touchPts[p][PNT_RAWY]  = y;

					// The float product is exact for the 0..479 range, so shifting back by 16
					// returns lx1 unchanged.
					m_touchPts[p][PNT_FCX] = (int)(65536.0f * lx1);
					m_touchPts[p][PNT_FCY] = (int)(65536.0f * ly1);
					m_touchPts[p][PNT_CX] = m_touchPts[p][PNT_FCX] >> 16;
					m_touchPts[p][PNT_CY] = m_touchPts[p][PNT_FCY] >> 16;

					// NOMOVE rises by 4 per frame the point stays put, to a cap of 16, and falls
					// by 4 per frame it moves, to 0; five still frames give 4, 8, 12, 16, 16, then
					// one moved frame gives 12.
					if ((lcx == m_touchPts[p][PNT_CX]) && (lcy == m_touchPts[p][PNT_CY])) {
						if (m_touchPts[p][PNT_NOMOVE] < 16) {
							m_touchPts[p][PNT_NOMOVE] = m_touchPts[p][PNT_NOMOVE] + 4;
						}
					}
					else {
						if ((m_touchPts[p][PNT_NOMOVE] > 0)) {
							m_touchPts[p][PNT_NOMOVE] = m_touchPts[p][PNT_NOMOVE] - 4;
						}
					}			
					
					nativeProjectSetPress(m_touchPts[p][PNT_ID],
                            m_touchPts[p][PNT_CX],			///<< coord
                            m_touchPts[p][PNT_CY],
                            lcx,									///<< last coord
                            lcy,
                            m_touchPts[p][PNT_SX],			///<< start coord
                            m_touchPts[p][PNT_SY]);

					touchPoolAddPoint(m_touchPts[p][PNT_CX], m_touchPts[p][PNT_CY]);
				}
                break;
			case PHASE_RELEASE:
				// The stored id and last accepted coordinates are reported, not the event's point.
				nativeProjectReleasePress(m_touchPts[p][PNT_ID],
                        m_touchPts[p][PNT_CX],						///<< coord
                        m_touchPts[p][PNT_CY]);
				touchPoolAddPoint(m_touchPts[p][PNT_CX], m_touchPts[p][PNT_CY]);
				
				// Removal shifts later slots down, so any index held across this call may then
				// name a different touch.
				touchRemove(p);
				break;
			case PHASE_CANCEL:
				// Clears all slots without native release calls or pooled points.
				m_touchCount = 0;
                break;
		}
	}
	
	private int touchFindDistance(int index, int x, int y) {
		// Squared distance in raw screen pixels, enough for ordering; offsets 3 and 4 give 25.
		return (x - m_touchPts[index][PNT_RAWX]) *  (x - m_touchPts[index][PNT_RAWX] )+ 
			         (y - m_touchPts[index][PNT_RAWY]) * (y - m_touchPts[index][PNT_RAWY]);
	}
	private int touchFindXDistance(int index, int x) {
		return (x - m_touchPts[index][PNT_RAWX]) *  (x - m_touchPts[index][PNT_RAWX] );
	}
	/**
	 * Picks the live slot nearest to (x, y) by squared distance in raw screen coordinates. With no
	 * live touches it still returns 0 after reading slot 0, which touchHandlePoint then ignores.
	 */
	private int touchFind(int x, int y) {
		int mi = 0;
		int md = touchFindDistance(0, x, y);	
		for (int i = 1; i < m_touchCount; i ++) {
			int d = touchFindDistance(i, x, y);
			// Strict less-than keeps the lowest slot index on ties.
			if (d < md) {
				md = d;
				mi = i;
			}		
		}
		return mi;
	}

	private void touchRemove(int idx) {
		// Guarded so removal with no live touches cannot drive the count negative.
		if (m_touchCount > 0) {
			m_touchCount--;
			for (int i = idx; i < m_touchCount; i ++) {
				for (int j = 0; j < PNT_SIZE; j ++) {
					// Every column is copied, so the shifted touch keeps its id, start point and
					// stillness count.
					m_touchPts[i][j] = m_touchPts[i + 1][j];
				}
			}
		}
	}
		
	private int touchMakeId()
	{
		// Gives 0 when no touch is live or the only live one has id 1, otherwise 1, so two fingers
		// get ids 0 and 1 whichever lifts first. Only these two values occur, so a third live
		// touch repeats an id.
		return ((m_touchCount == 0) || ((m_touchCount == 1) && (m_touchPts[0][PNT_ID] == 1))) ? 0 : 1;
	}

	/**
	 * Set once in the constructor from the SDK level; picks the EclairMethods path or the
	 * single-pointer path in each touchGet helper.
	 */
	private boolean 		m_hasMultiTouch;
	/**
	 * Wait target for the touch throttle; being static, one object is shared by every instance.
	 */
	public static Object someObject = new Object();

public void  setOrientation(float ax, float ay, float az)
{
    // Readings are scaled and negated, e.g. 9.8 becomes -0.98.
    ax *= -0.1f;    ay *= -0.1f;    az *= -0.1f;

    // Reads m_main, so setActivity must have been called first.
    Display display = ((WindowManager) mRenderer.m_main.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
    int rotation = display.getOrientation();	
    // In display rotation 0, x and y are swapped; any other rotation keeps x and negates y.
    if(rotation == 0){
		nativeProjectSetAcceleration(ay,ax,az);
	}
    else
        nativeProjectSetAcceleration(ax,-ay,az);

}
public void setOrientation(int azimuth)
{
    Display display = ((WindowManager) mRenderer.m_main.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    int rotation = display.getOrientation();

    float move;
    if(rotation==0){
        // Wraps into -180..180, so the value sent is at most 4.5 either way; 200 becomes -160 and
        // sends -4.0.
        if(azimuth<-180)
            azimuth = azimuth + 360;
        if(azimuth>180)
            azimuth = azimuth - 360;
        move=azimuth;
        // Only the y component carries the heading; x and z are sent as 0.
        nativeProjectSetAcceleration(0, move/40,0);
    }else {
        // Other rotations measure from 270; for azimuth 0..359 the single wrap leaves -180..179,
        // e.g. 0 gives -270, then 90, and sends 2.25.
        azimuth = azimuth - 270;
        if (azimuth < -180)
            azimuth = azimuth + 360;
        move = azimuth;

        nativeProjectSetAcceleration(0, move / 40, 0);
    }
}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // The renderer's static flag is cleared after the superclass has handled the teardown.
        DemoRenderer.m_surfaceCreated = false;
    }
}
