/*
 * Opens a message list for one of two sources: a stored conversation, keyed by a long local id, or
 * a single message, keyed by a string message id. Both launchers also pass the subject. onCreate
 * prefers the conversation id and falls back to the message id. It then picks the matching
 * EmailMessageListFragment factory and places the fragment in the content container.
 */
package me.belrora.yoc.message.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.message.attachment.MessageContactHelper;
import me.belrora.yoc.support.db.models.Conversation;
import me.belrora.yoc.support.db.models.Message;

public class MessageListActivity extends Activity {
    public static void startForConversation(Context activity, Conversation conversation) {
        Intent intent = new Intent(activity, MessageListActivity.class);
        intent.putExtra(EXTRA_CONVERSATION_ID, conversation.getConversationId());
        intent.putExtra(EXTRA_CONVERSATION_SUBJECT, conversation.getTopic());
        activity.startActivity(intent);
    }

    public static void startForMessage(Context activity, Message message) {
        Intent intent = new Intent(activity, MessageListActivity.class);
        intent.putExtra(EXTRA_MESSAGE_ID, message.getMessageId());
        intent.putExtra(EXTRA_CONVERSATION_SUBJECT, message.getSubject());
        activity.startActivity(intent);
    }

    /**
     * Extra keys shared by the two launchers and onCreate; renaming a key changes both the writing
     * and the reading side.
     */
    private static final String EXTRA_CONVERSATION_ID = "conversationId";
    private static final String EXTRA_MESSAGE_ID = "messageId";
    private static final String EXTRA_CONVERSATION_SUBJECT = "conversationSubject";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String subject = intent.getStringExtra(EXTRA_CONVERSATION_SUBJECT);
        // Blanks the action bar title; the subject is handed to the fragment instead.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
            supportActionBar.setTitle("");

        // -1 marks a missing conversation extra, so intents built by startForMessage take the else
        // branch.
        long conversationId = intent.getLongExtra(EXTRA_CONVERSATION_ID, -1);
        EmailMessageListFragment fragment = null;
        if (conversationId != -1) {
            Conversation conversation = ModuleRegistry.getMessageModule().getSyncService().find(conversationId);
            if (conversation == null) {
                // An id that no longer resolves through the sync service makes the launch throw
                // instead of showing an empty list.
                throw new IllegalArgumentException("conversation not found");
            }

            // When the last message can be replied to, the fragment also receives that message;
            // otherwise it gets only the id and subject.
            if (MessageContactHelper.isReplyable(conversation.getLastMessage()))
                fragment = EmailMessageListFragment.newInstanceWithAttachments(conversationId, subject,
                        conversation.getLastMessage());
            else
            fragment = EmailMessageListFragment.newInstanceForConversation(conversationId, subject);
        } else {
            String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
            if (messageId != null) {
                fragment = EmailMessageListFragment.newInstanceForMessage(messageId, subject);
            }
        }

        // If neither extra was present, no fragment is added and the content area stays empty.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
