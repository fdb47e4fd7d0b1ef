package me.belrora.yoc.app.model

import rx.Observable

/**
 * A [MutableValue] read as a property: `$` is its stream, and createSubject re-emits the current
 * value after it was changed in place.
 */
class ObservableProperty<T>(value: T) : MutableValue<T>(value) {

    val `$`: Observable<T>
        get() = observe()
}
