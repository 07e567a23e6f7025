/*
 * Runs a subclass's work on a shared background thread and hands its result to the main thread.
 * execute calls onPreExecute synchronously on the caller's thread, then posts doInBackground to
 * the worker looper, and that method's return value is then posted to onResult on the main looper.
 */
package com.belvalin.utils.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public abstract class AsyncWorker {
    /**
     * One thread serves every instance, so jobs from all workers run one at a time in posting
     * order.
     */
    private static final HandlerThread workerThread = new HandlerThread(AsyncWorker.class.getName(), Process.THREAD_PRIORITY_BACKGROUND);
    
    static {
        workerThread.start();
    }
    
    public final AsyncWorker execute() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Handler workerHandler = new Handler(workerThread.getLooper());
        
        onPreExecute();
  
        // Work runs on the shared background thread, the result is delivered on the main thread
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final Object o = doInBackground();
  
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    	onResult(o);
                    }
                });
            }
        });
        return this;
    }

    protected void onPreExecute() {}

    protected abstract Object doInBackground();

    protected void onResult(Object result) {}

}
