/*
 * Butter Knife binder for Activity. bind looks up five required views by id in the given source
 * and casts each into the matching package-private field of the target, failing when a view is
 * missing or of the wrong type; unbind sets the same fields back to null. Activity calls bind
 * after setContentView, so the ids must exist in activity_tool_bar.
 */
package me.belrora.yoc.app.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class Activity$$ViewBinder<T extends Activity>
        implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source)
    {
        target._toolbar = ((Toolbar)finder.castView((View)finder.findRequiredView(source, R.id.toolBar, "field '_toolbar'"), R.id.toolBar, "field '_toolbar'"));
        target._titleBarLayout = ((ViewGroup)finder.castView((View)finder.findRequiredView(source, R.id.titleBarLayout, "field '_titleBarLayout'"), R.id.titleBarLayout, "field '_titleBarLayout'"));
        target._titleViewContainer = ((ViewGroup)finder.castView((View)finder.findRequiredView(source, R.id.titleViewContainer, "field '_titleViewContainer'"), R.id.titleViewContainer, "field '_titleViewContainer'"));
        // No cast step here, since the field is declared as a plain View.
        target._shadowCover = ((View)finder.findRequiredView(source, R.id.shadowCover, "field '_shadowCover'"));
        target._toolBarMenu = ((ListView)finder.castView((View)finder.findRequiredView(source, R.id.toolBarMenu, "field '_toolBarMenu'"), R.id.toolBarMenu, "field '_toolBarMenu'"));
    }

    @Override
    public void unbind(T target)
    {
        target._toolbar = null;
        target._titleBarLayout = null;
        target._titleViewContainer = null;
        target._shadowCover = null;
        target._toolBarMenu = null;
    }
}
