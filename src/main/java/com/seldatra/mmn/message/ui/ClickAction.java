package com.seldatra.mmn.message.ui;

import rx.functions.Action1;

@d.q(a = 3, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\n\n\0\n\u0002\u0010\u0002\n\u0002\b\u0004\u0010\0\u001a\u00020\u00012\u000e\u0010\u0002\u001a\n \u0003*\u0004\u0018\u00010\u00010\u0001H\n\u00a2\u0006\u0004\b\u0004\u0010\u0005", e = {"<anonymous>", "", "it", "kotlin.jvm.PlatformType", "call", "(Lkotlin/Unit;)V"})
final class ClickAction<T> implements Action1 {
    final d.g.a.a_2<d.aj> click;

    @Override
    public void call(Object obj) {
        onClick((d.aj)obj);
    }

    public final void onClick(d.aj it) {
        d.g.a.a_2<d.aj> click = this.click;

        if (click != null) {
            d.aj unit = (d.aj)click.invoke();
        }
    }

    ClickAction(d.g.a.a_2<d.aj> click) {
        this.click = click;
    }
}
