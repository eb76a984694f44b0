/*
 * A Handler on the main looper that keeps a reference to its owner. Message 0 is swallowed and
 * never reaches Handler's default handling; every other code is passed to the base class.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-looper handler that holds the activity it works for (target). The web clients post message
 * 0 to it five seconds after a page finishes; that message has no effect of its own.
 */
public final class ActivityHandler extends Handler {
    public final Object target;

    public ActivityHandler(Object target) {
        // Binding to the main looper lets this be built on any thread while messages still run on
        // the UI thread.
        super(Looper.getMainLooper());
        this.target = target;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }
}
