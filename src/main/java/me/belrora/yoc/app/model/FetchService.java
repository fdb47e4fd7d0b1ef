/*
 * Runs a background fetch queue for tasks of type E. addTask puts a task at the front of a pending
 * list unless hasFetched reports it done or a worker already holds it. Four FetchTask workers on a
 * four-thread scheduled pool pop tasks, call the subclass's fetch, and retry failed attempts. The
 * pending list, the in-flight set and the per-task callback sets are shared state guarded by one
 * lock object. Callbacks are copied out under that lock and invoked outside it. Each worker
 * reschedules itself after every step until stopAll shuts the pool down.
 */
package me.belrora.yoc.app.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class FetchService<E> {
    /**
     * A worker gives up once its attempt count exceeds this, so a task gets maxRetryTimes + 1
     * fetch calls; the default 3 allows 4 attempts.
     */
    private final int maxRetryTimes;
    private final java.lang.Object lock;
    /**
     * Pending tasks, newest at the head; pop takes from the head.
     */
    private final java.util.LinkedList<E> tasks;
    /**
     * Tasks a worker has taken and not yet completed or given up on.
     */
    private final java.util.HashSet<E> fetchingTasks;
    /**
     * Listeners per task; entries are removed on completion but left in place on failure.
     */
    private final java.util.HashMap<E, java.util.HashSet<me.belrora.yoc.app.model.FetchService.FetchCallback<E>>> callbackMap;
    private final java.util.concurrent.ScheduledExecutorService scheduledExecutorService;
    
    public final void addTask(@org.jetbrains.annotations.Nullable
    E task) {
        addTaskWithCallback(task, null);
    }
    
    public final void addTaskWithCallback(@org.jetbrains.annotations.Nullable
    E task, @org.jetbrains.annotations.Nullable
    me.belrora.yoc.app.model.FetchService.FetchCallback<E> callback) {
        if (task != null) {
            enqueueTask(task, callback);
        }
    }
    
    public final boolean isTaskFetching(E task) {
        boolean fetching;
        synchronized (lock) {
            // A task counts as fetching while it is pending or in flight.
            fetching = fetchingTasks.contains(task) || tasks.contains(task);
        }
        return fetching;
    }
    
    public final void stopAll() {
        // shutdownNow interrupts running workers and drops their scheduled reruns, so the worker
        // loop ends; tasks still pending stay in the list.
        scheduledExecutorService.shutdownNow();
        callbackMap.clear();
    }
    
    protected abstract boolean fetch(E task, @org.jetbrains.annotations.Nullable
    kotlin.jvm.functions.Function1<? super java.lang.Integer, kotlin.Unit> progressCallback);
    
    /**
     * Copies the set under the lock so callbacks run without holding it and can add or remove
     * listeners without disturbing the iteration.
     */
    private final void inCallbacks(E task, kotlin.jvm.functions.Function1<? super me.belrora.yoc.app.model.FetchService.FetchCallback<E>, kotlin.Unit> body) {
        HashSet<FetchCallback<E>> callbacks = null;
        synchronized (lock) {
            HashSet<FetchCallback<E>> current = callbackMap.get(task);
            if (current != null) {
                callbacks = new HashSet<>(current);
            }
        }
        if (callbacks != null) {
            for (FetchCallback<E> callback : callbacks) {
                body.invoke(callback);
            }
        }
    }
    
    private final void onTaskProgress(E task, int progress) {
        if (task != null) {
            inCallbacks(task, new ProgressCallback(task, progress));
        }
    }
    
    private final void onTaskComplete(E task) {
        if (task != null) {
            inCallbacks(task, new CompleteCallback(task));
            // Callbacks of a completed task are no longer needed
            synchronized (lock) {
                callbackMap.remove(task);
            }
        }
    }
    
    private final void onTaskFailed(E task) {
        if (task != null) {
            inCallbacks(task, new FailCallback(task));
        }
    }
    
    private final java.lang.Runnable newFetchTask() {
        return new FetchTask();
    }
    
    private final void addFetchingTask(E task) {
        synchronized (lock) {
            fetchingTasks.add(task);
        }
    }
    
    private final void removeFetchingTask(E task) {
        synchronized (lock) {
            fetchingTasks.remove(task);
        }
    }
    
    /**
     * Pops and marks the task in flight in one locked step, so isTaskFetching never sees it in
     * neither collection; returns null when nothing is pending.
     */
    private final E pendingTask() {
        E task;
        synchronized (lock) {
            if (tasks.size() > 0) {
                task = tasks.pop();
                fetchingTasks.add(task);
            } else {
                task = null;
            }
        }
        return task;
    }
    
    private final void enqueueTask(E task, me.belrora.yoc.app.model.FetchService.FetchCallback<E> callback) {
        synchronized (lock) {
            // A task already fetched or in flight is ignored entirely, including its callback.
            if (!hasFetched(task) && !fetchingTasks.contains(task)) {
                if (callback != null) {
                    // Merges into the existing listener set; the HashSet keeps one copy of a
                    // callback that is added twice.
                    HashSet<FetchCallback<E>> newCalls = callbackMap.get(task);
                    if (newCalls == null) {
                        newCalls = new HashSet<>();
                    }
                    newCalls.add(callback);
                    callbackMap.put(task, newCalls);
                }
                // The most recently added task is fetched first
                if (tasks.contains(task)) {
                    // Moves an already pending task to the front; for pending [B, A], adding A
                    // gives [A, B].
                    tasks.remove(task);
                }
                tasks.addFirst(task);
            }
        }
    }
    
    private final void onTaskStart(E task) {
        if (task != null) {
            inCallbacks(task, new StartCallback(task));
        }
    }
    
    protected abstract boolean hasFetched(E task);
    
    public FetchService(int maxRetryTimes) {
        super();
        this.maxRetryTimes = maxRetryTimes;
        lock = new Object();
        tasks = new LinkedList<>();
        fetchingTasks = new HashSet<>();
        callbackMap = new HashMap<>();
        // The pool size matches the worker count, so each worker has its own thread.
        scheduledExecutorService = Executors.newScheduledThreadPool(4);
        // One fetch worker per pool thread
        for (int i = 0; i < 4; i++) {
            scheduledExecutorService.submit(newFetchTask());
        }
    }
    
    public FetchService() {
        this(3);
    }
    
    /**
     * Adapts fetch's Integer progress callback to onTaskProgress for one task.
     */
    final class ProgressListener extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<java.lang.Integer, kotlin.Unit> {
        private final E task;
        
        ProgressListener(E task) {
            super(1);
            this.task = task;
        }
        
        public final void notifyProgress(final int it) {
            onTaskProgress(task, it);
        }
        
        @java.lang.Override
        public kotlin.Unit invoke(java.lang.Integer p1) {
            notifyProgress(p1);
            return kotlin.Unit.INSTANCE;
        }
    }
    
    /**
     * Each event class like this one carries the event's arguments and calls one FetchCallback
     * method when inCallbacks applies it to a listener.
     */
    final class StartCallback extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<me.belrora.yoc.app.model.FetchService.FetchCallback<E>, kotlin.Unit> {
        private final E task;
        
        StartCallback(E task) {
            super(1);
            this.task = task;
        }
        
        public final void notifyCallback(@org.jetbrains.annotations.NotNull
        me.belrora.yoc.app.model.FetchService.FetchCallback<E> it) {
            it.onStart(task);
        }
        
        @java.lang.Override
        public kotlin.Unit invoke(me.belrora.yoc.app.model.FetchService.FetchCallback<E> p1) {
            notifyCallback(p1);
            return kotlin.Unit.INSTANCE;
        }
    }
    
    final class ProgressCallback extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<me.belrora.yoc.app.model.FetchService.FetchCallback<E>, kotlin.Unit> {
        private final E task;
        private final int progress;
        
        ProgressCallback(E task, int progress) {
            super(1);
            this.task = task;
            this.progress = progress;
        }
        
        public final void notifyCallback(@org.jetbrains.annotations.NotNull
        me.belrora.yoc.app.model.FetchService.FetchCallback<E> it) {
            it.onProgress(task, progress);
        }
        
        @java.lang.Override
        public kotlin.Unit invoke(me.belrora.yoc.app.model.FetchService.FetchCallback<E> p1) {
            notifyCallback(p1);
            return kotlin.Unit.INSTANCE;
        }
    }
    
    final class CompleteCallback extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<me.belrora.yoc.app.model.FetchService.FetchCallback<E>, kotlin.Unit> {
        private final E task;
        
        CompleteCallback(E task) {
            super(1);
            this.task = task;
        }
        
        public final void notifyCallback(@org.jetbrains.annotations.NotNull
        me.belrora.yoc.app.model.FetchService.FetchCallback<E> it) {
            it.onCompleted(task);
        }
        
        @java.lang.Override
        public kotlin.Unit invoke(me.belrora.yoc.app.model.FetchService.FetchCallback<E> p1) {
            notifyCallback(p1);
            return kotlin.Unit.INSTANCE;
        }
    }
    
    final class FailCallback extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<me.belrora.yoc.app.model.FetchService.FetchCallback<E>, kotlin.Unit> {
        private final E task;
        
        FailCallback(E task) {
            super(1);
            this.task = task;
        }
        
        public final void notifyCallback(@org.jetbrains.annotations.NotNull
        me.belrora.yoc.app.model.FetchService.FetchCallback<E> it) {
            it.onFailed(task);
        }
        
        @java.lang.Override
        public kotlin.Unit invoke(me.belrora.yoc.app.model.FetchService.FetchCallback<E> p1) {
            notifyCallback(p1);
            return kotlin.Unit.INSTANCE;
        }
    }
    
    public static abstract interface FetchCallback<E extends java.lang.Object> {
        
        public abstract void onStart(E task);
        
        public abstract void onProgress(E task, int progress);
        
        public abstract void onCompleted(E task);
        
        public abstract void onFailed(E task);
    }
    
    /**
     * One worker that keeps its current task and attempt count across reruns; it only reschedules
     * itself, so it runs on one thread at a time.
     */
    public final class FetchTask implements java.lang.Runnable {
        private E taskToFetch;
        private int _retryTimes = 0;
        
        public FetchTask() {
            super();
        }
        
        @java.lang.Override
        public void run() {
            // Once interrupted the worker schedules nothing more and stops.
            if (!Thread.currentThread().isInterrupted()) {
                if (taskToFetch == null) {
                    taskToFetch = pendingTask();
                    // Start is reported once per task, not once per retry; a null task is ignored
                    // there.
                    onTaskStart(taskToFetch);
                }
                E task = taskToFetch;
                if (task == null) {
                    // Nothing queued, poll again later
                    scheduledExecutorService.schedule(this, 1L, TimeUnit.SECONDS);
                } else if (_retryTimes > maxRetryTimes) {
                    // Out of retries, give up on this task
                    _retryTimes = 0;
                    removeFetchingTask(task);
                    onTaskFailed(task);
                    taskToFetch = null;
                    // Zero delay lets the worker pick up the next task at once.
                    scheduledExecutorService.schedule(this, 0L, TimeUnit.SECONDS);
                } else {
                    // pendingTask already marked it, so this only matters on retries; the set
                    // ignores the duplicate.
                    addFetchingTask(task);
                    _retryTimes++;
                    // true means success; false keeps the same task and tries again after one
                    // second.
                    if (fetch(task, new ProgressListener(task))) {
                        removeFetchingTask(task);
                        onTaskComplete(task);
                        taskToFetch = null;
                        _retryTimes = 0;
                        scheduledExecutorService.schedule(this, 0L, TimeUnit.SECONDS);
                    } else {
                        scheduledExecutorService.schedule(this, 1L, TimeUnit.SECONDS);
                    }
                }
            }
        }
    }
}
