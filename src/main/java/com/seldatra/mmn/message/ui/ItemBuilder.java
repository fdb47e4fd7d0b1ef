package com.seldatra.mmn.message.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

@d.q(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0:\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J8\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\f2\u0010\b\u0002\u0010\r\u001a\n\u0012\u0004\u0012\u00020\u000f\u0018\u00010\u000e2\u0016\b\u0002\u0010\u0010\u001a\u0010\u0012\u0004\u0012\u00020\u0004\u0012\u0004\u0012\u00020\u000f\u0018\u00010\u0011J\u000e\u0010\u0012\u001a\u00020\u00002\u0006\u0010\u0013\u001a\u00020\u0004J\u000e\u0010\u0014\u001a\u00020\u00002\u0006\u0010\u0014\u001a\u00020\u0007J\u000e\u0010\u0010\u001a\u00020\u00002\u0006\u0010\u0015\u001a\u00020\u0004R\u0012\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0082\u000e\u00a2\u0006\u0004\n\u0002\u0010\u0005R\u0010\u0010\u0006\u001a\u0004\u0018\u00010\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0012\u0010\b\u001a\u0004\u0018\u00010\u0004X\u0082\u000e\u00a2\u0006\u0004\n\u0002\u0010\u0005\u00a8\u0006\u0016", e = {"Lcom/seldatra/mmn/message/ui/ItemBuilder;", "", "()V", "_showArrowIcon", "", "Ljava/lang/Boolean;", "_title", "", "_toggle", "build", "Lcom/seldatra/mmn/message/ui/Item;", "context", "Landroid/content/Context;", "click", "Lkotlin/Function0;", "", "toggle", "Lkotlin/Function1;", "showArrowIcon", "show", "title", "default", "app-compileProdEncryptedReleaseKotlin"})
public final class ItemBuilder {
    private String _title;
    private Boolean _toggle;
    private Boolean _showArrowIcon;

    @org.a.a.b_2
    public final ItemBuilder title(@org.a.a.b_2 String title) {
        d.g.b.ag.f(title, "title");
        _title = title;
        return this;
    }

    @org.a.a.b_2
    public final ItemBuilder toggle(boolean defaultState) {
        _toggle = defaultState;
        return this;
    }

    @org.a.a.b_2
    public final ItemBuilder showArrowIcon(boolean show) {
        _showArrowIcon = show;
        return this;
    }

    // Applies the default arguments of build: bit 2 drops click, bit 4 drops toggle.
    @org.a.a.b_2
    public static Item build$default(ItemBuilder builder, Context context, d.g.a.a_2 click, d.g.a.b_2 toggle, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: build");
        }
        return builder.build(context, (mask & 2) != 0 ? (d.g.a.a_2) null : click, (mask & 4) != 0 ? (d.g.a.b_2) null : toggle);
    }

    @org.a.a.b_2
    public final Item build(@org.a.a.b_2 Context context, @org.a.a.c_2 d.g.a.a_2<d.aj> click, @org.a.a.c_2 d.g.a.b_2<? super Boolean, d.aj> toggle) {
        d.g.b.ag.f(context, "context");
        Item item = new Item(context, (AttributeSet) null);

        String title = this._title;

        if (title != null) {
            item.setTitle(title);
            d.aj unit = d.aj.a;
        }

        Boolean toggleState = this._toggle;

        if (toggleState != null) {
            item.setToggleState(((Boolean)toggleState).booleanValue());
            d.aj unit = d.aj.a;
        }

        Boolean showArrowIcon = this._showArrowIcon;

        if (showArrowIcon != null) {
            boolean show = showArrowIcon;
            ImageView arrowIcon = item.getArrowIcon();

            if (arrowIcon != null) {
                arrowIcon.setVisibility(show ? 0 : 8);
            }

            d.aj unit = d.aj.a;
        }

        Observable observable;

        observable = com.c.a.c.g.d((View)item).map((Func1)ClickToUnit.INSTANCE);
        d.g.b.ag.b(observable, "RxView.clicks(this).map { Unit }");
        com.f.a.c.b_2.a(observable, (View)item).subscribe((Action1)new ClickAction(click));
        Observable<Boolean> checkedChanges;

        checkedChanges = com.c.a.d.ag.a((CompoundButton)item.getToggle());
        d.g.b.ag.b(checkedChanges, "RxCompoundButton.checkedChanges(this)");
        com.f.a.c.b_2.a(checkedChanges.skip(1), (View)item).subscribe((Action1)new ToggleAction(toggle));

        return item;
    }
}
