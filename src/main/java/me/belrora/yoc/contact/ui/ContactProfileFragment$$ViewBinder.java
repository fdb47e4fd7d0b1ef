/*
 * Fills the header, tab and pager view fields of a ContactProfileFragment from its inflated
 * layout, and nulls them in unbind. Each field is looked up by a fixed id. Required lookups fail
 * with the quoted field name when an id is missing from the layout.
 */
package me.belrora.yoc.contact.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.belrora.yoc.R;
import me.belrora.yoc.support.view.custom.ContactAvatarView;

public class ContactProfileFragment$$ViewBinder<T extends ContactProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView also checks the type of the view found, so a layout view of another class fails
    // here rather than later when it is used.
    view = (android.widget.RadioGroup) finder.castView((View) finder.findRequiredView(source, R.id.tabBar, "field '_tabBar'"), R.id.tabBar, "field '_tabBar'");
    target._tabBar = (RadioGroup) view;
    view = (android.support.v4.view.ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.viewPager, "field '_viewPager'"), R.id.viewPager, "field '_viewPager'");
    target._viewPager = (ViewPager) view;
    view = (me.belrora.yoc.support.view.custom.ContactAvatarView) finder.castView((View) finder.findRequiredView(source, R.id.contactAvatar, "field '_contactAvatarView'"), R.id.contactAvatar, "field '_contactAvatarView'");
    target._contactAvatarView = (ContactAvatarView) view;
    view = (android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.nickname, "field '_nicknameView'"), R.id.nickname, "field '_nicknameView'");
    target._nicknameView = (TextView) view;
    view = (android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.name, "field '_nameView'"), R.id.name, "field '_nameView'");
    target._nameView = (TextView) view;
    // The send button is bound as a TextView, so the layout element with id sendMessage must be a
    // TextView or a subclass of it.
    view = (android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.sendMessage, "field '_sendButton'"), R.id.sendMessage, "field '_sendButton'");
    target._sendButton = (TextView) view;
    // The three indicator views are bound as plain View with no cast, because
    // ContactProfileFragment only toggles their visibility.
    view = (View) finder.findRequiredView(source, R.id.profileIndicatorView, "field '_profileIndicatorView'");
    target._profileIndicatorView = (View) view;
    view = (View) finder.findRequiredView(source, R.id.messagesIndicatorView, "field '_messagesIndicatorView'");
    target._messagesIndicatorView = (View) view;
    view = (View) finder.findRequiredView(source, R.id.filesIndicatorView, "field '_filesIndicatorView'");
    target._filesIndicatorView = (View) view;
  }

  @Override
  public void unbind(T target) {
    // Every field bound above is reset, so after unbind the fragment holds no reference to the old
    // view tree.
    target._tabBar = null;
    target._viewPager = null;
    target._contactAvatarView = null;
    target._nicknameView = null;
    target._nameView = null;
    target._sendButton = null;
    target._profileIndicatorView = null;
    target._messagesIndicatorView = null;
    target._filesIndicatorView = null;
  }
}
