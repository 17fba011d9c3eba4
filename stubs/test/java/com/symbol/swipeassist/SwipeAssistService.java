// Stand-in for the service of the separate SwipeAssist app, which is not part of this project.
// It is used only on the test/example class path, never in the keyboard app.
package com.symbol.swipeassist;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.symbol.swipeassist.comm.proto.Dispatch;
import com.symbol.swipeassist.comm.proto.EndOfSession;
import com.symbol.swipeassist.comm.proto.GetVersionResponse;
import com.symbol.swipeassist.comm.proto.Protocol;
import com.symbol.swipeassist.comm.proto.SetSettings;
import com.symbol.swipeassist.config.Settings;
import com.symbol.swipeassist.config.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers GetVersion with protocol version 2 and records what it receives.
 */
public class SwipeAssistService extends Service {
    /** Protocol version this stand-in reports. */
    public static final int PROTOCOL_VERSION = 2;

    private final List<Dispatch> received = new ArrayList<Dispatch>();
    private Settings settings;
    private Messenger sessionEndedBy;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Dispatch dispatch = Protocol.parse(msg.what, msg.peekData());
            if (dispatch == null) {
                return;
            }
            received.add(dispatch);
            switch (dispatch.getType()) {
                case Protocol.GET_VERSION:
                    reply(msg.replyTo, new GetVersionResponse(new Version(PROTOCOL_VERSION)));
                    break;
                case Protocol.SET_SETTINGS:
                    settings = ((SetSettings) dispatch).getSettings();
                    break;
                case Protocol.END_OF_SESSION:
                    sessionEndedBy = ((EndOfSession) dispatch).getClient();
                    break;
                default:
                    break;
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * @return the messages received, in order
     */
    public List<Dispatch> getReceived() {
        return received;
    }

    /**
     * @return the last settings received, or null
     */
    public Settings getSettings() {
        return settings;
    }

    /**
     * @return the client Messenger of the last EndOfSession received, or null if none came
     */
    public Messenger getSessionEndedBy() {
        return sessionEndedBy;
    }

    /**
     * Sends a response the same way Client.send builds a message.
     */
    private static void reply(Messenger to, Dispatch response) {
        if (to == null) {
            return;
        }
        Message envelope = Message.obtain(null, response.getType());
        if (response.getRequest() != null) {
            envelope.arg1 = response.getRequest().getType();
        }
        if (response.getData() != null) {
            envelope.getData().putParcelable(response.getDataKey(), response.getData());
        }
        try {
            to.send(envelope);
        } catch (RemoteException e) {
            // The client is gone; there is no one to answer.
        }
    }
}
