/*
 * Loads the documents attached to either a whole conversation or a single message, for use by the
 * shared document-list view model. loadItems collects the messages from the repository that
 * matches dataType and asks the document repository for their documents. syncItems returns an
 * empty stream, so this list has no remote sync step.
 */
package me.belrora.yoc.message.ui.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.document.ui.viewmodel.DocumentListViewModel;
import me.belrora.yoc.message.attachment.ConversationProvider;
import me.belrora.yoc.message.attachment.MessageProvider;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.db.models.Message;

import rx.Observable;

public class MessageItemLoader extends DocumentListViewModel{
    private final ConversationProvider conversationRepo;
    private final MessageProvider messageRepo;

    private final String id;
    private final String dataType;

    public MessageItemLoader(Context context, int pageSize, boolean multiSelectEnabled,
                             List<Long> initialSelection, String dataType, String id,
                             DocumentProvider documentProvider,
                             ConversationProvider conversationRepo,
                             MessageProvider messageRepo,
                             DaoSession daoSession) {

        super(context, pageSize, documentProvider, multiSelectEnabled, false, false, initialSelection, null, daoSession);
        this.id = id;
        this.dataType = dataType;
        this.conversationRepo = conversationRepo;
        this.messageRepo = messageRepo;
    }

    @Override
    protected Observable<List<Document>> loadItems() {
        List<Message> messages = new ArrayList<>();

        // The conversation type parses id as a numeric conversation id, so a non-numeric id throws
        // NumberFormatException. Any other type looks id up as a message id.
        if (dataType.equals("extra_data_type_conversation")) {
            messages.addAll(conversationRepo.find(Long.parseLong(id)).getMessages());
        }
        else {
            messages.add(messageRepo.findByMessageId(id));
        }

        return repository.loadDocumentsForMessages(messages);
    }

    @Override
    protected Observable<Integer> syncItems() {
        return Observable.empty();
    }
}
