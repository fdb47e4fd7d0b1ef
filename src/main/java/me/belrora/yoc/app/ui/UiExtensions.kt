/*
 * Plain and extension forms that forward to UiUtils, static in class UiExtensions for Java.
 */
@file:JvmName("UiExtensions")

package me.belrora.yoc.app.ui

import android.app.Activity
import android.content.Context

/** Kotlin forms of the [UiUtils] helpers the screens call. */
fun toast(context: Context, resId: Int) = UiUtils.toast(context, resId)

/**
 * Without this JvmName, both toast forms compile to one clashing static signature.
 */
@JvmName("toastRes")
fun Context.toast(resId: Int) = UiUtils.toast(this, resId)

fun setLoadingVisible(activity: Activity, visible: Boolean) = UiUtils.setLoadingVisible(activity, visible)

@JvmName("setActivityLoadingVisible")
fun Activity.setLoadingVisible(visible: Boolean) = UiUtils.setLoadingVisible(this, visible)
