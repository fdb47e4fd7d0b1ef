package me.belrora.yoc.account.ui.email;

import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.update.VersionService;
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

public final class VersionViewModel {
   private static final KProperty[] delegates = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VersionViewModel.class), "upgradeEnable", "getUpgradeEnable()Z")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VersionViewModel.class), "hasNewVersion", "getHasNewVersion()Lrx/Observable;"))};
   private Subscription checkVersionSubscription;
   @org.jetbrains.annotations.NotNull
   private final Context context;
   @org.jetbrains.annotations.NotNull
   private final VersionService versionService;
   private final String versionString;
   @org.jetbrains.annotations.NotNull
   private final Lazy upgradeEnableLazy;
   @org.jetbrains.annotations.NotNull
   private final Lazy hasNewVersionLazy;

   public VersionViewModel(@org.jetbrains.annotations.NotNull Context context, @org.jetbrains.annotations.NotNull VersionService versionService) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(versionService, "versionService");
      this.context = context;
      this.versionService = versionService;
      this.versionString = this.context.getString(R.string.app_version, new Object[]{AppInfo.INSTANCE.getVersionName(this.context)});
      this.upgradeEnableLazy = LazyKt.lazy((Function0)(new Function0() {
         @Override
         public Object invoke() {
            return VersionViewModel.this.getVersionService().upgradeEnable();
         }
      }));
      this.hasNewVersionLazy = LazyKt.lazy((Function0)(new Function0() {
         @Override
         public Object invoke() {
            return VersionViewModel.this.getVersionService().getHasNewVersion();
         }
      }));
   }

   @org.jetbrains.annotations.NotNull
   public final Context getContext() {
      return this.context;
   }

   @org.jetbrains.annotations.NotNull
   public final VersionService getVersionService() {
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
      this.checkVersionSubscription = this.versionService.check(false).subscribe((Observer)(new ObserveOf((Function1)(new Function1() {
         @Override
         public Object invoke(Object receiverObject) {
            ObserveOf<AccountService.NewVersionData> receiver = (ObserveOf<AccountService.NewVersionData>)receiverObject;
            Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
            receiver.defineNext((Function1)(new Function1() {
               @Override
               public Object invoke(Object dataObject) {
                  final AccountService.NewVersionData data = (AccountService.NewVersionData)dataObject;
                  LoadingDialogManager.INSTANCE.dismiss();
                  if(data != null && StringUtils.isNotBlank(data.getMd5())) {
                     // A downloaded new version is offered for installing; otherwise it is
                     // downloaded.
                     if(VersionViewModel.this.getVersionService().isDownloaded(data)) {
                        ConfirmDialogs.showConfirm(VersionViewModel.this.getContext(), "", VersionViewModel.this.getContext().getString(R.string.App_Upgrade_InstallDialog_Message), VersionViewModel.this.getContext().getString(R.string.App_Upgrade_InstallDialog_OkButtonText), "", Boolean.valueOf(true)).subscribe((Action1)(new Action1<Boolean>() {
                           @Override
                           public void call(Boolean confirmed) {
                              if(confirmed == null) {
                                 Intrinsics.throwNpe();
                              }

                              if(confirmed.booleanValue()) {
                                 VersionViewModel.this.getVersionService().install(data);
                              }

                           }
                        }));
                     } else if(VersionViewModel.this.getVersionService().isDownloaded(data)) {
                        UiUtils.toast(VersionViewModel.this.getContext(), R.string.download_tip);
                     } else if((new DownloadManagerChecker(VersionViewModel.this.getContext())).ensureEnabled()) {
                        VersionViewModel.this.getVersionService().download(data);
                        UiUtils.toast(VersionViewModel.this.getContext(), R.string.download_tip);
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
                  Intrinsics.checkParameterIsNotNull(error, "it");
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
      return ((Boolean)lazy.getValue()).booleanValue();
   }

   @org.jetbrains.annotations.NotNull
   public final Observable<Boolean> getHasNewVersion() {
      Lazy lazy = this.hasNewVersionLazy;
      KProperty property = delegates[1];
      return (Observable)lazy.getValue();
   }
}
