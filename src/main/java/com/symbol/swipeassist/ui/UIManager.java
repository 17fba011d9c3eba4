/*
 * Manages the floating scan-trigger windows: a draggable partial button, a full-screen drawer view
 * and a selection overlay that shows the dock and full-screen targets, all added to the
 * WindowManager as system-alert windows. Touch callbacks from these views drive the status machine
 * in setStatus, which turns a held press into scanning after preScanDelay and sends start and stop
 * codes through the Notifier. refresh(Settings, boolean) builds the windows on its first call and
 * applies theme, dock, vertical position and mode, then writes the position back through
 * SwipeAssistService. setContext must come before that first refresh, because init and
 * refreshWindowDescriptors both read the context.
 */
package com.symbol.swipeassist.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.symbol.swipeassist.SwipeAssistService;
import com.symbol.swipeassist.comm.Notifier;
import com.symbol.swipeassist.comm.ScannerState;
import com.symbol.swipeassist.config.Settings;
import com.symbol.util.Log;

/**
 * Singleton reached through getInstance, so the views, status and sensor registration are shared
 * by every caller.
 */
public class UIManager {
  private static final String     TAG                   = "UIManager";
  /**
   * A press moves IDLE to WAITING_TO_SCAN, and the delayed step then moves it to SCANNING;
   * dragging moves it to SELECTED and releasing moves it to IDLE.
   */
  public enum eStatus {IDLE, SELECTED, WAITING_TO_SCAN, SCANNING}

  private static UIManager instance;

  private Handler              handler;
  private WindowManager        wm;

  private Context              context;
  private FullScreenView       fullView;
  private PartialView          partialView;
  private SelectOverlay        selectOverlayView;

  private boolean              initialized  = false;

  /**
   * Usable size is the display size minus the status bar; orientation is cached so the sensor
   * listener can tell when the configuration has changed.
   */
  private int                 windowWidth;
  private int                 windowHeight;
  private int                 orientation;

  /**
   * Position of the partial view when a press began, so restorePartialPos can snap it back there.
   */
  private int                 originalPartialX = 0;
  private int                 originalPartialY = 0;

  private Notifier            notifier;

  /**
   * the status of the UI. Drives when scanning is started and stopped.
   */
  private eStatus status;

  /**
   * For example, a 720x1280 display with a 50 px status bar gives windowWidth 720 and windowHeight
   * 1230.
   */
  private void refreshWindowDescriptors() {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);

    windowWidth = size.x;
    windowHeight = size.y - getStatusBarHeight(context);

    orientation = context.getResources().getConfiguration().orientation;

    Log.d(TAG, String.format("refreshWindowDescriptors: orientation: %s, size: %dx%d", orientationToString(orientation), windowWidth, windowHeight));

  }

  /**
   * Re-reads the window size at once, because the values in use depend on this context.
   */
  public void setContext(Context context) {
    this.context = context;
    refreshWindowDescriptors();
  }

  private void performHapticFeedback(View view) {
    if (view != null) view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
  }

  /**
   * Views are built and the status set to IDLE before any window is added, since setStatus touches
   * selectOverlayView, fullView and partialView and needs them to exist.
   */
  private void init(Settings settings) {
    ///////////////////////////////////////////
    // Init Layouts
    ///////////////////////////////////////////

    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    // The accelerometer is kept for registerForScreenRotation at the end of this method.
    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    refreshWindowDescriptors();

    //instantiate the partial view and specifically without using R.
    LayoutInflater.from(context);

    partialView = new PartialView(context, partialViewUserAction, settings.userState.y, settings.themeColor);
    selectOverlayView = new SelectOverlay(context);
    // A press on the full view starts the same delayed scan as the button, and releasing it
    // returns to IDLE, which stops a running scan.
    fullView = new FullScreenView(context, new OnUserInteractionListener() {
      @Override
      public void onDown() {
        performHapticFeedback(fullView);
        setStatus(eStatus.WAITING_TO_SCAN);
      }

      @Override
      public void onUp() {
        setStatus(eStatus.IDLE);
      }

      @Override
      public void onScroll(final float distanceX, final float distanceY) {
      }
    }, settings.themeColor);

    /* Touch events are not consumed here */
    fullView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    });

    // Switching to BUTTON hides the full view and shows the button; the new mode is saved in the
    // user state in either case.
    fullView.setOnModeChangeListener(new FullScreenView.OnModeChangeListener() {
      @Override
      public void onModeChanged(final Settings.MODE mode) {
        if (Settings.MODE.BUTTON == mode) hideFull();

        Settings settings = SwipeAssistService.getInstance().getSettings();
        settings.userState.mode = mode;
        SwipeAssistService.getInstance().setSettings(settings);

      }
    });

    setStatus(eStatus.IDLE);

    ///////////////////////////////////////////
    // Window Manager
    ///////////////////////////////////////////

    wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    // Both layouts cover the whole screen from the top-left corner and are not focusable, so the
    // windows do not take key focus.
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
       WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
       WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
       PixelFormat.TRANSLUCENT
    );

    lp.gravity = Gravity.TOP | Gravity.LEFT;
    lp.x = 0;
    lp.y = 0;
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;

    WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams(
       WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
       WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
       PixelFormat.TRANSLUCENT
    );

    lp1.gravity = Gravity.TOP | Gravity.LEFT;
    lp1.x = 0;
    lp1.y = 0;
    lp1.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp1.height = WindowManager.LayoutParams.MATCH_PARENT;

    wm.addView(selectOverlayView, lp1);
    partialView.addToWindowManager(wm);
    wm.addView(fullView, lp);

    registerForScreenRotation();

    initialized = true;
  }


  /**
   * Drag handling for the partial button: it tracks where a drag started and, on release, decides
   * between docking, full-screen mode and snapping back.
   */
  private OnUserInteractionListener partialViewUserAction = new OnUserInteractionListener() {

    @Override
    public void onDown() {
      performHapticFeedback(fullView);

      originalPartialX = partialView.getX();
      originalPartialY = partialView.getY();

      setStatus(eStatus.WAITING_TO_SCAN);
    }

    private long lastBuzzTime = 0;

    @Override
    public void onUp() {

      lastBuzzTime = 0;

      // Checks run in order: left dock, then right dock, then the full-screen target, then
      // snapping back. The first allowed target that the button overlaps wins.
      Rect partialRect = partialView.getBoundingRect();
      Rect dockLeftRect = selectOverlayView.getLeftDockRect();
      Rect dockRightRect = selectOverlayView.getRightDockRect();
      Rect fullscreenSelectorRect = selectOverlayView.getFullscreenSelectorRect();

      // IDLE is set before the drop is resolved, which stops any scan and hides the target
      // overlay.
      setStatus(eStatus.IDLE);
      Settings settings = SwipeAssistService.getInstance().getSettings();

      // Docking left shifts the button by minus the window width (for example -720 px), and the
      // resulting dock and y are saved.
      if (settings.adminSettings.isDockAllowed(Settings.DOCK.LEFT) && Rect.intersects(dockLeftRect, partialRect)) {
        //dock left
        partialView.translateXY(SwipeAssistService.getInstance().getSettings(), wm, windowWidth, windowHeight, 0 - windowWidth, 0, true, false);
        settings.userState.dock = Settings.DOCK.LEFT;
        settings.userState.y = getPartialViewY();
        SwipeAssistService.getInstance().setSettings(settings);
      } else if (settings.adminSettings.isDockAllowed(Settings.DOCK.RIGHT) && Rect.intersects(dockRightRect, partialRect)) {
        //dock right
        partialView.translateXY(SwipeAssistService.getInstance().getSettings(), wm, windowWidth, windowHeight, windowWidth, 0, true, false);
        settings.userState.dock = Settings.DOCK.RIGHT;
        settings.userState.y = getPartialViewY();
        SwipeAssistService.getInstance().setSettings(settings);
      } else if (settings.adminSettings.isFullscreenAllowed() && Rect.intersects(fullscreenSelectorRect, partialRect)) {
        //full screen mode
        restorePartialPos();
        hidePartial();
        fullView.openDrawer(true);
      } else {
        //partial mode
        restorePartialPos();
      }
    }

    @Override
    public void onScroll(final float distanceX, final float distanceY) {

      // Each scroll moves the button opposite the reported distance. The cast truncates toward
      // zero, so distanceX 12.7 moves it -12 px.
      setStatus(eStatus.SELECTED);
      partialView.translateXY(SwipeAssistService.getInstance().getSettings(), wm, windowWidth, windowHeight, (int) -distanceX, (int) -distanceY, false, false);

    }
  };

  public void refresh(ScannerState state) {
    switch (state.getState()) {
      case SCAN_STATUS_TRIGGERED:
        try {
          // Errors from reading the scan data are swallowed, so they never stop the status switch.
          Log.d(TAG, String.format("received data: %s", state.getData()));
        } catch (Exception e) {
        }
        break;
    }

    Settings settings = SwipeAssistService.getInstance().getSettings();
    if (!Settings.MODE.BUTTON.equals(settings.userState.mode)) {
    }

  }

  /**
   * @param screenVisibleArea rectangle of the content of the screen
   */
  public void refresh(Rect screenVisibleArea) {
    // Only BUTTON mode reacts. The button slides in when the visible area vertically contains it
    // and it is hidden. With a visible area from 0 to 600 and a button from 500 to 700, 600 < 700
    // fails, so a shown button slides out.
    try {
      final Settings settings = SwipeAssistService.getInstance().getSettings();

      switch (settings.userState.mode) {

        case BUTTON:
          Rect buttonArea = partialView.getBoundingRect();

          if (screenVisibleArea.height() >= buttonArea.height() &&
             screenVisibleArea.top <= buttonArea.top &&
             screenVisibleArea.bottom >= buttonArea.bottom &&
             partialView.getVisibility() != View.VISIBLE) {
            //We have enough room on the screen to show the hidden select button
            partialView.slideIn();
          } else {
            //otherwise hide the button if it is shown
            if (partialView.getVisibility() == View.VISIBLE) partialView.slideOut();
          }
          break;
      }

    } catch (Exception e) {
      Log.w(TAG, e.getMessage(), e);
    }
  }

  /**
   * @param settings
   */
  public void refresh(Settings settings, final boolean animate) {
    Log.d(TAG, String.format("refresh: orientation: %s", orientationToString(context.getResources().getConfiguration().orientation)));
    // Windows are created on the first call. cleanUp resets initialized, so a later enabled
    // refresh builds them again.
    if (!initialized) init(settings);

    if (!settings.enabled) {
      cleanUp();
      return;
    }

    partialView.setBackgroundColor(settings.themeColor);
    fullView.setBackgroundColor(settings.themeColor);

    // Docks first, then moves vertically by the gap to the saved y. For example, saved y 400 and
    // current y 250 gives an offset of +150.
    changeDock(settings.userState.dock);

    partialView.translateXY(SwipeAssistService.getInstance().getSettings(), wm, windowWidth, windowHeight, 0, settings.userState.y - getPartialViewY(), true, false);

    // The saved y is replaced with the position the view actually reached, so the stored value
    // matches the screen.
    settings.userState.y = getPartialViewY();
    SwipeAssistService.getInstance().setSettings(settings);

    // FULLSCREEN shows the drawer, animated if requested, and any other mode shows the button. The
    // drawer is opened or closed only when its mode differs.
    switch (settings.userState.mode) {
      case FULLSCREEN:
        hidePartial();
        if (fullView.getMode() != Settings.MODE.FULLSCREEN) fullView.openDrawer(animate);
        break;

      case BUTTON:
      default:
        hideFull();
        if (fullView.getMode() != Settings.MODE.BUTTON) fullView.closeDrawer();
        break;

    }

    // An admin start mode of BUTTON_ONLY runs after the user mode and forces the button view.
    switch (settings.adminSettings.startMode) {
      case BUTTON_ONLY:
        hideFull();
        if (fullView.getMode() != Settings.MODE.BUTTON) fullView.closeDrawer();
        break;
    }

    selectOverlayView.refresh(settings);

  }

  private void changeDock(Settings.DOCK dock) {
    // Any dock other than LEFT, including null, pushes the button toward the right edge.
    int offsetX = dock == Settings.DOCK.LEFT ? 0 - windowWidth : windowWidth;
    partialView.translateXY(SwipeAssistService.getInstance().getSettings(), wm, windowWidth, windowHeight, offsetX, 0, true, false);
  }

  private int getPartialViewY() {
    return partialView.getY();
  }

  /**
   * Sends the stop code only while SCANNING. setStatus calls this before it stores the new status,
   * so the check still sees the status being left.
   */
  private void stopScanning() {
    // 109: stop scanning
    if (eStatus.SCANNING.equals(getStatus()) && notifier != null) notifier.sendNotification(109);
  }

  /**
   * Returns 0 when the platform has no status_bar_height resource, which leaves the usable height
   * equal to the display height.
   */
  public static int getStatusBarHeight(Context context) {
    int result = 0;
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  /**
   * Hiding the full view brings the button back, sliding it in only if it is not already visible.
   */
  private void hideFull() {
    Log.d(TAG, "hideFull");
    fullView.setVisibility(View.INVISIBLE);

    if (partialView.getVisibility() != View.VISIBLE) {
      partialView.slideIn();
    }
  }

  private void hidePartial() {
    Log.d(TAG, "hidePartial");
    partialView.setVisibility(View.INVISIBLE);
    fullView.setVisibility(View.VISIBLE);
    fullView.invalidate();
  }

  /**
   * Moves by the gap back to the press position. For example, original (600,400) and current
   * (300,350) give an offset of (300,50).
   */
  private void restorePartialPos() {
    partialView.translateXY(SwipeAssistService.getInstance().getSettings(), wm, windowWidth, windowHeight, (originalPartialX - partialView.getX()), (originalPartialY - partialView.getY()), true, true);
  }

  /**
   * Exceptions are swallowed so that initialized is still reset. Scanning is stopped and pending
   * delayed steps are cleared before the windows go.
   */
  public void cleanUp() {
    try {
      unregisterForScreenRotation();
      stopScanning();
      // A pending step would otherwise start scanning after the views are gone.
      handler.removeCallbacksAndMessages(null);

      // Views are removed only while attached, so a repeated cleanUp does not remove them twice.
      if(fullView.getParent() != null) wm.removeView(fullView);
      partialView.removeFromWindowManager(wm);
      if(selectOverlayView.getParent() != null) wm.removeView(selectOverlayView);
    } catch (Exception e) {
    }
    initialized = false;
  }


  /**
   * Ignores null and repeats of the current status, so a press that is held does not re-post the
   * delayed step. Side effects run before the status is stored.
   */
  private void setStatus(final eStatus s) {

    if (s == null || (status != null && status.equals(s))) return;
    Log.d(TAG, String.format("setStatus(%s)", s));

    switch (s) {
      case IDLE:
        stopScanning();
        selectOverlayView.setVisibility(View.INVISIBLE);
        break;

      case SELECTED:
        stopScanning();
        if (selectOverlayView.getVisibility() != View.VISIBLE)
          selectOverlayView.setVisibility(View.VISIBLE);
        break;

      case WAITING_TO_SCAN:
        selectOverlayView.setVisibility(View.INVISIBLE);

        // The delayed step promotes to SCANNING only if the status is still WAITING_TO_SCAN after
        // preScanDelay ms. A finger lifted (IDLE) or a drag begun (SELECTED) within the delay
        // cancels the scan. A step left from an earlier press is removed first.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (eStatus.WAITING_TO_SCAN.equals(getStatus())) setStatus(eStatus.SCANNING);
          }
        }, SwipeAssistService.getInstance().getSettings().preScanDelay);
        break;

      case SCANNING:
        selectOverlayView.setVisibility(View.INVISIBLE);
        Log.d(TAG, "START Scanning");

        // 108: start scanning
        if (notifier != null) notifier.sendNotification(108);
        break;
    }

    // The status is stored only after the switch, which lets stopScanning and the delayed runnable
    // compare against the previous state.
    status = s;

    Log.d(TAG, "status: " + status);

    // While the full view is in FULLSCREEN mode, the partial button's appearance is left as it is.
    if (fullView.getMode() != Settings.MODE.FULLSCREEN) {
      switch (s) {
        case SELECTED:
        case SCANNING:
        case WAITING_TO_SCAN:
          partialView.setMode(PartialView.eMode.selected, wm);
          break;
        default:
          partialView.setMode(PartialView.eMode.idle, wm);
          break;
      }
    }


  }

  private eStatus getStatus() {
    return status;
  }

  /**
   * True only after registerListener succeeds, which guards against registering twice.
   */
  private boolean registeredForSensorManager = false;
  private SensorManager sensorManager = null;
  private Sensor sensor = null;

  /**
   * Sensor values are not read. Each accelerometer event only prompts a comparison of the cached
   * orientation with the current configuration, and the window size is refreshed on a change.
   */
  private SensorEventListener sensorEventListener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {


      if (orientation != context.getResources().getConfiguration().orientation) {
        final int oldOrientation = orientation;
        refreshWindowDescriptors();
        Log.d(TAG, String.format("onOrientationChanged: orientation changed: %s -> %s, size: %dx%d", orientationToString(oldOrientation), orientationToString(orientation), windowWidth, windowHeight));

        if (onOrientationChangedListener != null) {
          onOrientationChangedListener.onOrientationChanged(orientation);
        }
      }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
  };

  private void registerForScreenRotation() {
    if (!registeredForSensorManager) {
      // Stores registerListener's result, so a failed registration is tried again on the next
      // init.
      registeredForSensorManager = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }
  }

  private void unregisterForScreenRotation() {
    if (registeredForSensorManager) {
      sensorManager.unregisterListener(sensorEventListener);
      registeredForSensorManager = false;
    }
  }

  /**
   * Orientations not listed here map to "-".
   */
  public static String orientationToString(int orientation) {
    String ret = "-";
    switch (orientation) {
      case Configuration.ORIENTATION_LANDSCAPE:
        ret = "LANDSCAPE";
        break;
      case Configuration.ORIENTATION_PORTRAIT:
        ret = "PORTRAIT";
        break;
      case Configuration.ORIENTATION_SQUARE:
        ret = "SQUARE";
        break;
      case Configuration.ORIENTATION_UNDEFINED:
        ret = "UNDEFINED";
        break;
    }
    return ret;
  }

  /**
   * Told the new configuration orientation after the window size has been refreshed.
   */
  public interface OnOrientationChangedListener {
    void onOrientationChanged(int orientation);
  }

  private OnOrientationChangedListener onOrientationChangedListener;

  public void setOnOrientationChangedListener(OnOrientationChangedListener onOrientationChangedListener) {
    this.onOrientationChangedListener = onOrientationChangedListener;
  }

  public void setNotifier(Notifier notifier) {
    this.notifier = notifier;
  }

  /**
   * The Handler is bound to the looper of the thread that first calls getInstance, and the delayed
   * scan steps run there.
   */
  private UIManager() {
    handler = new Handler();
  }

  private static final Object lock = new Object();

  /**
   * Creates the instance on first use, checking under a lock so that concurrent first calls build
   * only one.
   */
  public static UIManager getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) instance = new UIManager();
      }
    }

    return instance;
  }
}
