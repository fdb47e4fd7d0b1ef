/*
 * Builds the page's rows once and feeds them to a RecyclerView through an anonymous adapter
 * created in attachTo. Each row is a label, a value and, for some rows, an accent colour resource.
 * The first row is a heading with an empty value and gets its own view type and layout, while
 * every other row uses the title and subtitle layout. The adapter reads the same list for the item
 * count, the view type and the binding, so these three always agree.
 */
package me.belrora.yoc.account.ui.viewmodel

import android.content.Context
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.seldatra.mmn.message.ui.MultiViewHolder
import me.belrora.yoc.BuildConfig
import me.belrora.yoc.R
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.account.ui.email.BuildConfigPOJO
import me.belrora.yoc.account.ui.email.LatestChatViewHolder
import me.belrora.yoc.account.ui.email.TitleSubtitleViewHolder
import me.belrora.yoc.support.util.AppInfo

/**
 * The hidden environment page: how this build was made (BuildConfig), the device, and the signed-in
 * account, one row each.
 */
class EnvironmentVM(val context: Context) {

    /**
     * Being lazy, the list is built when the adapter first asks for it. The account is read at
     * that moment and not again, so a later login leaves the rows unchanged. With no account, the
     * id row is empty and the sources row shows 0.
     */
    private val rows: List<BuildConfigPOJO> by lazy {
        val account = AccountService.getInstance().account
        listOf(
            BuildConfigPOJO(context.getString(R.string.title_environment), ""),
            BuildConfigPOJO("VERSION_NAME", AppInfo.INSTANCE.getVersionName(context), R.color.account_accent),
            BuildConfigPOJO("VERSION_CODE", BuildConfig.VERSION_CODE.toString(), R.color.account_accent),
            BuildConfigPOJO("BUILD_TYPE", BuildConfig.BUILD_TYPE, R.color.account_accent),
            BuildConfigPOJO("FLAVOR", BuildConfig.FLAVOR, R.color.account_accent),
            BuildConfigPOJO("DEBUG", BuildConfig.DEBUG.toString()),
            BuildConfigPOJO("ENCRYPT", BuildConfig.ENCRYPT.toString()),
            BuildConfigPOJO("REPORT_CRASH", BuildConfig.REPORT_CRASH.toString()),
            BuildConfigPOJO("AUTO_LOGIN", BuildConfig.AUTO_LOGIN.toString()),
            BuildConfigPOJO("Android", Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")", R.color.account_accent),
            BuildConfigPOJO("Account", account?.id ?: "", R.color.account_accent),
            BuildConfigPOJO("E-mail sources", (account?.emailSources?.size ?: 0).toString(), R.color.account_accent)
        )
    }

    fun attachTo(recyclerView: RecyclerView) {
        recyclerView.adapter = object : RecyclerView.Adapter<MultiViewHolder<BuildConfigPOJO>>() {
            override fun getItemCount() = rows.size

            // Position 0 is the heading (type 0) and all other positions are type 1. For example,
            // with the 12 rows listed above, positions 1 to 11 are title and subtitle items.
            override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

            // The viewType chosen in getItemViewType selects the layout here. A new view type
            // would need a branch both here and there.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiViewHolder<BuildConfigPOJO> {
                val inflater = LayoutInflater.from(context)
                return if (viewType == 0) {
                    LatestChatViewHolder(inflater.inflate(R.layout.item_environment_latest_chat, parent, false))
                } else {
                    TitleSubtitleViewHolder(inflater.inflate(R.layout.item_environment_title_subtitle, parent, false))
                }
            }

            override fun onBindViewHolder(holder: MultiViewHolder<BuildConfigPOJO>, position: Int) {
                // The position is within 0 until rows.size because getItemCount reports that same
                // size.
                holder.bindData2View(rows[position])
            }
        }
    }
}
