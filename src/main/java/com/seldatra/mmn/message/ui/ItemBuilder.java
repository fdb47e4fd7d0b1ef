package com.seldatra.mmn.message.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.trello.rxlifecycle.kotlin.RxlifecycleKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public final class ItemBuilder {
    private String _title;
    private Boolean _toggle;
    private Boolean _showArrowIcon;

    @NotNull
    public final ItemBuilder title(@NotNull String title) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        _title = title;
        return this;
    }

    @NotNull
    public final ItemBuilder toggle(boolean defaultState) {
        _toggle = defaultState;
        return this;
    }

    @NotNull
    public final ItemBuilder showArrowIcon(boolean show) {
        _showArrowIcon = show;
        return this;
    }

    // Applies the default arguments of build: bit 2 drops click, bit 4 drops toggle.
    @NotNull
    public static Item build$default(ItemBuilder builder, Context context, Function0 click, Function1 toggle, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: build");
        }
        return builder.build(context, (mask & 2) != 0 ? (Function0) null : click, (mask & 4) != 0 ? (Function1) null : toggle);
    }

    @NotNull
    public final Item build(@NotNull Context context, @Nullable Function0<Unit> click, @Nullable Function1<? super Boolean, Unit> toggle) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Item item = new Item(context, (AttributeSet) null);

        String title = this._title;

        if (title != null) {
            item.setTitle(title);
            Unit unit = Unit.INSTANCE;
        }

        Boolean toggleState = this._toggle;

        if (toggleState != null) {
            item.setToggleState(((Boolean)toggleState).booleanValue());
            Unit unit = Unit.INSTANCE;
        }

        Boolean showArrowIcon = this._showArrowIcon;

        if (showArrowIcon != null) {
            boolean show = showArrowIcon;
            ImageView arrowIcon = item.getArrowIcon();

            if (arrowIcon != null) {
                arrowIcon.setVisibility(show ? 0 : 8);
            }

            Unit unit = Unit.INSTANCE;
        }

        Observable observable;

        observable = RxView.clicks((View)item).map((Func1)ClickToUnit.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(observable, "RxView.clicks(this).map { Unit }");
        RxlifecycleKt.bindToLifecycle(observable, (View)item).subscribe((Action1)new ClickAction(click));
        Observable<Boolean> checkedChanges;

        checkedChanges = RxCompoundButton.checkedChanges((CompoundButton)item.getToggle());
        Intrinsics.checkExpressionValueIsNotNull(checkedChanges, "RxCompoundButton.checkedChanges(this)");
        RxlifecycleKt.bindToLifecycle(checkedChanges.skip(1), (View)item).subscribe((Action1)new ToggleAction(toggle));

        return item;
    }
}
