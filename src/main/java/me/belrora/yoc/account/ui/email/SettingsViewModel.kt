/*
 * Serves as the RecyclerView adapter for settings rows. setItems swaps the whole list and redraws
 * it, and each row's type picks one of four layouts. Binding then fills whichever title, value,
 * dot, icon and photo views that layout contains. Rows come only from the list set last, and an
 * empty list shows nothing.
 */
package me.belrora.yoc.account.ui.email

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import me.belrora.yoc.R
import me.belrora.yoc.account.model.Account
import me.belrora.yoc.contact.core.ContactProvider

/**
 * The rows of the settings tab and of the account settings page. The profile row shows the
 * account's photo; a tap calls the row's onClick with its value (its title when it has none).
 */
class SettingsViewModel(val context: Context, val account: Account, val contactProvider: ContactProvider) :
    RecyclerView.Adapter<SettingsViewModel.RowHolder>() {

    private var items: List<SettingsItem> = emptyList()

    fun setItems(items: List<SettingsItem>) {
        this.items = items
        // Signals a full change, so every visible row is rebound rather than single rows being
        // updated.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * singleBlue, Logout and VersionText share the centred layout, and every type not named here
     * falls back to the plain row.
     */
    override fun getItemViewType(position: Int) = when (items[position].type) {
        SettingsItemType.Divider -> VIEW_DIVIDER
        SettingsItemType.Avatar -> VIEW_AVATAR
        SettingsItemType.singleBlue, SettingsItemType.Logout, SettingsItemType.VersionText -> VIEW_CENTERED
        else -> VIEW_ROW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val layout = when (viewType) {
            VIEW_DIVIDER -> R.layout.item_settings_divider
            VIEW_AVATAR -> R.layout.item_settings_avatar
            VIEW_CENTERED -> R.layout.item_settings_centered
            else -> R.layout.item_settings_row
        }
        return RowHolder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        // Without a title, the value moves into the title view and the value view is cleared.
        // Example: (null, "Help") shows "Help" as the title.
        holder.title?.text = item.title ?: item.subtitle
        holder.subtitle?.text = if (item.title == null) null else item.subtitle
        holder.redDot?.visibility = if (item.showRedDot) View.VISIBLE else View.GONE
        // Holder views are nullable because each layout has only some of the ids; a missing view
        // is skipped.
        holder.icon?.let { icon ->
            if (item.icon != null) {
                icon.setImageResource(item.icon)
                icon.visibility = View.VISIBLE
            } else {
                icon.visibility = View.GONE
            }
        }
        // The profile row shows its value as the title, overriding the text set above.
        if (item.type == SettingsItemType.Avatar) {
            holder.title?.text = item.subtitle
            val avatarId = account.profile?.avatarId
            // The photo comes from the contact provider's own-avatar URL only when the profile has
            // an avatar id; otherwise the view is left unchanged.
            if (avatarId != null) {
                holder.avatar?.setImageURI(Uri.parse(contactProvider.getMyAvatarUrl()))
            }
        }
        // Uses the view type rather than the item type, so all three centred kinds are centred.
        holder.title?.gravity = if (getItemViewType(position) == VIEW_CENTERED) Gravity.CENTER else Gravity.CENTER_VERTICAL
        holder.title?.setTextColor(context.resources.getColor(when (item.type) {
            SettingsItemType.Logout -> R.color.red
            SettingsItemType.singleBlue -> R.color.account_accent
            SettingsItemType.VersionText -> R.color.account_secondary_text
            else -> R.color.primary_text_light
        }))
        // A null listener removes one left from a recycled row. Otherwise the callback gets the
        // value, or the title when the value is null; ("Company", null) passes "Company".
        holder.itemView.setOnClickListener(if (item.onClick == null) null else View.OnClickListener {
            item.onClick.invoke(item.subtitle ?: item.title)
        })
    }

    class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * findViewById gives null for ids the inflated layout lacks, which is why every holder
         * field is nullable.
         */
        val title: TextView? = itemView.findViewById(R.id.settingsTitle)
        val subtitle: TextView? = itemView.findViewById(R.id.settingsSubtitle)
        val redDot: View? = itemView.findViewById(R.id.settingsRedDot)
        val icon: ImageView? = itemView.findViewById(R.id.settingsIcon)
        val avatar: SimpleDraweeView? = itemView.findViewById(R.id.settingsAvatar)
    }

    companion object {
        private const val VIEW_DIVIDER = 0
        private const val VIEW_AVATAR = 1
        private const val VIEW_CENTERED = 2
        private const val VIEW_ROW = 3
    }
}
