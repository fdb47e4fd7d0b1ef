package com.seldatra.mmn.cache

import android.app.Activity
import me.belrora.yoc.app.ui.UiUtils
import rx.Observable
import rx.Scheduler
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Resubscribes after [delay] seconds whenever an error occurs.
 * @param count   Number of retries before the error is passed on. If 0, retries indefinitely.
 * @param delay   Delay in seconds after which resubscription occurs
 */
fun <T : Any?> Single<T>.delayedRetry(count: Int = 0, delay: Long): Single<T> {
    return this.retryWhen { attempts ->
        if (count == 0) {
            // Retry indefinitely
            attempts.flatMap { Observable.timer(delay, TimeUnit.SECONDS) }
        } else {
            // Pair each error with its attempt number
            attempts
                .zipWith(Observable.range(1, count + 1), { e: Any?, i -> e to i })
                .flatMap { attempt ->
                    when (attempt.second <= count) {
                        true -> Observable.timer(delay, TimeUnit.SECONDS)
                        // Out of retries: pass the error on to terminate the sequence
                        else -> Observable.error<Long>(attempt.first as Throwable)
                    }
                }
        }
    }
}

/**
 * Resubscribes after [delay] [unit] whenever an error occurs, up to [retryTimes] times (0 retries indefinitely).
 */
fun <T> Observable<T>.retryWithDelay(
    retryTimes: Int = 0,
    delay: Long = 1L,
    unit: TimeUnit = TimeUnit.SECONDS
): Observable<T> {
    return this.retryWhen { errors ->
        if (retryTimes == 0) {
            errors.flatMap { Observable.timer(delay, unit) }
        } else {
            errors.zipWith(
                Observable.range(1, retryTimes + 1),
                { e: Any?, i -> e to i }
            )
                .flatMap { errorAndIndex ->
                    when (errorAndIndex.second <= retryTimes) {
                        true -> Observable.timer(delay, unit)
                        else -> Observable.error<Long>(errorAndIndex.first as Throwable)
                    }
                }
        }
    }
}

fun <E> Observable<E>.withLoading(activity: Activity): Observable<E> {
    return this.doOnSubscribe {
        UiUtils.setLoadingVisible(activity, true)
    }.doAfterTerminate {
        UiUtils.setLoadingVisible(activity, false)
    }
}

fun <E> Single<E>.withLoading(activity: Activity): Single<E> {
    return this.doOnSubscribe {
        UiUtils.setLoadingVisible(activity, true)
    }.doAfterTerminate {
        UiUtils.setLoadingVisible(activity, false)
    }
}

fun <E> Observable<E>.throttleWithoutFirst(skipDuration: Long, unit: TimeUnit): Observable<E> {
    return take(1).concatWith(skip(1).throttleFirst(skipDuration, unit))
}

fun <E> Observable<E>.throttleWithoutFirst(
    skipDuration: Long,
    unit: TimeUnit,
    scheduler: Scheduler
): Observable<E> {
    val ss = AndroidSchedulers.mainThread()

    return take(1).concatWith(skip(1).throttleFirst(skipDuration, unit, scheduler))
}
