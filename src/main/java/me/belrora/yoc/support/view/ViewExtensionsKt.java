package me.belrora.yoc.support.view;

import android.view.View;

import com.c.a.c.g;

import d.g.b.ag;
import d.q;

import rx.Observable;

@q(a = 2, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0 \n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0003\n\u0002\u0010\u000b\n\u0002\b\u0002\u001a\u0010\u0010\0\u001a\b\u0012\u0004\u0012\u00020\u00020\u0001*\u00020\u0003\u001a\n\u0010\u0004\u001a\u00020\u0005*\u00020\u0003\u001a\n\u0010\u0006\u001a\u00020\u0005*\u00020\u0003\u001a\u0012\u0010\u0007\u001a\u00020\u0005*\u00020\u00032\u0006\u0010\b\u001a\u00020\t\u001a\n\u0010\n\u001a\u00020\u0005*\u00020\u0003\u00a8\u0006\u000b", e = {"clickOb", "Lrx/Observable;", "Ljava/lang/Void;", "Landroid/view/View;", "gone", "", "invisible", "show", "shouldShow", "", "visible", "app-compileProdEncryptedReleaseKotlin"})
public final class ViewExtensionsKt {
    @org.a.a.b_2
    public static final Observable<Void> clicks(@org.a.a.b_2 View receiver$0) {
        ag.f(receiver$0, "$receiver");
        Observable<Void> observable = g.d(receiver$0);
        ag.b(observable, "RxView.clicks(this)");
        return observable;
    }

    public static final void gone(@org.a.a.b_2 View receiver$0) {
        ag.f(receiver$0, "$receiver");
        receiver$0.setVisibility(8);
    }

    public static final void visible(@org.a.a.b_2 View receiver$0) {
        ag.f(receiver$0, "$receiver");
        receiver$0.setVisibility(0);
    }

    public static final void invisible(@org.a.a.b_2 View receiver$0) {
        ag.f(receiver$0, "$receiver");
        receiver$0.setVisibility(4);
    }

    public static final void shouldShow(@org.a.a.b_2 View $receiver, boolean shouldShow) {
        ag.f($receiver, "$receiver");
        if (shouldShow) {
            visible($receiver);
        } else {
            gone($receiver);
        }
    }
}
