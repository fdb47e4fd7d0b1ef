package me.belrora.yoc.app.model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import me.belrora.yoc.support.util.rx.CallbackSubscriber;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Base class for data loaders that serve data to ui.
 * <p>
 *     Data loaders run their requests one after another on
 *     a single thread of their own. Each individual request
 *     is marked with a tag, which can be used to identify
 *     the source of the request.
 * </p>
 * <p>
 *     A request whose key is already queued or running is
 *     not issued again; the pending result is shared
 *     instead. A loaded result is served from the cache. To
 *     load a key again regardless of the cache, use
 *     {@link #refresh(String, TagList)} or
 *     {@link #refresh(String, String, TagList)}.
 * </p>
 * <p>
 *     The producer, cache and queue are provided by the
 *     {@code protected abstract} methods of {@link DataLoader}.
 * </p>
 */
public abstract class DataLoader<T> {

    /**
     * Sentinel used when a caller gives no tag; a real tag equal to this string would count as
     * default in isDefaultTag.
     */
    private static final String DEFAULT_TAG = "__DEFAULT_TAG__";

    private Queue<T> queue;
    private Cache<T> cache;
    private Executor executor;
    /**
     * Keys whose fetch is running. A pending key is either here or in the queue, which findRequest
     * relies on to share results.
     */
    private Map<String, Request2<T>> requests = new HashMap<>();

    private BehaviorSubject<String> tagSubject = BehaviorSubject.create();
    private Listener listener;

    /**
     * True only when no processNext run is scheduled or active; set back only when the queue turns
     * out empty.
     */
    private boolean idle = true;
    /**
     * Held from taking a request until its fetch callback ends, so at most one fetch runs at a
     * time.
     */
    private Lock lock = new ReentrantLock();

    protected DataLoader() {
        this.queue = createQueue();
        this.cache = createCache();
        // Single thread: processNext and, through observeOn, every fetch callback run here in
        // order.
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns the cached result of the key, or the result of
     * a pending or newly queued load of it.
     */
    protected Result<T> load(String key, TagList tagList) {
        return load(DEFAULT_TAG, key, tagList);
    }

    /**
     * Returns the cached result of the key, or the result of
     * a pending or newly queued load of it.
     */
    protected Result<T> load(String tag, String key, TagList tagList) {
        return request(tag, key, tagList, false);
    }

    /**
     * Loads the key regardless of whether a result is
     * present in the cache or not.
     */
    protected Result<T> refresh(String key, TagList tagList) {
        return refresh(DEFAULT_TAG, key, tagList);
    }

    /**
     * Loads the key regardless of whether a result is
     * present in the cache or not.
     */
    protected Result<T> refresh(String tag, String key, TagList tagList) {
        return request(tag, key, tagList, true);
    }

    /**
     * Order is cache (skipped on refresh), then a pending request for the key, then a new queued
     * one. Failed results are cached too, so an error is served until refresh or clearCache.
     */
    private synchronized Result<T> request(String tag, String key, TagList tagList, boolean refresh) {
        Result<T> result;
        if (!refresh && cache.get(key) != null) {
            result = cache.get(key);
        } else {
            Request2<T> request = findRequest(key);
            if (request != null) {
                // A later caller for a pending key replaces the tag, so the listener reports the
                // last caller's tag; that caller's tagList is ignored.
                request.setTag(tag);
                result = request.getResult();
            } else {
                Request2<T> newRequest = new Request2<>(tag, key, tagList);
                queue.offer(newRequest);
                // Starts processing only when idle; otherwise the running loop reaches the new
                // request.
                schedule();
                result = newRequest.getResult();
            }
        }
        return result;
    }

    public Observable<String> observeTags() {
        return tagSubject.asObservable();
    }

    protected abstract Queue<T> createQueue();

    protected abstract Cache<T> createCache();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isDefaultTag(String tag) {
        return DEFAULT_TAG.equals(tag);
    }

    private Request2<T> findRequest(String key) {
        // Running requests are checked before queued ones.
        return requests.containsKey(key) ? requests.get(key)
                : queue.hasRequest(key) ? queue.getRequest(key)
                : null;
    }

    private void schedule() {
        if (idle) {
            idle = false;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    processNext();
                }
            });
        }
    }

    private synchronized void processNext() {
        // If the lock is held, a fetch is in flight; its callback calls processNext again after
        // unlocking.
        if (lock.tryLock()) {
            final Request2<T> request = queue.poll();
            if (request == null) {
                // Queue drained: the next request will schedule a new run.
                idle = true;
                lock.unlock();
            } else {
                // Registered before fetching so requests for the same key during the fetch share
                // this result.
                requests.put(request.getKey(), request);
                fetch(request.getTags())
                        // A fetch that completes without a value fails the request, so the
                        // callback below still runs and releases the lock.
                        .switchIfEmpty(Observable.<T>error(new NoSuchElementException("fetch gave no value")))
                        .observeOn(Schedulers.from(executor))
                        .subscribe(new CallbackSubscriber<T>() {
                     @Override
                     public void onCallback(Throwable error, T value) {
                            // The result is completed before it is cached and before the listener
                            // runs, so both see a finished result.
                            if (error != null) {
                                request.getResult().onError(error);
                            } else {
                                request.getResult().onSuccess(value);
                            }
                            synchronized (DataLoader.this) {
                                requests.remove(request.getKey());
                                cache.put(request.getKey(), request.getResult());
                            }

                            if (listener != null) {
                                listener.onChanged(request.getTag());
                            }

                            // Released before moving on so the hold count drops back to zero;
                            // processNext takes it again for the next request.
                            lock.unlock();

                            // Drains the queue one request at a time.
                            processNext();
                     }
                 });
            }
        }
    }

    /**
     * Running requests are unaffected and still cache their results when they finish.
     */
    public synchronized void clearCache() {
        cache.clear();
    }

    /**
     * Creates an observable that produces the data for the
     * given tags asynchronously.
     */
    protected abstract Observable<T> fetch(TagList tagList);

    /**
     * Called on the loader thread after each request finishes, with the request's latest tag.
     */
    public interface Listener {
        void onChanged(String tag);
    }

    /**
     * Results that are produced by {@code Request2}.
     */
    public static class Result<T> {

        /**
         * Starts pending; the loader completes it once, through onSuccess or onError.
         */
        private boolean pending = true;
        private boolean success;
        private T value;
        private Throwable error;

        public boolean isPending() {
            return pending;
        }

        public boolean isSuccess() {
            return success;
        }

        public T getValue() {
            return value;
        }

        public Throwable getError() {
            return error;
        }

        protected void onSuccess(T value) {
            this.pending = false;
            this.success = true;
            this.value = value;
        }

        protected void onError(Throwable error) {
            this.pending = false;
            this.success = false;
            this.error = error;
        }

    }

    /**
     * Backed by a fixed-size list; get throws for an index outside the given tags.
     */
    protected static class TagList {

        private List<String> values;

        public TagList(String... tags) {
            values = Arrays.asList(tags);
        }

        public String get(int index) {
            return values.get(index);
        }

    }

    /**
     * Key and tags are fixed; only the tag may change while the request is pending.
     */
    protected static class Request2<T> {

        private Result<T> result;
        private String tag;
        private String key;
        private TagList tags;

        private Request2(String tag, String key, TagList tags) {
            this.result = new Result<>();
            this.tag = tag;
            this.key = key;
            this.tags = tags;
        }

        public String getKey() {
            return key;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public TagList getTags() {
            return tags;
        }

        public Result<T> getResult() {
            return result;
        }
    }

    /**
     * poll returns null when empty, which ends the loop. hasRequest and getRequest must see
     * offered requests not yet polled.
     */
    protected interface Queue<T> {

        Request2<T> poll();

        void offer(Request2<T> request);

        boolean hasRequest(String key);

        Request2<T> getRequest(String key);
    }

    /**
     * get returns null for an unknown key; a stored result may hold an error.
     */
    protected interface Cache<T> {

        Result<T> get(String key);

        void clear();

        void put(String key, Result<T> result);
    }

}
