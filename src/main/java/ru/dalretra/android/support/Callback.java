/*
 * Base callback that can run as a Runnable or as an RxJava Observer, with both paths leading to
 * the abstract onCompleted. As an observer it buffers each onNext value in order. onComplete then
 * passes the buffered values as the argument array and clears the buffer; with no values it passes
 * a null array. Errors go to DalreTra.reportError unless a subclass overrides onError, and EMPTY
 * ignores both completion and errors.
 */
package ru.dalretra.android.support;

import androidx.annotation.Nullable;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import ru.dalretra.android.DalreTra;

public abstract class Callback implements Runnable, Observer<Object> {

    public static final Callback EMPTY = new Callback() {
        @Override
        public void onCompleted(Object... arguments) {
        }

        @Override
        public void onError(Throwable error) {
        }
    };
    /**
     * Created on the first onNext and reset to null on onComplete.
     */
    private ArrayList<Object> mArguments;

    public abstract void onCompleted(Object... arguments);

    @Override
    public final void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void run() {
        // run passes a zero-length argument array, while onComplete without values passes null;
        // subclasses should handle both.
        onCompleted();
    }


    @Override
    public final void onComplete() {
        // The buffer is cleared before onCompleted runs, so values from a later subscription start
        // fresh.
        if (mArguments != null) {
            Object[] arguments = mArguments.toArray();
            mArguments = null;
            onCompleted(arguments);
        } else
            onCompleted((Object[]) null);
    }

    @Override
    public void onError(@Nullable Throwable e) {
        // A null error is ignored.
        if (e != null)
            DalreTra.reportError(e);
    }

    @Override
    public final void onNext(Object value) {
        if (mArguments == null) {
            mArguments = new ArrayList<>();
        }
        mArguments.add(value);
    }
}
