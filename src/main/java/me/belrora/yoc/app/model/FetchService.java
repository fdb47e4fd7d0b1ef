package me.belrora.yoc.app.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@kotlin.Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, k = 1, d1 = {"\0N\n\u0002\u0018\u0002\n\0\n\u0002\u0010\0\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\b\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\b\n\u0002\u0018\u0002\n\u0002\b\r\b&\u0018\0*\u0004\b\0\u0010\u00012\u00020\u0002:\u000201B\u000f\u0012\b\b\u0002\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\u0002\u0010\u0005J\u0015\u0010\u0010\u001a\u00020\u00112\u0006\u0010\u0012\u001a\u00028\0H\u0002\u00a2\u0006\u0002\u0010\u0013J%\u0010\u0014\u001a\u00020\u00112\u0006\u0010\u0012\u001a\u00028\u00002\u000e\u0010\u0015\u001a\n\u0012\u0004\u0012\u00028\0\u0018\u00010\tH\u0002\u00a2\u0006\u0002\u0010\u0016J\u0015\u0010\u0017\u001a\u00020\u00112\u0006\u0010\u0018\u001a\u00028\0H\u0002\u00a2\u0006\u0002\u0010\u0013J+\u0010\u0019\u001a\u00020\u001a2\u0006\u0010\u0012\u001a\u00028\u00002\u0014\u0010\u001b\u001a\u0010\u0012\u0004\u0012\u00020\u0004\u0012\u0004\u0012\u00020\u0011\u0018\u00010\u001cH$\u00a2\u0006\u0002\u0010\u001dJ\u0015\u0010\u001e\u001a\u00020\u001a2\u0006\u0010\u0012\u001a\u00028\0H$\u00a2\u0006\u0002\u0010\u001fJ/\u0010 \u001a\u00020\u00112\u0006\u0010\u0012\u001a\u00028\u00002\u0018\u0010!\u001a\u0014\u0012\n\u0012\b\u0012\u0004\u0012\u00028\u00000\t\u0012\u0004\u0012\u00020\u00110\u001cH\u0002\u00a2\u0006\u0002\u0010\"J\u0013\u0010#\u001a\u00020\u001a2\u0006\u0010\u0012\u001a\u00028\0\u00a2\u0006\u0002\u0010\u001fJ\b\u0010$\u001a\u00020%H\u0002J\u0017\u0010&\u001a\u00020\u00112\b\u0010\u0012\u001a\u0004\u0018\u00018\0H\u0002\u00a2\u0006\u0002\u0010\u0013J\u0017\u0010'\u001a\u00020\u00112\b\u0010\u0012\u001a\u0004\u0018\u00018\0H\u0002\u00a2\u0006\u0002\u0010\u0013J\u001f\u0010(\u001a\u00020\u00112\b\u0010\u0012\u001a\u0004\u0018\u00018\u00002\u0006\u0010)\u001a\u00020\u0004H\u0002\u00a2\u0006\u0002\u0010*J\u0017\u0010+\u001a\u00020\u00112\b\u0010\u0012\u001a\u0004\u0018\u00018\0H\u0002\u00a2\u0006\u0002\u0010\u0013J\u000f\u0010,\u001a\u0004\u0018\u00018\0H\u0002\u00a2\u0006\u0002\u0010-J\u0015\u0010.\u001a\u00020\u00112\b\u0010\u0012\u001a\u0004\u0018\u00018\0\u00a2\u0006\u0002\u0010\u0013J%\u0010.\u001a\u00020\u00112\b\u0010\u0012\u001a\u0004\u0018\u00018\u00002\u000e\u0010\u0015\u001a\n\u0012\u0004\u0012\u00028\0\u0018\u00010\t\u00a2\u0006\u0002\u0010\u0016J\u0006\u0010/\u001a\u00020\u0011R&\u0010\u0006\u001a\u001a\u0012\u0004\u0012\u00028\0\u0012\u0010\u0012\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00028\u00000\t0\b0\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0014\u0010\n\u001a\b\u0012\u0004\u0012\u00028\u00000\bX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u000b\u001a\u00020\u0002X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\rX\u0082\u0004\u00a2\u0006\u0002\n\0R\u0014\u0010\u000e\u001a\b\u0012\u0004\u0012\u00028\u00000\u000fX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u00062"}, d2 = {"Lme/belrora/yoc/app/model/FetchService;", "E", "", "_maxRetryTimes", "", "(I)V", "_callbackMap", "Ljava/util/HashMap;", "Ljava/util/HashSet;", "Lme/belrora/yoc/app/model/FetchService$FetchCallback;", "_fetchingTasks", "_lock", "_scheduledExecutorService", "Ljava/util/concurrent/ScheduledExecutorService;", "_tasks", "Ljava/util/LinkedList;", "_addFetchingTask", "", "task", "(Ljava/lang/Object;)V", "_addTask", "callback", "(Ljava/lang/Object;Lme/belrora/yoc/app/model/FetchService$FetchCallback;)V", "_removeFetchingTask", "element", "fetch", "", "progressCallback", "Lkotlin/Function1;", "(Ljava/lang/Object;Lkotlin/jvm/functions/Function1;)Z", "hasFetched", "(Ljava/lang/Object;)Z", "inCallbacks", "body", "(Ljava/lang/Object;Lkotlin/jvm/functions/Function1;)V", "isTaskFetching", "newFetchTask", "Ljava/lang/Runnable;", "onTaskComplete", "onTaskFailed", "onTaskProgress", "progress", "(Ljava/lang/Object;I)V", "onTaskStart", "pendingTask", "()Ljava/lang/Object;", "start", "stopAll", "FetchCallback", "FetchTask", "app-compileProdEncryptedReleaseKotlin"})
public abstract class FetchService<E> {
    private final int maxRetryTimes;
    private final java.lang.Object lock;
    private final java.util.LinkedList<E> tasks;
    private final java.util.HashSet<E> fetchingTasks;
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
            fetching = fetchingTasks.contains(task) || tasks.contains(task);
        }
        return fetching;
    }
    
    public final void stopAll() {
        scheduledExecutorService.shutdown();
        callbackMap.clear();
    }
    
    protected abstract boolean fetch(E task, @org.jetbrains.annotations.Nullable
    kotlin.jvm.functions.Function1<? super java.lang.Integer, kotlin.Unit> progressCallback);
    
    private final void inCallbacks(E task, kotlin.jvm.functions.Function1<? super me.belrora.yoc.app.model.FetchService.FetchCallback<E>, kotlin.Unit> body) {
        HashSet<FetchCallback<E>> callbacks = callbackMap.get(task);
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
            callbackMap.remove(task);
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
    
    private final E pendingTask() {
        E task;
        synchronized (lock) {
            if (tasks.size() > 0) {
                task = tasks.pop();
            } else {
                task = null;
            }
        }
        return task;
    }
    
    private final void enqueueTask(E task, me.belrora.yoc.app.model.FetchService.FetchCallback<E> callback) {
        synchronized (lock) {
            if (!hasFetched(task) && !fetchingTasks.contains(task)) {
                if (callback != null) {
                    HashSet<FetchCallback<E>> newCalls = callbackMap.get(task);
                    if (newCalls == null) {
                        newCalls = new HashSet<>();
                    }
                    newCalls.add(callback);
                    callbackMap.put(task, newCalls);
                }
                // The most recently added task is fetched first
                if (tasks.contains(task)) {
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
        scheduledExecutorService = Executors.newScheduledThreadPool(4);
        // One fetch worker per pool thread
        for (int i = 0; i < 4; i++) {
            scheduledExecutorService.submit(newFetchTask());
        }
    }
    
    public FetchService() {
        this(3);
    }
    
    @kotlin.Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, k = 3, d1 = {"\0\u0010\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\u0010\0\u001a\u00020\u0001\"\u0004\b\0\u0010\u00022\u0006\u0010\u0003\u001a\u00020\u0004H\n\u00a2\u0006\u0002\b\u0005"}, d2 = {"<anonymous>", "", "E", "it", "", "invoke"})
    final class ProgressListener extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1<java.lang.Integer, kotlin.Unit> {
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
    
    @kotlin.Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, k = 3, d1 = {"\0\u0010\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001\"\u0004\b\0\u0010\u00022\f\u0010\u0003\u001a\b\u0012\u0004\u0012\u0002H\u00020\u0004H\n\u00a2\u0006\u0002\b\u0005"}, d2 = {"<anonymous>", "", "E", "it", "Lme/belrora/yoc/app/model/FetchService$FetchCallback;", "invoke"})
    final class StartCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1<me.belrora.yoc.app.model.FetchService.FetchCallback<E>, kotlin.Unit> {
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
    
    @kotlin.Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, k = 3, d1 = {"\0\u0010\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001\"\u0004\b\0\u0010\u00022\f\u0010\u0003\u001a\b\u0012\u0004\u0012\u0002H\u00020\u0004H\n\u00a2\u0006\u0002\b\u0005"}, d2 = {"<anonymous>", "", "E", "it", "Lme/belrora/yoc/app/model/FetchService$FetchCallback;", "invoke"})
    final class ProgressCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1<me.belrora.yoc.app.model.FetchService.FetchCallback<E>, kotlin.Unit> {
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
    
    @kotlin.Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, k = 3, d1 = {"\0\u0010\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001\"\u0004\b\0\u0010\u00022\f\u0010\u0003\u001a\b\u0012\u0004\u0012\u0002H\u00020\u0004H\n\u00a2\u0006\u0002\b\u0005"}, d2 = {"<anonymous>", "", "E", "it", "Lme/belrora/yoc/app/model/FetchService$FetchCallback;", "invoke"})
    final class CompleteCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1<me.belrora.yoc.app.model.FetchService.FetchCallback<E>, kotlin.Unit> {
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
    
    @kotlin.Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, k = 3, d1 = {"\0\u0010\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001\"\u0004\b\0\u0010\u00022\f\u0010\u0003\u001a\b\u0012\u0004\u0012\u0002H\u00020\u0004H\n\u00a2\u0006\u0002\b\u0005"}, d2 = {"<anonymous>", "", "E", "it", "Lme/belrora/yoc/app/model/FetchService$FetchCallback;", "invoke"})
    final class FailCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1<me.belrora.yoc.app.model.FetchService.FetchCallback<E>, kotlin.Unit> {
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
    
    @kotlin.Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, k = 1, d1 = {"\0\u001c\n\u0002\u0018\u0002\n\0\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\u0002\b\u0005\n\u0002\u0010\b\n\u0002\b\u0003\bf\u0018\0*\u0004\b\u0001\u0010\u00012\u00020\u0002J\u0015\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00028\u0001H&\u00a2\u0006\u0002\u0010\u0006J\u0015\u0010\u0007\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00028\u0001H&\u00a2\u0006\u0002\u0010\u0006J\u001d\u0010\b\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00028\u00012\u0006\u0010\t\u001a\u00020\nH&\u00a2\u0006\u0002\u0010\u000bJ\u0015\u0010\f\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00028\u0001H&\u00a2\u0006\u0002\u0010\u0006\u00a8\u0006\r"}, d2 = {"Lme/belrora/yoc/app/model/FetchService$FetchCallback;", "E", "", "onCompleted", "", "task", "(Ljava/lang/Object;)V", "onFailed", "onProgress", "progress", "", "(Ljava/lang/Object;I)V", "onStart", "app-compileProdEncryptedReleaseKotlin"})
    public static abstract interface FetchCallback<E extends java.lang.Object> {
        
        public abstract void onStart(E task);
        
        public abstract void onProgress(E task, int progress);
        
        public abstract void onCompleted(E task);
        
        public abstract void onFailed(E task);
    }
    
    @kotlin.Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, k = 1, d1 = {"\0\u001a\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0003\n\u0002\u0010\u0002\n\0\b\u0080\u0004\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0007\u001a\u00020\bH\u0016R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0012\u0010\u0005\u001a\u0004\u0018\u00018\0X\u0082\u000e\u00a2\u0006\u0004\n\u0002\u0010\u0006\u00a8\u0006\t"}, d2 = {"Lme/belrora/yoc/app/model/FetchService$FetchTask;", "Ljava/lang/Runnable;", "(Lme/belrora/yoc/app/model/FetchService;)V", "_retryTimes", "", "_taskToFetch", "Ljava/lang/Object;", "run", "", "app-compileProdEncryptedReleaseKotlin"})
    public final class FetchTask implements java.lang.Runnable {
        private E taskToFetch;
        private int _retryTimes = 0;
        
        public FetchTask() {
            super();
        }
        
        @java.lang.Override
        public void run() {
            if (!Thread.currentThread().isInterrupted()) {
                if (taskToFetch == null) {
                    taskToFetch = pendingTask();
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
                    scheduledExecutorService.schedule(this, 0L, TimeUnit.SECONDS);
                } else {
                    addFetchingTask(task);
                    _retryTimes++;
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
