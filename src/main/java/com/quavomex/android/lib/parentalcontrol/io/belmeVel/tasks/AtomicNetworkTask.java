package com.quavomex.android.lib.parentalcontrol.io.belmeVel.tasks;

import android.os.AsyncTask;

import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomException;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class AtomicNetworkTask<T> {

    private static final Object networkLock = new Object();


    /**
     * Execute a task that can't overlap with other instances of any AtomicNetworkTask, preventing concurrencyIssues
     * Works sequentially
     */
    public void execute() {
        Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                try {
                    synchronized (networkLock) {
                        new AsyncTask<Void, Void, T>() {
                            @Override
                            protected T doInBackground(Void... params) {
                                T returnValue = null;
                                try {
                                    returnValue = AtomicNetworkTask.this.doInBackground();
                                } catch (Exception e) {
                                    subscriber.onError(e);
                                }
                                return returnValue;
                            }

                            @Override
                            protected void onPostExecute(T returnValue) {
                                subscriber.onNext(returnValue);
                                subscriber.onCompleted();
                            }
                        }.execute();
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            AtomicNetworkTask.this.onError(e);
                        } catch (Exception ignore) {
                            Logger.log("Error on subscriber");
                        }

                    }

                    @Override
                    public void onNext(T returnValue) {
                        AtomicNetworkTask.this.onResult(returnValue);
                    }
                });
    }

    public void onNetworkError(Throwable throwable) {

    }

    /**
     * Generic error
     *
     * @param throwable caused error
     */
    public void onError(Throwable throwable) {
    }

    /**
     * Override this to get the response
     *
     * @param returnValue the result of the task in Background
     */
    public void onResult(T returnValue) {
    }


    /**
     * Override this to execute code on background thread
     *
     * @return The returnValue of the background process, will be set in onResult
     * @throws CustomException if the background work fails
     */

    public abstract T doInBackground() throws CustomException;

}
