/*
 * Converts between JavaMail address arrays and plain email and display-name pairs in both
 * directions. Each direction returns null, not an empty collection, for a null or empty input.
 */
package me.belrora.yoc.support.mailer

import java.io.UnsupportedEncodingException
import javax.mail.Address
import javax.mail.MessagingException
import javax.mail.internet.InternetAddress

class Participants(var email: String?, var name: String?) {

    companion object {

        @Throws(MessagingException::class)
        fun fromAddressArray(addresses: Array<Address>?): List<Participants>? {
            if (addresses.isNullOrEmpty()) return null
            return addresses!!.map {
                if (it is InternetAddress) {
                    Participants(it.address, it.personal)
                } else {
                    // Only InternetAddress values carry an email and personal name, so any other
                    // Address type aborts the whole conversion.
                    throw MessagingException("address not supported")
                }
            }
        }

        @Throws(UnsupportedEncodingException::class)
        fun toAddressArray(participantsList: List<Participants>?): Array<Address>? {
            if (participantsList.isNullOrEmpty()) return null
            // The display name is encoded as UTF-8 when the address is built.
            return participantsList!!.map { InternetAddress(it.email, it.name, "utf-8") }.toTypedArray()
        }
    }
}
