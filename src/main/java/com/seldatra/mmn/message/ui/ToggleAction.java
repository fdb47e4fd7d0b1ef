package com.seldatra.mmn.message.ui;

import rx.functions.Action1;

@d.q(a = 3, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\u0010\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0003\u0010\0\u001a\u00020\u00012\u000e\u0010\u0002\u001a\n \u0004*\u0004\u0018\u00010\u00030\u0003H\n\u00a2\u0006\u0004\b\u0005\u0010\u0006", e = {"<anonymous>", "", "it", "", "kotlin.jvm.PlatformType", "call", "(Ljava/lang/Boolean;)V"})
final class ToggleAction<T> implements Action1 {
    final d.g.a.b_2<? super Boolean, d.aj> onToggle;

    @Override
    public void call(Object obj) {
        onToggle((Boolean)obj);
    }

    public final void onToggle(Boolean it) {
        d.g.a.b_2<? super Boolean, d.aj> onToggle = this.onToggle;

        if (onToggle != null) {
            d.g.b.ag.b(it, "it");
            d.aj unit = (d.aj)onToggle.invoke(it);
        }
    }

    ToggleAction(d.g.a.b_2<? super Boolean, d.aj> onToggle) {
        this.onToggle = onToggle;
    }
}
