package com.seldatra.mmn.message.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.support.db.models.ChatConversation;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.view.ViewBinder;

import com.seldatra.mmn.R;
import com.seldatra.mmn.message.model.ChatConversationService;
import com.seldatra.mmn.message.model.ChatService;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.kotlin.RxlifecycleKt;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public final class GroupMembersFragment extends BaseFragment {
    public static final Companion Companion;
    @NotNull
    private static String EXTRA_CONVERSATION_URL;
    private static final KProperty[] $$delegatedProperties;
    private final int requestCode = 1024;
    private final ReadOnlyProperty listView$delegate = ViewBinder.bindView(this, R.id.listView);
    private final Lazy contactProvider$delegate = LazyKt.lazy((Function0) ContactProviderSource.instance);
    private final Lazy _conversationId$delegate = LazyKt.lazy((Function0<String>) () -> getArguments().getString(Companion.getEXTRA_CONVERSATION_URL()));
    private final Lazy _service$delegate = LazyKt.lazy((Function0) ChatConversationServiceProvider.instance);
    private final Lazy _conversation$delegate = LazyKt.lazy((Function0<ChatConversation>) () -> {
        ChatConversation conversation = get_service().findConversation(get_conversationId(), true);
        if (conversation == null) {
            Intrinsics.throwNpe();
        }
        return conversation;
    });
    private final Lazy viewModel$delegate = LazyKt.lazy((Function0<GroupMembersViewModel>) () -> {
        Context context = getContext();
        return new GroupMembersViewModel(context, R.layout.item_group_members, get_conversationId(), getContactProvider(), ChatService.instance.getConversationService2());
    });

    private final GroupMembersViewModel getViewModel() {
        Lazy lazy = this.viewModel$delegate;
        KProperty property = $$delegatedProperties[5];
        return (GroupMembersViewModel) lazy.getValue();
    }

    private final ChatConversationService get_service() {
        Lazy lazy = this._service$delegate;
        KProperty property = $$delegatedProperties[3];
        return (ChatConversationService) lazy.getValue();
    }

    private final ListView getListView() {
        return (ListView) this.listView$delegate.getValue(this, $$delegatedProperties[0]);
    }

    private final ContactProvider getContactProvider() {
        Lazy lazy = this.contactProvider$delegate;
        KProperty property = $$delegatedProperties[1];
        return (ContactProvider) lazy.getValue();
    }

    private final String get_conversationId() {
        Lazy lazy = this._conversationId$delegate;
        KProperty property = $$delegatedProperties[2];
        return (String) lazy.getValue();
    }

    private final ChatConversation get_conversation() {
        Lazy lazy = this._conversation$delegate;
        KProperty property = $$delegatedProperties[4];
        return (ChatConversation) lazy.getValue();
    }

    @Override
    @Nullable
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater != null ? inflater.inflate(R.layout.fragment_group_members, container, false) : null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getViewModel().bindListView((AbsListView) getListView());
        RxlifecycleKt.bindToLifecycle(getViewModel().observeMembers(), (LifecycleProvider) this).subscribe((Action1) new Action1<List<Contact>>() {
            @Override
            public void call(List<Contact> members) {
                getViewModel().setMembers(members);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getViewModel().refresh();
        refreshTitle();
    }

    @Override
    public void onCreateOptionsMenu(@Nullable Menu menu, @Nullable MenuInflater inflater) {
        // A one-to-one chat's members are fixed; only a group takes more members.
        Boolean locked = !get_conversation().isGroup();
        // The add menu is only offered when the flag is known and false
        if (locked != null && !locked.booleanValue() && inflater != null) {
            inflater.inflate(R.menu.menu_group_members, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        if (Intrinsics.areEqual(item != null ? Integer.valueOf(item.getItemId()) : null, Integer.valueOf(R.id.add))) {
            Iterable<Contact> iterable = (Iterable) getViewModel().getMembers();
            Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            for (Contact it : iterable) {
                collection.add(it.getEmail());
            }
            ContactSelectActivity.Companion.start((BaseFragment) this, this.requestCode, CollectionsKt.arrayListOf(new String[0]), CollectionsKt.arrayListOf(new String[0]), (ArrayList) (List) collection);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode && data != null) {
            Observable observable = getViewModel().addChatMembers(get_conversationId(), data.getStringArrayListExtra(ContactSelectFragment.EXTRA_SELECTED_EMAILS)).doOnSubscribe(new Action0() {
                @Override
                public final void call() {
                    UiUtils.setLoadingVisible((android.app.Activity) getActivity(), Boolean.valueOf(true));
                }
            }).doOnTerminate(new Action0() {
                @Override
                public final void call() {
                    UiUtils.setLoadingVisible((android.app.Activity) getActivity(), Boolean.valueOf(false));
                }
            }).observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkExpressionValueIsNotNull(observable, "viewModel.addChatMembers\u2026dSchedulers.mainThread())");
            bindSubscribe(observable, new Function1<Object, Unit>() {
                @Override
                public Unit invoke(Object it) {
                    Events.instance.fireEvent(new Events.AddChatMembersEvent());
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    return Unit.INSTANCE;
                }
            });
        }
    }

    @Override
    @Nullable
    protected String getTitle() {
        return getString(R.string.title_group_members, "(" + getViewModel().getMembers().size() + ")");
    }

    static {
        $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(GroupMembersFragment.class), "listView", "getListView()Landroid/widget/ListView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(GroupMembersFragment.class), "contactProvider", "getContactProvider()Lme/belrora/yoc/contact/model/ContactProvider;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(GroupMembersFragment.class), "_conversationId", "get_conversationId()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(GroupMembersFragment.class), "_service", "get_service()Lcom/seldatra/mmn/message/model/ChatConversationService;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(GroupMembersFragment.class), "_conversation", "get_conversation()Lme/belrora/yoc/support/db/models/ChatConversation;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(GroupMembersFragment.class), "viewModel", "getViewModel()Lcom/seldatra/mmn/message/ui/GroupMembersViewModel;"))};
        Companion = new Companion();
        EXTRA_CONVERSATION_URL = "conversationUrl";
    }

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final String getEXTRA_CONVERSATION_URL() {
            return EXTRA_CONVERSATION_URL;
        }

        @NotNull
        public final GroupMembersFragment newInstance(@NotNull String conversationUrl) {
            GroupMembersFragment fragment = new GroupMembersFragment();
            Bundle bundle = new Bundle();
            bundle.putString(getEXTRA_CONVERSATION_URL(), conversationUrl);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
