/*
 * Lists email sources from an EmailBindingAdapter view model and opens the login or
 * server-settings screen when the view model reports an event. The list view and the view model
 * are both reached through delegates. The view model is built lazily from the fragment's context
 * and the AccountService singleton, so its first access needs an attached fragment.
 * onActivityCreated binds the list and subscribes two handlers to the view model's streams, and
 * onResume asks it to refresh the sources. onDestroyView unbinds the list and releases a stored
 * diagnose subscription if there is one.
 */
package me.belrora.yoc.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.account.ui.email.EmailBindingAdapter;
import me.belrora.yoc.app.ui.Fragment;
import me.belrora.yoc.support.view.ViewBinder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Subscription;

public final class EmailBindingFragment extends Fragment {
    public static final Companion Companion = new Companion(null);
    /**
     * Property descriptors for the delegates: index 0 is _listView and index 1 is _viewModel,
     * filled in that order by the static block, so the getters must use matching indexes.
     */
    private static final KProperty[] $$delegatedProperties;
    @Nullable
    private Subscription diagnoseSubscription;
    @NotNull
    private final ReadOnlyProperty listViewDelegate = ViewBinder.bind(this, R.id.list);
    @NotNull
    private final Lazy viewModelLazy = LazyKt.lazy((Function0) new ViewModelInitializer());

    static {
        $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EmailBindingFragment.class), "_listView", "get_listView()Landroid/widget/ListView;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EmailBindingFragment.class), "_viewModel", "get_viewModel()Lme/belrora/yoc/account/ui/email/EmailBindingAdapter;"))};
    }

    @Nullable
    public final Subscription get_diagnoseSubscription() {
        return this.diagnoseSubscription;
    }

    public final void set_diagnoseSubscription(@Nullable Subscription subscription) {
        this.diagnoseSubscription = subscription;
    }

    @Override
    @Nullable
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns no view when no inflater is given; attachToRoot is false because the fragment
        // framework adds the returned view to the container itself.
        if (inflater != null) {
            return inflater.inflate(R.layout.fragment_email_binding, container, false);
        }
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This first get_viewModel call creates the view model, which requires a non-null context
        // at this point.
        get_viewModel().bind(get_listView());
        // addSource events start the login screen, and selectedSource events open the server
        // settings for the chosen source.
        bindSubscribe(get_viewModel().getAddSource(), (Function1) new LoginRedirectHandler());
        bindSubscribe(get_viewModel().getSelectedSource(), (Function1) new ServerSettingsOpener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the login or server-settings screens
        // opened here, so the sources are reloaded whenever the fragment comes back to the
        // foreground.
        get_viewModel().refreshSource();
    }

    @Override
    public void onDestroyView() {
        // Unbinds while the list view still exists, before the base class tears the view down.
        get_viewModel().unbind(get_listView());
        Subscription subscription = this.diagnoseSubscription;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    @Nullable
    protected String getTitle() {
        return getString(R.string.setting_item_title_text_email_bind);
    }

    @NotNull
    public final ListView get_listView() {
        // Goes through the delegate from ViewBinder.bind on each call, passing descriptor 0.
        return (ListView) this.listViewDelegate.getValue(this, $$delegatedProperties[0]);
    }

    @NotNull
    public final EmailBindingAdapter get_viewModel() {
        Lazy lazy = this.viewModelLazy;
        KProperty kProperty = $$delegatedProperties[1];
        // Lazy.getValue hands back the same EmailBindingAdapter after its first creation.
        return (EmailBindingAdapter) lazy.getValue();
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
        public final EmailBindingAdapter createViewModel() {
            Context context = EmailBindingFragment.this.getContext();
            // Throws if the fragment has no context, as happens before attach or after detach.
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            AccountService instance = AccountService.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance, "AccountService.getInstance()");
            return new EmailBindingAdapter(context, instance);
        }
    }

    final class LoginRedirectHandler extends Lambda implements Function1 {
        LoginRedirectHandler() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            openLogin((Boolean) obj);
            return Unit.INSTANCE;
        }

        /**
         * The addSource value is ignored; every event starts LoginActivity with login_type 2.
         */
        public final void openLogin(boolean addSource) {
            Intent intent = new Intent(EmailBindingFragment.this.getContext(), LoginActivity.class).putExtra("login_type", 2);
            // Started from the host activity, so the result for request code 3001 goes to the
            // activity's onActivityResult and not to this fragment's.
            EmailBindingFragment.this.getActivity().startActivityForResult(intent, 3001);
        }
    }

    final class ServerSettingsOpener extends Lambda implements Function1 {
        ServerSettingsOpener() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            openServerSettings((Source) obj);
            return Unit.INSTANCE;
        }

        public final void openServerSettings(@NotNull Source source) {
            // A null source throws here, before any screen opens.
            Intrinsics.checkParameterIsNotNull(source, "source");
            // Passes mode 1 with the source's stored account name, password and endpoint.
            EmailServerSettingsActivity.start(EmailBindingFragment.this.getContext(), 1, source.auth.name, source.auth.password, source.endpoint);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        @NotNull
        public final EmailBindingFragment newInstance() {
            return new EmailBindingFragment();
        }
    }
}
