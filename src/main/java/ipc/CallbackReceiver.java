/*
 * Passes integer result codes and Bundle data across processes as a Parcelable that carries a
 * binder. Writing to a parcel creates a CallbackStub if no callback exists and writes its binder;
 * reading from a parcel wraps that binder as IResultCallback. sendResult on the reading side calls
 * the binder, and the writing side's stub turns each call into onResult, which subclasses
 * override.
 */
package ipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Parcelable result receiver backed by an IResultCallback binder.
 */
public class CallbackReceiver implements Parcelable {
    public IResultCallback callback = null;
    public final Handler handler = null;
    public final boolean oneway = false;


    public CallbackReceiver(Parcel parcel) {
        // Restores the callback from the strong binder written by writeToParcel.
        callback = IResultCallback.ResultCallbackStub.asInterface(parcel
                .readStrongBinder());
    }

    public void sendResult(int resultCode, Bundle resultData) {
        // With oneway fixed to false, sendResult always takes the branch that sends through
        // callback.
        if (oneway) {
            if (handler != null) {
                handler.post(new CallbackRunnable(resultCode, resultData));
            } else {
                onResult(resultCode, resultData);
            }
        } else if (callback != null) {
            try {
                // A RemoteException, for example when the receiving process has died, is
                // swallowed, so the result is simply lost.
                callback.send(resultCode, resultData);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Override to receive result.
     *
     * @param resultCode The returned result code.
     * @param resultData The returned result data.
     */
    public void onResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        synchronized (this) {
            // Synchronized so that concurrent writes create only one stub, and every parcel
            // written from this object carries the same binder.
            if (callback == null) {
                callback = new CallbackStub();
            }
            dest.writeStrongBinder(callback.asBinder());
        }
    }

    public static final Creator<CallbackReceiver> CREATOR = new Creator<CallbackReceiver>() {
        @Override
        public CallbackReceiver createFromParcel(Parcel parcel) {
            return new CallbackReceiver(parcel);
        }

        @Override
        public CallbackReceiver[] newArray(int size) {
            return new CallbackReceiver[size];
        }
    };

    /**
     * Helper for sending result to Handler
     */
    public class CallbackRunnable implements Runnable {
        public final int code;
        public final Bundle data;

        public CallbackRunnable(int code, Bundle data) {
            this.code = code;
            this.data = data;
        }

        @Override
        public void run() {
            onResult(code, data);
        }
    }

    /**
     * A stub for binder
     */
    public class CallbackStub extends IResultCallback.ResultCallbackStub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            // handler is null here, so onResult runs directly on the thread that delivers the
            // incoming binder call, not on a UI thread.
            if (CallbackReceiver.this.handler != null) {
                CallbackReceiver.this.handler.post(CallbackReceiver.this
                        .new CallbackRunnable(resultCode, resultData));
            } else {
                CallbackReceiver.this.onResult(resultCode, resultData);
            }
        }
    }

}
