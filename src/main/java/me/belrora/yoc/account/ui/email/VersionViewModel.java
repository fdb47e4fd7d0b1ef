package me.belrora.yoc.account.ui.email;

import android.content.Context;

import d.Lazy;
import d.LazyKt;
import d.Unit;
import d.g.a.Function0;
import d.g.a.Function1;
import d.g.b.Intrinsics;
import d.g.b.PropertyReference1Impl;
import d.g.b.Reflection;
import d.j.KProperty;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.version.AppVersionService;
import me.belrora.yoc.support.download.DownloadManagerChecker;
import me.belrora.yoc.support.util.AppInfo;
import me.belrora.yoc.support.util.StringUtils;
import me.belrora.yoc.support.util.rx.ObserveOf;
import me.belrora.yoc.support.view.dialog.ConfirmDialogs;
import me.belrora.yoc.support.view.dialog.progress.LoadingDialogManager;
import me.belrora.yoc.app.ui.UiUtils;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Action1;

@d.Metadata(
   a = 1,
   b = {1, 1, 1},
   c = {1, 0, 0},
   d = "\0:\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\u0010\u000b\n\u0002\b\u000b\n\u0002\u0010\u000e\n\u0002\b\u0004\n\u0002\u0010\u0002\n\0\u0018\u00002\u00020\u0001B\u0015\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J\u0006\u0010\u001d\u001a\u00020\u001eR\u0010\u0010\u0007\u001a\u0004\u0018\u00010\bX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\t\u0010\nR\u001d\u0010\u000b\u001a\b\u0012\u0004\u0012\u00020\r0\f8F\u00a2\u0006\f\n\u0004\b\u0010\u0010\u0011\u001a\u0004\b\u000e\u0010\u000fR\u0017\u0010\u0012\u001a\u00020\r8F\u00a2\u0006\f\n\u0004\b\u0015\u0010\u0011\u001a\u0004\b\u0013\u0010\u0014R\u0011\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\b\n\0\u001a\u0004\b\u0016\u0010\u0017R\u0019\u0010\u0018\u001a\n \u001a*\u0004\u0018\u00010\u00190\u0019\u00a2\u0006\b\n\0\u001a\u0004\b\u001b\u0010\u001c\u00a8\u0006\u001f",
   e = {"Lme/belrora/yoc/account/ui/viewmodel/VersionViewModel;", "", "context", "Landroid/content/Context;", "versionService", "Lme/belrora/yoc/app/model/version/AppVersionService;", "(Landroid/content/Context;Lme/belrora/yoc/app/model/version/AppVersionService;)V", "checkVersionSubscription", "Lrx/Subscription;", "getContext", "()Landroid/content/Context;", "hasNewVersion", "Lrx/Observable;", "", "getHasNewVersion", "()Lrx/Observable;", "hasNewVersion$delegate", "Lkotlin/Lazy;", "upgradeEnable", "getUpgradeEnable", "()Z", "upgradeEnable$delegate", "getVersionService", "()Lme/belrora/yoc/app/model/version/AppVersionService;", "versionString", "", "kotlin.jvm.PlatformType", "getVersionString", "()Ljava/lang/String;", "check", "", "app-compileProdEncryptedReleaseKotlin"}
)
public final class VersionViewModel {
   private static final KProperty[] delegates = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.b(VersionViewModel.class), "upgradeEnable", "getUpgradeEnable()Z")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.b(VersionViewModel.class), "hasNewVersion", "getHasNewVersion()Lrx/Observable;"))};
   private Subscription checkVersionSubscription;
   @org.a.a.NotNull
   private final Context context;
   @org.a.a.NotNull
   private final AppVersionService versionService;
   private final String versionString;
   @org.a.a.NotNull
   private final Lazy upgradeEnableLazy;
   @org.a.a.NotNull
   private final Lazy hasNewVersionLazy;

   public VersionViewModel(@org.a.a.NotNull Context context, @org.a.a.NotNull AppVersionService versionService) {
      Intrinsics.f(context, "context");
      Intrinsics.f(versionService, "versionService");
      this.context = context;
      this.versionService = versionService;
      this.versionString = this.context.getString(R.string.app_version, new Object[]{AppInfo.Companion.getVersionName(this.context)});
      this.upgradeEnableLazy = LazyKt.lazy((Function0)(new Function0() {
         @Override
         public Object invoke() {
            return VersionViewModel.this.getVersionService().isUpgradeEnabled();
         }
      }));
      this.hasNewVersionLazy = LazyKt.lazy((Function0)(new Function0() {
         @Override
         public Object invoke() {
            return VersionViewModel.this.getVersionService().getHasNewVersion();
         }
      }));
   }

   @org.a.a.NotNull
   public final Context getContext() {
      return this.context;
   }

   @org.a.a.NotNull
   public final AppVersionService getVersionService() {
      return this.versionService;
   }

   public final String getVersionString() {
      return this.versionString;
   }

   public final void check() {
      Subscription subscription = this.checkVersionSubscription;
      if(subscription != null) {
         subscription.unsubscribe();
      }

      LoadingDialogManager.INSTANCE.show(this.context);
      this.versionService.setUserChecked(true);
      this.checkVersionSubscription = this.versionService.checkVersion(false).subscribe((Observer)(new ObserveOf((Function1)(new Function1() {
         @Override
         public Object invoke(Object receiverObject) {
            ObserveOf<AccountService.NewVersionData> receiver = (ObserveOf<AccountService.NewVersionData>)receiverObject;
            Intrinsics.f(receiver, "$receiver");
            receiver.defineNext((Function1)(new Function1() {
               @Override
               public Object invoke(Object dataObject) {
                  final AccountService.NewVersionData data = (AccountService.NewVersionData)dataObject;
                  LoadingDialogManager.INSTANCE.dismiss();
                  if(data != null && StringUtils.isNotBlank(data.getMd5())) {
                     if(VersionViewModel.this.getVersionService().filterIgnored(data)) {
                        ConfirmDialogs.showConfirm(VersionViewModel.this.getContext(), "", VersionViewModel.this.getContext().getString(R.string.App_Upgrade_InstallDialog_Message), VersionViewModel.this.getContext().getString(R.string.App_Upgrade_InstallDialog_OkButtonText), "", Boolean.valueOf(true)).subscribe((Action1)(new Action1<Boolean>() {
                           @Override
                           public void call(Boolean confirmed) {
                              if(confirmed == null) {
                                 Intrinsics.a();
                              }

                              if(confirmed.booleanValue()) {
                                 VersionViewModel.this.getVersionService().ignore(data);
                              }

                           }
                        }));
                     } else if(VersionViewModel.this.getVersionService().isDownloaded(data)) {
                        UiUtils.toast(VersionViewModel.this.getContext(), R.string.download_tip);
                     } else if((new DownloadManagerChecker(VersionViewModel.this.getContext())).ensureEnabled()) {
                        VersionViewModel.this.getVersionService().isDownloading();
                     }
                  } else {
                     UiUtils.toast(VersionViewModel.this.getContext(), R.string.has_no_new_version);
                  }

                  return Unit.INSTANCE;
               }
            }));
            receiver.defineError((Function1)(new Function1() {
               @Override
               public Object invoke(Object errorObject) {
                  Throwable error = (Throwable)errorObject;
                  Intrinsics.f(error, "it");
                  LoadingDialogManager.INSTANCE.dismiss();
                  UiUtils.toast(VersionViewModel.this.getContext(), R.string.check_update_failed);
                  return Unit.INSTANCE;
               }
            }));
            return Unit.INSTANCE;
         }
      }))));
   }

   public final boolean getUpgradeEnable() {
      Lazy lazy = this.upgradeEnableLazy;
      KProperty property = delegates[0];
      return ((Boolean)lazy.b()).booleanValue();
   }

   @org.a.a.NotNull
   public final Observable<Boolean> getHasNewVersion() {
      Lazy lazy = this.hasNewVersionLazy;
      KProperty property = delegates[1];
      return (Observable)lazy.b();
   }
}
