package com.seldatra.mmn.message.ui;

import org.jetbrains.annotations.NotNull;

import rx.functions.Func1;

final class SearchTextNormalizer<T, R>
implements Func1 {
    public static final SearchTextNormalizer INSTANCE = new SearchTextNormalizer();

    SearchTextNormalizer() {
    }

    @Override
    public Object call(Object object) {
        return this.call((String)object);
    }

    @NotNull
    public final String call(String object) {
        return ((CharSequence)object).toString();
    }
}
