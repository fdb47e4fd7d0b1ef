/*
 * Backs a navigation menu that shows, in order, a unification entry, optional sent and deleted
 * entries, each account source with its expandable tag folders, and a final add-account entry.
 * observeAccount takes in new source lists and rebuilds the flat items list that the adapter
 * methods read by position. Clicking a row calls setCurrentItem, which highlights the row and
 * pushes a title/text-size pair to title and a (sourceId, tag) pair to selectedSource. The last
 * row emits onAddSource instead. Any change to unificationExpanded or sourceExpansionMap has to be
 * followed by updateItemList, or the menu keeps showing stale rows.
 */
package me.belrora.yoc.message.ui.viewmodel

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.belrora.yoc.R
import me.belrora.yoc.account.model.Source
import me.belrora.yoc.app.ui.Activity
import me.belrora.yoc.message.attachment.ConversationProvider
import me.belrora.yoc.message.ui.adapter.TagFolderItem
import me.belrora.yoc.message.ui.view.SourceItemView
import me.belrora.yoc.support.util.rx.ObserveNextOf
import me.belrora.yoc.support.util.rx.RxObserveKt.observeNextOf
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject

class SourceListViewModel(val context: Context): Activity.MenuAdapter() {
    private val inflater by lazy { LayoutInflater.from(context) }
    /**
     * Property initializers run in order, so items must be declared before currentItem, which
     * takes items.last() (the unification string) before any source list arrives.
     */
    private var items = listOf<Any>(context.getString(R.string.yoc_unification))
    private var sources = listOf<Source>()

    /**
     * Each pair holds the display text and a dimen resource id for its text size.
     */
    val title = BehaviorSubject.create<Pair<String, Int>>()
    /**
     * Emits the selected source id, which is empty for plain string rows, together with the folder
     * tag.
     */
    val selectedSource = BehaviorSubject.create<Pair<String, Int>>()
    private var currentItem: Any = items.last()

    val onAddSource = PublishSubject.create<Boolean>()
    val onSelected = PublishSubject.create<Boolean>()

    val sourceTitle = BehaviorSubject.create<String>()

    /**
     * Every assignment rebuilds the list, even when the value does not change.
     */
    var unificationExpanded = true
        set(value) {
            field = value
            updateItemList()
        }

    /**
     * Keyed by source name, not id; a missing key counts as collapsed.
     */
    val sourceExpansionMap = mutableMapOf<String, Boolean>()

    init {
        title.onNext(Pair(context.getString(R.string.title_email), R.dimen.entirety_slightly_large_text_size))
    }

    private fun setCurrentItem(f: Any) {
        currentItem = f
        // Refreshes first so that getView rebinds and the highlight moves to the new currentItem.
        notifyDataSetChanged()

        when (currentItem) {
            is Source -> {
                val item = currentItem as Source
                title.onNext(Pair(item.name, R.dimen.entirety_small_text_size))
            }
            is TagFolderItem -> {
                val item = currentItem as TagFolderItem
                title.onNext(Pair(item.folderName, R.dimen.entirety_small_text_size))
            }
            else -> {
                // Any row that is neither a Source nor a TagFolderItem is a string: unification,
                // sent or deleted. The add-account string never reaches here, because a click on
                // the last row goes to onAddSource.
                val item = currentItem as String
                if (item == context.getString(R.string.yoc_unification)) {
                    title.onNext(Pair(context.getString(R.string.title_email), R.dimen.entirety_slightly_large_text_size))
                } else {
                    title.onNext(Pair(item, R.dimen.entirety_slightly_large_text_size))
                }
            }
        }

        val sourceId = when (f) {
            is Source -> f.id
            is TagFolderItem -> f.sourceId
            else -> ""
        }

        // tag 2 is the sent folder, tag 3 the deleted folder
        val tag = when (f) {
            // String branches match by equality. For example, clicking the unification Sent row
            // emits ("", 2), and the unification row itself emits ("", NO_TAG).
            context.getString(R.string.sent) -> {
                2
            }
            context.getString(R.string.deleted) -> {
                3
            }
            is TagFolderItem -> {
                (f as TagFolderItem).tag
            }
            else -> {
                ConversationProvider.NO_TAG
            }
        }
        selectedSource.onNext(Pair(sourceId, tag))
    }

    private fun updateItemList() {
        // Example result with A expanded: unification, sent, deleted, A, A's folders, B, add
        // account.
        val itemList = arrayListOf<Any>(context.getString(R.string.yoc_unification))

        if (unificationExpanded) {
            itemList.add(context.getString(R.string.sent))
            itemList.add(context.getString(R.string.deleted))
        }

        sources.forEach {
            itemList.add(it)
            // True only when an explicit true entry exists for this source name.
            if (sourceExpansionMap.containsKey(it.name) && sourceExpansionMap[it.name]!!) {
                // Tag 1 entries are skipped. Inside this loop, `it` is still the source, and `map`
                // is the folder entry.
                it.tagFolderMap.filter { it.key != 1 }.forEach { map ->
                    when (map.key) {
                        2 -> {
                            itemList.add(TagFolderItem(it.id, map.key, context.getString(R.string.sent)))
                        }
                        3 -> {
                            itemList.add(TagFolderItem(it.id, map.key, context.getString(R.string.deleted)))
                        }
                        else -> {
                            var isDraft = false
                            var isJunk = false
                            // Both arrays are read again for each folder entry. Drafts is checked
                            // before junk, so a name found in both arrays is shown as Drafts.
                            val draftFilter = context.resources.getStringArray(R.array.draftsFolder)
                            val junkFilter = context.resources.getStringArray(R.array.junkFolder)
                            draftFilter.forEach {
                                if (map.value == it) {
                                    isDraft = true
                                }
                            }
                            junkFilter.forEach {
                                if (map.value == it) {
                                    isJunk = true
                                }
                            }

                            if (isDraft) {
                                itemList.add(TagFolderItem(it.id, map.key, context.getString(R.string.drafts)))
                            } else if (isJunk) {
                                itemList.add(TagFolderItem(it.id, map.key, context.getString(R.string.junk)))
                            } else {
                                // Nested folder paths are flattened for display, for example
                                // "Work/Reports" becomes "Work - Reports".
                                val folderName = map.value.replace("/", " - ")
                                itemList.add(TagFolderItem(it.id, map.key, folderName))
                            }
                        }
                    }
                }
            }
        }
        // Always last, because the click handler in bindItemView treats position count - 1 as
        // add-account.
        itemList.add(context.getString(R.string.yoc_add_new_account))

        items = itemList
        notifyDataSetChanged()
    }

    private fun setSourceExpansion(name: String, expansion: Boolean) {
        sourceExpansionMap[name] = expansion
        updateItemList()
    }

    /**
     * Lazy, so a single observer instance is created and reused by every subscriber.
     */
    val observeAccount: ObserveNextOf<List<Source>> by lazy {
        observeNextOf<List<Source>> {
            sources = it
            // The selection is captured before the rebuild. Only a selected Source is checked by
            // name; other selections are kept as they are.
            val item = currentItem
            updateItemList()
            if (item is Source) {
                var isExist = 0
                sources.forEach { source ->
                    isExist += if (item.name == source.name) 1 else 0
                }
                // the selected source is gone, fall back to the unification item
                if (isExist == 0) {
                    // items.first() is always the unification string, so the title falls back to
                    // the email title.
                    setCurrentItem(items.first())
                }
            }
        }
    }

    override fun getCount() = items.size
    override fun getItem(position: Int): Any? = items[position]
    override fun getItemId(position: Int) = position.toLong()
    override fun getItemHeight(position: Int) = context.resources.getDimension(R.dimen.entirety_normal_item_height)
    /**
     * Reuses convertView when given; the cast requires item_source's root view to be a
     * SourceItemView.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? =
        ((convertView ?: inflater.inflate(R.layout.item_source, parent, false)) as SourceItemView).apply {
            bindItemView(this, position) }

    private fun bindItemView(view: SourceItemView, position: Int) {
        val item = items[position]

        val title = when (item) {
            is Source -> item.name
            is TagFolderItem -> (item as TagFolderItem).folderName
            else -> item as String
        }
        view.titleView.text = title

        val visibility = view.expendButton
        // Row 0 always shows the button. A source shows it only if it has folders other than tag
        // 1, and every other row hides it.
        visibility?.visibility = when (position) {
            0 -> View.VISIBLE
            else -> {
                when (item) {
                    is Source -> {
                        if ((item as Source).tagFolderMap == null) {
                            View.GONE
                        } else {
                            if ((item as Source).tagFolderMap?.filter { it.key != 1 }.isNullOrEmpty()) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                        }

                    }
                    else -> View.GONE
                }
            }
        }

        // Icon and listener are set again on every bind because list rows are recycled.
        if (position == 0){
            when (unificationExpanded) {
                true -> view.expendButton?.setImageResource(R.drawable.ic_msg_inbox_btn_menutar_get_up)
                else -> view.expendButton?.setImageResource(R.drawable.ic_msg_inbox_btn_menutar_get_down)
            }
            view.expendButton?.setOnClickListener {
                unificationExpanded = !unificationExpanded
            }
        }

        if (item is Source) {
            val sourceName = (item as Source).name
            // isOpen is read at bind time. The click toggles from that value, and updateItemList
            // then rebinds rows with the new state.
            val isOpen = sourceExpansionMap.containsKey(sourceName) && sourceExpansionMap[sourceName]!!
            when (isOpen) {
                true -> view.expendButton?.setImageResource(R.drawable.ic_msg_inbox_btn_menutar_get_up)
                else -> view.expendButton?.setImageResource(R.drawable.ic_msg_inbox_btn_menutar_get_down)
            }
            view.expendButton?.setOnClickListener {
                val name = (item as Source).name
                setSourceExpansion(name, !isOpen)
            }
        }

        // Strings compare by content, so a rebuilt list still highlights the selected string row.
        // The first row, last row and source rows use primary color, while folder and sent/deleted
        // rows use secondary color.
        if (item == currentItem) {
            view.titleView.setTextColor(ContextCompat.getColor(context, R.color.bg_blue))
        } else if (position == 0 || position == count - 1 || item is Source) {
            view.titleView.setTextColor(ContextCompat.getColor(context, R.color.primary_text_dark))
        } else {
            view.titleView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text_dark))
        }

        view.setOnClickListener {
            if (position != count - 1)
                setCurrentItem(item)
            else
                onAddSource.onNext(true)
            // Fires after both a selection and an add-account click, so listeners can react to any
            // row tap.
            onSelected.onNext(true)
        }
    }
}
