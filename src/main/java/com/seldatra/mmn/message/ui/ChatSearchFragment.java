package com.seldatra.mmn.message.ui;

import android.content.Context;
import android.widget.TextView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.app.model.ModuleManagers;
import me.belrora.yoc.app.ui.SearchResultFragment;
import me.belrora.yoc.app.ui.SimpleListViewModel;
import me.belrora.yoc.app.ui.view.IconTextView;
import me.belrora.yoc.contact.core.ContactProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;

@Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = {"\u00000\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u00122\u00020\u0001:\u0001\u0012B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\t\u001a\n\u0012\u0002\b\u0003\u0012\u0002\b\u00030\nH\u0016J\u0012\u0010\u000b\u001a\u00020\f2\b\u0010\r\u001a\u0004\u0018\u00010\u000eH\u0014J\u0012\u0010\u000f\u001a\u00020\f2\b\u0010\u0010\u001a\u0004\u0018\u00010\u0011H\u0016R\u001a\u0010\u0003\u001a\u00020\u00048BX\u0082\u0004\u00a2\u0006\f\n\u0004\b\u0007\u0010\b\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006\u0013"},
        d2 = {"Lcom/seldatra/mmn/message/ui/ChatSearchFragment;", "Lme/belrora/yoc/app/ui/SearchResultFragment;", "()V", "_viewModel", "Lcom/seldatra/mmn/message/ui/ConversationSelectViewModel;", "get_viewModel", "()Lcom/seldatra/mmn/message/ui/ConversationSelectViewModel;", "_viewModel$delegate", "Lkotlin/Lazy;", "searchResultListViewModel", "Lme/belrora/yoc/app/ui/SimpleListViewModel;", "setupEmptyView", "", "emptyView", "Lme/belrora/yoc/app/ui/view/IconTextView;", "setupSearchTextView", "searchTextView", "Landroid/widget/TextView;", "Companion", "app-compileProdEncryptedReleaseKotlin"})
public final class ChatSearchFragment extends SearchResultFragment {
    public static final Companion Companion = new Companion(null);
    private static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatSearchFragment.class), "_viewModel", "get_viewModel()Lcom/seldatra/mmn/message/ui/ConversationSelectViewModel;"))};
    private final Lazy _viewModel$delegate;

    private final ConversationSelectViewModel get_viewModel() {
        Lazy _viewModel$delegate = this._viewModel$delegate;
        KProperty property = $$delegatedProperties[0];
        return (ConversationSelectViewModel) _viewModel$delegate.getValue();
    }

    @Override
    @NotNull
    public SimpleListViewModel<?, ?> searchResultListViewModel() {
        ConversationSelectViewModel viewModel = this.get_viewModel();
        Observable<String> searchText = this._searchText_.get$();
        Intrinsics.checkExpressionValueIsNotNull(searchText, "_searchText_.`$`");
        viewModel.setSearchText(searchText, true);
        return (SimpleListViewModel) this.get_viewModel();
    }

    @Override
    protected void setupEmptyView(@Nullable IconTextView emptyView) {
        if (emptyView != null) {
            emptyView.setIcon(com.seldatra.mmn.R.drawable.inbox_img_serach_image);
        }

    }

    @Override
    public void setupSearchTextView(@Nullable TextView searchTextView) {
        super.setupSearchTextView(searchTextView);
        if (searchTextView != null) {
            searchTextView.setHint(com.seldatra.mmn.R.string.contact_search_hint);
        }

    }

    public ChatSearchFragment() {
        Lazy viewModelLazy = LazyKt.lazy((Function0) (new Function0() {
            @NotNull
            public final ConversationSelectViewModel invoke() {
                Context context = ChatSearchFragment.this.getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "context");
                Account account = ModuleManagers.getAccountManager().getCurrentAccount();
                Intrinsics.checkExpressionValueIsNotNull(account, "ModuleManagers.getAccoun\u2026eManager().currentAccount");
                ContactProvider contactProvider = ModuleManagers.getContactManager().getContactProvider();
                Intrinsics.checkExpressionValueIsNotNull(contactProvider, "ModuleManagers.getContac\u2026Manager().contactProvider");
                return new ConversationSelectViewModel(context, com.seldatra.mmn.R.layout.item_chat_conversation_select, account, contactProvider);
            }
        }));
        this._viewModel$delegate = viewModelLazy;
    }

    @Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = {"\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0006\u0010\u0003\u001a\u00020\u0004\u00a8\u0006\u0005"},
            d2 = {"Lcom/seldatra/mmn/message/ui/ChatSearchFragment$Companion;", "", "()V", "newInstance", "Lcom/seldatra/mmn/message/ui/ChatSearchFragment;", "app-compileProdEncryptedReleaseKotlin"})
    public static final class Companion {
        @NotNull
        public final ChatSearchFragment newInstance() {
            return new ChatSearchFragment();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
