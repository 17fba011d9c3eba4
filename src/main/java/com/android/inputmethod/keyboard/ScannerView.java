/*
 * Turns a press on this keyboard panel into barcode scanner start and stop requests. A touch
 * listener moves a three-state status from IDLE to WAITING_TO_SCAN on press, and back to IDLE on
 * release or cancel. setStatus acts only on a real change: it posts delayedTask after
 * PRE_SCAN_DELAY ms, and that task moves to SCANNING only if the press is still held. Entering
 * SCANNING or IDLE sends a start or stop, either as a ButtonDown/ButtonUp message through
 * SwipeAssistManager or as a broadcast intent, chosen by the installed com.symbol.datawedge
 * version, and recolours the frame. Visibility and tab-selection callbacks cancel pending work and
 * tell SwipeAssistManager which screen area is visible.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.android.inputmethod.latin.utils.SwipeAssistManager;
import com.android.util.analytics.Reporter;
import com.symbol.swipeassist.comm.proto.ButtonDown;
import com.symbol.swipeassist.comm.proto.ButtonUp;
import com.symbol.swipeassist.comm.proto.VisibleAreaChanged;
import com.symbol.util.Log;

public class ScannerView extends RelativeLayout implements OnTabSelectionListener
{
    /**
     * Lowest com.symbol.datawedge version, as major.minor.patch, at which setStatus may route
     * start and stop as ButtonDown/ButtonUp; below it the broadcast is always used.
     */
    final private int FIXED_DW_MAJ_VERSION = 6;
    final private int FIXED_DW_MIN_VERSION = 4;
    final private int FIXED_DW_PATCH_VERSION = 2;
    private static final String TAG = "ScannerView";

    private Context mContext;

    public static final String dataWedgeAction = "com.zalvidor.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER";
    public static final String dataWedgeExtraTag = "com.zalvidor.emdk.datawedge.api.EXTRA_PARAMETER";
    /**
     * One intent reused for every broadcast; each send first overwrites its extra with
     * START_SCANNING or STOP_SCANNING.
     */
    private Intent dwIntent;
    public static final String dataWedgeStart = "START_SCANNING";
    public static final String dataWedgeStop = "STOP_SCANNING";

    private enum eStatus
    {
        IDLE,
        WAITING_TO_SCAN,
        SCANNING
    }

    /**
     * Current phase; changed only through setStatus, which ignores a set to the value it already
     * holds.
     */
    private eStatus status = eStatus.IDLE;

    /**
     * Created with no looper argument, so it runs delayedTask on the thread that built the view;
     * its callbacks are removed whenever the panel hides or loses its tab.
     */
    private Handler handler = new Handler();
    /**
     * Milliseconds a press must last before scanning starts; a release within 100 ms returns to
     * IDLE first, so delayedTask finds the status changed and does nothing.
     */
    public final static int PRE_SCAN_DELAY = 100;

    public ScannerView(Context context)
    {
        super(context);
        mContext = context;
        init();
    }

    public ScannerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Builds the reusable broadcast intent, inflates the layout into this view and installs the
     * touch and click listeners; each constructor calls it once.
     */
    private void init()
    {
        dwIntent = new Intent();
        dwIntent.setAction(dataWedgeAction);

        LayoutInflater.from(getContext()).inflate(R.layout.scanner_view, this);

        setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // Every action goes on to View.onTouchEvent too, so a press and release is a
                // click, which gives the haptic feedback.
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        setStatus(eStatus.WAITING_TO_SCAN);
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    {
                        setStatus(eStatus.IDLE);
                        break;
                    }
                }
                return false;
            }
        });

        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AudioAndHapticFeedbackManager.getInstance().performHapticFeedback(view);
            }
        });
    }

    /**
     * Runs for every touch event the listener passes on, and each time sets
     * pref_key_on_touch_fired to true in the default shared preferences with a synchronous commit,
     * before the normal handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LatinIME.getLatineIMEInstance().getApplicationContext());
        prefs.edit().putBoolean("pref_key_on_touch_fired", true).commit();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        Log.d(TAG, String.format("onVisibilityChanged(%d)", visibility));
        switch (visibility)
        {
            case View.VISIBLE:
                // On show, the layout height is matched to the current keyboard height so the
                // panel fills the same space; layout is requested only when the value differs.
                int height = ResourceUtils.getKeyboardHeight(getResources(), Settings.getInstance().getCurrent());
                if (getLayoutParams().height != height)
                {
                    Log.d(TAG, String.format("onVisibilityChanged: %d -> %d", getLayoutParams().height, height));
                    getLayoutParams().height = height;
                    requestLayout();
                }
                break;

            // When gone, a pending delayed start is dropped, any scan is stopped through the IDLE
            // transition, and the full display is reported as the visible area.
            case View.GONE:
                handler.removeCallbacks(delayedTask);
                setStatus(eStatus.IDLE);
                SwipeAssistManager.getInstance().send(new VisibleAreaChanged(getDisplayRect()));
                break;

            // Other values, such as INVISIBLE, stop as GONE does but send no area message.
            default:
                handler.removeCallbacks(delayedTask);
                setStatus(eStatus.IDLE);
                break;
        }
    }

    /**
     * Rectangle from the origin to the default display's size in pixels, reported when this panel
     * is not shown; a 1080 by 1920 display gives Rect(0, 0, 1080, 1920).
     */
    private Rect getDisplayRect()
    {
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return new Rect(0, 0, size.x, size.y);
    }

    @Override
    public void onSelected()
    {
        // An empty Rect is reported as the visible area while this tab is selected.
        SwipeAssistManager.getInstance().send(new VisibleAreaChanged(new Rect()));
    }

    @Override
    public void onUnSelected()
    {
        // Leaving the tab cancels a pending delayed start but leaves the status as it is, then
        // reports the full display as visible.
        handler.removeCallbacks(delayedTask);
        SwipeAssistManager.getInstance().send(new VisibleAreaChanged(getDisplayRect()));
    }

    /**
     * Side effects run only when the status actually changes, so a repeated ACTION_UP or a second
     * GONE sends nothing. Any change to IDLE sends a stop, including one from WAITING_TO_SCAN
     * before a start went out.
     */
    private void setStatus(eStatus status)
    {
        if (!this.status.equals(status))
        {
            this.status = status;

            switch (status)
            {
                case SCANNING:
                {
                	// isDone records whether the version test ran. If the package is missing, its
                	// version doesn't split into three parts, or anything throws, the start
                	// broadcast below is sent instead.
                	boolean isDone = false;
                	
					try {
						// The constructors set mContext, so the fallback to the input method's
						// application context applies only if it is null.
						if(mContext==null){
							mContext = LatinIME.getLatineIMEInstance().getApplicationContext();							
						}
						
						PackageManager manager = mContext.getPackageManager();
	    		        PackageInfo packageInfo = manager.getPackageInfo("com.symbol.datawedge", 0);
	    		        
	    		        if(packageInfo!=null){
	    		        	String verNames[] = packageInfo.versionName.split("\\.");
	    		        	
	    		        	if(verNames!=null && verNames.length==3){
	    		        		int currentMaj=-1;
	    		        		int currentMin=-1;
	    		        		int currentPatch=-1;
	    		        		
	    		        		// A part that fails to parse stays -1 and is compared as such; the
	    		        		// exception is caught here, so isDone is still set.
	    		        		try{
	    		        			currentMaj = Integer.parseInt(verNames[0]);
	    		        			currentMin = Integer.parseInt(verNames[1]);
	    		        			currentPatch = Integer.parseInt(verNames[2]);
	    		        		} catch (NumberFormatException e) {e.printStackTrace();}
	    		        		
	    		        		// installed DataWedge version is at least FIXED_DW_MAJ.MIN.PATCH
	    		        		if(    currentMaj>FIXED_DW_MAJ_VERSION
	    		        			|| (currentMaj==FIXED_DW_MAJ_VERSION
	    		        				&& (currentMin>FIXED_DW_MIN_VERSION
	    		        					|| (currentMin==FIXED_DW_MIN_VERSION && currentPatch>=FIXED_DW_PATCH_VERSION)))){
	    		        			
	    		        			// Examples: 6.4.2 and 7.0.0 pass the test above, while 6.4.1
	    		        			// and 6.3.9 don't. On a pass the start goes as ButtonDown if
	    		        			// SwipeAssistManager reports routing support, otherwise as the
	    		        			// broadcast.
	    		        			if(SwipeAssistManager.getInstance().isScannerInvocationRoutingSupported()){
	    		        				SwipeAssistManager.getInstance().send(new ButtonDown());
	    		        			} else {
	    		        				dwIntent.putExtra(dataWedgeExtraTag, dataWedgeStart);
	    		        	    		getContext().sendBroadcast(dwIntent);
	    		        			}
	    		        		} else {
	    		        			dwIntent.putExtra(dataWedgeExtraTag, dataWedgeStart);
	    		        			getContext().sendBroadcast(dwIntent);	        			
    		        			}
	    		        		isDone = true;
	    		        	}
	    		        }
					}
					catch (Exception ex) {
						Log.d(TAG, "Something went wrong!! " + ex.getMessage());
						ex.printStackTrace();
					}
					if(!isDone){
						dwIntent.putExtra(dataWedgeExtraTag, dataWedgeStart);
						getContext().sendBroadcast(dwIntent);
					}						

						
                    // The pressed background shows that scanning is on, and one
                    // barcodeButtonPressed event is reported for each transition into SCANNING.
                    findViewById(R.id.frame).setBackgroundColor(getResources().getColor(R.color.keyboard_scanner_layout_background_pressed));
                    Reporter.getInstance().send("barcodeButtonPressed", 1);
 
                    break;
                }
                case WAITING_TO_SCAN:
                {
                    // delayedTask rechecks the status before it starts scanning. One left from an
                    // earlier press is removed, so the full delay counts from this press.
                    handler.removeCallbacks(delayedTask);
                    handler.postDelayed(delayedTask, PRE_SCAN_DELAY);
                    break;
                }
                case IDLE:
                {
                	// Same version test and fallback as the SCANNING case, sending ButtonUp or
                	// STOP_SCANNING, so for a given installed version the stop takes the same path
                	// as the start.
                	boolean isDone = false;
                	
					try {
						if(mContext==null){
							mContext = LatinIME.getLatineIMEInstance().getApplicationContext();
						}
						
						PackageManager manager = mContext.getPackageManager();
	    		        PackageInfo packageInfo = manager.getPackageInfo("com.symbol.datawedge", 0);
	    		        
	    		        if(packageInfo!=null){
	    		        	String verNames[] = packageInfo.versionName.split("\\.");

	    		        	if(verNames!=null && verNames.length==3){
	    		        		int currentMaj=-1;
	    		        		int currentMin=-1;
	    		        		int currentPatch=-1;
	    		        		
	    		        		try{
	    		        			currentMaj = Integer.parseInt(verNames[0]);
	    		        			currentMin = Integer.parseInt(verNames[1]);
	    		        			currentPatch = Integer.parseInt(verNames[2]);
	    		        		} catch (NumberFormatException e) {e.printStackTrace();}
	    		        		
	    		        		// installed DataWedge version is at least FIXED_DW_MAJ.MIN.PATCH
	    		        		if(    currentMaj>FIXED_DW_MAJ_VERSION
	    		        			|| (currentMaj==FIXED_DW_MAJ_VERSION
	    		        				&& (currentMin>FIXED_DW_MIN_VERSION
	    		        					|| (currentMin==FIXED_DW_MIN_VERSION && currentPatch>=FIXED_DW_PATCH_VERSION)))){
	    		        			if(SwipeAssistManager.getInstance().isScannerInvocationRoutingSupported()){
	    		        				SwipeAssistManager.getInstance().send(new ButtonUp());
	    		        			} else {
	    		        				dwIntent.putExtra(dataWedgeExtraTag, dataWedgeStop);
	    		        				getContext().sendBroadcast(dwIntent);
	    		        			}
	    		        		} else {
	    		        			dwIntent.putExtra(dataWedgeExtraTag, dataWedgeStop);
	    		        			getContext().sendBroadcast(dwIntent);	        			
    		        			}
	    		        		isDone = true;
	    		        	}
	    		        }
					}
					catch (Exception ex) {
						Log.d(TAG, "Something went wrong!! " + ex.getMessage());
						ex.printStackTrace();
					}
					if(!isDone){
						dwIntent.putExtra(dataWedgeExtraTag, dataWedgeStop);
						getContext().sendBroadcast(dwIntent);
					}						

                    // Restores the normal background.
                    findViewById(R.id.frame).setBackgroundColor(getResources().getColor(R.color.keyboard_scanner_layout_background));
                    
                    break;
                }
            }
        }
    }

    private eStatus getStatus()
    {
        return status;
    }

    /**
     * Only WAITING_TO_SCAN may advance to SCANNING here; from IDLE, after a quick release, or from
     * SCANNING it does nothing.
     */
    private Runnable delayedTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (eStatus.WAITING_TO_SCAN.equals(getStatus()))
                setStatus(eStatus.SCANNING);
        }
    };
}
