/*
 * Keeps subscriptions so they can all be cancelled together; because it is a HashSet, adding the
 * same subscription twice stores it once.
 */
package me.belrora.yoc.support.util.rx;

import java.util.HashSet;
import java.util.Set;

import rx.Subscription;

public class SubscriptionCollector  {

        private Set<Subscription> subscriptions = new HashSet<>();

        public void addSubscription(Subscription subscription) {
            subscriptions.add(subscription);
        }

        public void removeSubscription(Subscription subscription) {
            subscriptions.remove(subscription);
        }

        public void unsubscribeAll() {
            for(Subscription subs : subscriptions) {
                subs.unsubscribe();
            }
            // Clearing after unsubscribing leaves the collector empty and ready to collect again.
            subscriptions.clear();
        }
    }
