/*
 * Binds the avatar view and the clickable layout of MessageWriteAvatarItemView, and routes clicks
 * on that layout to its contactViewLayout method.
 */
package me.belrora.yoc.message.write.ui.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.belrora.yoc.R;

public class MessageWriteAvatarItemView$$ViewBinder<T extends MessageWriteAvatarItemView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target._contactAvatarView = finder.castView((View) finder.findRequiredView(source, R.id.contactAvatarView, "field '_contactAvatarView'"), R.id.contactAvatarView, "field '_contactAvatarView'");
        View view = (View) finder.findRequiredView(source, R.id.contactViewLayout, "field '_contactLayout' and method 'contactViewLayout'");
        target._contactLayout = finder.castView(view, R.id.contactViewLayout, "field '_contactLayout'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.contactViewLayout();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // The click listener stays on the view after unbind; only the field references are
        // cleared.
        target._contactAvatarView = null;
        target._contactLayout = null;
    }
}
