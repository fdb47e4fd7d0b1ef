package com.seldatra.mmn.message.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatra.mmn.R;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import me.belrora.yoc.support.view.ViewBinder;
import me.belrora.yoc.support.view.custom.ContactAvatarView;

import org.jetbrains.annotations.NotNull;

@Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = {"\0@\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0007\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0003\u0018\u00002\u00020\u0001B\u000f\b\u0016\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004B\u0017\b\u0016\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0005\u001a\u00020\u0006\u00a2\u0006\u0002\u0010\u0007J\u000e\u0010\u001b\u001a\u00020\u001c2\u0006\u0010\u001d\u001a\u00020\u001eJ\u000e\u0010\u001f\u001a\u00020\u001c2\u0006\u0010 \u001a\u00020\u001eR\u0017\u0010\b\u001a\u00020\t8F\u00a2\u0006\f\n\u0004\b\f\u0010\r\u001a\u0004\b\n\u0010\u000bR\u0017\u0010\u000e\u001a\u00020\u000f8F\u00a2\u0006\f\n\u0004\b\u0012\u0010\r\u001a\u0004\b\u0010\u0010\u0011R\u0017\u0010\u0013\u001a\u00020\u000f8F\u00a2\u0006\f\n\u0004\b\u0015\u0010\r\u001a\u0004\b\u0014\u0010\u0011R\u0017\u0010\u0016\u001a\u00020\u00178F\u00a2\u0006\f\n\u0004\b\u001a\u0010\r\u001a\u0004\b\u0018\u0010\u0019\u00a8\u0006!"}, d2 = {"Lcom/seldatra/mmn/message/ui/view/ChatContactSelectItemView;", "Landroid/widget/LinearLayout;", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "attrs", "Landroid/util/AttributeSet;", "(Landroid/content/Context;Landroid/util/AttributeSet;)V", "avatarView", "Lme/belrora/yoc/support/view/custom/ContactAvatarView;", "getAvatarView", "()Lme/belrora/yoc/support/view/custom/ContactAvatarView;", "avatarView$delegate", "Lkotlin/properties/ReadOnlyProperty;", "email", "Landroid/widget/TextView;", "getEmail", "()Landroid/widget/TextView;", "email$delegate", "name", "getName", "name$delegate", "selectedView", "Landroid/widget/ImageView;", "getSelectedView", "()Landroid/widget/ImageView;", "selectedView$delegate", "setItemEnabled", "", "enabled", "", "setItemSelected", "selected", "app-compileProdEncryptedReleaseKotlin"})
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
