package com.symbol.swipeassist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.symbol.swipeassist.comm.proto.Dispatch;
import com.symbol.swipeassist.comm.proto.EndOfSession;
import com.symbol.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Client to interact with SwipeAssist Service
 */
public class Client {
    private static final String TAG = "Client";

    /**
     * Interface for connectivity changed
     */
    public interface OnConnectionListener {
        void onConnected(String pack);
        void onDisconnected();
    }

    private Context context;
    private boolean connected;

    private final Object lock = new Object();
    private ArrayList<String> preferredPackages;
    
    private Messenger incomingHandler;
    private Messenger outgoingHandler;
    private OnConnectionListener onConnectionListener;

    private ServiceConnection connection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, String.format("connected to the service %s in %s", service, className));

            // This holds the lock so that concurrent send calls wait until outgoingHandler is set
            // and queued requests are flushed.
            synchronized (lock) {
                outgoingHandler = new Messenger(service);
                Log.d(TAG, String.format("created outgoing handler: %s", outgoingHandler));

                // Listener failures are logged and swallowed so that queued requests are still
                // flushed.
                try {
                    if (onConnectionListener != null) {
                        onConnectionListener.onConnected(className.getPackageName());
                    }
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }

                // The listener runs before the flush, so anything it sends, such as a version
                // request, goes out ahead of queued requests. Queued requests then go out in
                // arrival order. Calling send while holding the lock works because synchronized is
                // reentrant.
                if (pendingRequests != null) {
                    while (!pendingRequests.isEmpty()) {
                        send(pendingRequests.poll());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            synchronized (lock) {
                // The binding stays registered, and the system connects again when the service
                // restarts, so connected stays true until disconnect unbinds.
                outgoingHandler = null;

                Log.d(TAG, String.format("disconnected from the service %s", className));

                try {
                    if (onConnectionListener != null) {
                        onConnectionListener.onDisconnected();
                    }
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Collects installed apps whose package is preferred, then picks by preference order. When
     * several are installed, list order decides. The result is an empty string when no preferences
     * were set or none match.
     */
    private String getServicePackage() {
        String pack = "";

        if (preferredPackages != null) {
            ArrayList<String> candidates = new ArrayList<String>();
            PackageManager pm = context.getPackageManager();

            for (ApplicationInfo app : pm.getInstalledApplications(0)) {
                if (preferredPackages.contains(app.packageName)) {
                    candidates.add(app.packageName);
                }
            }

            for (String p : preferredPackages) {
                if (candidates.contains(p)) {
                    pack = p;
                    break;
                }
            }
        }

        Log.d(TAG, String.format("getServicePackage: %s", pack));

        return pack;
    }

    private Queue<Dispatch> pendingRequests;

    /**
     * Constructor
     *
     * @param context from the caller
     */
    public Client(Context context) {
        this.context = context;
    }

    /**
     * Send a request of Client to SwipeAssistService remotely
     *
     * @param message request from the client
     * @return true if the request is successfully sent to the service
     */
    public boolean send(Dispatch message) {
        synchronized (lock) {
            try {
                Log.d(TAG, String.format("requested to send: %s", message));

                // Requests are queued only while the bind is accepted but the service is not
                // attached: before onServiceConnected, or after the service died until it is
                // connected again. When not bound, outgoingHandler is null, the send below throws
                // into the catch, and false is returned.
                if (connected && (outgoingHandler == null)) {
                    if (pendingRequests == null) {
                        pendingRequests = new LinkedList<Dispatch>();
                    }

                    pendingRequests.add(message);

                    Log.d(TAG, String.format("added %s to pending list", message));

                    return false;
                }

                // The dispatch type goes in what, and arg1 carries the type of the request this
                // message answers, if any.
                Message envelope = Message.obtain(null, message.getType());

                if (message.getRequest() != null) {
                    envelope.arg1 = message.getRequest().getType();
                }

                if (message.getData() != null) {
                    // getData creates the bundle when the message has none.
                    envelope.getData().putParcelable(message.getDataKey(),
                        message.getData());
                }

                // replyTo lets the service answer on the handler given to connect.
                envelope.replyTo = incomingHandler;

                outgoingHandler.send(envelope);

                Log.d(TAG, String.format("sent: %s", message));

                return true;
            } catch (Exception e) {
                Log.w(TAG, String.format("send(%s): %s", message, e.getMessage()), e);
                // Any send failure tears down the binding and drops the pending requests. A later
                // send needs a new connect.
                disconnect();
            }
            return false;
        }
    }

    /**
     * Ask SwipeAssistService to connect to the client
     *
     * @param handler - handler of responses from SwipeAssistService
     * @param packages preferred service packages, in order of preference
     * @param listener OnConnectionListener
     * @return true if connection established successfully
     */
    public boolean connect(Messenger handler, String[] packages, OnConnectionListener listener) {
        synchronized (lock) {
            onConnectionListener = listener;
            incomingHandler = handler;

            // When already bound, there is no rebind. The new packages list is not applied, and
            // the listener is told right away with the current preferred package.
            if (connected) {
                // to notify again when already connected
                if (onConnectionListener != null) {
                    onConnectionListener.onConnected(getServicePackage());
                }

                return true;
            } else {
                // Passing null packages keeps the previous preference list.
                if (packages != null) {
                    preferredPackages = new ArrayList<String>(Arrays.asList(packages));
                }

                Log.d(TAG, "connecting...");

                Intent intent = new Intent();

                intent.setComponent(new ComponentName(getServicePackage(), "com.symbol.swipeassist.SwipeAssistService"));

                Log.d(TAG, String.format("Service location: %s", intent.getComponent()));

                // This is true once the bind request is accepted, before the service is attached.
                // Until onServiceConnected runs, sends are queued.
                connected = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

                Log.d(TAG, "connected: " + connected);

                return connected;
            }
        }
    }

    /**
     * Ask SwipeAssistService to disconnect for the client
     */
    public void disconnect() {
        synchronized (lock) {
            if (connected) {
                // Cleared first: a failing send below calls disconnect again, which must end here.
                connected = false;
                // The end of the session is sent before unbinding, while the outgoing handler can
                // still reach the service.
                if (incomingHandler != null) {
                    send(new EndOfSession(incomingHandler));
                }

                context.unbindService(connection);

                // Queued requests are dropped here and are not delivered after a reconnect.
                if (pendingRequests != null) {
                    pendingRequests.clear();
                }

                Log.d(TAG, "disconnected");
            }
        }
    }

    /**
     * Check if SwipeAssist service is available and bound
     *
     * @return true if bound to the service
     */
    public boolean isConnected() {
        synchronized (lock) {
            return connected;
        }
    }
}
