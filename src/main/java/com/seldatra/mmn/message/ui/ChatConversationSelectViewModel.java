package com.seldatra.mmn.message.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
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

@Metadata(k = 1, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0T\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u000b\n\u0002\u0018\u0002\n\u0002\u0010\u000e\n\u0002\b\u0007\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010 \n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\n\u0002\u0010\u000b\n\0\u0018\u00002\u00020\u0001B\u0015\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J$\u0010\u001f\u001a\b\u0012\u0004\u0012\u00020!0 2\f\u0010\"\u001a\b\u0012\u0004\u0012\u00020!0#2\u0006\u0010$\u001a\u00020\u0018H\u0002J\u0006\u0010%\u001a\u00020&J\u001e\u0010'\u001a\u00020&2\f\u0010(\u001a\b\u0012\u0004\u0012\u00020\u00180\u00172\b\b\u0002\u0010)\u001a\u00020*R\u0016\u0010\u0007\u001a\n \t*\u0004\u0018\u00010\b0\bX\u0082\u0004\u00a2\u0006\u0002\n\0R*\u0010\f\u001a\u00020\u000b2\u0006\u0010\n\u001a\u00020\u000b8F@FX\u0086\u000e\u00a2\u0006\u0012\n\u0004\b\u0011\u0010\u0012\u001a\u0004\b\r\u0010\u000e\"\u0004\b\u000f\u0010\u0010R\u0011\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\b\n\0\u001a\u0004\b\u0013\u0010\u0014R\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\u0015\u0010\u0016R6\u0010\u0019\u001a\b\u0012\u0004\u0012\u00020\u00180\u00172\f\u0010\n\u001a\b\u0012\u0004\u0012\u00020\u00180\u00178F@FX\u0086\u000e\u00a2\u0006\u0012\n\u0004\b\u001e\u0010\u0012\u001a\u0004\b\u001a\u0010\u001b\"\u0004\b\u001c\u0010\u001d\u00a8\u0006+", d2 = {"Lcom/seldatra/mmn/message/ui/ChatConversationSelectViewModel;", "", "context", "Landroid/content/Context;", "contactProvider", "Lme/belrora/yoc/contact/model/ContactProvider;", "(Landroid/content/Context;Lme/belrora/yoc/contact/model/ContactProvider;)V", "_binder", "Lme/belrora/yoc/support/util/Binder;", "kotlin.jvm.PlatformType", "<set-?>", "Lcom/seldatra/mmn/message/ui/SearchItemAdapter;", "adapter", "getAdapter", "()Lcom/seldatra/mmn/message/ui/SearchItemAdapter;", "setAdapter", "(Lcom/seldatra/mmn/message/ui/SearchItemAdapter;)V", "adapter$delegate", "Lkotlin/properties/ReadWriteProperty;", "getContactProvider", "()Lme/belrora/yoc/contact/model/ContactProvider;", "getContext", "()Landroid/content/Context;", "Lrx/Observable;", "", "onItemSelectedOb", "getOnItemSelectedOb", "()Lrx/Observable;", "setOnItemSelectedOb", "(Lrx/Observable;)V", "onItemSelectedOb$delegate", "addTitleItem", "Ljava/util/ArrayList;", "Lcom/seldatra/mmn/message/ui/SearchItem;", "it", "", "dividerTitle", "release", "", "setSearchText", "searchTextOb", "allowEmpty", "", "app-compileProdEncryptedReleaseKotlin"})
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
    private static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) d.g.b.bb.a(new d.g.b.ao(d.g.b.bb.b(ChatConversationSelectViewModel.class), "onItemSelectedOb", "getOnItemSelectedOb()Lrx/Observable;")), (KProperty) d.g.b.bb.a(new d.g.b.ao(d.g.b.bb.b(ChatConversationSelectViewModel.class), "adapter", "getAdapter()Lcom/seldatra/mmn/message/ui/SearchItemAdapter;"))};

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
        @Metadata(k = 3, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\u0016\n\0\n\u0002\u0010\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\u00020\u0001*\u001c\u0012\u0018\u0012\u0016\u0012\u0004\u0012\u00020\u0004 \u0005*\n\u0012\u0004\u0012\u00020\u0004\u0018\u00010\u00030\u00030\u0002H\n\u00a2\u0006\u0002\b\u0006", d2 = {"<anonymous>", "", "Lme/belrora/yoc/support/util/rx/ObserveOf;", "Ljava/util/ArrayList;", "Lcom/seldatra/mmn/message/ui/SearchItem;", "kotlin.jvm.PlatformType", "invoke"})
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
                @Metadata(k = 3, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\u0014\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\u00020\u00012\u001a\u0010\u0002\u001a\u0016\u0012\u0004\u0012\u00020\u0004 \u0005*\n\u0012\u0004\u0012\u00020\u0004\u0018\u00010\u00030\u0003H\n\u00a2\u0006\u0002\b\u0006", d2 = {"<anonymous>", "", "it", "Ljava/util/ArrayList;", "Lcom/seldatra/mmn/message/ui/SearchItem;", "kotlin.jvm.PlatformType", "invoke"})
                final class AdapterUpdater
                extends Lambda
                implements Function1 {
                    @Override
                    public final Object invoke(Object object) {
                        this.updateAdapter((ArrayList)object);
                        return Unit.INSTANCE;
                    }

                    public final void updateAdapter(ArrayList<SearchItem> arrayList) {
                        ChatConversationSelectViewModel.this.getAdapter().setItems(d.b.l.j((Collection)arrayList));
                    }

                    AdapterUpdater() {
                        super(1);
                    }
                }

                observeOf.defineNext((Function1)new AdapterUpdater());
            }

            SearchResultsConsumer() {
                super(1);
            }
        }

        Observable<ArrayList<SearchItem>> observable2 = observable.map((Func1)SearchTextNormalizer.INSTANCE).flatMap((Func1)new Func1<String, Observable<ArrayList<SearchItem>>>(){

            @Override
            public Observable<ArrayList<SearchItem>> call(String input) {
                ChatConversationService chatConversationService = ChatService.instance.getConversationService();
                Observable observable;
                // Empty search text: list recent conversations unless allowEmpty asks for an empty result
                if (((CharSequence)input).length() == 0) {
                    if (allowEmpty) {
                        observable = Observable.just(new ArrayList());
                    } else {
                        observable = chatConversationService.getRecentConversations().map((Func1)new Func1<List<? extends ChatConversation>, ArrayList<SearchItem>>(){

                            @Override
                            @NotNull
                            public ArrayList<SearchItem> call(List<? extends ChatConversation> conversations) {
                                ChatConversationSelectViewModel chatConversationSelectViewModel = ChatConversationSelectViewModel.this;
                                Iterable iterable = (Iterable)conversations;
                                Collection collection = new ArrayList(d.b.l.a(iterable, 10));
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
                    observable = Observable.combineLatest(chatConversationService.searchConversations(input), ChatConversationSelectViewModel.this.getContactProvider().searchContacts(input, true), (Func2)new Func2<List<? extends ChatConversation>, List<? extends Contact>, ArrayList<SearchItem>>(){

                        @Override
                        @NotNull
                        public ArrayList<SearchItem> call(List<? extends ChatConversation> conversations, List<? extends Contact> contacts) {
                            ArrayList arrayList = new ArrayList();
                            ChatConversationSelectViewModel chatConversationSelectViewModel = ChatConversationSelectViewModel.this;
                            Iterable iterable = (Iterable)conversations;
                            Collection collection = new ArrayList(d.b.l.a(iterable, 10));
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
                            Collection contactCollection = new ArrayList(d.b.l.a(iterable, 10));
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
            arrayList.add(new SearchItem(dividerTitle, null, SearchItemAdapter.ItemType.Divider, null, null, 26, null));
            Iterable iterable = (Iterable)list;
            Collection collection = new ArrayList(d.b.l.a(iterable, 10));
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
