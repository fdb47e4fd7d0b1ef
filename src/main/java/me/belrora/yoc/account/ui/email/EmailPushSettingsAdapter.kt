package me.belrora.yoc.account.ui.email

import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import me.belrora.yoc.R
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.account.model.Source
import me.belrora.yoc.support.util.AppLog
import rx.lang.kotlin.plusAssign

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.BehaviorSubject
import rx.lang.kotlin.PublishSubject
import rx.subscriptions.CompositeSubscription

class EmailPushSettingsAdapter(val context: Context, val accountService: AccountService) : BaseAdapter() {

    private val subscriptions = CompositeSubscription()
    private val sources: List<Source> = accountService.account.emailSources
    private val successSubject = BehaviorSubject<Boolean>()
    private val loadingSubject = PublishSubject<Boolean>()
    private var ignoreCheckedChange = false

    val successObservable: Observable<Boolean>
        get() = successSubject.asObservable()

    val loadingObservable: Observable<Boolean>
        get() = loadingSubject.asObservable()

    fun bind(listView: ListView) {
        listView.adapter = this
    }

    fun unbind(listView: ListView) {
        listView.adapter = null
        subscriptions.clear()
    }
    override fun getItem(position: Int): Any = getSource(position)

    fun getSource(position: Int) = sources[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getCount() = sources.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val (view, holder) = if (convertView == null) {
            val v = LayoutInflater.from(context).inflate(R.layout.item_email_push, null)
            val h = EmailPushViewHolder(v)
            v.tag = h
            Pair(v, h)
        } else {
            Pair(convertView, convertView.tag as EmailPushViewHolder)
        }

        holder.textView.text = sources[position].auth.name
        holder.switchButton.setOnCheckedChangeListener(null)
        holder.switchButton.isChecked = sources[position].isPnEnabled

        holder.switchButton.setOnCheckedChangeListener { v, isChecked ->
            if (ignoreCheckedChange) return@setOnCheckedChangeListener
            loadingSubject.onNext(true)
            subscriptions += accountService.`switchMessageSourcePushNotification$`(
                    sources[position].auth.name,
                    sources[position].id, isChecked)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        loadingSubject.onNext(false)
                        successSubject.onNext(it)
                    }, {
                        loadingSubject.onNext(false)
                        successSubject.onNext(false)
                        ignoreCheckedChange = true
                        v.toggle()
                        ignoreCheckedChange = false
                        AppLog.debug("###", it.message)
                    })
        }
        return view
    }

    class EmailPushViewHolder(val itemView: View) {
        val textView: TextView by lazy { itemView.findViewById<TextView>(R.id.emailPushEmailTextView)!! }
        val switchButton: SwitchCompat by lazy { itemView.findViewById<SwitchCompat>(R.id.emailPushSwitch)!! }
    }
}
