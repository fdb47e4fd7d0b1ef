package me.belrora.yoc.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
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
import kotlin.text.StringsKt;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.support.view.ViewBinder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

@Metadata(k = 1, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0T\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0006\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 #2\u00020\u0001:\u0001#B\u0005\u00a2\u0006\u0002\u0010\u0002J\n\u0010\u0010\u001a\u0004\u0018\u00010\u0004H\u0014J\u0012\u0010\u0011\u001a\u00020\u00122\b\u0010\u0013\u001a\u0004\u0018\u00010\u0014H\u0016J\u001c\u0010\u0015\u001a\u00020\u00122\b\u0010\u0016\u001a\u0004\u0018\u00010\u00172\b\u0010\u0018\u001a\u0004\u0018\u00010\u0019H\u0016J(\u0010\u001a\u001a\u0004\u0018\u00010\u001b2\b\u0010\u0018\u001a\u0004\u0018\u00010\u001c2\b\u0010\u001d\u001a\u0004\u0018\u00010\u001e2\b\u0010\u0013\u001a\u0004\u0018\u00010\u0014H\u0016J\u0012\u0010\u001f\u001a\u00020 2\b\u0010!\u001a\u0004\u0018\u00010\"H\u0016R\"\u0010\u0003\u001a\n \u0005*\u0004\u0018\u00010\u00040\u00048BX\u0082\u0004\u00a2\u0006\f\n\u0004\b\b\u0010\t\u001a\u0004\b\u0006\u0010\u0007R\u001a\u0010\n\u001a\u00020\u000b8BX\u0082\u0004\u00a2\u0006\f\n\u0004\b\u000e\u0010\u000f\u001a\u0004\b\f\u0010\r\u00a8\u0006$", d2 = {"Lme/belrora/yoc/account/ui/CompanyNameEditFragment;", "Lme/belrora/yoc/app/ui/Fragment;", "()V", "company", "", "kotlin.jvm.PlatformType", "getCompany", "()Ljava/lang/String;", "company$delegate", "Lkotlin/Lazy;", "companyNameView", "Landroid/widget/EditText;", "getCompanyNameView", "()Landroid/widget/EditText;", "companyNameView$delegate", "Lkotlin/properties/ReadOnlyProperty;", "getTitle", "onActivityCreated", "", "savedInstanceState", "Landroid/os/Bundle;", "onCreateOptionsMenu", "menu", "Landroid/view/Menu;", "inflater", "Landroid/view/MenuInflater;", "onCreateView", "Landroid/view/View;", "Landroid/view/LayoutInflater;", "container", "Landroid/view/ViewGroup;", "onOptionsItemSelected", "", "item", "Landroid/view/MenuItem;", "Companion", "app-compileProdEncryptedReleaseKotlin"})
public final class CompanyNameEditFragment extends BaseFragment {
    // Property references handed to the delegates
    private static final KProperty[] PROPERTIES;
    private final Lazy companyDelegate;
    private final ReadOnlyProperty companyNameViewDelegate;
    @NotNull
    public static final String EXTRA_COMPANY = "company";
    public static final CompanyNameEditFragment.Companion COMPANION = new CompanyNameEditFragment.Companion(null);

    static {
        PROPERTIES = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CompanyNameEditFragment.class), "company", "getCompany()Ljava/lang/String;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CompanyNameEditFragment.class), "companyNameView", "getCompanyNameView()Landroid/widget/EditText;"))};
    }

    public CompanyNameEditFragment() {
        this.companyDelegate = LazyKt.lazy((Function0)(new CompanyNameEditFragment.CompanyProvider()));
        this.companyNameViewDelegate = ViewBinder.bindView(this, R.id.companyNameView);
    }

    private final String getCompany() {
        Lazy delegate = this.companyDelegate;
        KProperty property = PROPERTIES[0];
        return (String)delegate.getValue();
    }

    private final EditText onBackground() {
        return (EditText)this.companyNameViewDelegate.getValue(this, PROPERTIES[1]);
    }

    @Override
    @Nullable
    protected String getTitle() {
        return this.getString(R.string.title_company_name);
    }

    @Override
    @Nullable
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater != null?inflater.inflate(R.layout.fragment_company_name_edit, container, false):null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setHasOptionsMenu(true);
        this.onBackground().setText((CharSequence)this.getCompany());
        this.onBackground().setSelection(this.getCompany().length());
        Observable it = RxTextView.textChanges((TextView)this.onBackground());
        Intrinsics.checkExpressionValueIsNotNull(it, "RxTextView.textChanges(this)");
        this.subscribe(it, (Function1)(new CompanyNameEditFragment.TextChangeListener()));
    }

    @Override
    public void onCreateOptionsMenu(@Nullable Menu menu, @Nullable MenuInflater inflater) {
        if(inflater != null) {
            inflater.inflate(R.menu.menu_company_name_edit, menu);
        }

        if(menu != null) {
            MenuItem confirmMenu = menu.findItem(R.id.confirm);
            if(confirmMenu != null) {
                CharSequence text = (CharSequence)this.onBackground().getText().toString();
                boolean isNotNullOrBlank = text != null && !StringsKt.isBlank(text);
                confirmMenu.setEnabled(isNotNullOrBlank);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        boolean handled;
        if(Intrinsics.areEqual(item != null?Integer.valueOf(item.getItemId()):null, Integer.valueOf(R.id.confirm))) {
            final String companyName = this.onBackground().getText().toString();
            CharSequence text = (CharSequence)companyName;
            boolean isNotNullOrBlank = text != null && !StringsKt.isBlank(text);
            if(!isNotNullOrBlank) {
                return true;
            }

            Observable companyNameChanged = AccountService.getInstance().updateCompanyName(companyName).doOnSubscribe((Action0)(new Action0() {
                @Override
                public final void call() {
                    UiUtils.setLoadingVisible((Activity)CompanyNameEditFragment.this.getActivity(), Boolean.valueOf(true));
                }
            })).doOnTerminate((Action0)(new Action0() {
                @Override
                public final void call() {
                    UiUtils.setLoadingVisible((Activity)CompanyNameEditFragment.this.getActivity(), Boolean.valueOf(false));
                }
            })).observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkExpressionValueIsNotNull(companyNameChanged, "AccountService.getInstan\u2026dSchedulers.mainThread())");

            @Metadata(k = 3, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\u0010\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0003\u0010\0\u001a\u00020\u00012\u000e\u0010\u0002\u001a\n \u0004*\u0004\u0018\u00010\u00030\u0003H\n\u00a2\u0006\u0004\b\u0005\u0010\u0006", d2 = {"<anonymous>", "", "it", "", "kotlin.jvm.PlatformType", "invoke", "(Ljava/lang/Boolean;)V"})
            final class UpdateResultHandler extends Lambda implements Function1 {
                @Override
                public Object invoke(Object value) {
                    this.handleUpdateResult((Boolean)value);
                    return Unit.INSTANCE;
                }

                // Returns the new name to the caller on success, otherwise shows an error
                public final void handleUpdateResult(Boolean it) {
                    if(it.booleanValue()) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("company", companyName);
                        CompanyNameEditFragment.this.getActivity().setResult(-1, resultIntent);
                        CompanyNameEditFragment.this.getActivity().finish();
                    } else {
                        UiUtils.toast(CompanyNameEditFragment.this.getContext(), CompanyNameEditFragment.this.getString(R.string.changed_company_name_failed));
                    }

                }

                UpdateResultHandler() {
                    super(1);
                }
            }
            this.subscribe(companyNameChanged, (Function1)(new UpdateResultHandler()));
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Metadata(k = 1, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\u001a\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\u0004R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\b", d2 = {"Lme/belrora/yoc/account/ui/CompanyNameEditFragment$Companion;", "", "()V", "EXTRA_COMPANY", "", "newInstance", "Lme/belrora/yoc/account/ui/CompanyNameEditFragment;", "company", "app-compileProdEncryptedReleaseKotlin"})
    public static final class Companion {
        @NotNull
        public final CompanyNameEditFragment newInstance(@NotNull String company) {
            Intrinsics.checkParameterIsNotNull(company, "company");
            CompanyNameEditFragment fragment = new CompanyNameEditFragment();
            Bundle args = new Bundle();
            args.putString("company", company);
            fragment.setArguments(args);
            return fragment;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Metadata(k = 3, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\n\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\u0010\0\u001a\n \u0002*\u0004\u0018\u00010\u00010\u0001H\n\u00a2\u0006\u0002\b\u0003", d2 = {"<anonymous>", "", "kotlin.jvm.PlatformType", "invoke"})
    final class CompanyProvider extends Lambda implements Function0 {
        public final String getCompany() {
            return CompanyNameEditFragment.this.getArguments().getString("company", "");
        }

        @Override
        public Object invoke() {
            return this.getCompany();
        }

        CompanyProvider() {
            super(0);
        }
    }

    @Metadata(k = 3, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\r\n\0\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0004", d2 = {"<anonymous>", "", "it", "", "invoke"})
    final class TextChangeListener extends Lambda implements Function1 {
        @Override
        public Object invoke(Object value) {
            this.onTextChanged((CharSequence)value);
            return Unit.INSTANCE;
        }

        // Rebuilds the menu so the confirm item follows the input
        public final void onTextChanged(@NotNull CharSequence it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            CompanyNameEditFragment.this.getActivity().invalidateOptionsMenu();
        }

        TextChangeListener() {
            super(1);
        }
    }
}
