/*
 * Keeps one process-wide wrapper around a swipeAssist Client. init must run before connect, send
 * or disconnect, because they all use the client it builds. On connecting, the manager asks for
 * the protocol version and then sends settings with enabled set to false. Incoming messages are
 * parsed, and a version response is stored for isScannerInvocationRoutingSupported to read.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.android.inputmethod.latin.R;
import com.symbol.swipeassist.Client;
import com.symbol.swipeassist.comm.proto.Dispatch;
import com.symbol.swipeassist.comm.proto.GetVersion;
import com.symbol.swipeassist.comm.proto.GetVersionResponse;
import com.symbol.swipeassist.comm.proto.Protocol;
import com.symbol.swipeassist.comm.proto.SetSettings;
import com.symbol.swipeassist.config.Settings;
import com.symbol.swipeassist.config.Version;
import com.symbol.util.Log;

/**
 * This class manages a swipeAssist client.
 */
public class SwipeAssistManager {
    private static final String TAG = "SwipeAssistManager";
    private static SwipeAssistManager instance = null;
    private Context context;
    private Client swipeAssist;
    private Version version;
    /**
     * Guards the lazy creation of instance in getInstance.
     */
    private static final Object lock = new Object();

    private SwipeAssistManager() {
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both passed the outer check from each creating one.
     */
    public static SwipeAssistManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new SwipeAssistManager();
            }
        }
        return instance;
    }

    /**
     * Calling this again replaces the client without disconnecting the previous one.
     */
    public void init(Context context){
        this.context = context;
        swipeAssist = new Client(context);
    }

    /**
     * Connects to SwipeAssist.
     */
    public void connect() {
        connectToSwipeAssist(swipeAssistOnConnectAction);
    }

    /**
     * Disconnects from SwipeAssist.
     */
    public void disconnect() {
        swipeAssist.disconnect();
    }

    public void send(Dispatch request){
        // When not connected, the request is not delivered; only a connection attempt is started,
        // and the caller must send again later.
        if (!swipeAssist.isConnected())
            connectToSwipeAssist(swipeAssistOnConnectAction);
        else swipeAssist.send(request);
    }

    /**
     * True if the SwipeAssist protocol version is at least 2, which supports
     * routing of scanner invocation events.
     */
    public boolean isScannerInvocationRoutingSupported() {
        // version stays null until a GET_VERSION_RESPONSE arrives, so this returns false before
        // that reply.
        return null != version && version.getProtocolVersion() >= 2;
    }

    private void connectToSwipeAssist(final Runnable onConnect) {
        // Skips a second connect while a connection is already up.
        if (!swipeAssist.isConnected()) {
            Log.d(TAG, "SwipeAssist: connecting...");
            swipeAssist.connect(new Messenger(new Handler() {
                @Override
                public void handleMessage(Message envelope) {
                    // peekData is checked so a message without a data bundle passes null rather
                    // than an empty bundle.
                    final Dispatch request = Protocol.parse(
                            envelope.what,
                            envelope.peekData() != null ?
                                    envelope.getData() : null);
                    if (null != request) {
                        switch (request.getType()) {
                            case Protocol.GET_VERSION_RESPONSE:
                                version = ((GetVersionResponse) request).getVersion();
                                Log.d(TAG, String.format("version: %s", version));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }), context.getResources().getStringArray(R.array.swipeassist_preferred_packages), new Client.OnConnectionListener() {
                @Override
                public void onConnected(String pack) {
                    Log.d(TAG, String.format("SwipeAssist: onConnected in %s", pack));
                    // The version request goes out before the default settings message.
                    if (onConnect != null)
                        onConnect.run();

                    Settings defaultSettings = new Settings();
                    defaultSettings.enabled = false;
                    swipeAssist.send(new SetSettings(defaultSettings));
                }

                @Override
                public void onDisconnected() {
                    Log.d(TAG, "SwipeAssist: onDisconnected");
                }
            });
        }
    }

    /**
     * Shared by connect and send so every new connection asks for the version.
     */
    private Runnable swipeAssistOnConnectAction = new Runnable() {
        public void run() {
            swipeAssist.send(new GetVersion());
        }
    };
}
