/*
 * Fills a ListView with one row per email source from the account service, followed by an
 * add-account row and a divider, and turns row clicks into emissions on two Rx streams. bind
 * registers with EventBus and installs the adapter and click listener; unbind undoes all three.
 * Invalid-source markers live in a name list that both refreshSource and main-thread EventBus
 * events update, and each update redraws the list. The list stays empty until refreshSource is
 * first called.
 */
package me.belrora.yoc.account.ui.email

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import de.greenrobot.event.EventBus
import me.belrora.yoc.R
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.account.model.Source
import me.belrora.yoc.app.model.Events
import rx.Observable
import rx.subjects.PublishSubject

class EmailBindingAdapter(val context: Context, val accountService: AccountService) :
        BaseAdapter(), AdapterView.OnItemClickListener {
    
    /**
     * Built once at construction; the Add row's click pushes true to addSource, and the divider
     * row has no title and no click.
     */
    private val otherMenuList = listOf(
            Menu2(context.getString(R.string.add_new_account), MenuType.Add, {
                addSourceSubject.onNext(true)
            }),
            Menu2(MenuType.Divider)//用于占位分割条
    )
    /**
     * Each reassignment redraws through this setter, so refreshSource needs no separate notify
     * call.
     */
    private var menuList = listOf<Menu2>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    
    /**
     * A PublishSubject delivers only to current subscribers, so clicks made before anyone
     * subscribes are dropped.
     */
    private val selectedSourceSubject: PublishSubject<Source> = PublishSubject.create()
    val selectedSource: Observable<Source> get() = selectedSourceSubject.asObservable()
    private val addSourceSubject: PublishSubject<Boolean> = PublishSubject.create()
    val addSource: Observable<Boolean> get() = addSourceSubject.asObservable()
    
    /**
     * Names of sources shown with the invalid marker; the contains checks before each add keep it
     * free of duplicates.
     */
    private val invalidSourceNames = arrayListOf<String>()
    
    fun bind(listView: ListView) {
        EventBus.getDefault().register(this)
        listView.adapter = this
        listView.onItemClickListener = this
    }
    
    fun unbind(listView: ListView) {
        EventBus.getDefault().unregister(this)
        listView.adapter = null
        listView.onItemClickListener = null
    }
    
    /**
     * Divider rows have a null click, so the safe call does nothing for them.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        menuList[position].click?.invoke()
    }
    
    fun onEventMainThread(event: Events.MessageSourceValidStateChangedEvent) {
        // Rows are titled with the source name, so the marker is kept under it too.
        val name = event.source.name
        if (event.isValid) {
            invalidSourceNames.remove(name)
        } else {
            if (!invalidSourceNames.contains(name)) {
                invalidSourceNames.add(name)
            }
        }
        notifyDataSetChanged()
    }
    
    override fun getCount(): Int {
        return menuList.size
    }
    
    /**
     * Android requires this to exceed every value getItemViewType returns; those are MenuType
     * ordinals 0 to 4.
     */
    override fun getViewTypeCount(): Int {
        return 6
    }
    
    override fun getItemViewType(position: Int): Int {
        return menuList[position].type.ordinal
    }
    
    override fun isEnabled(position: Int): Boolean {
        return menuList[position].type != MenuType.Divider
    }
    
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val view: View
        val viewHolder: ViewHolder
        // The ListView only passes back a view of the same view type, so the reused tag belongs to
        // a matching layout.
        if (convertView == null) {
            view = menuList[position].type.inflate(context, parent)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
            
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        viewHolder.textView?.text = menuList[position].title
        
        when (menuList[position].type) {
            // A recycled Source view must have its visibility reset to GONE here, or a marker left
            // by another source would stay visible.
            MenuType.Source -> {
                if (invalidSourceNames.contains(menuList[position].title)) {
                    viewHolder.invalidView.visibility = View.VISIBLE
                } else {
                    viewHolder.invalidView.visibility = View.GONE
                }
            }
            else -> {
            }
        }
        return view
    }
    
    override fun getItem(position: Int): Any? {
        return menuList[position]
    }
    
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    
    fun refreshSource() {
        val emailSources = accountService.account.emailSources
        // Rebuilds every row from scratch: sources a (valid) and b (invalid) give rows a, b, Add,
        // Divider, with only b marked.
        menuList = emailSources.map { source ->
            if (source.isValid()) {
                invalidSourceNames.remove(source.name)
            } else {
                if (!invalidSourceNames.contains(source.name)) {
                    invalidSourceNames.add(source.name)
                }
            }
            // Each lambda captures its own source, so selectedSource emits that Source object
            // rather than a row position.
            return@map Menu2(source.name, MenuType.Source, {
                selectedSourceSubject.onNext(source)
            })
        } + otherMenuList//把添加账户放在后面
    }
    
    class Menu2(var title: String?, val type: MenuType, var click: (() -> Unit)? = null) {
        constructor(type: MenuType, click: (() -> Unit)? = null) :
                this(null, type, click)
    }
    
    class ViewHolder(val view: View) {
        val textView: TextView? by lazy { view.findViewById<TextView>(R.id.title) }
        
        /**
         * Resolved on first access, and only Source rows read it in getView.
         */
        val invalidView: TextView by lazy { view.findViewById<TextView>(R.id.sourceInvalidView)!! }
        
    }
    
    enum class MenuType(val resId: Int) {
        
        Source(R.layout.item_email_binding_text),
        Add(R.layout.item_email_binding_add),
        
        Normal(R.layout.item_email_binding_text),
        Diagnose(R.layout.item_email_binding_diagnose),
        Divider(R.layout.item_email_binding_divider);
        
        /**
         * Passing false leaves attaching to the ListView, while parent still supplies the layout
         * params.
         */
        fun inflate(context: Context, parent: ViewGroup?): View {
            return LayoutInflater.from(context).inflate(resId, parent, false)
        }
    }
}
