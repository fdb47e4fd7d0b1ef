package me.belrora.yoc.support.mailer

import com.sun.mail.iap.Argument
import com.sun.mail.iap.Response
import com.sun.mail.imap.IMAPFolder
import com.sun.mail.imap.protocol.IMAPProtocol
import com.sun.mail.imap.protocol.IMAPResponse

/******************************************************************************
 *
 * UidSearchCommand
 *
 ******************************************************************************/

internal class UidSearchCommand(private val start: String, private val end: String?) :
  IMAPFolder.ProtocolCommand {

  override fun doCommand(protocol: IMAPProtocol): Any? {
    return search(protocol)
  }

  fun search(protocol: IMAPProtocol): Response? {
    // A null end becomes "*", which IMAP treats as the highest UID in the mailbox.
    val responses = protocol.command("UID SEARCH UID $start:${end ?: "*"}", null as Argument?)
    // The SEARCH response is returned only when the final tagged response is OK. Any other outcome gives null.
    return if (responses.size > 1 && responses.last().isOK)
      responses.firstOrNull { (it as? IMAPResponse)?.keyEquals("SEARCH") == true }
    else null
  }
}
