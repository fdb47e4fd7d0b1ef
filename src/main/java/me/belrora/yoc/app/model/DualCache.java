/*
 * Gives DataLoader a bounded last-in-first-out request queue and an LRU result cache, both sized
 * by hooks that subclasses implement. schedule() sets how many requests the queue keeps, and
 * processNext() sets the cache's maximum size. When the queue is over capacity it drops its oldest
 * requests, and it always serves the newest request first. Every queue operation runs under one
 * ReentrantLock owned by that queue. The cache is a thin wrapper over android.util.LruCache keyed
 * by string.
 */
package me.belrora.yoc.app.model;

import android.util.LruCache;

import me.belrora.yoc.support.util.CollectionUtils;

import java.util.Stack;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class DualCache<T> extends DataLoader<T> {

    public DualCache() {
        super();
    }


    @Override
    protected Queue<T> createQueue() {
        // The int that schedule() returns is the stack's capacity, fixed when the pool is built.
        return new StackCachePool<>(schedule());
    }

    @Override
    protected Cache<T> createCache() {
        // processNext() becomes the LruCache maxSize, which must be positive or LruCache throws;
        // with the default entry size of 1 it counts entries.
        return new LruCacheMap<>(processNext());
    }

    protected abstract int schedule();

    protected abstract int processNext();

    private static class LruCacheMap<T> implements DataLoader.Cache<T> {

        LruCache<String, DataLoader.Result<T>> cache;

        public LruCacheMap(int maxSize) {
            cache = new LruCache<>(maxSize);
        }

        @Override
        public void put(String key, Result<T> result) {
            cache.put(key, result);
        }

        @Override
        public Result<T> get(String key) {
            return cache.get(key);
        }

        @Override
        public void clear() {
            // evictAll empties the cache and leaves the size limit unchanged.
            cache.evictAll();
        }
    }

    /**
     * Bounded stack of pending requests, shared across threads through one lock, so each method
     * unlocks on every return path.
     */
    private static class StackCachePool<T> implements Queue<T> {

        private Stack<Request2<T>> items = new Stack<>();
        private int capacity;
        private Lock lock;

        public StackCachePool(int capacity) {
            this.capacity = capacity;
            lock = new ReentrantLock();
        }


        @Override
        public void offer(Request2<T> request) {
            lock.lock();
            items.push(request);
            // Drop the oldest requests once the capacity is exceeded
            while (items.size() > capacity) {
                // Index 0 is the bottom of the stack, so the oldest request goes first; with
                // capacity 2, pushing A, B, C leaves [B, C], and with capacity 0 the new request
                // is removed as well.
                items.remove(0);
            }
            lock.unlock();
        }

        @Override
        public Request2<T> poll() {
            lock.lock();
            if (CollectionUtils.isNotEmpty(items)) {
                // Last in, first out: the newest request is served first. Taken while still
                // locked, so no other thread can empty the stack in between.
                Request2<T> request = items.pop();
                lock.unlock();
                return request;
            }
            lock.unlock();
            return null;
        }

        @Override
        public boolean hasRequest(String key) {
            lock.lock();
            // Linear scan from the oldest request upward under the lock; the first request with an
            // equal key wins.
            for (Request2<T> request : items) {
                if (request.getKey().equals(key)) {
                    lock.unlock();
                    return true;
                }
            }
            lock.unlock();
            return false;
        }

        @Override
        public Request2<T> getRequest(String key) {
            lock.lock();
            for (Request2<T> request : items) {
                if (request.getKey().equals(key)) {
                    lock.unlock();
                    return request;
                }
            }
            lock.unlock();
            return null;
        }
    }
}
