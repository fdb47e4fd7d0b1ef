package com.seldatra.mmn.cloudstorage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import d.b.l;

import de.greenrobot.event.EventBus;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import java.util.Set;

import com.seldatra.mmn.R;
import com.seldatra.mmn.cloudstorage.service.CloudStorageService;
import com.seldatra.mmn.cloudstorage.service.CloudStorageType;

import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.model.AppModel;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.support.view.dialog.ConfirmDialogs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.functions.Action1;

@Metadata(
   a = 1,
   b = {1, 1, 1},
   c = {1, 0, 0},
   d = {"\0@\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u000f\n\u0002\u0018\u0002\n\u0002\b\u0007\n\u0002\u0010\u0002\n\u0002\b\u0006\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 ,2\u00020\u0001:\u0001,B\u0005\u00a2\u0006\u0002\u0010\u0002J&\u0010\u001f\u001a\u00020 2\u0006\u0010!\u001a\u00020\u00042\u0006\u0010\"\u001a\u00020\u00042\u0006\u0010#\u001a\u00020\u00042\u0006\u0010$\u001a\u00020\u0006J\u0012\u0010%\u001a\u00020 2\b\u0010&\u001a\u0004\u0018\u00010'H\u0014J\b\u0010(\u001a\u00020 H\u0014J\u000e\u0010)\u001a\u00020 2\u0006\u0010*\u001a\u00020+R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u000e\u00a2\u0006\u0002\n\0R*\u0010\t\u001a\u00020\b2\u0006\u0010\u0007\u001a\u00020\b8B@BX\u0082\u000e\u00a2\u0006\u0012\n\u0004\b\u000e\u0010\u000f\u001a\u0004\b\n\u0010\u000b\"\u0004\b\f\u0010\rR\"\u0010\u0010\u001a\n \u0011*\u0004\u0018\u00010\u00040\u00048BX\u0082\u0004\u00a2\u0006\f\n\u0004\b\u0014\u0010\u0015\u001a\u0004\b\u0012\u0010\u0013R\u0014\u0010\u0016\u001a\u00020\u00048BX\u0082\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0017\u0010\u0013R*\u0010\u0019\u001a\u00020\u00182\u0006\u0010\u0007\u001a\u00020\u00188B@BX\u0082\u000e\u00a2\u0006\u0012\n\u0004\b\u001e\u0010\u000f\u001a\u0004\b\u001a\u0010\u001b\"\u0004\b\u001c\u0010\u001d\u00a8\u0006-"},
   e = {"Lcom/seldatra/mmn/cloudstorage/ui/CloudStorageActivity;", "Lme/belrora/yoc/app/ui/Activity;", "()V", "KEY_PREF_IGNORE_SOURCE_INVALID_SET", "", "_previousInvalid", "", "<set-?>", "Lme/belrora/yoc/account/model/Source;", "_source", "get_source", "()Lme/belrora/yoc/account/model/Source;", "set_source", "(Lme/belrora/yoc/account/model/Source;)V", "_source$delegate", "Lkotlin/properties/ReadWriteProperty;", "_sourceId", "kotlin.jvm.PlatformType", "get_sourceId", "()Ljava/lang/String;", "_sourceId$delegate", "Lkotlin/Lazy;", "_token", "get_token", "Lcom/seldatra/mmn/cloudstorage/service/CloudStorageType;", "_type", "get_type", "()Lcom/seldatra/mmn/cloudstorage/service/CloudStorageType;", "set_type", "(Lcom/seldatra/mmn/cloudstorage/service/CloudStorageType;)V", "_type$delegate", "navigate", "", "sourceId", "name", "path", "forFile", "onCreate", "savedInstanceState", "Landroid/os/Bundle;", "onDestroy", "onEventMainThread", "event", "Lme/belrora/yoc/app/model/Events$MessageSourceValidStateChangedEvent;", "Companion", "app-compileProdEncryptedReleaseKotlin"}
)
public final class CloudStorageActivity extends Activity {
   public static final CloudStorageActivity.Companion Companion = new CloudStorageActivity.Companion((DefaultConstructorMarker)null);
   @NotNull
   private static String ARG_SELECT_FILE = "arg_select_file";
   @NotNull
   private static String ARG_SOURCE_ID = "cloud_storage_activity_arg_source_id";
   private static final KProperty[] propertyDelegates;
   private boolean _previousInvalid;
   private final Lazy _sourceId$delegate;
   private final ReadWriteProperty _source$delegate;
   private final String KEY_PREF_IGNORE_SOURCE_INVALID_SET;
   private final ReadWriteProperty _type$delegate;

   // property references handed to the delegates: _sourceId, _source, _type
   static {
      KProperty[] delegatedProperties = new KProperty[]{(KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.b(CloudStorageActivity.class), "_sourceId", "get_sourceId()Ljava/lang/String;"))), (KProperty)Reflection.mutableProperty1((MutablePropertyReference1Impl)(new MutablePropertyReference1Impl(Reflection.b(CloudStorageActivity.class), "_source", "get_source()Lme/belrora/yoc/account/model/Source;"))), (KProperty)Reflection.mutableProperty1((MutablePropertyReference1Impl)(new MutablePropertyReference1Impl(Reflection.b(CloudStorageActivity.class), "_type", "get_type()Lcom/seldatra/mmn/cloudstorage/service/CloudStorageType;")))};
      propertyDelegates = delegatedProperties;
   }

   public CloudStorageActivity() {
      // lazily reads the source id from the launching intent
      final class SourceIdProvider extends Lambda implements Function0 {
         SourceIdProvider() {
            super(0);
         }

         @Override
         public Object invoke() {
            return this.readSourceIdExtra();
         }

         public final String readSourceIdExtra() {
            return CloudStorageActivity.this.getIntent().getStringExtra(CloudStorageActivity.Companion.getARG_SOURCE_ID());
         }
      }
      this._sourceId$delegate = LazyKt.lazy((Function0)(new SourceIdProvider()));
      this._source$delegate = Delegates.INSTANCE.notNull();
      this._type$delegate = Delegates.INSTANCE.notNull();
      this.KEY_PREF_IGNORE_SOURCE_INVALID_SET = "pref_ignore_source_invalid_set";
   }

   private final String get_token() {
      String token = this.get_source().auth.atoken;
      Intrinsics.b(token, "_source.auth.atoken");
      return token;
   }

   private final String get_sourceId() {
      Lazy sourceIdLazy = this._sourceId$delegate;
      KProperty property = propertyDelegates[0];
      return (String)sourceIdLazy.b();
   }

   private final Source get_source() {
      return (Source)this._source$delegate.getValue(this, propertyDelegates[1]);
   }

   private final CloudStorageType get_type() {
      return (CloudStorageType)this._type$delegate.getValue(this, propertyDelegates[2]);
   }

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      boolean sourceIdEmpty;
      if(this.get_sourceId() != null && this.get_sourceId().length() != 0) {
         sourceIdEmpty = false;
      } else {
         sourceIdEmpty = true;
      }

      if(sourceIdEmpty) {
         throw new RuntimeException("source id must not be empty");
      } else {
         Source source = AccountService.getInstance().getSourceById(this.get_sourceId());
         if(source == null) {
            throw new RuntimeException("source can not be null");
         }
         this.set_source(source);
         CloudStorageType type = CloudStorageType.Companion.fromValue(this.get_source().dataType);
         if(type == null) {
            throw new RuntimeException("dataType can not be null");
         }
         this.set_type(type);
         EventBus.a().a(this);
         CloudStorageService.INSTANCE.startCheckSources(l.a(this.get_source()));
         boolean selectFile = this.getIntent().getBooleanExtra(ARG_SELECT_FILE, false);
         CloudStorageFragment.Companion fragmentFactory = CloudStorageFragment.Companion;
         String sourceId = this.get_sourceId();
         Intrinsics.b(sourceId, "_sourceId");
         CloudStorageFragment fragment = fragmentFactory.newInstance(sourceId, this.get_type().getDisplayName(), "", Boolean.valueOf(selectFile));
         this.getSupportFragmentManager().a().b(R.id.content, (Fragment)fragment).h();
      }
   }

   public final void onEventMainThread(@NotNull Events.MessageSourceValidStateChangedEvent event) {
      Intrinsics.f(event, "event");
      if(!Intrinsics.areEqual(this.get_source().id, event.getSource().id)) {
         ;
      } else {
         // the source became valid again after an invalid state: reload its content
         if(event.isValid() && this._previousInvalid) {
            this.set_source(event.getSource());
            CloudStorageFragment.Companion fragmentFactory = CloudStorageFragment.Companion;
            String sourceId = this.get_sourceId();
            Intrinsics.b(sourceId, "_sourceId");
            CloudStorageFragment fragment = CloudStorageFragment.Companion.newInstance$default(fragmentFactory, sourceId, this.get_type().getDisplayName(), "", (Boolean)null, 8, (Object)null);
            this.getSupportFragmentManager().a().b(R.id.content, (Fragment)fragment).h();
         }

         if(!event.isValid()) {
            this._previousInvalid = true;
            final Source invalidSource = event.getSource();
            String accountName = invalidSource.auth.name;
            final Set ignoredSources = AppModel.getInstance().getPreferences().getStringSet(this.KEY_PREF_IGNORE_SOURCE_INVALID_SET);
            final CloudStorageType type = CloudStorageType.Companion.fromValue(invalidSource.dataType);
            if(type != null) {
               String title = type.getDisplayName();
               String message = this.getString(R.string.storage_source_state_invalid, new Object[]{accountName});
               String updateLabel = this.getString(R.string.storage_source_state_update);
               String ignoreLabel = this.getString(R.string.storage_source_state_ignore);
               ConfirmDialogs.showConfirm((Context)this, title, message, updateLabel, ignoreLabel).subscribe((Action1)(new Action1() {
                  public final void call(Object choice) {
                     this.handleAuthChoice(((Boolean)choice).booleanValue());
                  }

                  public final void handleAuthChoice(boolean confirmed) {
                     if(confirmed) {
                        String sourceId = CloudStorageActivity.this.get_sourceId();
                        CloudStorageAuthDialog.companion.newInstance(type, sourceId).show(CloudStorageActivity.this.getSupportFragmentManager(), "auth dialog");
                     } else {
                        String sourceName = invalidSource.name;
                        ignoredSources.add(sourceName);
                        AppModel.getInstance().getPreferences().putStringSet(CloudStorageActivity.this.KEY_PREF_IGNORE_SOURCE_INVALID_SET, ignoredSources);
                     }

                  }
               }));
            }
         }
      }

   }

   @Override
   protected void onDestroy() {
      EventBus.a().d(this);
      super.onDestroy();
   }

   public final void navigate(@NotNull String sourceId, @NotNull String name, @NotNull String path, boolean forFile) {
      Intrinsics.f(sourceId, "sourceId");
      Intrinsics.f(name, "name");
      Intrinsics.f(path, "path");
      CloudStorageFragment.Companion fragmentFactory = CloudStorageFragment.Companion;
      Boolean forFileValue = Boolean.valueOf(forFile);
      CloudStorageFragment fragment = fragmentFactory.newInstance(sourceId, name, path, forFileValue);
      this.getSupportFragmentManager().a().b(R.id.content, (Fragment)fragment).a((String)null).h();
   }

   private final void set_source(Source source) {
      this._source$delegate.setValue(this, propertyDelegates[1], source);
   }

   private final void set_type(CloudStorageType type) {
      this._type$delegate.setValue(this, propertyDelegates[2], type);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      @NotNull
      public final String getARG_SELECT_FILE() {
         return CloudStorageActivity.ARG_SELECT_FILE;
      }

      @NotNull
      public final String getARG_SOURCE_ID() {
         return CloudStorageActivity.ARG_SOURCE_ID;
      }

      public final void start(@NotNull Context context, @NotNull String sourceId) {
         Intrinsics.f(context, "context");
         Intrinsics.f(sourceId, "sourceId");
         Intent intent = new Intent(context, CloudStorageActivity.class);
         intent.putExtra(this.getARG_SOURCE_ID(), sourceId);
         context.startActivity(intent);
      }

      public final void start4Result(@NotNull me.belrora.yoc.app.ui.Fragment fragment, @NotNull String sourceId, int requestCode) {
         Intrinsics.f(fragment, "fragment");
         Intrinsics.f(sourceId, "sourceId");
         Intent intent = new Intent(fragment.getContext(), CloudStorageActivity.class);
         intent.putExtra(this.getARG_SOURCE_ID(), sourceId);
         intent.putExtra(this.getARG_SELECT_FILE(), true);
         fragment.startActivityForResult(intent, requestCode);
      }
   }
}
