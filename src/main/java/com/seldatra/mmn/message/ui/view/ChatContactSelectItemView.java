package com.seldatra.mmn.message.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatra.mmn.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import me.belrora.yoc.support.view.ViewBinder;
import me.belrora.yoc.support.view.custom.ContactAvatarView;

import org.jetbrains.annotations.NotNull;

public final class ChatContactSelectItemView extends LinearLayout {
    private static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatContactSelectItemView.class), "avatarView", "getAvatarView()Lme/belrora/yoc/support/view/custom/ContactAvatarView;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatContactSelectItemView.class), "selectedView", "getSelectedView()Landroid/widget/ImageView;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatContactSelectItemView.class), "name", "getName()Landroid/widget/TextView;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatContactSelectItemView.class), "email", "getEmail()Landroid/widget/TextView;"))};
    @NotNull
    private final ReadOnlyProperty avatarView$delegate = ViewBinder.bindView(this, R.id.messageWriteSearchAvatar);
    @NotNull
    private final ReadOnlyProperty selectedView$delegate = ViewBinder.bindView(this, R.id.selectedView);
    @NotNull
    private final ReadOnlyProperty name$delegate = ViewBinder.bindView(this, R.id.messageWriteSearchName);
    @NotNull
    private final ReadOnlyProperty email$delegate = ViewBinder.bindView(this, R.id.messageWriteSearchEmail);

    public final void setItemSelected(boolean selected) {
        this.getSelectedView().setBackgroundResource(selected ? R.drawable.ic_contact_selected : R.drawable.ic_contact_unselect);
    }

    public final void setItemEnabled(boolean enabled) {
        if (!enabled) {
            this.getSelectedView().setBackgroundResource(R.drawable.ic_contact_unabled);
        }

    }

    @NotNull
    public final ContactAvatarView getAvatarView() {
        return (ContactAvatarView)this.avatarView$delegate.getValue(this, $$delegatedProperties[0]);
    }

    @NotNull
    public final ImageView getSelectedView() {
        return (ImageView)this.selectedView$delegate.getValue(this, $$delegatedProperties[1]);
    }

    @NotNull
    public final TextView getName() {
        return (TextView)this.name$delegate.getValue(this, $$delegatedProperties[2]);
    }

    @NotNull
    public final TextView getEmail() {
        return (TextView)this.email$delegate.getValue(this, $$delegatedProperties[3]);
    }

    public ChatContactSelectItemView(@NotNull Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public ChatContactSelectItemView(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
    }
}
