/*
 * Waits on a background AsyncTask until the board request client reports CONNECTED or the retry
 * limit is reached. Back on the UI thread it starts the given presenter with its parameter, and it
 * reports progress through ConnectionCallback. Each runWhenConnected call replaces connectTask, so
 * cancel() reaches only the most recent task.
 */
package com.belrazo.mepwl.util;

import android.os.AsyncTask;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.isdk.Sdk;
import com.belrazo.mepsdk.domain.BasePresenter;
import com.belrazo.util.Log;

import java.net.ConnectException;

public class ConnectionHelper {
    private int maxRetries = 0;
    private AsyncTask<Void, Void, Void> connectTask;

    private ConnectionCallback callback;

    /**
     * onPreTry fires before polling. onPostTry fires after polling, with false when still
     * disconnected, or with true once the presenter has started. onTryCancelled fires when the
     * task is cancelled.
     */
    public static interface ConnectionCallback {
        public void onPreTry();

        public void onPostTry(boolean succeed);

        public void onTryCancelled();
    }

    public ConnectionHelper(ConnectionCallback callback, int maxRetries) {
        this.callback = callback;
        this.maxRetries = maxRetries;
    }

    public <T, K> void runWhenConnected(final BasePresenter<T, K> presenter, final T param) {
        connectTask = new AsyncTask<Void, Void, Void>() {
            private int tryCount;

            // The first check has no delay. Every failed check increments tryCount and the next
            // waits 200 ms. The loop stops on success or when tryCount reaches maxRetries, so a
            // value of 10 means at most 10 checks and 9 waits.
            protected Void tryConnect(Void... arg0) {
                do {
                    try {
                        if (tryCount > 0) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                // cancel(true) interrupts this thread. The interrupt flag is
                                // restored and the loop abandoned, and AsyncTask then runs
                                // onCancelled instead of onPostExecute.
                                Thread.currentThread().interrupt();
                                return null;
                            }
                        }
                        if (BoardRequestClient.getInstance().getConnectionState() != Sdk.ConnectionState.CONNECTED) {
                            // The exception only routes a disconnected state into the retry branch
                            // below.
                            throw new ConnectException("cannot connect to server");
                        }

                        break;

                    } catch (ConnectException e) {
                        tryCount++;
                        if (tryCount == maxRetries) {
                            Log.i("BizConnectionHelper", "doTry: up to max {} times", maxRetries);
                            break;
                        }
                        Log.i("BizConnectionHelper", "doTry: already tried {} times", tryCount);
                    }
                } while (true);

                return null;
            };

            @Override
            protected Void doInBackground(Void... params) {
                return tryConnect(params);
            }

            @Override
            protected void onPreExecute() {
                // The counter is reset on the UI thread before each execution starts.
                tryCount = 0;
                if (callback != null) {
                    callback.onPreTry();
                }
            }

            @Override
            protected void onCancelled() {
                if (callback != null) {
                    callback.onTryCancelled();
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                onConnectionResult(result);
            }

            protected void onConnectionResult(Void result) {
                // The connection state is read again here rather than taken from the loop. A
                // connection that arrives just after the last check still counts, and one that
                // drops counts as a failure.
                if (BoardRequestClient.getInstance().getConnectionState() != Sdk.ConnectionState.CONNECTED) {
                    if (callback != null) {
                        callback.onPostTry(false);
                    }
                } else {
                    // With a null presenter and a live connection, neither onPostTry call is made.
                    if (presenter != null) {
                        presenter.start(param);
                        if (callback != null) {
                            callback.onPostTry(true);
                        }
                    }
                }
            }
        };
        // Calling this a second time starts a new task without cancelling the previous one.
        connectTask.execute(null, null, null);
    }

    /**
     * Clearing the reference makes repeated calls harmless and lets a later runWhenConnected
     * install a fresh task.
     */
    public void cancel() {
        if (connectTask != null) {
            connectTask.cancel(true);
            connectTask = null;
        }
    }
}
