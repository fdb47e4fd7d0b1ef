package com.seldatra.mmn.cloudstorage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import kotlin.collections.CollectionsKt;

import de.greenrobot.event.EventBus;

import kotlin.Lazy;
import kotlin.LazyKt;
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
      KProperty[] delegatedProperties = new KProperty[]{(KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CloudStorageActivity.class), "_sourceId", "get_sourceId()Ljava/lang/String;"))), (KProperty)Reflection.mutableProperty1((MutablePropertyReference1Impl)(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(CloudStorageActivity.class), "_source", "get_source()Lme/belrora/yoc/account/model/Source;"))), (KProperty)Reflection.mutableProperty1((MutablePropertyReference1Impl)(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(CloudStorageActivity.class), "_type", "get_type()Lcom/seldatra/mmn/cloudstorage/service/CloudStorageType;")))};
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
      Intrinsics.checkExpressionValueIsNotNull(token, "_source.auth.atoken");
      return token;
   }

   private final String get_sourceId() {
      Lazy sourceIdLazy = this._sourceId$delegate;
      KProperty property = propertyDelegates[0];
      return (String)sourceIdLazy.getValue();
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
         EventBus.getDefault().register(this);
         CloudStorageService.INSTANCE.startCheckSources(CollectionsKt.listOf(this.get_source()));
         boolean selectFile = this.getIntent().getBooleanExtra(ARG_SELECT_FILE, false);
         CloudStorageFragment.Companion fragmentFactory = CloudStorageFragment.Companion;
         String sourceId = this.get_sourceId();
         Intrinsics.checkExpressionValueIsNotNull(sourceId, "_sourceId");
         CloudStorageFragment fragment = fragmentFactory.newInstance(sourceId, this.get_type().getDisplayName(), "", Boolean.valueOf(selectFile));
         this.getSupportFragmentManager().beginTransaction().replace(R.id.content, (Fragment)fragment).commit();
      }
   }

   public final void onEventMainThread(@NotNull Events.MessageSourceValidStateChangedEvent event) {
      Intrinsics.checkParameterIsNotNull(event, "event");
      if(!Intrinsics.areEqual(this.get_source().id, event.getSource().id)) {
         ;
      } else {
         // the source became valid again after an invalid state: reload its content
         if(event.isValid() && this._previousInvalid) {
            this._previousInvalid = false;
            this.set_source(event.getSource());
            CloudStorageFragment.Companion fragmentFactory = CloudStorageFragment.Companion;
            String sourceId = this.get_sourceId();
            Intrinsics.checkExpressionValueIsNotNull(sourceId, "_sourceId");
            CloudStorageFragment fragment = fragmentFactory.newInstance(sourceId, this.get_type().getDisplayName(), "", Boolean.valueOf(this.getIntent().getBooleanExtra(ARG_SELECT_FILE, false)));
            this.getSupportFragmentManager().beginTransaction().replace(R.id.content, (Fragment)fragment).commit();
         }

         if(!event.isValid()) {
            this._previousInvalid = true;
            final Source invalidSource = event.getSource();
            String accountName = invalidSource.auth.name;
            final Set ignoredSources = AppModel.getInstance().getPreferences().getStringSet2(this.KEY_PREF_IGNORE_SOURCE_INVALID_SET);
            final CloudStorageType type = CloudStorageType.Companion.fromValue(invalidSource.dataType);
            if(type != null && !ignoredSources.contains(invalidSource.name)) {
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
                        CloudStorageAuthDialog.Companion.newInstance(type, sourceId).show(CloudStorageActivity.this.getSupportFragmentManager(), "auth dialog");
                     } else {
                        String sourceName = invalidSource.name;
                        ignoredSources.add(sourceName);
                        AppModel.getInstance().getPreferences().putStringSet2(CloudStorageActivity.this.KEY_PREF_IGNORE_SOURCE_INVALID_SET, ignoredSources);
                     }

                  }
               }));
            }
         }
      }

   }

   @Override
   protected void onDestroy() {
      EventBus.getDefault().unregister(this);
      super.onDestroy();
   }

   public final void navigate(@NotNull String sourceId, @NotNull String name, @NotNull String path, boolean forFile) {
      Intrinsics.checkParameterIsNotNull(sourceId, "sourceId");
      Intrinsics.checkParameterIsNotNull(name, "name");
      Intrinsics.checkParameterIsNotNull(path, "path");
      CloudStorageFragment.Companion fragmentFactory = CloudStorageFragment.Companion;
      Boolean forFileValue = Boolean.valueOf(forFile);
      CloudStorageFragment fragment = fragmentFactory.newInstance(sourceId, name, path, forFileValue);
      this.getSupportFragmentManager().beginTransaction().replace(R.id.content, (Fragment)fragment).addToBackStack((String)null).commit();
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
         Intrinsics.checkParameterIsNotNull(context, "context");
         Intrinsics.checkParameterIsNotNull(sourceId, "sourceId");
         Intent intent = new Intent(context, CloudStorageActivity.class);
         intent.putExtra(this.getARG_SOURCE_ID(), sourceId);
         context.startActivity(intent);
      }

      public final void startForResult(@NotNull me.belrora.yoc.app.ui.BaseFragment fragment, @NotNull String sourceId, int requestCode) {
         Intrinsics.checkParameterIsNotNull(fragment, "fragment");
         Intrinsics.checkParameterIsNotNull(sourceId, "sourceId");
         Intent intent = new Intent(fragment.getContext(), CloudStorageActivity.class);
         intent.putExtra(this.getARG_SOURCE_ID(), sourceId);
         intent.putExtra(this.getARG_SELECT_FILE(), true);
         fragment.startActivityForResult(intent, requestCode);
      }
   }
}
