/*
 * Shows the attachments of a message or a conversation in a ListView. newInstance stores the id
 * and data type as arguments, and onCreateView inflates the layout and binds the list field.
 * onActivityCreated builds a MessageItemLoader from those arguments and the registry's document,
 * sync and message services, then attaches it to the list. onDestroyView detaches the loader
 * before unbinding the view.
 */
package me.belrora.yoc.message.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.document.ui.viewmodel.DocumentListViewModel;
import me.belrora.yoc.message.ui.adapter.MessageItemLoader;
import me.belrora.yoc.support.db.DatabaseManager;

public class ConversationDocumentsListFragment extends BaseFragment {
    /**
     * Created in onActivityCreated; onDestroyView assumes it already exists.
     */
    private DocumentListViewModel adapter;
    private static final String ARG_DATA_TYPE = "data_type";
    private static final String ARG_DATA_ID = "data_id";

    public static ConversationDocumentsListFragment newInstance(String id, String dataType) {
        ConversationDocumentsListFragment fragment = new ConversationDocumentsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATA_ID, id);
        args.putString(ARG_DATA_TYPE, dataType);
        // Kept in the arguments Bundle so the values are still present when the system recreates
        // the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Bind(R.id.attachment_list)
    ListView _attachmentListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_attachment_list, container, false);
        ButterKnife.bind(this,layout);
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String id = getArguments().getString(ARG_DATA_ID);
        String dataType = getArguments().getString(ARG_DATA_TYPE);
        // Runs after onCreateView, so _attachmentListView is already bound when the loader
        // attaches to it.
        adapter = new MessageItemLoader(getContext(), R.layout.item_document, false, null, dataType, id,
                ModuleRegistry.getDocumentModule().getDocumentService(),
                ModuleRegistry.getMessageModule().getSyncService(),  ModuleRegistry.getMessageModule().getMessageService(),
               DatabaseManager.INSTANCE.getDaoSession());
        adapter.attachList(_attachmentListView);
    }

    @Override
    public void onDestroyView() {
        // Detaches before unbinding, because unbind sets _attachmentListView to null.
        adapter.detachList(_attachmentListView);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.attachments_in_conversation);
    }
}
