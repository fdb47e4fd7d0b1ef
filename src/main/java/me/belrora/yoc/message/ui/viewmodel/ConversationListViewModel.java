/*
 * Drives the inbox list. It subscribes to the provider's conversation stream for the current
 * source and tag, copies each emitted list into the adapter, and publishes loading, refresh,
 * emptiness, selection and error state through subjects that the screen observes. setCurrentItem
 * switches the filter: it resubscribes, clears the selection, resets the load-more end flag and
 * starts a refresh. Refresh and load-more run on the io scheduler and report back on the main
 * thread, and each clears its own busy flag on completion or on error. A long press enters
 * selection mode and toggles the row; a tap toggles the row in selection mode and otherwise
 * publishes it.
 */
package me.belrora.yoc.message.ui.viewmodel;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.app.ui.LongClickListView;
import me.belrora.yoc.app.ui.SimpleListViewModel;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.contact.ui.invitation.ContactDisplayNames;
import me.belrora.yoc.message.attachment.ConversationProvider;
import me.belrora.yoc.message.attachment.MessageProvider;
import me.belrora.yoc.message.ui.view.ConversationItemView;
import me.belrora.yoc.support.db.models.Conversation;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.util.AppUtils;
import me.belrora.yoc.support.util.Binder;
import me.belrora.yoc.support.util.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The inbox list: the conversations of all sources, of one source, or the messages of one folder
 * tag, as {@link ConversationProvider} keeps them, with refresh, load more and a selection mode
 * for deleting or marking conversations seen.
 */
public class ConversationListViewModel extends SimpleListViewModel<Conversation, ConversationItemView> {

  private final ConversationProvider conversationProvider;
  private final MessageProvider messageProvider;
  private final ContactProvider contactProvider;
  private final Account account;

  /**
   * It starts as false so getValue in loadMore never unboxes a null. selectionMode starts as false
   * for the same reason in handleLongClick and onItemSelected.
   */
  private final BehaviorSubject<Boolean> loadingMore = BehaviorSubject.create(false);
  private final BehaviorSubject<Boolean> refreshing = BehaviorSubject.create(false);
  /**
   * It becomes true once a load-more returns zero items, and setCurrentItem resets it to false for
   * the new filter.
   */
  private final BehaviorSubject<Boolean> loadMoreCompleted = BehaviorSubject.create(false);
  /**
   * It has no initial value, so observers see nothing until the first list arrives.
   */
  private final BehaviorSubject<Boolean> hasItem = BehaviorSubject.create();
  private final BehaviorSubject<Boolean> selectionMode = BehaviorSubject.create(false);
  /**
   * It has no initial value. The first emission comes from a selection change or from
   * setSelectionMode(false).
   */
  private final BehaviorSubject<List<Conversation>> selection = BehaviorSubject.create();
  /**
   * Publish subjects replay nothing, so a tap or an error emitted before the screen subscribes is
   * not seen by it.
   */
  private final PublishSubject<Conversation> selectedConversation = PublishSubject.create();
  private final PublishSubject<Throwable> errors = PublishSubject.create();

  /**
   * Compared by identity: drafts and single messages are conversations without an id.
   */
  private final Set<Conversation> selectedItems =
      Collections.newSetFromMap(new IdentityHashMap<Conversation, Boolean>());

  /**
   * This is the filter the constructor observes first: every source and no folder tag.
   */
  private String sourceId = "";
  private int tag = ConversationProvider.NO_TAG;
  /**
   * It is kept so that observeList can drop the previous filter's stream before it subscribes to
   * the new one.
   */
  private Subscription listSubscription;

  public ConversationListViewModel(Context context, int defaultLayout,
                                   ConversationProvider conversationProvider,
                                   MessageProvider messageProvider,
                                   ContactProvider contactProvider,
                                   Account account) {
    super(context, defaultLayout);
    this.conversationProvider = conversationProvider;
    this.messageProvider = messageProvider;
    this.contactProvider = contactProvider;
    this.account = account;
    // The list stream is subscribed first. The count from loadDB is ignored, and only its errors
    // are passed on, through the errors subject.
    observeList();
    // There is no observeOn here, so an error from the database load reaches the errors subject on
    // an io thread.
    conversationProvider.loadDB()
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<Integer>() {
          @Override
          public void call(Integer count) {
          }
        }, errorHandler());
  }

  /**
   * Each call returns a new listener, and a swipe refresh always asks for the progress indicator.
   */
  public SwipeRefreshLayout.OnRefreshListener refreshSubject() {
    return new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refresh(true);
      }
    };
  }

  public View.OnClickListener loadMoreClicks() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadMore();
      }
    };
  }

  public Observable<Boolean> getIsLoadingMore$() {
    return loadingMore.asObservable();
  }

  public Observable<Boolean> getIsRefreshing$() {
    return refreshing.asObservable();
  }

  public Observable<Boolean> getIsLoadMoreCompleted$() {
    return loadMoreCompleted.asObservable();
  }

  public Observable<Boolean> hasItem() {
    return hasItem.asObservable();
  }

  public Observable<Boolean> selectionModeChanges() {
    // Repeated values are dropped. For example, setSelectionMode(false) while the mode is already
    // off emits nothing new.
    return selectionMode.distinctUntilChanged();
  }

  /**
   * Rows tapped outside the selection mode.
   */
  public Observable<Conversation> selectedConversations() {
    return selectedConversation.asObservable();
  }

  /**
   * The selected rows, after each change of the selection.
   */
  public Observable<List<Conversation>> conversationsChanged() {
    return selection.asObservable();
  }

  public Observable<Void> messageChanges() {
    return messageProvider.observeChanges();
  }

  public Observable<Throwable> errors() {
    return errors.asObservable();
  }

  /**
   * Shows one source ("" for all) and one folder tag ({@link ConversationProvider#NO_TAG} for the
   * conversations); a folder list is first filled from the database and the server.
   */
  public void setCurrentItem(String sourceId, int tag) {
    this.sourceId = sourceId;
    this.tag = tag;
    setSelectionMode(false);
    // This is reset so that the new filter's list can offer load more again.
    loadMoreCompleted.onNext(false);
    // Resubscribes with the new source and tag. observeList unsubscribes the old stream itself.
    observeList();
    if (tag != ConversationProvider.NO_TAG) {
      loadMore();
    }
    refresh(true);
  }

  public void refreshNew() {
    refresh(false);
  }

  public void refresh(boolean showProgress) {
    // refreshNew passes false, so the indicator stays hidden. In either case the flag ends as
    // false on completion or on error.
    refreshing.onNext(showProgress);
    // The emitted count is ignored; only the end of the stream matters here.
    conversationProvider.refreshO(sourceId, tag)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Integer>() {
          @Override
          public void call(Integer count) {
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            refreshing.onNext(false);
            errors.onNext(throwable);
          }
        }, new Action0() {
          @Override
          public void call() {
            refreshing.onNext(false);
          }
        });
  }

  /**
   * Does nothing while a load is running. For example, two quick taps on load more start one
   * request, because the second tap sees loadingMore as true and returns.
   */
  private void loadMore() {
    if (loadingMore.getValue()) {
      return;
    }
    loadingMore.onNext(true);
    conversationProvider.loadMoreO(sourceId, tag)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Integer>() {
          @Override
          public void call(Integer count) {
            // A count of 0 marks the end of the list. Any other count, such as 20, sets the flag
            // back to false.
            loadMoreCompleted.onNext(count == 0);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            loadingMore.onNext(false);
            errors.onNext(throwable);
          }
        }, new Action0() {
          @Override
          public void call() {
            loadingMore.onNext(false);
          }
        });
  }

  private void observeList() {
    if (listSubscription != null) {
      listSubscription.unsubscribe();
    }
    listSubscription = conversationProvider.getConversationsO(sourceId, tag)
        .map(new Func1<List<Conversation>, List<Conversation>>() {
          @Override
          public List<Conversation> call(List<Conversation> conversations) {
            // Each emission is copied into a new list, so the adapter holds its own list rather
            // than the one the provider emitted.
            return new ArrayList<>(conversations);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<List<Conversation>>() {
          @Override
          public void call(List<Conversation> conversations) {
            setItems(conversations);
            // This follows every emitted list, so a filter with no conversations gives false.
            hasItem.onNext(!conversations.isEmpty());
          }
        }, errorHandler());
  }

  private Action1<Throwable> errorHandler() {
    return new Action1<Throwable>() {
      @Override
      public void call(Throwable throwable) {
        // Errors are forwarded on whatever thread they arrive on.
        errors.onNext(throwable);
      }
    };
  }

  public void attachListView(LongClickListView listView, boolean loadIndicator) {
    attachList(listView, loadIndicator);
  }

  public void detachListView(LongClickListView listView) {
    detachList(listView);
  }

  public void setSelectionMode(boolean enabled) {
    // Turning the mode off clears the selection and emits an empty list. Turning it on keeps the
    // current selection. Rows are redrawn in both cases so that their marks update.
    if (!enabled) {
      selectedItems.clear();
      selection.onNext(new ArrayList<Conversation>());
    }
    selectionMode.onNext(enabled);
    notifyDataSetChanged();
  }

  public void selectAllItems() {
    // Adds every row the adapter holds now. The identity set keeps an already selected row from
    // being added twice.
    selectedItems.addAll(getItems());
    selectionChanged();
  }

  public void deleteSelected() {
    // The selection is copied before setSelectionMode(false) clears it. Otherwise the provider
    // would receive an empty array.
    List<Conversation> conversations = new ArrayList<>(selectedItems);
    setSelectionMode(false);
    conversationProvider.delete(conversations.toArray(new Conversation[conversations.size()]));
  }

  public void markSelectedSeen() {
    List<Conversation> conversations = new ArrayList<>(selectedItems);
    setSelectionMode(false);
    conversationProvider.markAllSeen(conversations.toArray(new Conversation[conversations.size()]));
    notifyDataSetChanged();
  }

  private void selectionChanged() {
    selection.onNext(new ArrayList<>(selectedItems));
    notifyDataSetChanged();
  }

  private void toggleSelection(Conversation conversation) {
    // remove returns false when the row was not selected, so one call both unselects a selected
    // row and selects an unselected one.
    if (!selectedItems.remove(conversation)) {
      selectedItems.add(conversation);
    }
    selectionChanged();
  }

  @Override
  protected boolean handleLongClick(Conversation conversation, ConversationItemView view, int position) {
    // Selection mode is switched on only if it is off. The pressed row is then toggled, so a long
    // press on a selected row unselects it.
    if (!selectionMode.getValue()) {
      selectionMode.onNext(true);
    }
    toggleSelection(conversation);
    return true;
  }

  @Override
  protected void onItemSelected(Conversation conversation, ConversationItemView view, int index) {
    if (selectionMode.getValue()) {
      toggleSelection(conversation);
    } else {
      selectedConversation.onNext(conversation);
    }
  }

  @Override
  protected void bindHolder(final Conversation conversation, final ConversationItemView view, Binder binder) {
    final Message message = conversation.getLastMessage();
    // Without a last message, nothing in the row is set.
    if (message == null) {
      return;
    }
    messageProvider.cacheMessage(message);

    String contactName;
    // The tag is checked for null first, because comparing a null Integer with 2 would unbox it
    // and throw.
    if (message.getTag() != null && message.getTag() == 2) {  // sent by me
      contactName = getContext().getString(R.string.me);
    } else {
      contactName = ContactDisplayNames.getDisplayName(message.getSender());
      // A blank display name falls back to the unknown label.
      if (StringUtils.isBlank(contactName)) {
        contactName = getContext().getString(R.string.unknown);
      }
    }
    view.getContactNameTextView().setText(contactName);
    view.getAvatarView().setTitle(contactName);
    if (message.getSender() != null) {
      view.getAvatarView().setEmail(message.getSender().getEmail());
      view.getAvatarView().setAvatarUrl(contactProvider.getSmallAvatarUrl(message.getSender()));
    }

    String subject = StringUtils.isBlank(message.getSubject())
        ? getContext().getString(R.string.no_subject) : message.getSubject();
    // The count is the size of the conversation's message list, for example 1 for a single-message
    // or draft wrapper.
    view.setSubjectAndCount(subject, conversation.getMessages().size());
    view.getSnippetTextView().setText(message.getSnippet());
    view.getDateTimeTextView().setText(
        AppUtils.formatDate(getContext(), new Date(conversation.getLastSentTimestamp())));
    view.getAttachmentView().setVisibility(message.hasAttachments() ? View.VISIBLE : View.GONE);
    view.getStarView().setVisibility(conversation.isArchivedTrue() ? View.VISIBLE : View.GONE);
    view.getUnreadView().setVisibility(View.GONE);
    // A row is unseen when its last message is unread or countMessages is above zero. For example,
    // a read last message with a count of 2 still shows as unseen.
    view.setUnseen(!message.isRead() || conversation.countMessages() > 0);
    view.setSwipeEnabled(false);
    // The identity set decides the mark, so only the same conversation object shows as selected,
    // even if another object would be equal to it.
    view.setMarkSelected(selectedItems.contains(conversation));

    // Both live subscriptions are added to the binder passed in rather than kept by this view
    // model.
    binder.add(message.observeStatus()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Integer>() {
          @Override
          public void call(Integer state) {
            // STATUS_1 shows an indeterminate progress bar and STATUS_2 shows the failure mark. A
            // null or any other state hides both.
            boolean sending = state != null && state == Message.STATUS_1;
            view.getSendingProgress().setVisibility(sending ? View.VISIBLE : View.GONE);
            view.getSendingProgress().setIndeterminate(sending);
            view.getSendFailView().setVisibility(
                state != null && state == Message.STATUS_2 ? View.VISIBLE : View.GONE);
          }
        }));
    binder.add(message.observeSeen()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Boolean>() {
          @Override
          public void call(Boolean seen) {
            // On a seen change only the snippet is set again; the emitted seen value itself is not
            // used.
            view.getSnippetTextView().setText(message.getSnippet());
          }
        }));
  }
}
