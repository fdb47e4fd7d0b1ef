/*
 * Lists the messages found for one email and opens a message on tap. loadMessages stores the email
 * as the query before attaching the list, because the loading hook showLoading fetches with that
 * query. showLoading replaces the items, ends the loading state and reports whether the result is
 * empty. Each bound row caches its message and fills in subject, date, a body preview and the
 * attachment icon.
 */
package me.belrora.yoc.contact.ui.invitation;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Date;
import java.util.List;

import me.belrora.yoc.app.ui.SimpleListViewModel;
import me.belrora.yoc.contact.ui.view.ContactMessageItemView;
import me.belrora.yoc.message.attachment.MessageProvider;
import me.belrora.yoc.message.ui.MessageListActivity;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.util.AppUtils;
import me.belrora.yoc.support.util.Binder;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * Adapter that display a list of message from a particular contact
 */
public class ContactMessageAdapter extends SimpleListViewModel<Message, ContactMessageItemView> {

    private final Binder subscriptions = Binder.create();
    private final MessageProvider messageRepository;
    /**
     * A BehaviorSubject, so a late subscriber still learns whether the last load was empty.
     */
    private final BehaviorSubject<Boolean> emptyState = BehaviorSubject.create();
    private String query;

    public ContactMessageAdapter(Context context, int listItemLayoutRes, MessageProvider messageRepository) {
        super(context, listItemLayoutRes);
        this.messageRepository = messageRepository;
    }

    /**
     * The query must be set before attaching, since the load started through showLoading reads it.
     */
    public void loadMessages(ListView listView, String email) {
        this.query = email;
        attachList(listView);
    }

    /**
     * @return Observable that emits indicator signal for empty state
     */
    public Observable<Boolean> updateHeaderCount() {
        return emptyState.asObservable();
    }

    @Override
    public void showLoading() {
        super.showLoading();

        // On success the items are replaced, loading stops, load-more is enabled and emptyState
        // reports a zero-size result. On error only the loading state ends; items and emptyState
        // stay as they were.
        final Subscription subscription = messageRepository.loadMessagesForAccount(query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Message>>() {
                    @Override
                    public void call(List<Message> messages) {
                        setItems(messages);
                        emitLoading(false);
                        emitLoadMore(true);
                        emptyState.onNext(messages.size() == 0);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        emitLoading(false);
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void detachList(AbsListView list) {
        super.detachList(list);
        // Clearing ends any load still in flight when the list goes away.
        subscriptions.clear();
    }

    @Override
    protected void bindHolder(final Message message, final ContactMessageItemView view, final Binder binder) {
        // Every bind caches the message, including rebinds of the same row.
        messageRepository.cacheMessage(message);

        view.getTitleView().setText(message.getSubject());
        view.getSentDateView().setText(AppUtils.formatDate(getContext(), new Date(message.getSentDate())));

        // The sender is resolved before the body state is read. The subscription goes to the
        // row binder, so it ends when the row is rebound.
        message.getSender();
        // hasBody is evaluated once, when the row is bound, not when the subscriber runs.
        binder.add(Observable.just(message.hasBody())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean loaded) {

                        if (loaded) {
                            String preview = message.getSnippet();
                            if (preview == null) {
                                // The preview falls back in order: snippet; then the HTML body
                                // prefixed with "HTML: "; then an empty string when that body is
                                // null too. A message without a loaded body always shows an empty
                                // subtitle.
                                String text = message.readHtmlBody() == null ? "" : "HTML: " + message.readHtmlBody();
                                view.getSubtitle().setText(text);
                            } else {
                                view.getSubtitle().setText(preview);
                            }
                        } else {
                            view.getSubtitle().setText("");
                        }

                        // The attachment icon is set on every bind, so a reused row never keeps
                        // another message's icon.
                        view.getAttachmentView().setVisibility(message.hasAttachments() ? View.VISIBLE : View.GONE);
                    }
                }));
    }

    @Override
    protected void onItemSelected(Message model, ContactMessageItemView holder, int position) {
        MessageListActivity.startForMessage(getContext(), model);
    }
}
