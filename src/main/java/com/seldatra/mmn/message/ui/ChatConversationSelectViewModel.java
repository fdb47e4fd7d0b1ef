package com.seldatra.mmn.message.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

import com.seldatra.mmn.R;
import com.seldatra.mmn.message.model.ChatConversationService;
import com.seldatra.mmn.message.model.ChatService;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.support.contact.ContactSearchKt;
import me.belrora.yoc.support.contact.ConversationSearchKt;
import me.belrora.yoc.support.db.models.ChatConversation;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.util.Binder;
import me.belrora.yoc.support.util.BinderKt;
import me.belrora.yoc.support.util.rx.ObserveOf;
import me.belrora.yoc.support.util.rx.RxExtensionsKt;
import me.belrora.yoc.support.util.rx.RxObserveKt;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public final class ChatConversationSelectViewModel {
    private final Binder binder;
    @NotNull
    private final Context context;
    @NotNull
    private final ContactProvider contactProvider;
    @NotNull
    private final ReadWriteProperty onItemSelectedObDelegate;
    @NotNull
    private final ReadWriteProperty adapterDelegate;
    private static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatConversationSelectViewModel.class), "onItemSelectedOb", "getOnItemSelectedOb()Lrx/Observable;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatConversationSelectViewModel.class), "adapter", "getAdapter()Lcom/seldatra/mmn/message/ui/SearchItemAdapter;"))};

    @NotNull
    public final Observable<String> getOnItemSelectedOb() {
        return (Observable) this.onItemSelectedObDelegate.getValue(this, delegatedProperties[0]);
    }

    public final void setOnItemSelectedOb(@NotNull Observable<String> observable) {
        Intrinsics.checkParameterIsNotNull(observable, "<set-?>");
        this.onItemSelectedObDelegate.setValue(this, delegatedProperties[0], observable);
    }

    @NotNull
    public final SearchItemAdapter getAdapter() {
        return (SearchItemAdapter) this.adapterDelegate.getValue(this, delegatedProperties[1]);
    }

    public final void setAdapter(@NotNull SearchItemAdapter searchItemAdapter) {
        Intrinsics.checkParameterIsNotNull(searchItemAdapter, "<set-?>");
        this.adapterDelegate.setValue(this, delegatedProperties[1], searchItemAdapter);
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    @NotNull
    public final ContactProvider getContactProvider() {
        return this.contactProvider;
    }

    public ChatConversationSelectViewModel(@NotNull Context context, @NotNull ContactProvider contactProvider) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(contactProvider, "contactProvider");
        this.context = context;
        this.contactProvider = contactProvider;
        this.binder = Binder.create();
        this.onItemSelectedObDelegate = Delegates.INSTANCE.notNull();
        this.adapterDelegate = Delegates.INSTANCE.notNull();
        this.setAdapter(new SearchItemAdapter(this.context));
        this.setOnItemSelectedOb(this.getAdapter().getOnItemSelectedOb());
    }

    public final void setSearchText(@NotNull Observable<String> observable, final boolean allowEmpty) {
        Intrinsics.checkParameterIsNotNull(observable, "searchTextOb");
        this.binder.clear();
        final class SearchResultsConsumer
        extends Lambda
        implements Function1 {
            @Override
            public final Object invoke(Object object) {
                this.accept((ObserveOf)object);
                return Unit.INSTANCE;
            }

            public final void accept(@NotNull ObserveOf<ArrayList<SearchItem>> observeOf) {
                Intrinsics.checkParameterIsNotNull(observeOf, "$receiver");
                final class AdapterUpdater
                extends Lambda
                implements Function1 {
                    @Override
                    public final Object invoke(Object object) {
                        this.updateAdapter((ArrayList)object);
                        return Unit.INSTANCE;
                    }

                    public final void updateAdapter(ArrayList<SearchItem> arrayList) {
                        ChatConversationSelectViewModel.this.getAdapter().setItems(CollectionsKt.toMutableList((Collection)arrayList));
                    }

                    AdapterUpdater() {
                        super(1);
                    }
                }

                observeOf.setNext((Function1)new AdapterUpdater());
            }

            SearchResultsConsumer() {
                super(1);
            }
        }

        Observable<ArrayList<SearchItem>> observable2 = observable.map((Func1)SearchTextNormalizer.INSTANCE).switchMap((Func1)new Func1<String, Observable<ArrayList<SearchItem>>>(){

            @Override
            public Observable<ArrayList<SearchItem>> call(String input) {
                ChatConversationService chatConversationService = ChatService.getConversationService();
                Observable observable;
                // Empty search text: list recent conversations unless allowEmpty asks for an empty result
                if (((CharSequence)input).length() == 0) {
                    if (allowEmpty) {
                        observable = Observable.just(new ArrayList());
                    } else {
                        observable = chatConversationService.allConversations_().map((Func1)new Func1<List<? extends ChatConversation>, ArrayList<SearchItem>>(){

                            @Override
                            @NotNull
                            public ArrayList<SearchItem> call(List<? extends ChatConversation> conversations) {
                                ChatConversationSelectViewModel chatConversationSelectViewModel = ChatConversationSelectViewModel.this;
                                Iterable iterable = (Iterable)conversations;
                                Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                                Iterator iterator = iterable.iterator();
                                while (iterator.hasNext()) {
                                    ChatConversation chatConversation = (ChatConversation)iterator.next();
                                    SearchItem searchItem = ConversationSearchKt.toSearchItem(chatConversation);
                                    collection.add(searchItem);
                                }
                                List<SearchItem> items = (List)collection;
                                String title = ChatConversationSelectViewModel.this.getContext().getString(R.string.lastest_chats);
                                Intrinsics.checkExpressionValueIsNotNull(title, "context.getString(R.string.lastest_chats)");
                                return chatConversationSelectViewModel.addTitleItem(items, title);
                            }
                        });
                    }
                } else {
                    Intrinsics.checkExpressionValueIsNotNull(input, "input");
                    observable = Observable.combineLatest(chatConversationService.searchConversationsOB(input), ChatConversationSelectViewModel.this.getContactProvider().searchContacts(input, true), (Func2)new Func2<List<? extends ChatConversation>, List<? extends Contact>, ArrayList<SearchItem>>(){

                        @Override
                        @NotNull
                        public ArrayList<SearchItem> call(List<? extends ChatConversation> conversations, List<? extends Contact> contacts) {
                            ArrayList arrayList = new ArrayList();
                            ChatConversationSelectViewModel chatConversationSelectViewModel = ChatConversationSelectViewModel.this;
                            Iterable iterable = (Iterable)conversations;
                            Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                            Iterator iterator = iterable.iterator();
                            while (iterator.hasNext()) {
                                ChatConversation chatConversation = (ChatConversation)iterator.next();
                                SearchItem searchItem = ConversationSearchKt.toSearchItem(chatConversation);
                                collection.add(searchItem);
                            }
                            List<SearchItem> conversationItems = (List)collection;
                            String conversationTitle = ChatConversationSelectViewModel.this.getContext().getString(R.string.lastest_chats);
                            Intrinsics.checkExpressionValueIsNotNull(conversationTitle, "context.getString(R.string.lastest_chats)");
                            ArrayList<SearchItem> conversationResults = chatConversationSelectViewModel.addTitleItem(conversationItems, conversationTitle);
                            iterable = (Iterable)contacts;
                            Collection contactCollection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                            iterator = iterable.iterator();
                            while (iterator.hasNext()) {
                                Contact contact = (Contact)iterator.next();
                                SearchItem searchItem = ContactSearchKt.toSearchItem(contact, ChatConversationSelectViewModel.this.getContactProvider());
                                contactCollection.add(searchItem);
                            }
                            List<SearchItem> contactItems = (List)contactCollection;
                            String contactTitle = ChatConversationSelectViewModel.this.getContext().getString(R.string.search_title_contact);
                            Intrinsics.checkExpressionValueIsNotNull(contactTitle, "context.getString(R.string.search_title_contact)");
                            ArrayList<SearchItem> contactResults = chatConversationSelectViewModel.addTitleItem(contactItems, contactTitle);
                            arrayList.addAll(conversationResults);
                            arrayList.addAll(contactResults);
                            return arrayList;
                        }
                    });
                }
                return observable;
            }
        });
        BinderKt.plusAssign(this.binder, RxObserveKt.bindTo(RxExtensionsKt.applyToMainThread(observable2), (Function1)new SearchResultsConsumer()));
    }

    private final ArrayList<SearchItem> addTitleItem(@NotNull List<SearchItem> list, @NotNull String dividerTitle) {
        ArrayList arrayList = new ArrayList();
        if (list.size() > 0) {
            // 26 is the mask of constructor arguments left at their defaults
            arrayList.add(new SearchItem(dividerTitle, null, SearchItemAdapter.ViewType.Divider, null, null));
            Iterable iterable = (Iterable)list;
            Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            Iterator iterator = iterable.iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                SearchItem searchItem = (SearchItem)next;
                collection.add(searchItem);
            }
            arrayList.addAll((List)collection);
        }
        return arrayList;
    }

    public final void release() {
        this.binder.clear();
    }
}
