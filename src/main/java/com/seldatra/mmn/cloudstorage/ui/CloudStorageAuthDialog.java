package com.seldatra.mmn.cloudstorage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import d.aj;
import d.g.b.ag;
import d.g.b.ah;
import d.g.b.ao;
import d.g.b.ax;
import d.g.b.bb;
import d.g.b.u;
import d.j.m;
import d.j_2;
import d.k_2;
import d.q;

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
import me.belrora.yoc.support.util.LoggerKt;
import me.belrora.yoc.support.util.rx.ObserveOf;
import me.belrora.yoc.support.util.rx.RxObserveKt;
import me.belrora.yoc.support.view.dialog.progress.LoadingDialog;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

@q(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0@\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\b\n\u0002\u0010\u000e\n\u0002\b\u0005\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0006\u0018\0 \"2\u00020\u0001:\u0001\"B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u0012\u001a\u00020\u00132\b\u0010\u0014\u001a\u0004\u0018\u00010\u0015H\u0016J\"\u0010\u0016\u001a\u00020\u00132\u0006\u0010\u0017\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020\u00182\b\u0010\u001a\u001a\u0004\u0018\u00010\u001bH\u0016J\u0012\u0010\u001c\u001a\u00020\u001d2\b\u0010\u0014\u001a\u0004\u0018\u00010\u0015H\u0016J\b\u0010\u001e\u001a\u00020\u0013H\u0016J\u001c\u0010\u001f\u001a\u00020\u00132\b\u0010 \u001a\u0004\u0018\u00010\r2\b\u0010!\u001a\u0004\u0018\u00010\rH\u0002R*\u0010\u0005\u001a\u00020\u00042\u0006\u0010\u0003\u001a\u00020\u00048B@BX\u0082\u000e\u00a2\u0006\u0012\n\u0004\b\n\u0010\u000b\u001a\u0004\b\u0006\u0010\u0007\"\u0004\b\b\u0010\tR\u001c\u0010\f\u001a\u0004\u0018\u00010\r8BX\u0082\u0004\u00a2\u0006\f\n\u0004\b\u0010\u0010\u0011\u001a\u0004\b\u000e\u0010\u000f\u00a8\u0006#", e = {"Lcom/seldatra/mmn/cloudstorage/ui/CloudStorageAuthDialog;", "Lme/belrora/yoc/app/ui/dialog/DialogFragment;", "()V", "<set-?>", "Lcom/seldatra/mmn/cloudstorage/service/CloudStorageAuthenticator;", "_authenticator", "get_authenticator", "()Lcom/seldatra/mmn/cloudstorage/service/CloudStorageAuthenticator;", "set_authenticator", "(Lcom/seldatra/mmn/cloudstorage/service/CloudStorageAuthenticator;)V", "_authenticator$delegate", "Lkotlin/properties/ReadWriteProperty;", "_sourceId", "", "get_sourceId", "()Ljava/lang/String;", "_sourceId$delegate", "Lkotlin/Lazy;", "onActivityCreated", "", "savedInstanceState", "Landroid/os/Bundle;", "onActivityResult", "requestCode", "", "resultCode", "data", "Landroid/content/Intent;", "onCreateDialog", "Landroid/app/Dialog;", "onResume", "onTokenFetched", "token", "code", "Companion", "app-compileProdEncryptedReleaseKotlin"})
public final class CloudStorageAuthDialog extends RxDialogFragment {
    private static final m[] $$delegatedProperties;
    private final d.h.e authenticatorDelegate;
    private final j_2 sourceIdDelegate;
    public static final CloudStorageAuthDialogCompanion Companion;
    @org.a.a.b_2
    private static String ARG_SOURCE_ID = "auth_arg_source_id";
    @org.a.a.b_2
    private static String ARG_TYPE = "auth_arg_type";

    @Override
    @org.a.a.b_2
    public Dialog onCreateDialog(@org.a.a.c_2 Bundle savedInstanceState) {
        LoadingDialog dialog = new LoadingDialog(getContext());
        dialog.setTitle((CharSequence) null);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onActivityCreated(@org.a.a.c_2 Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CloudStorageType type = (CloudStorageType) getArguments().getSerializable(Companion.getArgType());
        if (type == null) {
            throw new RuntimeException("type not set");
        }
        setAuthenticator(CloudStorageService.INSTANCE.newAuthenticator(type));
        CloudStorageAuthenticator authenticator = getAuthenticator();
        Context context = getContext();
        ag.b(context, "context");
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
        @q(a = 3, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\u0012\n\0\n\u0002\u0010\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\u00020\u0001*\u0010\u0012\f\u0012\n \u0004*\u0004\u0018\u00010\u00030\u00030\u0002H\n\u00a2\u0006\u0002\b\u0005", e = {"<anonymous>", "", "Lme/belrora/yoc/support/util/rx/ObserveOf;", "Lme/belrora/yoc/account/model/Source;", "kotlin.jvm.PlatformType", "invoke"})
        final class SourceSaveHandler extends ah implements d.g.a.b_2 {
            @Override
            public Object invoke(Object o) {
                handle((ObserveOf) o);
                return aj.a;
            }

            public final void handle(@org.a.a.b_2 ObserveOf<Source> observer) {
                @q(a = 3, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\u0010\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\u00020\u00012\u000e\u0010\u0002\u001a\n \u0004*\u0004\u0018\u00010\u00030\u0003H\n\u00a2\u0006\u0002\b\u0005", e = {"<anonymous>", "", "it", "Lme/belrora/yoc/account/model/Source;", "kotlin.jvm.PlatformType", "invoke"})
                final class DismissHandler extends ah implements d.g.a.b_2 {
                    @Override
                    public Object invoke(Object o) {
                        onSourceSaved((Source) o);
                        return aj.a;
                    }

                    public final void onSourceSaved(Source source) {
                        CloudStorageAuthDialog.this.dismiss();
                    }

                    DismissHandler() {
                        super(1);
                    }
                }
                observer.onNext((d.g.a.b_2) new DismissHandler());
                observer.onError((d.g.a.b_2) AuthErrorLogger.INSTANCE);
            }

            SourceSaveHandler() {
                super(1);
            }
        }
        RxObserveKt.observe(com.f.a.c.b_2.a(token != null ? com.f.a.c.b_2.a(getAuthenticator().fetchUserId_(token).flatMap(new Func1() {
            @Override
            public Object call(Object obj) {
                return buildSource((String) obj);
            }

            public final Observable<Source> buildSource(@org.a.a.c_2 String userId) {
                if (CloudStorageAuthDialog.this.getSourceId() != null) {
                    return AccountService.getInstance().updateStorageSource("", token, userId, CloudStorageAuthDialog.this.getAuthenticator().getType());
                }
                return AccountService.getInstance().saveStorageSource("", token, userId, CloudStorageAuthDialog.this.getAuthenticator().getType());
            }
        }), (com.f.a.b_2) this) : code != null ? CloudStorageAuthDialog.this.getSourceId() != null ? AccountService.getInstance().updateStorageSource(code, "", "", CloudStorageAuthDialog.this.getAuthenticator().getType()) : AccountService.getInstance().saveStorageSource(code, "", "", CloudStorageAuthDialog.this.getAuthenticator().getType()) : Observable.empty(), (com.f.a.b_2) this).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public final void call() {
                UiUtils.showProgress((Activity) CloudStorageAuthDialog.this.getActivity(), Boolean.TRUE);
            }
        }).doAfterTerminate(new Action0() {
            @Override
            public final void call() {
                UiUtils.showProgress((Activity) CloudStorageAuthDialog.this.getActivity(), Boolean.FALSE);
            }
        }), (d.g.a.b_2) new SourceSaveHandler());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @org.a.a.c_2 Intent data) {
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
        com.f.a.c.b_2.a(Observable.timer(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()), (com.f.a.b_2) this).subscribe(new Action1() {
            @Override
            public void call(Object obj) {
                Long l = (Long) obj;
                try {
                    CloudStorageAuthDialog.this.dismiss();
                } catch (Throwable e1) {
                    LoggerKt.logger$default("", "", e1, null, 8, null);
                }
            }
        });
    }

    private final void setAuthenticator(CloudStorageAuthenticator authenticator) {
        this.authenticatorDelegate.a(this, $$delegatedProperties[0], authenticator);
    }

    private final CloudStorageAuthenticator getAuthenticator() {
        return (CloudStorageAuthenticator) this.authenticatorDelegate.a(this, $$delegatedProperties[0]);
    }

    private final String getSourceId() {
        j_2 lazy = this.sourceIdDelegate;
        return (String) lazy.b();
    }

    public CloudStorageAuthDialog() {
        @q(a = 3, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\n\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\u0010\0\u001a\n \u0002*\u0004\u0018\u00010\u00010\u0001H\n\u00a2\u0006\u0002\b\u0003", e = {"<anonymous>", "", "kotlin.jvm.PlatformType", "invoke"})
        final class SourceIdLoader extends ah implements d.g.a.a_2 {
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
        this.authenticatorDelegate = d.h.a_2.a.a();
        this.sourceIdDelegate = k_2.a((d.g.a.a_2) new SourceIdLoader());
    }

    static {
        Companion = new CloudStorageAuthDialogCompanion(null);
        $$delegatedProperties = new m[]{bb.a(new ao(bb.b(CloudStorageAuthDialog.class), "_authenticator", "get_authenticator()Lcom/seldatra/mmn/cloudstorage/service/CloudStorageAuthenticator;")), bb.a(new ax(bb.b(CloudStorageAuthDialog.class), "_sourceId", "get_sourceId()Ljava/lang/String;"))};
    }

    @q(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\"\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0005\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0018\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\f2\b\u0010\r\u001a\u0004\u0018\u00010\u0004R\u0014\u0010\u0003\u001a\u00020\u0004X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006R\u0014\u0010\u0007\u001a\u00020\u0004X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\b\u0010\u0006\u00a8\u0006\u000e", e = {"Lcom/seldatra/mmn/cloudstorage/ui/CloudStorageAuthDialog$Companion;", "", "()V", "ARG_SOURCE_ID", "", "getARG_SOURCE_ID", "()Ljava/lang/String;", "ARG_TYPE", "getARG_TYPE", "newInstance", "Lcom/seldatra/mmn/cloudstorage/ui/CloudStorageAuthDialog;", "type", "Lcom/seldatra/mmn/cloudstorage/service/CloudStorageType;", "sourceId", "app-compileProdEncryptedReleaseKotlin"})
    public static final class CloudStorageAuthDialogCompanion {
        private CloudStorageAuthDialogCompanion() {}

        public CloudStorageAuthDialogCompanion(u marker) {
            this();
        }

        @org.a.a.b_2
        public final String getArgType() {
            return CloudStorageAuthDialog.ARG_TYPE;
        }

        @org.a.a.b_2
        public final String getArgSourceId() {
            return CloudStorageAuthDialog.ARG_SOURCE_ID;
        }

        @org.a.a.b_2
        public final CloudStorageAuthDialog newInstance(@org.a.a.b_2 CloudStorageType type, @org.a.a.c_2 String sourceId) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(this.getArgType(), (Serializable) type);
            bundle.putString(this.getArgSourceId(), sourceId);
            CloudStorageAuthDialog dialog = new CloudStorageAuthDialog();
            dialog.setArguments(bundle);
            return dialog;
        }
    }
}
