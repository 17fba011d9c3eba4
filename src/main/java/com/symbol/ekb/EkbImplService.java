/*
 * Exposes an AIDL binder through which other apps store keyboard settings and an enable or disable
 * flag, each kept under the caller string. Before touching a storer singleton, each binder method
 * opens it with the shared database name and version if it is not open yet. setKeyboardLayout
 * saves the values first, then packs them into an EditorInfo and broadcasts it under ACTION. The
 * storers are opened with the application context captured in onCreate, so binder calls rely on
 * onCreate having run.
 */
package com.symbol.ekb;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.view.inputmethod.EditorInfo;

import com.symbol.db.enabledisable.DisableStorer;
import com.symbol.db.inputmethodstorer.InputMethodStorer;
import com.symbol.db.util.EKBContracts;
import com.symbol.util.Log;

/**
 * Implementation class for AIDL server
 * extends Service
 */
public class EkbImplService extends Service {
    /**
     * Set in onCreate and used only as the context for opening the storers.
     */
    private Context _appContext = null;
    /**
     * Action of the broadcast that carries the EditorInfo under the extra key "info".
     */
    public static final String ACTION = "com.zebra.action.INPUT";
    private final static Object WAIT_OBJECT = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        _appContext = getApplicationContext();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same stub instance, so all clients share it.
        return mEkbServiceBinder;
    }

    private final IEkbService.Stub mEkbServiceBinder = new IEkbService.Stub() {
        @Override
        public void setKeyboardLayout( String caller,  int inputType,  String privateIMEOption) throws RemoteException {

            try {

                EditorInfo editorInfo = new EditorInfo();

                editorInfo.privateImeOptions = privateIMEOption;
                // A zero inputType keeps the EditorInfo default, but 0 is still passed to the
                // storer below.
                if (inputType != 0)
                    editorInfo.inputType = inputType;

                // Opened lazily on each call because the binder may be invoked before anything
                // else has opened the storer.
                if (!InputMethodStorer.getInstance().isOpen()) {
                    InputMethodStorer.getInstance().open(_appContext, EKBContracts.DATABASE_NAME, EKBContracts.DATABASE_VERSION);
                }
                insertOrUpdateInputType(caller, inputType, privateIMEOption);

                fireToReciever(editorInfo);

                WAIT_OBJECT.wait();
            } catch (Exception e) {
                // Any failure from the storers or the broadcast is only logged, so the remote
                // caller receives no exception.
                Log.e("EKBImplService", e.getMessage(), e);
            }

        }

        @Override
        public void clearSetting(String caller) throws RemoteException {
            if (!InputMethodStorer.getInstance().isOpen()) {
                InputMethodStorer.getInstance().open(_appContext, EKBContracts.DATABASE_NAME, EKBContracts.DATABASE_VERSION);
            }
            deleteInputType(caller);

        }

        @Override
        public void enableEkb(String caller) throws RemoteException {
            android.util.Log.d("NL", "IMPL enable EKB API");
            if (!DisableStorer.getInstance().isOpen()) {
                DisableStorer.getInstance().open(_appContext, EKBContracts.DATABASE_NAME, EKBContracts.DATABASE_VERSION);
            }
            deleteDisable(caller);

        }

        // Upsert keyed by caller: an existing row is updated and otherwise one is inserted, so
        // repeated calls keep a single row per caller.
        private void insertOrUpdateInputType(String caller, int inputType, String privateIMEOption) {
            if (InputMethodStorer.getInstance().hasPackageName(caller)) {
                InputMethodStorer.getInstance().update(caller, inputType, privateIMEOption);
            } else {
                InputMethodStorer.getInstance().insert(caller, inputType, privateIMEOption);
            }
        }

        // Clearing a caller with no stored row does nothing.
        private void deleteInputType(String caller) {
            if (InputMethodStorer.getInstance().hasPackageName(caller)) {
                InputMethodStorer.getInstance().delete(caller);
            }
        }

        // A caller's row in DisableStorer marks it as disabled, and the presence check prevents
        // duplicate rows when disable is called twice.
        private void insertDisable(String caller) {
            if (!DisableStorer.getInstance().hasPackageName(caller))
                DisableStorer.getInstance().insert(caller);
        }

        // Removing the caller's row is what re-enables it, and callers without a row are ignored.
        private void deleteDisable(String caller) {
            if (DisableStorer.getInstance().hasPackageName(caller))
                DisableStorer.getInstance().delete(caller);
        }

        @Override
        public void disableEkb(String caller) throws RemoteException {
            android.util.Log.d("NL", "IMPL diable EKB API");
            if (!DisableStorer.getInstance().isOpen()) {
                DisableStorer.getInstance().open(_appContext, EKBContracts.DATABASE_NAME, EKBContracts.DATABASE_VERSION);
            }
            insertDisable(caller);
        }
    };

    private void fireToReciever (EditorInfo editorInfo) {
        // A new intent for each call, so concurrent calls do not share one.
        Intent intent = new Intent(ACTION);
        intent.putExtra("info", editorInfo);
        sendBroadcast(intent);
    }
}
