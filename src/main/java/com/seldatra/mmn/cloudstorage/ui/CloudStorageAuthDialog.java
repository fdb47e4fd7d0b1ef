package com.seldatra.mmn.cloudstorage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.kotlin.RxlifecycleKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import com.seldatra.mmn.cloudstorage.service.CloudStorageAuthenticator;
import com.seldatra.mmn.cloudstorage.service.CloudStorageService;
import com.seldatra.mmn.cloudstorage.service.CloudStorageType;

import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.LoginInfo;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.app.ui.rx.RxDialogFragment;
import me.belrora.yoc.support.util.LogLevel;
import me.belrora.yoc.support.util.LoggerKt;
import me.belrora.yoc.support.util.rx.ObserveOf;
import me.belrora.yoc.support.util.rx.RxObserveKt;
import me.belrora.yoc.support.view.dialog.progress.LoadingDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public final class CloudStorageAuthDialog extends RxDialogFragment {
    private static final KProperty[] $$delegatedProperties;
    private final ReadWriteProperty authenticatorDelegate;
    private final Lazy sourceIdDelegate;
    public static final CloudStorageAuthDialogCompanion Companion;
    @NotNull
    private static String ARG_SOURCE_ID = "auth_arg_source_id";
    @NotNull
    private static String ARG_TYPE = "auth_arg_type";

    @Override
    @NotNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LoadingDialog dialog = new LoadingDialog(getContext());
        dialog.setTitle((CharSequence) null);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CloudStorageType type = (CloudStorageType) getArguments().getSerializable(Companion.getArgType());
        if (type == null) {
            throw new RuntimeException("type not set");
        }
        setAuthenticator(CloudStorageService.INSTANCE.newAuthenticator(type));
        CloudStorageAuthenticator authenticator = getAuthenticator();
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        authenticator.startAuthorize(context, (StartActivityType) this);
    }

    @Override
    public void onResume() {
        super.onResume();
        String token = getAuthenticator().getToken();
        if (token != null) {
            saveSource(token, null);
        }
    }

    private final void saveSource(final String token, final String code) {
        final class SourceSaveHandler extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                handle((ObserveOf) o);
                return Unit.INSTANCE;
            }

            public final void handle(@NotNull ObserveOf<Source> observer) {
                final class DismissHandler extends Lambda implements Function1 {
                    @Override
                    public Object invoke(Object o) {
                        onSourceSaved((Source) o);
                        return Unit.INSTANCE;
                    }

                    public final void onSourceSaved(Source source) {
                        // A re-authorised source is checked again: an open storage screen reloads once it is valid.
                        if (CloudStorageAuthDialog.this.getSourceId() != null) {
                            CloudStorageService.INSTANCE.startCheckSources(CollectionsKt.listOf(source));
                        }
                        CloudStorageAuthDialog.this.dismiss();
                    }

                    DismissHandler() {
                        super(1);
                    }
                }
                observer.defineNext((Function1) new DismissHandler());
                observer.defineError((Function1) AuthErrorLogger.INSTANCE);
            }

            SourceSaveHandler() {
                super(1);
            }
        }
        RxObserveKt.bindTo(RxlifecycleKt.bindToLifecycle(token != null ? RxlifecycleKt.bindToLifecycle(getAuthenticator().fetchUserId_(token).flatMap(new Func1() {
            @Override
            public Object call(Object obj) {
                return buildSource((String) obj);
            }

            public final Observable<Source> buildSource(@Nullable String userId) {
                if (CloudStorageAuthDialog.this.getSourceId() != null) {
                    return AccountService.getInstance().updateStorageSource("", token, userId, CloudStorageAuthDialog.this.getAuthenticator().getType());
                }
                return AccountService.getInstance().saveStorageSource("", token, userId, CloudStorageAuthDialog.this.getAuthenticator().getType());
            }
        }), (LifecycleProvider) this) : code != null ? CloudStorageAuthDialog.this.getSourceId() != null ? AccountService.getInstance().updateStorageSource(code, "", "", CloudStorageAuthDialog.this.getAuthenticator().getType()) : AccountService.getInstance().saveStorageSource(code, "", "", CloudStorageAuthDialog.this.getAuthenticator().getType()) : Observable.empty(), (LifecycleProvider) this).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public final void call() {
                UiUtils.setLoadingVisible((Activity) CloudStorageAuthDialog.this.getActivity(), Boolean.TRUE);
            }
        }).doAfterTerminate(new Action0() {
            @Override
            public final void call() {
                UiUtils.setLoadingVisible((Activity) CloudStorageAuthDialog.this.getActivity(), Boolean.FALSE);
            }
        }), (Function1) new SourceSaveHandler());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        LoginInfo loginInfo;
        if (resultCode == -1) {
            if (data != null) {
                loginInfo = (LoginInfo) data.getSerializableExtra("login_info");
            } else {
                loginInfo = null;
            }
            LoginInfo loginInfo2 = loginInfo;
            if (loginInfo2 != null) {
                saveSource(loginInfo2.getAccessToken(), loginInfo2.getAuthCode());
                return;
            }
            return;
        }
        // Authorization was not completed: close the dialog after a short delay.
        RxlifecycleKt.bindToLifecycle(Observable.timer(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()), (LifecycleProvider) this).subscribe(new Action1() {
            @Override
            public void call(Object obj) {
                Long l = (Long) obj;
                try {
                    CloudStorageAuthDialog.this.dismiss();
                } catch (Throwable e1) {
                    LoggerKt.logger("", "", e1, LogLevel.INFO);
                }
            }
        });
    }

    private final void setAuthenticator(CloudStorageAuthenticator authenticator) {
        this.authenticatorDelegate.setValue(this, $$delegatedProperties[0], authenticator);
    }

    private final CloudStorageAuthenticator getAuthenticator() {
        return (CloudStorageAuthenticator) this.authenticatorDelegate.getValue(this, $$delegatedProperties[0]);
    }

    private final String getSourceId() {
        Lazy lazy = this.sourceIdDelegate;
        return (String) lazy.getValue();
    }

    public CloudStorageAuthDialog() {
        final class SourceIdLoader extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return load();
            }

            public final String load() {
                return CloudStorageAuthDialog.this.getArguments().getString(CloudStorageAuthDialog.Companion.getArgSourceId(), (String) null);
            }

            SourceIdLoader() {
                super(0);
            }
        }
        this.authenticatorDelegate = Delegates.INSTANCE.notNull();
        this.sourceIdDelegate = LazyKt.lazy((Function0) new SourceIdLoader());
    }

    static {
        Companion = new CloudStorageAuthDialogCompanion(null);
        $$delegatedProperties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(CloudStorageAuthDialog.class), "_authenticator", "get_authenticator()Lcom/seldatra/mmn/cloudstorage/service/CloudStorageAuthenticator;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CloudStorageAuthDialog.class), "_sourceId", "get_sourceId()Ljava/lang/String;"))};
    }

    public static final class CloudStorageAuthDialogCompanion {
        private CloudStorageAuthDialogCompanion() {}

        public CloudStorageAuthDialogCompanion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final String getArgType() {
            return CloudStorageAuthDialog.ARG_TYPE;
        }

        @NotNull
        public final String getArgSourceId() {
            return CloudStorageAuthDialog.ARG_SOURCE_ID;
        }

        @NotNull
        public final CloudStorageAuthDialog newInstance(@NotNull CloudStorageType type, @Nullable String sourceId) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(this.getArgType(), (Serializable) type);
            bundle.putString(this.getArgSourceId(), sourceId);
            CloudStorageAuthDialog dialog = new CloudStorageAuthDialog();
            dialog.setArguments(bundle);
            return dialog;
        }
    }
}
