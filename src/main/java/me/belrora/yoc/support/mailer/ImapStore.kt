package me.belrora.yoc.support.mailer

import com.sun.mail.imap.IMAPSSLStore
import com.sun.mail.imap.IMAPStore
import javax.mail.Session
import javax.mail.URLName

// Store for "imap" in the sessions of IMAPMailSession
class ImapStore(session: Session, url: URLName?) : IMAPStore(session, url)

// Store for "imaps" in the sessions of IMAPMailSession
class ImapSslStore(session: Session, url: URLName?) : IMAPSSLStore(session, url)
