@file:JvmName("UtilExtensionForms")

package me.belrora.yoc.support.util

import rx.Subscription

// Kotlin forms of the BinderKt, ListExtensionsKt and LoggerKt helpers, as Kotlin callers import them.

operator fun Binder.plusAssign(subscription: Subscription) = BinderKt.plusAssign(this, subscription)

fun <T> List<T>.removeIf(predicate: (T) -> Boolean): List<T> = ListExtensionsKt.removeIf(this, predicate)

fun logger(tag: String, msg: String, tr: Throwable? = null, level: LogLevel = LogLevel.INFO) =
        LoggerKt.logger(tag, msg, tr, level)
