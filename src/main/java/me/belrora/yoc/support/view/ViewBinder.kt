/*
 * Property delegates that look up a view by id in their owner on first read and keep it for later
 * reads. bind and bindView behave the same, and each makes a new LazyView. The Fragment extensions
 * at the end pass the fragment itself as the owner. find picks the lookup by the owner's type and
 * throws for any type it does not know.
 */
package me.belrora.yoc.support.view

import android.app.Activity
import android.app.Dialog
import android.support.v7.widget.RecyclerView
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * View-binding delegates: `val title: TextView by ViewBinder.bind(this, R.id.title)`. The view is
 * looked up on first read (in an activity, dialog, view, view holder or fragment, whose view must
 * exist by then) and kept.
 */
object ViewBinder {

    @JvmStatic
    fun <V : View?> bind(owner: Any, id: Int): ReadOnlyProperty<Any?, V> = LazyView(owner, id)

    @JvmStatic
    fun <V : View?> bindView(owner: Any, id: Int): ReadOnlyProperty<Any?, V> = LazyView(owner, id)

    private class LazyView<V : View?>(private val owner: Any, private val id: Int) : ReadOnlyProperty<Any?, V> {
        private var view: View? = null

        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>): V {
            // A lookup that gave null is retried on the next read, so an early read before a
            // fragment has its view is not cached.
            if (view == null) {
                view = find(owner, id)
            }
            // The cast is unchecked, so a view of the wrong class fails only where the caller uses
            // it as V.
            return view as V
        }
    }

    /**
     * Fragments search owner.view, which must already exist. A view holder searches inside its
     * itemView.
     */
    private fun find(owner: Any, id: Int): View? = when (owner) {
        is Activity -> owner.findViewById<View>(id)
        is Dialog -> owner.findViewById<View>(id)
        is View -> owner.findViewById<View>(id)
        is RecyclerView.ViewHolder -> owner.itemView.findViewById<View>(id)
        is android.support.v4.app.Fragment -> owner.view?.findViewById<View>(id)
        is android.app.Fragment -> owner.view?.findViewById<View>(id)
        else -> throw IllegalArgumentException("cannot bind views of " + owner.javaClass.name)
    }
}

/**
 * Lets Kotlin fragment code write `val list: RecyclerView by bind(R.id.list)`.
 */
fun <V : View?> android.support.v4.app.Fragment.bind(id: Int): ReadOnlyProperty<Any?, V> = ViewBinder.bind(this, id)

fun <V : View?> android.support.v4.app.Fragment.bindView(id: Int): ReadOnlyProperty<Any?, V> = ViewBinder.bindView(this, id)
