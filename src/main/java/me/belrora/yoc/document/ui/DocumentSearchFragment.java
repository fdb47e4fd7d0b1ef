/*
 * Lists document search results. Its list view model is a DocumentSearchViewModel, made on first
 * request from the document module's provider and the shared database session. It is given the
 * fragment's query stream, so typed queries drive the results. The fragment also sets the
 * empty-view icon and the search hint.
 */
package me.belrora.yoc.document.ui;

import android.widget.TextView;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.SearchResultFragment;
import me.belrora.yoc.app.ui.SimpleListViewModel;
import me.belrora.yoc.app.ui.view.IconTextView;
import me.belrora.yoc.document.ui.viewmodel.DocumentSearchViewModel;
import me.belrora.yoc.support.db.DatabaseManager;

/**
 * document search fragment
 */
public class DocumentSearchFragment extends SearchResultFragment {
    private DocumentSearchViewModel viewModel;

    @Override
    public SimpleListViewModel getListViewModel() {
        return getViewModel();
    }

    public static DocumentSearchFragment newInstance() {
        return new DocumentSearchFragment();
    }


    /**
     * get the document search view model, created on first use
     *
     * @return DocumentSearchViewModel
     */
    public DocumentSearchViewModel getViewModel() {
        if (viewModel == null) {
            // Built only once per fragment instance, so the query stream is attached a single
            // time.
            viewModel = new DocumentSearchViewModel(getContext(), R.layout.item_document, ModuleRegistry.getDocumentModule().getProvider(), DatabaseManager.INSTANCE.getDaoSession());
            viewModel.setQuery(queryStream.observe());
        }
        return viewModel;
    }

    @Override
    public void configureEmptyView(IconTextView iconTextView) {
        iconTextView.setIcon(R.drawable.files_img_serach_image);
    }

    @Override
    public void bindSearchText(TextView textView) {
        // Keeps the base binding, then replaces only the hint.
        super.bindSearchText(textView);
        textView.setHint(R.string.document_search_hint);
    }
}
