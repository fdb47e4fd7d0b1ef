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

    private final EditText getCompanyNameEditText() {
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
        this.getCompanyNameEditText().setText((CharSequence)this.getCompany());
        this.getCompanyNameEditText().setSelection(this.getCompany().length());
        Observable it = RxTextView.textChanges((TextView)this.getCompanyNameEditText());
        Intrinsics.checkExpressionValueIsNotNull(it, "RxTextView.textChanges(this)");
        this.bindSubscribe(it, (Function1)(new CompanyNameEditFragment.TextChangeListener()));
    }

    @Override
    public void onCreateOptionsMenu(@Nullable Menu menu, @Nullable MenuInflater inflater) {
        if(inflater != null) {
            inflater.inflate(R.menu.menu_company_name_edit, menu);
        }

        if(menu != null) {
            MenuItem confirmMenu = menu.findItem(R.id.confirm);
            if(confirmMenu != null) {
                CharSequence text = (CharSequence)this.getCompanyNameEditText().getText().toString();
                boolean isNotNullOrBlank = text != null && !StringsKt.isBlank(text);
                confirmMenu.setEnabled(isNotNullOrBlank);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        boolean handled;
        if(Intrinsics.areEqual(item != null?Integer.valueOf(item.getItemId()):null, Integer.valueOf(R.id.confirm))) {
            final String companyName = this.getCompanyNameEditText().getText().toString();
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
            this.bindSubscribe(companyNameChanged, (Function1)(new UpdateResultHandler()));
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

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
