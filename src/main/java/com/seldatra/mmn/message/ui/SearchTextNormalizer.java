package com.seldatra.mmn.message.ui;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

import rx.functions.Func1;

@Metadata(k = 3, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\n\n\0\n\u0002\u0010\u000e\n\u0002\b\u0003\u0010\0\u001a\u00020\u00012\u000e\u0010\u0002\u001a\n \u0003*\u0004\u0018\u00010\u00010\u0001H\n\u00a2\u0006\u0002\b\u0004", d2 = {"<anonymous>", "", "it", "kotlin.jvm.PlatformType", "call"})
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
