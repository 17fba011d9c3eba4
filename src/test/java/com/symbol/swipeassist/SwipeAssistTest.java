/*
 * Tests the keyboard's link to the SwipeAssist service through KeyboardHost, whose swipeAssist
 * field records each Dispatch it receives; types() reduces those to protocol type codes. The tests
 * cover the session opening when the keyboard starts and ending when it is destroyed. They also
 * cover scan tab presses sent as button events when DataWedge 6.4.2 is installed, the Client
 * queueing while it binds and disconnecting after a failed send, and Protocol.parse round-tripping
 * each message.
 */
package com.symbol.swipeassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.Parcel;
import android.text.InputType;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.ScannerView;
import com.android.inputmethod.latin.KeyboardHost;
import com.android.inputmethod.latin.utils.SwipeAssistManager;
import com.symbol.swipeassist.comm.proto.ButtonDown;
import com.symbol.swipeassist.comm.proto.ButtonUp;
import com.symbol.swipeassist.comm.proto.Dispatch;
import com.symbol.swipeassist.comm.proto.EndOfSession;
import com.symbol.swipeassist.comm.proto.GetVersion;
import com.symbol.swipeassist.comm.proto.GetVersionResponse;
import com.symbol.swipeassist.comm.proto.Protocol;
import com.symbol.swipeassist.comm.proto.SetSettings;
import com.symbol.swipeassist.comm.proto.VisibleAreaChanged;
import com.symbol.swipeassist.config.Settings;
import com.symbol.swipeassist.config.Version;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeAssistTest {

    /**
     * Keeps the order of getReceived, so tests compare whole message sequences.
     */
    private static List<Integer> types(SwipeAssistService service) {
        List<Integer> types = new ArrayList<>();
        for (Dispatch dispatch : service.getReceived()) {
            types.add(dispatch.getType());
        }
        return types;
    }

    @Test
    public void keyboardStartConnectsAndEndsTheSessionOnDestroy() {
        KeyboardHost host = new KeyboardHost();

        // Starting the keyboard sends GET_VERSION then SET_SETTINGS with enabled false, and the
        // manager reports routing as supported.
        assertEquals(List.of(Protocol.GET_VERSION, Protocol.SET_SETTINGS), types(host.swipeAssist));
        assertFalse(host.swipeAssist.getSettings().enabled);
        assertTrue(SwipeAssistManager.getInstance().isScannerInvocationRoutingSupported());

        // Idling after destroy lets the end-of-session message reach the service before the check.
        host.controller.destroy();
        KeyboardHost.idle();
        assertNotNull(host.swipeAssist.getSessionEndedBy());
    }

    @Test
    public void scanTabGoesThroughSwipeAssistWithNewDataWedge() {
        KeyboardHost host = new KeyboardHost();
        // With DataWedge 6.4.2 installed, the scan tab uses SwipeAssist; clearing the list drops
        // the messages sent at startup and by startInput.
        host.installPackage("com.symbol.datawedge", "6.4.2");
        host.startInput("com.example.stock", InputType.TYPE_CLASS_TEXT);
        host.swipeAssist.getReceived().clear();

        // The strip's seventh child opens the page read below as a ScannerView, and its first
        // child later leaves it.
        host.strip().getChildAt(6).performClick();
        KeyboardHost.idle();
        ScannerView scanner = (ScannerView) host.tabView().getCurrentPage();
        scanner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Holding 50 ms past PRE_SCAN_DELAY before the release makes the touch count as a scan
        // press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ScannerView.PRE_SCAN_DELAY + 50));
        scanner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        host.strip().getChildAt(0).performClick();
        KeyboardHost.idle();

        // Entering the tab sends an empty visible area, the press goes out as BUTTON_DOWN then
        // BUTTON_UP, and leaving sends the area 0,0,320,470.
        assertEquals(List.of(Protocol.VISIBLE_AREA_CHANGED, Protocol.BUTTON_DOWN, Protocol.BUTTON_UP,
                Protocol.VISIBLE_AREA_CHANGED), types(host.swipeAssist));
        List<Dispatch> received = host.swipeAssist.getReceived();
        assertTrue(((Rect) received.get(0).getData()).isEmpty());
        assertEquals(new Rect(0, 0, 320, 470), received.get(3).getData());
        // No DataWedge intent is broadcast, because the press went through SwipeAssist instead.
        for (android.content.Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            assertFalse(ScannerView.dataWedgeAction.equals(intent.getAction()));
        }
    }

    @Test
    public void clientQueuesWhileBindingAndDisconnectsOnAFailedSend() {
        KeyboardHost host = new KeyboardHost();
        host.swipeAssist.getReceived().clear();
        Client client = new Client(host.app);
        Messenger replies = new Messenger(new Handler(Looper.getMainLooper()));
        String[] packages = {KeyboardHost.SWIPEASSIST_PACKAGE};
        // The service app runs in a process named apart from its package.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(KeyboardHost.SWIPEASSIST_PACKAGE)
                .applicationInfo.processName = KeyboardHost.SWIPEASSIST_PACKAGE + ":service";

        // connect returns true while the bind is still pending; each send returns false but is
        // queued and delivered in order once the looper idles.
        assertTrue(client.connect(replies, packages, null));
        assertFalse(client.send(new ButtonDown()));
        assertFalse(client.send(new ButtonUp()));
        KeyboardHost.idle();
        assertEquals(List.of(Protocol.BUTTON_DOWN, Protocol.BUTTON_UP), types(host.swipeAssist));

        // A service that died: the send fails, the client disconnects and a new send is not queued.
        shadowOf(host.app).setComponentNameAndServiceForBindService(
                new ComponentName("com.example.deadassist", "com.symbol.swipeassist.SwipeAssistService"),
                new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                        // Every transaction on this binder throws DeadObjectException, as a binder
                        // whose process has died does.
                        throw new DeadObjectException();
                    }
                });
        host.installPackage("com.example.deadassist", "1.0");
        Client dead = new Client(host.app);
        // connect still returns true; after the bind completes, the first send fails and leaves
        // the client disconnected.
        assertTrue(dead.connect(replies, new String[] {"com.example.deadassist"}, null));
        KeyboardHost.idle();
        assertFalse(dead.send(new ButtonDown()));
        assertFalse(dead.isConnected());
    }

    @Test
    public void protocolParsesEachMessageAndRefusesUnknownOrEmptyOnes() {
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()));
        // One instance of each message type; each is packed into a Bundle under its own data key,
        // parsed back by type and compared by class and by the toString of its data.
        Dispatch[] messages = {new GetVersion(), new GetVersionResponse(new Version(2)),
                new SetSettings(new Settings()), new ButtonDown(), new ButtonUp(),
                new VisibleAreaChanged(new Rect(1, 2, 3, 4)), new EndOfSession(client)};
        for (Dispatch message : messages) {
            Bundle data = new Bundle();
            data.putParcelable(message.getDataKey(), message.getData());
            Dispatch parsed = Protocol.parse(message.getType(), data);
            assertEquals(message.getClass(), parsed.getClass());
            assertEquals(message.getData() == null ? null : message.getData().toString(),
                    parsed.getData() == null ? null : parsed.getData().toString());
        }
        // The request a GetVersionResponse answers is a GetVersion.
        assertEquals(GetVersion.class, new GetVersionResponse(new Version(2)).getRequest().getClass());
        // An unknown type code and a null bundle both give null rather than a message.
        assertNull(Protocol.parse(99, new Bundle()));
        assertNull(Protocol.parse(Protocol.GET_VERSION_RESPONSE, null));
    }
}
