/*
 * Starts a screen that holds one ConversationDocumentsListFragment, built from two string extras:
 * the data type, which is TYPE_MESSAGE or TYPE_CONVERSATION, and an id that is stored as a string
 * in both cases.
 */
package me.belrora.yoc.message.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;

public class ConversationDocumentsListActivity extends Activity {
    public static final String EXTRA_CONVERSATION_ID = "conversation_id";
    public static final String EXTRA_DATA_TYPE = "extra_data_type";

    public static final String TYPE_CONVERSATION = "extra_data_type_conversation";
    public static final String TYPE_MESSAGE = "extra_data_type_message";

    public static void startForMessage(String serverMessageId, Context context) {
        Intent intent = new Intent(context, ConversationDocumentsListActivity.class);
        intent.putExtra(EXTRA_DATA_TYPE, TYPE_MESSAGE);
        intent.putExtra(EXTRA_CONVERSATION_ID, serverMessageId);
        context.startActivity(intent);
    }

    public static void startForConversation(long localConversationId, Context context) {
        Intent intent = new Intent(context, ConversationDocumentsListActivity.class);
        intent.putExtra(EXTRA_DATA_TYPE, TYPE_CONVERSATION);
        // The local id is turned into a string, e.g. 42 becomes "42", because onCreate reads this
        // extra only with getStringExtra, which would return null for a long extra.
        intent.putExtra(EXTRA_CONVERSATION_ID, "" + localConversationId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra(EXTRA_CONVERSATION_ID);
        String dataType = getIntent().getStringExtra(EXTRA_DATA_TYPE);
        // Forwards both extras unchanged into the fragment's arguments.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, ConversationDocumentsListFragment.newInstance(id, dataType))
                .commit();
    }
}
