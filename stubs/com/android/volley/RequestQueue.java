// Stand-in for the patched Volley (not served): com.android.volley.RequestQueue. Worker threads take
// requests by priority, run them through the Network, and deliver results or errors on the main
// looper; cancelAll drops requests by tag or filter (a cancelled request delivers nothing).
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    private final Cache cache;
    private final Network network;
    private final Thread[] workers;
    private final PriorityBlockingQueue<Request<?>> waiting = new PriorityBlockingQueue<>();
    private final Set<Request<?>> current = new HashSet<>();
    private final AtomicInteger sequence = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(Cache cache, Network network, int threadPoolSize) {
        this.cache = cache;
        this.network = network;
        this.workers = new Thread[threadPoolSize];
    }

    public Cache getCache() {
        return cache;
    }

    public synchronized void start() {
        for (int i = 0; i < workers.length; i++) {
            if (workers[i] != null) {
                continue;
            }
            workers[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, "Volley-" + i);
            workers[i].setDaemon(true);
            workers[i].start();
        }
    }

    /**
     * Every request goes straight to the network in this stub; Volley first looks cacheable
     * requests up in the cache.
     */
    public <T> Request<T> add(Request<T> request) {
        synchronized (current) {
            current.add(request);
        }
        request.sequence = sequence.incrementAndGet();
        waiting.add(request);
        return request;
    }

    public void cancelAll(RequestFilter filter) {
        synchronized (current) {
            for (Request<?> request : current) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    public void cancelAll(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        cancelAll(new RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Equal tags match too in this stub, unlike Volley, which matches tags by identity
                // only.
                return request.getTag() == tag || tag.equals(request.getTag());
            }
        });
    }

    private void finish(Request<?> request) {
        synchronized (current) {
            current.remove(request);
        }
    }

    private void work() {
        while (true) {
            Request<?> request;
            try {
                request = waiting.take();
            } catch (InterruptedException e) {
                return;
            }
            if (request.isCanceled()) {
                finish(request);
                continue;
            }
            try {
                NetworkResponse networkResponse = network.performRequest(request);
                deliver(request, request.parseNetworkResponse(networkResponse), null);
            } catch (VolleyError error) {
                deliver(request, null, error);
            } catch (Exception e) {
                deliver(request, null, new VolleyError(e));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(final Request request, final Response response, final VolleyError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(request);
                if (request.isCanceled()) {
                    return;
                }
                if (error != null) {
                    request.deliverError(error);
                } else if (response.isSuccess()) {
                    request.deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
            }
        });
    }
}
