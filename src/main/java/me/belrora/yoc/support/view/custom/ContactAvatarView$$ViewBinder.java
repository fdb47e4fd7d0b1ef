/*
 * Fills the two annotated fields of a ContactAvatarView by looking up required child views by id
 * and casting them, and clears both fields again on unbind.
 */
package me.belrora.yoc.support.view.custom;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import me.belrora.yoc.R;

public class ContactAvatarView$$ViewBinder<T extends ContactAvatarView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted field description is what the binder reports if the id is not found among the
        // inflated children.
        view = finder.findRequiredView(source, R.id.avatarImage, "field '_avatarView'");
        target._avatarView = finder.castView(view, R.id.avatarImage, "field '_avatarView'");
        view = finder.findRequiredView(source, R.id.shortName, "field '_shortNameView'");
        target._shortNameView = finder.castView(view, R.id.shortName, "field '_shortNameView'");
    }

    @Override
    public void unbind(T target) {
        target._avatarView = null;
        target._shortNameView = null;
    }
}
