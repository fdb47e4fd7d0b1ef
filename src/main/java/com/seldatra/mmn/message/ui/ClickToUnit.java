package com.seldatra.mmn.message.ui;

import rx.functions.Func1;

@d.q(a = 3, b = {1, 1, 0}, c = {1, 0, 0}, d = "\0\u0010\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\u00020\u00012\u000e\u0010\u0002\u001a\n \u0004*\u0004\u0018\u00010\u00030\u0003H\n\u00a2\u0006\u0002\b\u0005", e = {"<anonymous>", "", "it", "Ljava/lang/Void;", "kotlin.jvm.PlatformType", "call"})
public final class ClickToUnit<T, R> implements Func1 {
    public static final ClickToUnit INSTANCE = new ClickToUnit<>();

    public final void toUnit(Void it) {
    }

    ClickToUnit() {
    }

    @Override
    public Object call(Object obj) {
        toUnit((Void)obj);

        return d.aj.a;
    }
}
