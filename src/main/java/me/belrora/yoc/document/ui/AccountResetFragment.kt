/*
 * Adds nothing to DocumentListFragment; its Factory fills the same seven arguments through
 * withArguments.
 */
package me.belrora.yoc.document.ui

/**
 * The documents list under the name the attachment picker pages use.
 */
class AccountResetFragment : DocumentListFragment() {

    class Factory : DocumentListFragment.Factory() {
        /**
         * The narrowed return type lets callers get an AccountResetFragment without a cast.
         */
        override fun create(mainTab: Boolean, selectMode: Boolean, multiSelect: Boolean, paging: Boolean,
                            documentsOf: String?, selectedIds: ArrayList<Long>?, messageId: String?): AccountResetFragment =
                withArguments(AccountResetFragment(), mainTab, selectMode, multiSelect, paging, documentsOf, selectedIds, messageId)
    }

    companion object {
        /**
         * Java reads this as a static field.
         */
        @JvmField
        val factory = Factory()
    }
}
