package com.seldatra.mmn.message.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import kotlin.Lazy;
import kotlin.LazyKt;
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
import me.belrora.yoc.support.db.models.ChatConversation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.functions.Action1;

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
    public SimpleListViewModel<?, ?> getListViewModel() {
        ConversationSelectViewModel viewModel = this.get_viewModel();
        Observable<String> searchText = this.queryStream.observe();
        viewModel.setSearchText(searchText, true);
        return (SimpleListViewModel) this.get_viewModel();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A picked chat opens.
        bindSubscribe(get_viewModel().getConversationSelectedOb(), new Action1<ChatConversation>() {
            @Override
            public void call(ChatConversation conversation) {
                ConversationActivity.LAUNCHER.start(getContext(), conversation.getConversationKey(), false, null, null);
            }
        });
    }

    @Override
    protected void configureEmptyView(@Nullable IconTextView emptyView) {
        if (emptyView != null) {
            emptyView.setIcon(com.seldatra.mmn.R.drawable.inbox_img_serach_image);
        }

    }

    @Override
    public void bindSearchText(@Nullable TextView searchTextView) {
        super.bindSearchText(searchTextView);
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
                Account account = ModuleManagers.getAccountManager().getAccount();
                Intrinsics.checkExpressionValueIsNotNull(account, "ModuleManagers.getAccoun\u2026eManager().currentAccount");
                ContactProvider contactProvider = ModuleManagers.getContactManager().getContactProvider();
                Intrinsics.checkExpressionValueIsNotNull(contactProvider, "ModuleManagers.getContac\u2026Manager().contactProvider");
                return new ConversationSelectViewModel(context, com.seldatra.mmn.R.layout.item_chat_conversation_select, account, contactProvider);
            }
        }));
        this._viewModel$delegate = viewModelLazy;
    }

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
