/*
 * Builds and shows the account settings screen: a RecyclerView list whose rows, click handlers and
 * red-dot flags are put together in refreshSettings and handed to the lazily created
 * SettingsViewModel, which serves as the adapter. The list is rebuilt in these cases: on resume,
 * on each new-version result from VersionViewModel, and on each EventBus event about the message
 * source's validity. The two red-dot fields are the shared state that these paths write and
 * refreshSettings reads. Row taps open other screens, request storage permission before a version
 * check, confirm logout, or run an email diagnosis that pairs a progress dialog with an RxJava
 * pipeline. onActivityCreated registers with EventBus, and onDestroy unregisters and drops the
 * open subscriptions.
 */
package me.belrora.yoc.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import de.greenrobot.event.EventBus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.ui.email.SettingsItem;
import me.belrora.yoc.account.ui.email.SettingsItemType;
import me.belrora.yoc.account.ui.email.SettingsViewModel;
import me.belrora.yoc.account.ui.email.VersionViewModel;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.app.model.diagnose.EmailDiagnoser;
import me.belrora.yoc.app.model.update.VersionService;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.util.AppInfo;
import me.belrora.yoc.support.util.AppUtils;
import me.belrora.yoc.support.util.rx.ObserveNextOf;
import me.belrora.yoc.support.util.rx.ObserveOf;
import me.belrora.yoc.support.view.ViewBinder;
import me.belrora.yoc.support.view.dialog.ConfirmDialogs;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.lang.kotlin.SubjectsKt;
import rx.schedulers.Schedulers;
import rx.schedulers.Timestamped;
import rx.subjects.PublishSubject;

/**
 * 设置页面
 */
public final class AccountSettingsFragment extends BaseFragment {

    /**
     * Property descriptors in the order of the delegated getters below: 0 contact provider, 1
     * account, 2 recycler view, 3 settings view model, 4 version view model; only getRecyclerView
     * passes its descriptor on.
     */
    private static final KProperty[] delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AccountSettingsFragment.class), "_contactProvider", "get_contactProvider()Lme/belrora/yoc/contact/model/ContactProvider;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AccountSettingsFragment.class), "_account", "get_account()Lme/belrora/yoc/account/model/Account;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AccountSettingsFragment.class), "_recyclerView", "get_recyclerView()Landroid/support/v7/widget/RecyclerView;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AccountSettingsFragment.class), "_viewModel", "get_viewModel()Lme/belrora/yoc/account/ui/viewmodel/SettingsViewModel;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AccountSettingsFragment.class), "_versionViewModel", "get_versionViewModel()Lme/belrora/yoc/account/ui/viewmodel/VersionViewModel;"))};
    /**
     * Resolved from the contact module on first use, not at construction.
     */
    private final Lazy contactProvider = LazyKt.lazy((Function0) ContactProviderInitializer.INSTANCE);
    /**
     * Read from AccountService on first use; the Lazy then keeps that value for the fragment's
     * lifetime, so a later account change is not seen through this field.
     */
    private final Lazy account = LazyKt.lazy((Function0) AccountInitializer.INSTANCE);
    /**
     * Read only through getRecyclerView, which is first called in onActivityCreated, after
     * onCreateView has inflated the layout holding this id.
     */
    private final ReadOnlyProperty recyclerView = ViewBinder.bindView(this, R.id.recyclerView);
    /**
     * The running email diagnosis; each diagnoseEmail call unsubscribes the previous one before
     * replacing it, and onDestroy drops it.
     */
    @Nullable
    private Subscription diagnoseSubscription;
    /**
     * Doubles as the list adapter (see getSettingsAdapter); built on first use from the fragment
     * context, the account and the contact provider.
     */
    private final Lazy viewModel = LazyKt.lazy((Function0) new SettingsViewModelInitializer());
    /**
     * Built on first use with a VersionService that the factory creates from the application
     * instance.
     */
    private final Lazy versionViewModel = LazyKt.lazy((Function0) new VersionViewModelInitializer());
    /**
     * Set from MessageSourceValidStateChangedEvent; it stays null until the first event, and
     * refreshSettings reads null as no dot.
     */
    private Boolean showEmailsRedDot;
    /**
     * Subscription to the one-second version-tap buffer; every refreshSettings call recreates it,
     * and onDestroy unsubscribes it.
     */
    private Subscription versionTapsSubscription;
    /**
     * Null until hasNewVersion reports or upgrades turn out to be disabled; refreshSettings reads
     * null as false.
     */
    private Boolean showNewVersionRedDot;
    /**
     * Receives the version row's text on each tap; refreshSettings subscribes to it.
     */
    @NotNull
    private final PublishSubject<String> versionTaps = SubjectsKt.PublishSubject();

    /**
     * Static accessors such as this one let the inner handler classes read and write the private
     * members of the fragment they are given.
     */
    @Nullable
    public static final Boolean access$getShowNewVersionRedDot(AccountSettingsFragment fragment) {
        return fragment.showNewVersionRedDot;
    }

    public static final void access$setShowNewVersionRedDot(AccountSettingsFragment fragment, @Nullable Boolean value) {
        fragment.showNewVersionRedDot = value;
    }

    public static final void access$diagnoseEmail(AccountSettingsFragment fragment, boolean showProgress) {
        fragment.diagnoseEmail(showProgress);
    }

    public static final void access$refreshSettings(AccountSettingsFragment fragment) {
        fragment.refreshSettings();
    }

    public static final void access$sendFeedback(AccountSettingsFragment fragment) {
        fragment.sendFeedback();
    }

    @NotNull
    public static final VersionViewModel access$getVersionViewModel(AccountSettingsFragment fragment) {
        return fragment.getVersionViewModel();
    }

    public static final Account access$getAccount(AccountSettingsFragment fragment) {
        return fragment.getAccount();
    }

    public static final ContactProvider access$getContactProvider(AccountSettingsFragment fragment) {
        return fragment.getContactProvider();
    }

    /**
     * Supplies the viewModel Lazy, so it runs once, on the first getSettingsAdapter call. Each
     * Intrinsics check throws at once if the context, account or contact provider is null, rather
     * than passing null into the view model.
     */
    final class SettingsViewModelInitializer extends Lambda implements Function0 {
        public SettingsViewModelInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            return this.create();
        }

        @NotNull
        public final SettingsViewModel create() {
            Context context = AccountSettingsFragment.this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            Account account = AccountSettingsFragment.access$getAccount(AccountSettingsFragment.this);
            Intrinsics.checkExpressionValueIsNotNull(account, "_account");
            ContactProvider contactProvider = AccountSettingsFragment.access$getContactProvider(AccountSettingsFragment.this);
            Intrinsics.checkExpressionValueIsNotNull(contactProvider, "_contactProvider");
            SettingsViewModel viewModel = new SettingsViewModel(context, account, contactProvider);
            return viewModel;
        }
    }

    /**
     * Supplies the versionViewModel Lazy. The view model gets the fragment context, while the
     * VersionService comes from the factory with the application instance, so the service is not
     * tied to this fragment.
     */
    final class VersionViewModelInitializer extends Lambda implements Function0 {
        public VersionViewModelInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            return this.create();
        }

        @NotNull
        public final VersionViewModel create() {
            Context context = AccountSettingsFragment.this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            me.belrora.yoc.app.model.update.VersionService.VersionServiceFactory factory =
                    VersionService.factory;
            Context appContext = (Context) Application.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(appContext, "Application.getInstance()");
            VersionService versionService = factory.getInstance(appContext);
            VersionViewModel viewModel = new VersionViewModel(context, versionService);
            return viewModel;
        }

    }

    public AccountSettingsFragment() {
    }

    public final void setDiagnoseSubscription(@Nullable Subscription subscription) {
        this.diagnoseSubscription = subscription;
    }

    @Nullable
    public final Subscription getDiagnoseSubscription() {
        return this.diagnoseSubscription;
    }

    /**
     * Inflates fragment_settings without attaching it to the container; with a null inflater there
     * is no view.
     */
    @Override
    @Nullable
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (inflater != null) {
            return inflater.inflate(R.layout.fragment_settings, container, false);
        } else {
            return null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy; without it onEventMainThread never receives
        // MessageSourceValidStateChangedEvent.
        EventBus.getDefault().register(this);
        this.getRecyclerView().setLayoutManager((RecyclerView.LayoutManager)(new LinearLayoutManager(this.getContext())));
        // First access here creates the SettingsViewModel, and each later refreshSettings feeds
        // rows to this same instance.
        this.getRecyclerView().setAdapter((RecyclerView.Adapter) this.getSettingsAdapter());
        // With upgrades enabled, the red dot waits for hasNewVersion, and each emitted value sets
        // it and rebuilds the list. Otherwise the dot is fixed at false and the list is built at
        // once.
        if (this.getVersionViewModel().getUpgradeEnable()) {
            this.bindSubscribe(this.getVersionViewModel().getHasNewVersion(), (Observer) new ObserveNextOf((Function1)(new AccountSettingsFragment.HasNewVersionHandler())));
        } else {
            this.showNewVersionRedDot = false;
            this.refreshSettings();
        }

    }
    /**
     * Shows a progress dialog, cancels any running diagnosis, then runs EmailDiagnoser on the io
     * scheduler, with results delivered on the main thread. The progress subscription goes into a
     * Ref holder, so DiagnoseHandler, built before the outcome is known, can close the dialog on a
     * result or an error.
     */
    private final void diagnoseEmail(boolean showProgress) {
        Ref.ObjectRef subscriptionRef = new Ref.ObjectRef();
        // If the progress dialog emits false, whatever diagnosis diagnoseSubscription holds at
        // that moment is unsubscribed; the field is read at emission time, so it can reach the
        // diagnosis assigned further down.
        subscriptionRef.element = ConfirmDialogs.showProgress(this.getContext(), this.getContext().getString(R.string.email_diagnosing)).subscribe((Action1) (new Action1() {
            @Override
            public void call(Object o) {
                this.handle((Boolean) o);
            }

            public final void handle(Boolean success) {
                if (!success) {
                    Subscription subscription = AccountSettingsFragment.this.getDiagnoseSubscription();
                    if (subscription != null) {
                        subscription.unsubscribe();
                    }
                }

            }
        }));
        // Stops a diagnosis still running from an earlier tap before its subscription is
        // overwritten below.
        Subscription subscription = this.diagnoseSubscription;
        if (subscription != null) {
            subscription.unsubscribe();
        }

        Account account = AccountService.getInstance().getAccount();
        Intrinsics.checkExpressionValueIsNotNull(account, "AccountService.getInstance().account");
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        // The account is fetched from AccountService again here, not taken from the lazily cached
        // account field.
        Observable execute = (new EmailDiagnoser(account, context)).diagnose().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        DiagnoseHandler handler = new DiagnoseHandler(subscriptionRef);
        this.diagnoseSubscription = execute.subscribe((Observer) new ObserveOf(handler));
    }
    /**
     * Handles each hasNewVersion emission: it stores the value as the install row's red-dot flag
     * and rebuilds the list so the row shows it.
     */
    final class HasNewVersionHandler extends Lambda implements Function1 {
        public HasNewVersionHandler(){
            super(1);
        }
        @Override
        public Object invoke(Object o) {
            this.handle((Boolean)o);
            return Unit.INSTANCE;
        }

        public final void handle(boolean newVersion) {
            access$setShowNewVersionRedDot(AccountSettingsFragment.this, Boolean.valueOf(newVersion));
            access$refreshSettings(AccountSettingsFragment.this);
        }
    }
    @NotNull
    public final PublishSubject<String> getVersionTaps() {
        return this.versionTaps;
    }
    /**
     * Configures the ObserveOf observer for one diagnosis: next values go to
     * DiagnoseSuccessHandler and errors to DiagnoseErrorHandler. Both close the progress dialog
     * held in subscriptionRef.
     */
    final class DiagnoseHandler extends Lambda implements Function1 {
        // Progress dialog subscription, closed when the diagnosis ends
        private final Ref.ObjectRef subscriptionRef;

        public DiagnoseHandler(Ref.ObjectRef subscriptionRef){
            super(1);
            this.subscriptionRef = subscriptionRef;
        }

        @Override
        public Object invoke(Object o) {
            this.handle((ObserveOf)o);
            return Unit.INSTANCE;
        }

        public final void handle(@NotNull ObserveOf receiver) {
            Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
            DiagnoseSuccessHandler successHandler = new DiagnoseSuccessHandler();
            receiver.defineNext((Function1)successHandler);
            DiagnoseErrorHandler errorHandler = new DiagnoseErrorHandler();
            receiver.defineError((Function1)errorHandler);
        }
        /**
         * Closes the progress dialog first, then reports the outcome. A false result shows the
         * failure toast; a true result shows a confirm dialog with an empty title and the success,
         * done and feedback-subject strings.
         */
        final class DiagnoseSuccessHandler extends Lambda implements Function1 {
            public DiagnoseSuccessHandler(){
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                this.handle((Boolean)o);
                return Unit.INSTANCE;
            }

            public final void handle(Boolean success) {
                ((Subscription)subscriptionRef.element).unsubscribe();
                if (!success) {
                    UiUtils.toast(AccountSettingsFragment.this.getContext(), AccountSettingsFragment.this.getString(R.string.email_diagnose_fail));
                } else {
                    Observable dialog = ConfirmDialogs.showConfirm(AccountSettingsFragment.this.getContext(), "", AccountSettingsFragment.this.getString(R.string.email_diagnose_success), AccountSettingsFragment.this.getString(R.string.email_diagnose_done), AccountSettingsFragment.this.getString(R.string.account_setting_feedback_subject), Boolean.valueOf(true));
                    dialog.subscribe((Action1) (new Action1() {
                        @Override
                        public void call(Object o) {
                            this.handle((Boolean) o);
                        }

                        public final void handle(Boolean result) {
                            // A false dialog result, not true, is what leads to sendFeedback here.
                            if (!result) {
                                access$sendFeedback(AccountSettingsFragment.this);
                            }

                        }
                    }));
                }
            }
        }
        /**
         * Any error from the diagnosis shows the same failure toast as a false result, then closes
         * the progress dialog.
         */
        final class DiagnoseErrorHandler extends Lambda implements Function1 {
            public DiagnoseErrorHandler(){
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                this.handle((Throwable)o);
                return Unit.INSTANCE;
            }

            public final void handle(@NotNull Throwable it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                UiUtils.toast(AccountSettingsFragment.this.getContext(), AccountSettingsFragment.this.getString(R.string.email_diagnose_fail));
                ((Subscription)subscriptionRef.element).unsubscribe();
            }
        }

    }

    /**
     * Composes a feedback email through the message module's attachment writer, to a fixed
     * recipient, with the feedback subject string. The body is a blank line, the app version and
     * the user agent. For version name 2.1 it reads: newline, MailClient/2.1, newline, then the
     * user-agent string.
     */
    private final void sendFeedback() {
        AppInfo appInfo = AppInfo.INSTANCE;
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        String version = "MailClient/" + appInfo.getVersionName(context) + "\n";
        String content = "\n" + version + AppUtils.getUserAgent(this.getContext());
        ModuleRegistry.getMessageModule().getAttachmentWriter().newBuilder(this.getContext()).setRecipient("feedback@company.example")
                .setSubject(this.getString(R.string.account_setting_feedback_subject)).setBody(content).send(0);
    }

    /**
     * Rebuilds the list on every return to this screen, which also re-reads the auto-download
     * preference changed on its settings page.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.refreshSettings();
    }

    /**
     * Rebuilds all fifteen rows from the current state and hands them to the adapter, then
     * re-subscribes the version-tap buffer. Dividers separate these groups: the email check;
     * notifications, attachment download and clear cache; install latest; privacy; logout; and the
     * version text at the bottom.
     */
    private final void refreshSettings() {
        // Reads the auto-download preference, with 2 as the fallback when no value is stored.
        int settingValue = Services.getPreferencesManager().getAppPreferences().getInt3(AttachmentDownloadSettingsFragment.AUTO_DOWNLOAD_ATTACHMENT_KEY, 2);
        // Compares against the all-networks constant first, then the Wi-Fi-only constant; any
        // other value gets the no-download label.
        String attachmentText = settingValue == AttachmentDownloadSettingsFragment.TYPE_ALL_NETWORKS ? this.getString(R.string.auto_download_attachment_all_networks) : (settingValue == AttachmentDownloadSettingsFragment.TYPE_WIFI_ONLY ? this.getString(R.string.auto_download_attachment_only_wifi) : this.getString(R.string.dont_download_attachment));
        // Boolean.TRUE.equals and the null check both turn an unset red-dot flag into false. Each
        // clickable row gets its own handler instance, and divider rows get none. The logout and
        // version rows carry their text in the second argument instead of the first.
        List dataSource = kotlin.collections.CollectionsKt.listOf(new SettingsItem[]{new SettingsItem(null, null, SettingsItemType.Divider, false, null, null), new SettingsItem(this.getContext().getString(R.string.account_setting_email_check), null, SettingsItemType.SettingMultipleWithBottomLine, Boolean.TRUE.equals(this.showEmailsRedDot), null, new AccountSettingsFragment.EmailCheckClickHandler()), new SettingsItem(null, null, SettingsItemType.Divider, false, null, null), new SettingsItem(this.getContext().getString(R.string.account_setting_push), null, SettingsItemType.Notifications, false, null, new AccountSettingsFragment.PushClickHandler()), new SettingsItem(this.getContext().getString(R.string.auto_download_attachment), attachmentText, SettingsItemType.AttachmentDownload, false, null, new AccountSettingsFragment.AttachmentDownloadClickHandler()), new SettingsItem(this.getContext().getString(R.string.clear_cache), null, SettingsItemType.SettingMultipleWithBottomLine, false, null, new AccountSettingsFragment.ClearCacheClickHandler()), new SettingsItem(null, null, SettingsItemType.Divider, false, null, null), new SettingsItem(this.getContext().getString(R.string.Account_Settings_InstallLatest), null, SettingsItemType.SettingMultipleWithBottomLine, showNewVersionRedDot == null ? false : showNewVersionRedDot, null, new AccountSettingsFragment.InstallLatestClickHandler()), new SettingsItem(null, null, SettingsItemType.Divider, false, null, null), new SettingsItem(this.getContext().getString(R.string.account_setting_view_our_privacy), null, SettingsItemType.PrivacyPolicy, false, null, new AccountSettingsFragment.PrivacyClickHandler()), new SettingsItem(null, null, SettingsItemType.Divider, false, null, null), new SettingsItem(null, this.getContext().getString(R.string.account_setting_exit), SettingsItemType.Logout, false, null, new AccountSettingsFragment.LogoutClickHandler()), new SettingsItem(null, null, SettingsItemType.Divider, false, null, null), new SettingsItem(null, null, SettingsItemType.Divider, false, null, null), new SettingsItem(null, this.getVersionViewModel().getVersionString(), SettingsItemType.VersionText, false, null, new AccountSettingsFragment.VersionClickHandler())});
        this.getSettingsAdapter().setItems(dataSource);
        // Taps on the version item, collected per second, open the environment page. Each refresh
        // replaces the previous subscriber, so one tap opens the page once.
        if (this.versionTapsSubscription != null) {
            this.versionTapsSubscription.unsubscribe();
        }
        // Timestamped taps are grouped into one-second windows, and BufferFilter drops empty ones.
        // Each remaining window starts EnvironmentActivity once, whatever its tap count, so three
        // taps inside one window open one page.
        this.versionTapsSubscription = this.getVersionTaps().asObservable().observeOn(AndroidSchedulers.mainThread()).timestamp().buffer(1L, TimeUnit.SECONDS).filter(BufferFilter.INSTANCE).subscribe(new Action1<List<? extends Timestamped<String>>>() {
            @Override
            public final void call(List<? extends Timestamped<String>> timestamps) {
                EnvironmentActivity.Companion activityCompanion = EnvironmentActivity.companion;
                Context context = AccountSettingsFragment.this.getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "context");
                activityCompanion.start(context);
            }
        });
    }

    /**
     * Starts an email diagnosis with the progress flag set; the row text is ignored.
     */
    final class EmailCheckClickHandler extends Lambda implements Function1 {
        public EmailCheckClickHandler(){
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            this.handle((String)o);
            return Unit.INSTANCE;
        }

        public final void handle(@Nullable String it) {
            AccountSettingsFragment.access$diagnoseEmail(AccountSettingsFragment.this, true);
        }
    }

    /**
     * Opens the push notification settings screen; the row text is ignored.
     */
    final class PushClickHandler extends Lambda implements Function1 {
        public PushClickHandler(){
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            this.handle((String)o);
            return Unit.INSTANCE;
        }

        public final void handle(@Nullable String it) {
            EmailPushSettingsActivity.start(AccountSettingsFragment.this.getContext());
        }
    }

    /**
     * Opens the attachment download settings; the choice made there shows in this list once
     * onResume rebuilds it.
     */
    final class AttachmentDownloadClickHandler extends Lambda implements Function1 {
        public AttachmentDownloadClickHandler(){
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            this.handle((String)o);
            return Unit.INSTANCE;
        }

        public final void handle(@Nullable String it) {
            AttachmentDownloadSettingsActivity.Companion activityCompanion = AttachmentDownloadSettingsActivity.companion;
            Context context = AccountSettingsFragment.this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            activityCompanion.start(context);
        }
    }

    /**
     * Opens the cache clearing screen; the row text is ignored.
     */
    final class ClearCacheClickHandler extends Lambda implements Function1 {
        public ClearCacheClickHandler(){
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            this.handle((String)o);
            return Unit.INSTANCE;
        }

        public final void handle(@Nullable String it) {
            CacheClearActivity.Companion activityCompanion = CacheClearActivity.companion;
            Context context = AccountSettingsFragment.this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            activityCompanion.start(context);
        }
    }

    /**
     * Asks for the read and write external storage permissions under the request code shown. Only
     * when the callback reports them granted does it start the version check; a denial does
     * nothing.
     */
    final class InstallLatestClickHandler extends Lambda implements Function1 {
        public InstallLatestClickHandler(){
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            this.handle((String)o);
            return Unit.INSTANCE;
        }

        public final void handle(@Nullable String it) {
            final String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

            AccountSettingsFragment.this.requestPermissions(109, permissions, new Function1() {
                @Override
                public Object invoke(Object o) {
                    this.handle((Boolean)o);
                    return Unit.INSTANCE;
                }

                public final void handle(Boolean granted) {
                    if (granted) {
                        access$getVersionViewModel(AccountSettingsFragment.this).check();
                    }
                }
            });
        }
    }

    /**
     * Opens SecurityActivity through openActivity for the privacy row.
     */
    final class PrivacyClickHandler extends Lambda implements Function1 {
        public PrivacyClickHandler(){
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            this.handle((String)o);
            return Unit.INSTANCE;
        }

        public final void handle(@Nullable String it) {
            AccountSettingsFragment.openActivity(AccountSettingsFragment.this, SecurityActivity.class);
        }
    }

    /**
     * Asks for confirmation before leaving. Only a confirmed dialog records the quit event, sets
     * the host activity's result to OK and finishes it; a declined one leaves the screen as it is.
     */
    final class LogoutClickHandler extends Lambda implements Function1 {
        public LogoutClickHandler(){
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            this.handle((String )o);
            return Unit.INSTANCE;
        }

        public final void handle(@Nullable String it) {
            AccountSettingsFragment fragment = AccountSettingsFragment.this;
            Observable dialog = ConfirmDialogs.showConfirm(AccountSettingsFragment.this.getContext(), AccountSettingsFragment.this.getString(R.string.account_setting_exit_dialog_title), AccountSettingsFragment.this.getString(R.string.account_setting_exit_dialog_msg));
            Intrinsics.checkExpressionValueIsNotNull(dialog, "AlertDialogHelper.show(c…setting_exit_dialog_msg))");
            final Function1 logoutConfirmHandler = new Function1() {
                @Override
                public Object invoke(Object o) {
                    this.handle((Boolean )o);
                    return Unit.INSTANCE;
                }

                public final void handle(Boolean isOk) {
                    // A null dialog result throws a NullPointerException rather than being treated
                    // as a cancel.
                    if (isOk == null) {
                        Intrinsics.throwNpe();
                    }

                    if (isOk) {
                        // The analytics event is recorded and the result set before finish, so the
                        // caller receives RESULT_OK when this activity closes.
                        AnalyticsEvents.quit.track();
                        AccountSettingsFragment.this.getActivity().setResult(Activity.RESULT_OK);
                        AccountSettingsFragment.this.getActivity().finish();
                    }

                }
            };
            fragment.bindSubscribe(dialog, (Function1)logoutConfirmHandler);
        }
    }

    /**
     * Forwards taps on the version row into versionTaps; the row's text is the value pushed.
     */
    final class VersionClickHandler extends Lambda implements Function1 {
        public VersionClickHandler(){
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            this.handle((String)o);
            return Unit.INSTANCE;
        }

        /**
         * Each tap pushes the item's text into versionTaps, which feeds the one-second tap buffer
         * set up in refreshSettings.
         */
        public final void handle(@Nullable String it) {
            AccountSettingsFragment.this.getVersionTaps().onNext(it);
        }
    }

    /**
     * EventBus delivers this on the main thread. An invalid message source turns the email-check
     * red dot on, a valid one turns it off, and the list is rebuilt either way.
     */
    public final void onEventMainThread(@NotNull Events.MessageSourceValidStateChangedEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.showEmailsRedDot = !event.isValid();
        this.refreshSettings();
    }

    /**
     * Unregisters from EventBus and stops the tap buffer and any running diagnosis before the
     * fragment goes; each field is null-checked because either may never have been set.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (this.versionTapsSubscription != null) {
            this.versionTapsSubscription.unsubscribe();
        }
        if (this.diagnoseSubscription != null) {
            this.diagnoseSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    @Nullable
    protected String getTitle() {
        return this.getString(R.string.title_account_settings);
    }

    /**
     * Each Lazy getter returns the value built on its first call and the same instance on every
     * later call.
     */
    private final ContactProvider getContactProvider() {
        Lazy lazy = this.contactProvider;
        KProperty property = delegatedProperties[0];
        return (ContactProvider)lazy.getValue();
    }

    private final Account getAccount() {
        Lazy lazy = this.account;
        KProperty property = delegatedProperties[1];
        return (Account)lazy.getValue();
    }

    /**
     * Delegates to the ViewBinder property with the descriptor at index 2.
     */
    private final RecyclerView getRecyclerView() {
        return (RecyclerView)this.recyclerView.getValue(this, delegatedProperties[2]);
    }

    /**
     * Returns the SettingsViewModel, which is both the RecyclerView adapter and the receiver of
     * the row list built in refreshSettings.
     */
    private final SettingsViewModel getSettingsAdapter() {
        Lazy lazy = this.viewModel;
        KProperty property = delegatedProperties[3];
        return (SettingsViewModel)lazy.getValue();
    }

    private final VersionViewModel getVersionViewModel() {
        Lazy lazy = this.versionViewModel;
        KProperty property = delegatedProperties[4];
        return (VersionViewModel)lazy.getValue();
    }

    /**
     * Static helper used by PrivacyClickHandler to launch an activity class from the given
     * fragment.
     */
    public static final void openActivity(AccountSettingsFragment fragment, Class activity) {
        fragment.launchActivity(activity);
    }
    /**
     * Supplies the account Lazy; a single shared instance, since it reads AccountService and holds
     * no fragment state.
     */
    static final class AccountInitializer extends Lambda implements Function0 {
        static final AccountInitializer INSTANCE = new AccountInitializer();

        AccountInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            Account account = AccountService.getInstance().getAccount();
            return account;
        }
    }
    /**
     * Supplies the contact provider Lazy from the contact module in ModuleRegistry.
     */
    static final class ContactProviderInitializer extends Lambda implements Function0 {
        static final ContactProviderInitializer INSTANCE = new ContactProviderInitializer();

        ContactProviderInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            Context context = (Context) Application.getInstance();
            ContactProvider provider = ModuleRegistry.getContactModule().getContactProvider();
            return provider;
        }
    }

    /**
     * Factory holder; newInstance returns a new fragment with no arguments.
     */
    public static final class Companion {
        @NotNull
        public final AccountSettingsFragment newInstance() {
            return new AccountSettingsFragment();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
    /**
     * Passes only non-empty tap windows, because the one-second buffer emits a list every period,
     * even when there were no taps.
     */
    static final class BufferFilter implements Func1<List<Timestamped<String>>, Boolean> {
        static final BufferFilter INSTANCE = new BufferFilter();

        @Override
        public Boolean call(List<Timestamped<String>> timestamps) {
            return !timestamps.isEmpty();
        }
    }

    /**
     * Shared factory instance, created through the marker constructor.
     */
    public static final AccountSettingsFragment.Companion companion = new AccountSettingsFragment.Companion((DefaultConstructorMarker)null);
}
