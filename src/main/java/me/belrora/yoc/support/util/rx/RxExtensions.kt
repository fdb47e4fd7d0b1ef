@file:JvmName("RxExtensionForms")

package me.belrora.yoc.support.util.rx

import rx.Observable
import rx.Subscription
import rx.subscriptions.CompositeSubscription

// Kotlin forms of the RxExtensionsKt and RxObserveKt helpers, as Kotlin callers import them.

fun <T> Observable<T>.applyToMainThread(): Observable<T> = RxExtensionsKt.applyToMainThread(this)

fun <T> Observable<T>.applyToIOScheduler(): Observable<T> = RxExtensionsKt.applyToIOScheduler(this)

operator fun CompositeSubscription.plusAssign(subscription: Subscription) = RxExtensionsKt.plusAssign(this, subscription)

/**
 * Subscribes at once with the observer that [init] defines (defineNext, defineError ...).
 */
fun <T> Observable<T>.observe(init: ObserveOf<T>.() -> Unit): Subscription = RxObserveKt.bindTo(this, init)
