package com.dorvino.nourish;

import android.app.Application;

import com.dorvino.nourish.model.reciever.ConnectivityReceiver;
import com.google.firebase.FirebaseApp;
import com.orm.SugarContext;

/**
 * The application: sets up Sugar ORM and Firebase, and keeps the one instance that
 * helpers without a Context of their own reach through {@link #getInstance()}.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // On a device FirebaseInitProvider has done this already (then it is a no-op).
        FirebaseApp.initializeApp(this);
        SugarContext.init(this);
    }

    @Override
    public void onTerminate() {
        SugarContext.terminate();
        super.onTerminate();
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
