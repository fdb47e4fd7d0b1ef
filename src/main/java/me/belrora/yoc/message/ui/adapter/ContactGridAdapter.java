/*
 * Grid adapter over the given items whose cells are each a new SendToContactItemView: createView
 * delegates to newContactView, which a subclass can override to supply another view of that type.
 */
package me.belrora.yoc.message.ui.adapter;

import android.content.Context;

import java.util.List;

import me.belrora.yoc.message.ui.view.SendToContactItemView;
import me.belrora.yoc.support.view.SteamGridView.BaseGridAdapter;
import me.belrora.yoc.support.view.SteamGridView.GridItemView;

public class ContactGridAdapter extends BaseGridAdapter {
  @Override
  public GridItemView createView(Context context) {
    return newContactView(context);
  }

  public SendToContactItemView newContactView(Context context) {
    return new SendToContactItemView(context);
  }

  public ContactGridAdapter(Context context, List items) {
    super(context, items);
  }
}
