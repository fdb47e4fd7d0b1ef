/*
 * Shows the messages matching a search query in a list. attachList subscribes to the query stream
 * set through setQuerySource, switchMap runs a search for each query, and the results reach
 * setItems on the main thread; detachList clears that subscription. For each row, bindHolder fills
 * in subject, sender, avatar, date and snippet and hides the unread, count and star parts. It also
 * subscribes, through the row's Binder, to the message's seen and high-priority streams to update
 * the snippet and the progress indicator.
 */
package me.belrora.yoc.message.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.ui.SimpleListViewModel;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.contact.ui.invitation.ContactDisplayNames;
import me.belrora.yoc.message.attachment.MessageProvider;
import me.belrora.yoc.message.ui.MessageListActivity;
import me.belrora.yoc.message.ui.view.ConversationItemView;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.util.AppUtils;
import me.belrora.yoc.support.util.Binder;
import me.belrora.yoc.support.util.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * The adapter that backs the conversation list.
 */
public class ConversationListAdapter extends SimpleListViewModel<Message, ConversationItemView> {

  /**
   * Holds only the search subscription made in attachList; bindHolder's parameter of the same name
   * hides it.
   */
  private final Binder subscriptions = Binder.create();
  private final MessageProvider messageRepository;
  private final ContactProvider avatarResolver;
  /**
   * Receives queries from the source set in setQuerySource.
   */
  private final MutableValue<String> searchQuery = new MutableValue<>();

  public ConversationListAdapter(Context context, int defaultLayout, MessageProvider search, ContactProvider avatarResolver) {
    super(context, defaultLayout);
    messageRepository = search;
    this.avatarResolver = avatarResolver;
  }

  @Override
  public void attachList(AbsListView listView) {
    super.attachList(listView);

    subscriptions.add(searchQuery.observe()
        .switchMap(new Func1<String, Observable<List<Message>>>() {
          @Override
          public Observable<List<Message>> call(String query) {
            return searchConversations(query);
          }


          public Observable<List<Message>> searchConversations(String query) {
            // A blank query skips the repository and clears the list with an empty result.
            return StringUtils.isBlank(query) ? Observable.just(new ArrayList<Message>())
                : messageRepository.searchMessages(query);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<List<Message>>() {
          @Override
          public void call(List<Message> messages) {
            handleConversations(messages);
          }


          public void handleConversations(List<Message> messages) {
            setItems(messages);
          }
        })
    );
  }

  @Override
  public void detachList(AbsListView listView) {
    super.detachList(listView);

    // Ends the search subscription so a detached list receives no more results.
    subscriptions.clear();
  }

  public void setQuerySource(Observable<String> query) {
    searchQuery.assignSource(query);
  }


  @Override
  protected void bindHolder(final Message message, final ConversationItemView view,
                          final Binder subscriptions) {

    // Each bound message is handed to the repository's cache before display.
    messageRepository.cacheMessage(message);

    // Uses the subject unless it is null or exactly "winmail.dat"; in both of those cases the
    // extracted subject is shown.
    if (message.getSubject() != null && !message.getSubject().equals("winmail.dat")) {
      view.getSubjectTextView().setText(message.getSubject());
    } else {
      view.getSubjectTextView().setText(message.getExtractedSubject());
    }

    String contactName;
    if (message.getTag() == 2) {  // sent by me
      contactName = getContext().getString(R.string.me);
    } else {
      contactName = ContactDisplayNames.getDisplayName(message.getSender());
      // A blank display name shows the unknown string instead.
      if (StringUtils.isBlank(contactName)) {
        contactName = getContext().getString(R.string.unknown);
      }
    }

    // Count, unread marker and star are hidden and swiping is off for every row, whatever the
    // message.
    view.getCountSection().setVisibility(View.GONE);
    view.getContactNameTextView().setText(contactName);
    view.getAvatarView().setTitle(contactName);
    view.setSwipeEnabled(false);
    view.getUnreadView().setVisibility(View.GONE);
    view.getAvatarView().setEmail(message.getSender().getEmail());
    view.getAttachmentView().setVisibility(
        message.hasAttachments() ? View.VISIBLE : View.GONE);
    view.getSnippetTextView().setText(message.getSnippet());
    view.getStarView().setVisibility(View.GONE);


    // The sent date is passed to Date as milliseconds since the epoch.
    view.getDateTimeTextView().setText(
        AppUtils.formatDate(getContext(), new Date(message.getSentDate())));
    // The unseen state follows the message's read flag.
    view.setUnseen(!message.isRead());
    // A null snippet falls back to the HTML body with an "HTML: " prefix, or to an empty string
    // when that is also null.
    String snippet = message.getSnippet();
    if (snippet == null) {
      String html = message.readHtmlBody();
      if (html == null) html = "";
      else html = "HTML: " + html;
      view.getSnippetTextView().setText(html);
    } else {
      view.getSnippetTextView().setText(snippet);
    }

    // Re-applies the snippet on each seen emission: true shows the snippet with the same HTML
    // fallback as above, false empties the text.
    subscriptions.add(message.observeSeen()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Boolean>() {
          @Override
          public void call(Boolean hasSnippet) {
            showSnippet(hasSnippet);
          }


          public void showSnippet(Boolean hasSnippet) {
            if (hasSnippet) {
              String snippet = message.getSnippet();
              if (snippet == null) {
                String html = message.readHtmlBody();
                if (html == null) html = "";
                else html = "HTML: " + html;
                view.getSnippetTextView().setText(html);
              } else {
                view.getSnippetTextView().setText(snippet);
              }
            } else {
              view.getSnippetTextView().setText("");
            }
          }
        }));

    // While the stream is true the progress bar is visible and indeterminate; false hides it.
    subscriptions.add(message.observeHighPriority()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Boolean>() {
          @Override
          public void call(Boolean isSending) {
            showSendingState(isSending);
          }


          public void showSendingState(Boolean isSending) {
            view.getSendingProgress().setVisibility(isSending ? View.VISIBLE : View.GONE);
            view.getSendingProgress().setIndeterminate(isSending);
          }
        }));

    view.getAvatarView().setAvatarUrl(avatarResolver.getSmallAvatarUrl(message.getSender()));
  }

  @Override
  protected void onItemSelected(Message item, ConversationItemView listItemView, int position) {
    // Selecting a row opens MessageListActivity for that message.
    MessageListActivity.startForMessage(getContext(), item);
  }
}
