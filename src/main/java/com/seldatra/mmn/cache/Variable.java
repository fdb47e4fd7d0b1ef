package com.seldatra.mmn.cache;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.locks.ReentrantLock;

import rx.Observable;
import rx.lang.kotlin.SubjectsKt;
import rx.subjects.BehaviorSubject;

public final class Variable<Element> {
    private final BehaviorSubject<Element> _subject;
    private final ReentrantLock lock = new ReentrantLock();
    private Element value;

    public Variable(Element value) {
        this.value = value;
        this._subject = SubjectsKt.BehaviorSubject(this.value);
    }

    public final Element getValue() {
        ReentrantLock $receiver = this.lock;
        $receiver.lock();
        try {
            return this.value;
        } finally {
            $receiver.unlock();
        }
    }

    public final void setValue(Element newValue) {
        ReentrantLock $receiver = this.lock;
        $receiver.lock();
        try {
            this.value = newValue;
            Unit unit = Unit.INSTANCE;
        } finally {
            $receiver.unlock();
        }
        this._subject.onNext(newValue);
    }

    @NotNull
    public final Observable<Element> asObservable() {
        Observable<Element> asObservable = this._subject.asObservable();
        Intrinsics.checkExpressionValueIsNotNull(asObservable, "_subject.asObservable()");
        return asObservable;
    }
}
