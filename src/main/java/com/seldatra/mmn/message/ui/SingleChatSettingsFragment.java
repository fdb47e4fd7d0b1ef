package com.seldatra.mmn.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.seldatra.mmn.R;
import com.seldatra.mmn.message.model.ChatConversationService;
import com.seldatra.mmn.message.model.ChatConversationUtilsKt;
import com.seldatra.mmn.message.model.ChatService;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.contact.ui.ContactProfileActivity;
import me.belrora.yoc.support.db.models.ChatConversation;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.view.ViewBinder;
import me.belrora.yoc.support.view.custom.ContactAvatarView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

public final class SingleChatSettingsFragment extends BaseFragment {
    private final kotlin.Lazy viewModelLazy;
    private final kotlin.Lazy conversationLazy;
    private final kotlin.Lazy memberLazy;
    private final ReadOnlyProperty avatarViewDelegate;
    private final ReadOnlyProperty contactNameViewDelegate;
    private final ReadOnlyProperty addMembersViewDelegate;
    private final ReadOnlyProperty membersItemViewDelegate;
    private final int REQUEST_CODE_FOR_SELECT_CONTACTS;
    private final String conversationUrlKey;
    public static final Companion Companion;
    @NotNull
    private static String EXTRA_CONVERSATION_URL;
    private static final KProperty[] $$delegatedProperties;

    @Override
    @Nullable
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater != null?inflater.inflate(R.layout.fragment_single_chat_settings, container, false):null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Display name computed with the default value of the flag argument
        String name = ChatConversationUtilsKt.displayNameInChat$default(this.getMember(), false, 1, (Object)null);
        ContactAvatarView.AvatarModel avatarModel = new ContactAvatarView.AvatarModel();
        avatarModel.title = name;
        avatarModel.email = this.getMember().getEmail();
        avatarModel.avatarUrl = ModuleRegistry.getContactModule().getContactProvider().getAvatarUrl(this.getMember());
        this.getAvatarView().setAvatarModel(avatarModel);
        this.getContactNameView().setText((CharSequence)name);
        Observable addMembersClicks = RxView.clicks((View)this.getAddMembersView()).map((Func1)AddMembersClickMapper.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(addMembersClicks, "RxView.clicks(this).map { Unit }");
        this.bindSubscribe(addMembersClicks, (Function1)(new Function1() {
            @Override
            public Object invoke(Object value) {
                this.onAddMembersClicked((Unit)value);
                return Unit.INSTANCE;
            }

            public final void onAddMembersClicked(@NotNull Unit it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                ContactSelectActivity.Companion contactSelect = ContactSelectActivity.Companion;
                BaseFragment fragment = SingleChatSettingsFragment.this;
                int requestCode = SingleChatSettingsFragment.access$getREQUEST_CODE_FOR_SELECT_CONTACTS$p(SingleChatSettingsFragment.this);
                ArrayList firstEmptyList = CollectionsKt.arrayListOf(new String[0]);
                ArrayList secondEmptyList = CollectionsKt.arrayListOf(new String[0]);
                String memberEmail = SingleChatSettingsFragment.access$getMember$p(SingleChatSettingsFragment.this).getEmail();
                Intrinsics.checkExpressionValueIsNotNull(memberEmail, "member.email");
                contactSelect.start(fragment, requestCode, firstEmptyList, secondEmptyList, CollectionsKt.arrayListOf(new String[]{memberEmail}));
            }
        }));
        Observable membersItemClicks = RxView.clicks((View)this.getMembersItemView()).map((Func1)MembersItemClickMapper.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(membersItemClicks, "RxView.clicks(this).map { Unit }");
        this.bindSubscribe(membersItemClicks, (Function1)(new Function1() {
            @Override
            public Object invoke(Object value) {
                this.onMembersItemClicked((Unit)value);
                return Unit.INSTANCE;
            }

            public final void onMembersItemClicked(@NotNull Unit it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                ContactProfileActivity.start(SingleChatSettingsFragment.this.getContext(), SingleChatSettingsFragment.access$getMember$p(SingleChatSettingsFragment.this));
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == -1 && requestCode == this.REQUEST_CODE_FOR_SELECT_CONTACTS && data != null) {
            ArrayList<String> emails = ((Intent)data).getStringArrayListExtra(ContactSelectFragment.EXTRA_SELECTED_EMAILS);
            emails.add(this.getMember().getEmail());
            SingleChatSettingsViewModel viewModel = this.getViewModel();
            List emailList = (List)emails;
            Intrinsics.checkExpressionValueIsNotNull(emailList, "emails");
            Observable addMembersRequest = viewModel.addChatMembers(emailList).doOnSubscribe((Action0) (new Action0() {
                @Override
                public final void call() {
                    UiUtils.setLoadingVisible((android.app.Activity) (SingleChatSettingsFragment.this.getActivity()), Boolean.valueOf(true));
                }
            })).doOnTerminate((Action0) (new Action0() {
                @Override
                public final void call() {
                    UiUtils.setLoadingVisible((android.app.Activity) (SingleChatSettingsFragment.this.getActivity()), Boolean.valueOf(false));
                }
            })).observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkExpressionValueIsNotNull(addMembersRequest, "viewModel.addChatMembers\u2026dSchedulers.mainThread())");
            Subscription subscription = (Subscription)this.bindSubscribe(addMembersRequest, (Function1)(new Function1() {
                @Override
                public Object invoke(Object value) {
                    this.onChatMembersAdded((ChatConversation)value);
                    return Unit.INSTANCE;
                }

                public final void onChatMembersAdded(ChatConversation it) {
                    CharSequence conversationKey = (CharSequence)it.getConversationKey();
                    boolean keyIsBlank;
                    if(conversationKey != null && !StringsKt.isBlank(conversationKey)) {
                        keyIsBlank = false;
                    } else {
                        keyIsBlank = true;
                    }

                    if(keyIsBlank) {
                        UiUtils.toast(SingleChatSettingsFragment.this.getContext(), "Invite members failed.");
                    } else {
                        Events events = Events.instance;
                        Events.SingleChatToGroupChatEvent event = new Events.SingleChatToGroupChatEvent(it.getConversationKey());
                        events.fireEvent(event);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(SingleChatSettingsFragment.access$getConversationUrlKey$p(SingleChatSettingsFragment.this), it.getConversationKey());
                        SingleChatSettingsFragment.this.getActivity().setResult(-1, resultIntent);
                        SingleChatSettingsFragment.this.getActivity().finish();
                    }

                }
            }));
        }

    }

    @Override
    @Nullable
    protected String getTitle() {
        return this.getString(R.string.title_single_chat);
    }

    private final SingleChatSettingsViewModel getViewModel() {
        Lazy lazy = this.viewModelLazy;
        KProperty property = $$delegatedProperties[0];
        return (SingleChatSettingsViewModel)lazy.getValue();
    }

    private final ChatConversation getConversation() {
        Lazy lazy = this.conversationLazy;
        KProperty property = $$delegatedProperties[1];
        return (ChatConversation)lazy.getValue();
    }

    private final Contact getMember() {
        Lazy lazy = this.memberLazy;
        KProperty property = $$delegatedProperties[2];
        return (Contact)lazy.getValue();
    }

    private final ContactAvatarView getAvatarView() {
        return (ContactAvatarView)this.avatarViewDelegate.getValue(this, $$delegatedProperties[3]);
    }

    private final TextView getContactNameView() {
        return (TextView)this.contactNameViewDelegate.getValue(this, $$delegatedProperties[4]);
    }

    private final TextView getAddMembersView() {
        return (TextView)this.addMembersViewDelegate.getValue(this, $$delegatedProperties[5]);
    }

    private final RelativeLayout getMembersItemView() {
        return (RelativeLayout)this.membersItemViewDelegate.getValue(this, $$delegatedProperties[6]);
    }

    static {
        Companion = new Companion((DefaultConstructorMarker)null);
        EXTRA_CONVERSATION_URL = "conversationUrl";
        $$delegatedProperties = new KProperty[]{
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SingleChatSettingsFragment.class), "viewModel", "getViewModel()Lcom/seldatra/mmn/message/ui/SingleChatSettingsViewModel;")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SingleChatSettingsFragment.class), "conversation", "getConversation()Lme/belrora/yoc/support/db/models/ChatConversation;")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SingleChatSettingsFragment.class), "member", "getMember()Lme/belrora/yoc/support/db/models/Contact;")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SingleChatSettingsFragment.class), "avatarView", "getAvatarView()Lme/belrora/yoc/support/view/custom/ContactAvatarView;")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SingleChatSettingsFragment.class), "contactNameView", "getContactNameView()Landroid/widget/TextView;")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SingleChatSettingsFragment.class), "addMembersView", "getAddMembersView()Landroid/widget/TextView;")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SingleChatSettingsFragment.class), "membersItemView", "getMembersItemView()Landroid/widget/RelativeLayout;"))};
        EXTRA_CONVERSATION_URL = "conversationUrl";
    }

    public SingleChatSettingsFragment() {
        this.viewModelLazy = LazyKt.lazy((Function0)ViewModelFactory.INSTANCE);
        this.conversationLazy = LazyKt.lazy((Function0)new ConversationProvider());
        this.memberLazy = LazyKt.lazy((Function0)new MemberProvider());
        this.avatarViewDelegate = ViewBinder.bindView(this, R.id.avatarView);
        this.contactNameViewDelegate = ViewBinder.bindView(this, R.id.contactNameView);
        this.addMembersViewDelegate = ViewBinder.bindView(this, R.id.addMembersItem);
        this.membersItemViewDelegate = ViewBinder.bindView(this, R.id.membersItem);
        this.REQUEST_CODE_FOR_SELECT_CONTACTS = 1024;
        this.conversationUrlKey = "conversationUrl";
    }

    // Accessors used by the lambda classes and the companion
    public static final int access$getREQUEST_CODE_FOR_SELECT_CONTACTS$p(SingleChatSettingsFragment $this) {
        return $this.REQUEST_CODE_FOR_SELECT_CONTACTS;
    }

    @NotNull
    public static final Contact access$getMember$p(SingleChatSettingsFragment $this) {
        return $this.getMember();
    }

    @NotNull
    public static final String access$getEXTRA_CONVERSATION_URL$cp() {
        return EXTRA_CONVERSATION_URL;
    }

    @NotNull
    public static final String access$getConversationUrlKey$p(SingleChatSettingsFragment $this) {
        return $this.conversationUrlKey;
    }

    @NotNull
    public static final ChatConversation access$getConversation$p(SingleChatSettingsFragment $this) {
        return $this.getConversation();
    }

    public static final class Companion {
        @NotNull
        public final String getEXTRA_CONVERSATION_URL() {
            return SingleChatSettingsFragment.access$getEXTRA_CONVERSATION_URL$cp();
        }

        @NotNull
        public final SingleChatSettingsFragment newInstance(@NotNull String url) {
            Intrinsics.checkParameterIsNotNull(url, "url");
            SingleChatSettingsFragment fragment = new SingleChatSettingsFragment();
            Bundle args = new Bundle();
            args.putString(this.getEXTRA_CONVERSATION_URL(), url);
            fragment.setArguments(args);
            return fragment;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    final class ConversationProvider extends Lambda implements Function0 {
        @NotNull
        public final ChatConversation loadConversation() {
            String id = SingleChatSettingsFragment.this.getArguments().getString(SingleChatSettingsFragment.Companion.getEXTRA_CONVERSATION_URL());
            ChatConversationService conversationService = ChatService.instance.getConversationService2();
            Intrinsics.checkExpressionValueIsNotNull(id, "id");
            ChatConversation conversation = conversationService.findConversation(id, true);
            if (conversation == null) {
                Intrinsics.throwNpe();
            }
            return conversation;
        }

        @Override
        public Object invoke() {
            return loadConversation();
        }

        ConversationProvider() {
            super(0);
        }
    }

    final class MemberProvider extends Lambda implements Function0 {
        @NotNull
        public final Contact loadMember() {
            return (Contact)CollectionsKt.first(ChatConversationUtilsKt.otherMembers(SingleChatSettingsFragment.access$getConversation$p(SingleChatSettingsFragment.this)));
        }

        @Override
        public Object invoke() {
            return loadMember();
        }

        MemberProvider() {
            super(0);
        }
    }
}
