package com.seldatra.mmn.cache;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.locks.ReentrantLock;

import rx.Observable;
import rx.lang.kotlin.SubjectsKt;
import rx.subjects.BehaviorSubject;

@Metadata(k = 1, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0$\n\u0002\u0018\u0002\n\0\n\u0002\u0010\0\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\0\u0018\0*\u0004\b\0\u0010\u00012\u00020\u0002B\r\u0012\u0006\u0010\u0003\u001a\u00028\0\u00a2\u0006\u0002\u0010\u0004J\f\u0010\u000e\u001a\b\u0012\u0004\u0012\u00028\u00000\u000fR\u0014\u0010\u0005\u001a\b\u0012\u0004\u0012\u00028\u00000\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0010\u0010\u0007\u001a\u00028\0X\u0082\u000e\u00a2\u0006\u0004\n\u0002\u0010\bR\u000e\u0010\t\u001a\u00020\nX\u0082\u0004\u00a2\u0006\u0002\n\0R$\u0010\u0003\u001a\u00028\u00002\u0006\u0010\u0003\u001a\u00028\08F@FX\u0086\u000e\u00a2\u0006\f\u001a\u0004\b\u000b\u0010\f\"\u0004\b\r\u0010\u0004\u00a8\u0006\u0010", d2 = {"Lcom/seldatra/mmn/support/utils/Variable;", "Element", "", "value", "(Ljava/lang/Object;)V", "_subject", "Lrx/subjects/BehaviorSubject;", "_value", "Ljava/lang/Object;", "lock", "Ljava/util/concurrent/locks/ReentrantLock;", "getValue", "()Ljava/lang/Object;", "setValue", "asObservable", "Lrx/Observable;", "app-compileProdEncryptedReleaseKotlin"})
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
