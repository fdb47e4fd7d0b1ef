package com.seldatra.mmn.cloudstorage.service

/**
 * Where the cloud storage clients and sign-in pages are reached. Each host is a setting: the
 * system property of the same name, defaulting to the real host, so that runs and tests can point
 * the clients at a stand-in on this machine.
 */
object CloudHosts {
    val googleDriveApi: String get() = System.getProperty("yoc.cloud.googledrive.api", "https://www.googleapis.com/")
    val googleSignIn: String get() = System.getProperty("yoc.cloud.googledrive.signin", "https://accounts.google.com/")
    val dropboxApi: String get() = System.getProperty("yoc.cloud.dropbox.api", "https://api.dropboxapi.com/")
    val dropboxContent: String get() = System.getProperty("yoc.cloud.dropbox.content", "https://content.dropboxapi.com/")
    val dropboxSignIn: String get() = System.getProperty("yoc.cloud.dropbox.signin", "https://www.dropbox.com/")
}
