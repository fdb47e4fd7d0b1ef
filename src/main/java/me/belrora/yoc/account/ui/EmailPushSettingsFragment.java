/*
 * Shows email push settings in a list backed by an EmailPushSettingsAdapter, and shows a warning
 * when the device keeps push notifications from arriving. The view model is created lazily from
 * the context and the AccountService singleton on its first access in onActivityCreated. That
 * method binds the list, sets the warning's visibility once, and subscribes three handlers. Two of
 * them are a failure toast and a loading indicator, both observed on the main thread. The third
 * takes warning taps and opens a confirm dialog, and a positive answer in that dialog launches the
 * system settings.
 */
package me.belrora.yoc.account.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.ui.email.EmailPushSettingsAdapter;
import me.belrora.yoc.app.ui.Fragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.support.util.PushRestrictions;
import me.belrora.yoc.support.view.ViewBinder;
import me.belrora.yoc.support.view.dialog.ConfirmDialogs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public final class EmailPushSettingsFragment extends Fragment {
    public static final Companion Companion = new Companion(null);
    /**
     * Descriptors indexed 0 for _listView, 1 for _warningView and 2 for _viewModel, matching the
     * indexes the getters below pass to their delegates.
     */
    private static final KProperty[] $$delegatedProperties;
    @NotNull
    private final ReadOnlyProperty listViewDelegate = ViewBinder.bind(this, R.id.emailPushListView);
    @NotNull
    private final ReadOnlyProperty warningViewDelegate = ViewBinder.bind(this, R.id.warningView);
    @NotNull
    private final Lazy viewModelLazy;

    static {
        $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EmailPushSettingsFragment.class), "_listView", "get_listView()Landroid/widget/ListView;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EmailPushSettingsFragment.class), "_warningView", "get_warningView()Landroid/widget/TextView;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EmailPushSettingsFragment.class), "_viewModel", "get_viewModel()Lme/belrora/yoc/account/ui/email/EmailPushSettingsAdapter;"))};
    }

    public EmailPushSettingsFragment() {
        // The initializer is set up in the constructor, but it only runs when get_viewModel is
        // first called.
        this.viewModelLazy = LazyKt.lazy((Function0) new ViewModelInitializer());
    }

    @NotNull
    public final ListView get_listView() {
        return (ListView) this.listViewDelegate.getValue(this, $$delegatedProperties[0]);
    }

    @NotNull
    public final TextView get_warningView() {
        // Resolved through the ViewBinder delegate with descriptor 1 on each call.
        return (TextView) this.warningViewDelegate.getValue(this, $$delegatedProperties[1]);
    }

    @NotNull
    public final EmailPushSettingsAdapter get_viewModel() {
        Lazy lazy = this.viewModelLazy;
        KProperty kProperty = $$delegatedProperties[2];
        // Returns the single adapter that ViewModelInitializer built on first access.
        return (EmailPushSettingsAdapter) lazy.getValue();
    }

    @Override
    @Nullable
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (inflater != null) {
            return inflater.inflate(R.layout.fragment_email_push, container, false);
        }
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This first call creates the view model, so the fragment must have a context by now.
        get_viewModel().bind(get_listView());
        // The warning (which leads to the system settings) is shown when any of these checks
        // keeps push notifications from arriving
        if (PushRestrictions.isNotificationBlocked() || PushRestrictions.isPushUnsupported() || PushRestrictions.isSyncPaused() || PushRestrictions.isAccountLocked()) {
            // 0 is View.VISIBLE and 8 is View.GONE.
            get_warningView().setVisibility(0);
        } else {
            // The restriction checks run only here, so the warning reflects the state at the time
            // the view was set up.
            get_warningView().setVisibility(8);
        }
        // Observed on the main thread because its handler shows a toast; despite the local name,
        // the stream carries success flags.
        Observable fail = get_viewModel().getSuccessObservable().observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkExpressionValueIsNotNull(fail, "_viewModel.isSuccessful.…dSchedulers.mainThread())");
        bindSubscribe(fail, (Function1) new PushSettingFailureHandler());
        // The loading stream drives the activity's loading indicator, which is also UI work, hence
        // the same switch to the main thread.
        Observable isLoading = get_viewModel().getLoadingObservable().observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkExpressionValueIsNotNull(isLoading, "_viewModel.isLoadingO.ob…dSchedulers.mainThread())");
        bindSubscribe(isLoading, (Function1) new PushSwitchHandler());
        // Maps each warning tap from Void to Unit so it matches NotificationSettingsClickHandler's
        // parameter type.
        Observable clicks = RxView.clicks(get_warningView()).map(ClickToUnitMapper.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(clicks, "RxView.clicks(this).map { Unit }");
        bindSubscribe(clicks, (Function1) new NotificationSettingsClickHandler());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the list that onActivityCreated bound it to.
        get_viewModel().unbind(get_listView());
    }

    @Override
    protected String getTitle() {
        return getString(R.string.setting_item_title_text_email_push);
    }

    /**
     * Handles a tap on the warning by asking the user whether to leave for the system settings.
     */
    final class NotificationSettingsClickHandler extends Lambda implements Function1 {
        NotificationSettingsClickHandler() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            openNotificationSettings((Unit) obj);
            return Unit.INSTANCE;
        }

        public final void openNotificationSettings(@NotNull Unit it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            EmailPushSettingsFragment emailPushSettingsFragment = EmailPushSettingsFragment.this;
            // Title, message and button text come from string resources, and the returned
            // observable emits the user's Boolean answer.
            Observable show = ConfirmDialogs.showConfirm(EmailPushSettingsFragment.this.getContext(), EmailPushSettingsFragment.this.getString(R.string.Dialog_Notification_Push_Title), EmailPushSettingsFragment.this.getString(R.string.Dialog_Notification_Push_Message), EmailPushSettingsFragment.this.getString(R.string.Dialog_Notification_Push_Settings), "");
            Intrinsics.checkExpressionValueIsNotNull(show, "AlertDialogHelper.show(c\u2026,\n                    \"\")");
            // The answer goes to SystemSettingsOpener, which acts only on a positive reply.
            emailPushSettingsFragment.bindSubscribe(show, (Function1) new SystemSettingsOpener());
        }
    }

    /**
     * Receives the adapter's success flag for each push setting change.
     */
    final class PushSettingFailureHandler extends Lambda implements Function1 {
        PushSettingFailureHandler() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            showPushFailure((Boolean) obj);
            return Unit.INSTANCE;
        }

        public final void showPushFailure(Boolean success) {
            // Only a false result shows the failure toast, and a true result passes silently.
            if (!success) {
                UiUtils.toast(EmailPushSettingsFragment.this.getContext(), R.string.account_email_push_setting_fail);
            }
        }
    }

    /**
     * Reacts to the adapter's loading stream.
     */
    final class PushSwitchHandler extends Lambda implements Function1 {
        PushSwitchHandler() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            togglePush((Boolean) obj);
            return Unit.INSTANCE;
        }

        public final void togglePush(Boolean isLoading) {
            // Forwards each loading flag unchanged to UiUtils.setLoadingVisible for the host
            // activity.
            UiUtils.setLoadingVisible(EmailPushSettingsFragment.this.getActivity(), isLoading);
        }
    }

    final class SystemSettingsOpener extends Lambda implements Function1 {
        SystemSettingsOpener() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            openSystemSettings((Boolean) obj);
            return Unit.INSTANCE;
        }

        public final void openSystemSettings(Boolean rv) {
            // Only a true answer from the confirm dialog opens settings; false leaves the user on
            // this screen.
            if (rv) {
                try {
                    // Opens the device's general settings screen, not a page for this app.
                    Intent intent = new Intent("android.settings.SETTINGS");
                    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, so the settings screen starts in
                    // its own task.
                    intent.setFlags(268435456);
                    EmailPushSettingsFragment.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no settings screen available; nothing to open
                }
            }
        }
    }

    final class ViewModelInitializer extends Lambda implements Function0 {
        ViewModelInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            return createViewModel();
        }

        @NotNull
        public final EmailPushSettingsAdapter createViewModel() {
            Context context = EmailPushSettingsFragment.this.getContext();
            // Throws if no context is attached when the view model is first built.
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            AccountService instance = AccountService.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance, "AccountService.getInstance()");
            // The adapter gets the context first, then the account service, the same order the
            // binding screen uses.
            return new EmailPushSettingsAdapter(context, instance);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        @NotNull
        public final EmailPushSettingsFragment newInstance() {
            // Plain constructor call with no arguments bundle.
            return new EmailPushSettingsFragment();
        }
    }
}
