/*
 * Thread pool that keeps the Future of each task handed to it so that cancelAll can cancel the
 * unfinished ones. execute wraps plain runnables in a FutureTask. Every entry point passes its
 * Future to track, which prunes finished Futures before adding the new one. Worker threads come
 * from NamedThreadFactory at maximum priority and are non-daemon.
 */
package com.belvalin.network2;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * an thread pool supports cancelAll
 */
public class TrackedThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Raw synchronized list. Iterating it requires holding its lock, which both cancelAll and
     * track do.
     */
    private List submittedTasks = Collections.synchronizedList(new LinkedList());

    public TrackedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                     BlockingQueue workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new NamedThreadFactory(Thread.MAX_PRIORITY, "uil-pool-"));
    }

    @SuppressWarnings("unchecked")
    public void cancelAll() {
        try {
            synchronized (submittedTasks) {
                for (Future submittedTask : (List<Future>) submittedTasks) {
                    // cancel(false) never interrupts: a running task finishes, and a queued one is
                    // skipped when its turn comes.
                    submittedTask.cancel(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void track(Future f) {
        synchronized (submittedTasks) {
            for (Iterator it = submittedTasks.iterator(); it.hasNext(); ) {
                // Pruning on every add keeps the list at the unfinished tasks plus the new one.
                if (((Future) it.next()).isDone()) it.remove();
            }
            submittedTasks.add(f);
        }
    }

    @Override
    public void execute(final Runnable runnable) {
        Callable callable = new Callable() {
            public Void runTask() {
                runnable.run();
                return null;
            }

            @Override
            public Object call() {
                return runTask();
            }
        };

        // Wrapping gives the runnable a Future so it can be cancelled. The pool runs the
        // FutureTask, which calls the runnable through the callable.
        FutureTask futureTask = new FutureTask(callable);
        track(futureTask);
        super.execute(futureTask);

    }

    @Override
    public Future submit(Runnable task) {
        // ThreadPoolExecutor's submit passes its own FutureTask to execute, which here wraps and
        // tracks it again, so one submitted task is tracked as two Futures.
        Future f = super.submit(task);
        track(f);
        return f;
    }


    @Override
    public Future submit(Runnable task, Object result) {
        Future f = super.submit(task, result);
        track(f);
        return f;
    }


    @Override
    public Future submit(Callable task) {
        Future f = super.submit(task);
        track(f);
        return f;
    }


    public static class NamedThreadFactory implements ThreadFactory {
        /**
         * Shared by all factories, so each new factory takes the next pool number.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int priority;

        public NamedThreadFactory(int priority, String prefix) {
            this.priority = priority;
            group = Thread.currentThread().getThreadGroup();
            // Thread names come out as "uil-pool-1-thread-1", "uil-pool-1-thread-2" and so on.
            namePrefix = prefix + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 requests the default stack.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // New threads inherit daemon status from the creating thread; forcing it to false
            // keeps the workers non-daemon.
            if (t.isDaemon()) t.setDaemon(false);
            t.setPriority(priority);
            return t;
        }
    }
}
