/*
 * An abstract activity that replaces its toolbar's contents with a search bar and fills
 * R.id.content with a result fragment supplied by the subclass. initToolbar sets searchText and
 * onCreate hands it to that fragment, so the field is non-null there only if initToolbar has
 * already run.
 */
package me.belrora.yoc.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import me.belrora.yoc.R;

public abstract class SearchToolbarActivity extends Activity {

    private TextView searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        final SearchResultFragment fragment = getMenuHeight();
        fragment.bindSearchText(searchText);

        final ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.navbar_back_black);
        }
        // replace removes any fragment already in R.id.content, so a restored fragment is swapped
        // out rather than stacked under the new one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment)
                .commit();
    }


    @Override
    protected void initToolbar(Context context, Toolbar toolbar) {
        // replace the default toolbar content with the search bar layout
        toolbar.removeAllViews();
        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.gray50_bg));
        // With the toolbar passed as root, inflate attaches the layout and returns the toolbar
        // itself, so the lookup searches inside it.
        final View view = getLayoutInflater().inflate(R.layout.tool_bar_search, toolbar);
        searchText = (TextView) view.findViewById(R.id.search_text);

    }


    @Override
    public int getThemeResId() {
        return R.style.AppTheme_SearchTheme;
    }


    /**
     * Called once per onCreate; each call must return a fresh fragment for the transaction.
     */
    protected abstract SearchResultFragment getMenuHeight();

}
