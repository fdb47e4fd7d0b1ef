/*
 * Resolves app storage folders, copies files and turns content Uris into readable file paths, all
 * through one Context that init must store before any path method runs. Per-account data lives
 * under filesDir in a folder named by HashUtils.hash of the account id, with chat, attachments and
 * messageBodies beneath it, each made on demand by createFolderIfNotExists. Byte copies use
 * FileChannel.transferTo: synchronously in copy(File, File) and mergeFilesTo, and on the RxJava io
 * scheduler in save2Local. getPath dispatches on a Uri's authority and scheme. It reads a
 * provider's data column where it can, and otherwise copies the content into an external-cache
 * file and returns that file's path.
 */
package me.belrora.yoc.support.util

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import com.seldatra.mmn.common.config.AppConfig
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import kotlin.properties.Delegates
import me.belrora.yoc.R
import me.belrora.yoc.account.model.Account
import me.belrora.yoc.app.model.ModuleRegistry
import rx.Single
import rx.schedulers.Schedulers

object FileUtils {

    /**
     * Set only by init; reading it earlier throws IllegalStateException from Delegates.notNull.
     */
    private var context by Delegates.notNull<Context>()

    /**
     * Must run before any method that reads the stored context; even saveSharePhoto2Local, which
     * takes its own Context, reaches the stored one through getShareFolderPath.
     */
    fun init(context: Context) {
        this.context = context
    }

    fun getCacheFolderPath(): String {
        return context.cacheDir.absolutePath
    }

    fun getShareFolderPath(): String {
        // Ends with a slash and names the same internal folder that getShareFilePath uses on API
        // 24 and up.
        return context.filesDir.absolutePath + "/share/"
    }

    /**
     * Copies the asset named by invitation_image_name into the share folder only when no file of
     * that name exists there, then returns a FileProvider content Uri for it, so later calls reuse
     * the first copy.
     */
    fun saveSharePhoto2Local(context: Context): Uri {
        val inputFileName = context.getString(R.string.invitation_image_name)
        val sharesFile = File(getShareFolderPath())
        val newFile = File(sharesFile, inputFileName)
        if (!newFile.exists()) {
            if (!sharesFile.exists()) {
                sharesFile.mkdirs()
            }
            context.resources.assets.open(inputFileName).copyTo(FileOutputStream(newFile))
        }
        // The authority must match a FileProvider whose configured paths cover filesDir/share, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context,
                AppConfig.getFileProviderAuthority(), newFile)
    }

    /**
     * Returns null when the account module has no current account; otherwise returns the chat
     * folder under that account's folder, creating it if missing.
     */
    fun getCurrentAccountChatDocFolder(): File? {
        val account = ModuleRegistry.getAccountModule().getAccount()
        if (account != null) {
            val file = File(getAccountFolderPath(account), "chat")
            createFolderIfNotExists(file)
            return file
        }
        return null
    }

    @Throws(IOException::class)
    fun getExternalCacheFolderPath(): String {
        // externalCacheDir is null when shared storage is unavailable; here that becomes an
        // IOException instead of a null path.
        val directory = context.externalCacheDir
        if (directory != null) {
            return directory.absolutePath
        } else {
            throw IOException("No SDCard")
        }
    }

    /**
     * Recomputed on every read; null when the external files dir is unavailable, and getLogFile
     * passes that null on.
     */
    val logFileFolder: String?
        get() {
            val directory = context.getExternalFilesDir("log")
            if (directory != null) {
                createFolderIfNotExists(directory)
                return directory.absolutePath
            }
            return null
        }

    fun getLogFile(fileName: String): File? {
        val logFileFolder = logFileFolder
        if (logFileFolder != null) {
            return File(logFileFolder, fileName)
        }
        return null
    }

    fun getRecordDir(): File {
        // Unlike logFileFolder, a null external files dir here throws NullPointerException through
        // the !! operator.
        val recordDir = context.getExternalFilesDir("record")!!
        createFolderIfNotExists(recordDir)
        return recordDir
    }

    @Throws(IOException::class)
    fun getTempPhotoFile(): File = File(getExternalCacheFolderPath(), "temp_photo.jpg")

    @Throws(IOException::class)
    fun getTempPhotoFile(fileName: String): File {
        return File(getExternalCacheFolderPath(), fileName)
    }

    fun getFileFolderPath(): String = context.filesDir.absolutePath

    fun getAccountFolderPath(account: Account): String {
        // The folder name is the hash of the account id, not the id itself, and the folder is
        // created on every lookup.
        val accountFolder = File(context.filesDir, HashUtils.hash(account.id))
        createFolderIfNotExists(accountFolder)
        return accountFolder.absolutePath
    }

    fun getAccountAttachmentPath(account: Account): String {
        val accountFolder = File(getAccountFolderPath(account), "attachments")
        createFolderIfNotExists(accountFolder)
        return accountFolder.absolutePath
    }

    @Throws(IOException::class)
    fun getShareFilePath(): String {
        // API 24 and later use filesDir/share; earlier levels use a share folder in the external
        // cache, and only that branch can throw IOException.
        val folder =
                if (Build.VERSION.SDK_INT >= 24) File(getFileFolderPath(), "share")
                else File(getExternalCacheFolderPath(), "share")
        createFolderIfNotExists(folder)
        return folder.absolutePath
    }


    private fun __createFolderIfNotExists(path: String) = createFolderIfNotExists(File(path))

    @Throws(RuntimeException::class)
    fun createFolderIfNotExists(path: File) {
        // An existing path passes even if it is a regular file rather than a directory, and so
        // does one another thread made meanwhile.
        if (!path.exists() && !path.mkdirs() && !path.exists()) {
            // Unchecked, so callers such as getAccountFolderPath pass it straight up to their own
            // callers.
            throw (RuntimeException("cannot create folder " + path.absolutePath))
        }
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and so gives
     * false.
     */
    fun hasSdcard(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    fun deleteDirectory(directory: File) {
        // deleteRecursively removes the contents before the folder itself; its Boolean result is
        // dropped here.
        directory.deleteRecursively()
    }

    fun deleteAccountFolder(currentAccount: Account) {
        // getAccountFolderPath recreates the folder first if it is missing, and the folder is then
        // deleted.
        FileUtils.deleteDirectory(File(FileUtils.getAccountFolderPath(currentAccount)))
    }



    /**
     * Returns null both when the source is missing and when the copy fails, and replaces any
     * output of the same name; an IOException is caught, but a RuntimeException from
     * createFolderIfNotExists is not.
     */
    @Throws(IOException::class)
    fun createShareFile(path: String, newName: String): String? {
        val file = File(path)
        if (!file.exists()) {
            return null
        }

        try {
            val output = File(getShareFilePath(), newName)
            if (output.exists()) {
                output.delete()
            }
            copy(file, output)
            return output.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * On API levels below 24, getShareFilePath can throw IOException synchronously, before any
     * Single is returned.
     */
    fun save2ShareDir(context: Context, uri: Uri): Single<FileInformation> {
        return save2Local(context, uri, getShareFilePath())
    }

    /**
     * Opens the descriptor and reads metadata on the calling thread; only the byte copy waits for
     * subscription. The stored name is the last segment of info.fileName, and an existing file
     * with that name is truncated and overwritten.
     */
    fun save2Local(context: Context, uri: Uri, filePath: String?): Single<FileInformation> {
        val pfd = uri.toFileDescriptor(context)
        val inputStream = ParcelFileDescriptor.AutoCloseInputStream(pfd)
        val info = uri.toFileInformation(context)
        val fileName = File(info.fileName).name
        return copy(inputStream, fileName, filePath)
                .map { success ->
                    if (!success) {
                        // Turns a false result from copy into an error, so subscribers get onError
                        // rather than a FileInformation.
                        throw IOException("文件存储到本地出错")
                    }
                    // With a null filePath, File(null, fileName) resolves the name against the
                    // process's working directory.
                    FileInformation(fileName, info.type, File(filePath, fileName).absolutePath)
                }
    }

    /**
     * Reports an IOException as onSuccess(false), not as an error, and leaves save2Local to raise
     * it; nothing runs until subscription, and then it runs on Schedulers.io.
     */
    fun copy(inputstream: FileInputStream, newName: String, folder: String?): Single<Boolean> {
        return Single.create<Boolean> { subscriber ->
            try {
                val output = FileOutputStream(File(folder, newName))
                val source = inputstream.channel
                val destination = output.channel
                source.transferTo(0, source.size(), destination)
                inputstream.close()
                output.close()
                subscriber.onSuccess(true)
            } catch (e: IOException) {
                subscriber.onSuccess(false)
            }
        }.subscribeOn(
                Schedulers.io())
    }

    @Throws(IOException::class)
    fun copy(src: File, dst: File) {
        val ins = FileInputStream(src)
        val out = FileOutputStream(dst)

        val inChannel = ins.channel
        val outChannel = out.channel
        inChannel.transferTo(0, inChannel.size(), outChannel)

        ins.close()
        out.close()
    }

    /**
     * Makes an exampleapp folder in the shared Pictures directory and returns a path there without
     * creating the file.
     */
    fun getPublicPictureFile(fileName: String): File {
        val mPicturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val picDir = File(mPicturesDir, "exampleapp")
        createFolderIfNotExists(picDir)
        return File(picDir, fileName)
    }

    /**
     * Same as getPublicPictureFile, but under the shared Downloads directory.
     */
    fun getPublicDownloadFile(fileName: String): File {
        val mPicturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val picDir = File(mPicturesDir, "exampleapp")
        createFolderIfNotExists(picDir)
        return File(picDir, fileName)
    }

    /**
     * Re-encodes the image at path as JPEG at quality 60 into folder/name, whatever the source
     * format, and replaces any existing file. decodeFile returns null for unreadable or non-image
     * input, which becomes an IOException. The bitmap is decoded at full size.
     */
    @Throws(IOException::class)
    fun createImage(name: String, path: String, folder: String): String {
        val bitmap: Bitmap = BitmapFactory.decodeFile(path) ?: throw IOException("cannot decode image $path")
        val file = File(folder, name)
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        val output = FileOutputStream(file)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, output)
        output.flush()
        output.close()
        return file.absolutePath
    }

    /**
     * A null account gives null; otherwise this returns the messageBodies folder under the account
     * folder, created if missing.
     */
    fun getMessageBodyPath(account: Account?): String? {
        account?.let {
            val accountFolder = File(FileUtils.getAccountFolderPath(account), "messageBodies")
            FileUtils.createFolderIfNotExists(accountFolder)
            return accountFolder.absolutePath
        }
        return null
    }

    fun appendString(text: String, file: File) {
        // appendText creates a missing file and writes UTF-8 with no line break added, unlike
        // writeToFile, which appends CRLF.
        file.appendText(text)
    }


    /**
     * Returns null for a missing file; an existing one is read whole as UTF-8.
     */
    fun readFromFile(file: File): String? {
        var content: String? = null
        if(file.exists()){
            content = file?.readText()
        }
        return content
    }

    fun writeToFile(text: String, file: File){
        val bufferedWriter = BufferedWriter(FileWriter(file, true)) //true就是不覆盖原来的数据直接追加
        // Each call adds one CRLF-terminated line; FileWriter uses the platform default charset,
        // which may differ from the UTF-8 used by appendString.
        bufferedWriter.write(text + "\r\n")
        bufferedWriter.close()
    }


    // Reads lines up to the first one containing "Content-Type", at most about 400 lines.
    fun inputStreamToString(file: File?): String {
        // A null file gives an empty string.
        var header = ""
        if (file != null) {
            //1：创建一个输入流对象
            val fis = FileInputStream(file)
            //2：将字节输入流装换成字符流
            val isr = InputStreamReader(fis)
            //3：将字符流装换成缓冲流
            val br = BufferedReader(isr)
            val sb = StringBuffer()
            var line: String?
            var count = 0
            // The matching Content-Type line is kept, and then the loop stops. Since count is
            // checked after it is incremented, up to 401 lines are kept when none matches.
            // Example: lines A, B, "Content-Type: x", body give "A\r\nB\r\nContent-Type: x\r\n".
            do {
                line = br.readLine()
                count++
                if (line != null) {
                    sb.append(line + "\r\n")
                } else {
                    break
                }
            } while (line.contains("Content-Type") != true && count <= 400)
            header = sb.toString()
        }

        return header
    }

    /**
     * Null entries add an empty string; no separator goes between files apart from each line's
     * CRLF.
     */
    fun filesToString(files: List<File?>): String {
        val sb = StringBuffer()
        for (file in files) {
           sb.append(inputStreamToString(file))
        }
        return sb.toString()
    }

    /**
     * Writes the files in list order into mergeFile and replaces its earlier contents. Any
     * exception, such as a missing input, is printed and ends the merge, leaving what was written
     * so far.
     */
    fun mergeFilesTo(files: List<File>, mergeFile: File) {
        /*
         * 使用通道进行数据传输
         */
        try {
            val out = FileOutputStream(mergeFile)
            val outChannel = out.channel
            for (f in files) {
                val fc = FileInputStream(f).channel
                fc.transferTo(0, fc.size(), outChannel)
                fc.close()
            }
            out.close()
            outChannel.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Copies the Uri's bytes into the external cache under the hash of the Uri string plus .jpg,
     * whatever the content type, and returns that path. getTempPhotoFile runs before the try, so a
     * missing external cache throws IOException, while failures inside the try give null.
     */
    private fun contentUri(context: Context, uri: Uri): String? {
        val cacheFileName = HashUtils.hash(uri.toString()) + ".jpg"
        val cacheFile = FileUtils.getTempPhotoFile(cacheFileName)
        try {
            cacheFile.delete()
            cacheFile.createNewFile()
            val type = context.contentResolver.getType(uri)
            val inputStream = context.contentResolver.openInputStream(uri)
            if (inputStream != null) {
                StreamUtils.writeToFile(inputStream, cacheFile)
                return cacheFile.absolutePath
            }
        } catch (e: Throwable) {

        }

        return null
    }

    /**
     * Document Uris from the three known providers are resolved by document id. Other document
     * Uris and unknown schemes are copied into the cache. Plain content Uris go through
     * readFromProvider, and file Uris return their own path. A caller may therefore get a cache
     * copy rather than the original location.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (_isExternalStorageDocument(uri)) {
                return _externalStorageDocumentUri(uri)
            } else if (_isDownloadsDocument(uri)) {
                return _downloadDocumentUri(context, uri)
            } else if (_isMediaDocument(uri)) {
                return _mediaDocumentUri(context, uri)
            } else {
                return contentUri(context, uri)
            }
        } else if (UriSchemeKt.isContent(uri)) {
            // 关联数据
            return readFromProvider(context, uri)
        } else if (UriSchemeKt.isFile(uri)) {
            return uri.path
        } else {
            return contentUri(context, uri)
        }
        return null
    }

    private fun _externalStorageDocumentUri(uri: Uri): String? {
        val docId = DocumentsContract.getDocumentId(uri)
        // For "primary:DCIM/a.jpg" this returns the external storage root plus "/DCIM/a.jpg"; any
        // other volume id gives null, and a path with a further colon keeps only the part before
        // that colon.
        val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val type = split[0]
        if ("primary".equals(type, ignoreCase = true)) {
            return Environment.getExternalStorageDirectory().path + "/" + split[1]
        }
        return null
    }

    private fun readFromProvider(context: Context, uri: Uri): String? {
        // Contacts Uris are written out as a new vcf file. Other content Uris first try the
        // provider's data column and fall back to a cache copy when it yields null.
        if (_isContacts(uri)) {
            return _getContactVcfPath(context, uri)
        } else {
            // 关联数据
            val dataPath = _getDataColumn(context, uri, null, null)
            if (dataPath == null) {
                // 不能有一个获取到路径，就copy到一个我们自己的文件
                return contentUri(context, uri)
            } else {
                return dataPath
            }
        }
    }

    private fun _mediaDocumentUri(context: Context, uri: Uri): String? {
        val docId = DocumentsContract.getDocumentId(uri)
        // A docId such as "image:42" queries the images table with _id = 42. A type other than
        // image, video or audio is copied into the cache instead.
        val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val type = split[0]
        val contentUri: Uri?
        when (type) {
            "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> return FileUtils.contentUri(context, uri)
        }
        val selection = "_id=?"
        val selectionArgs = arrayOf(split[1])

        // Returns null when no row has that id; unlike readFromProvider, this path has no
        // cache-copy fallback.
        return _getDataColumn(context, contentUri, selection, selectionArgs)
    }

    private fun _downloadDocumentUri(context: Context, uri: Uri): String? {
        val id = DocumentsContract.getDocumentId(uri)
        val numericId = id.toLongOrNull() ?: return FileUtils.contentUri(context, uri)
        val contentUri = ContentUris.withAppendedId(
                Uri.parse("content://downloads/public_downloads"), numericId)
        return _getDataColumn(context, contentUri, null, null)
    }

    /**
     * Each call writes a new file, named with the current millisecond time, into the internal
     * cache. A null descriptor throws through the !! operator, and use closes both streams even if
     * copying fails.
     */
    private fun _getContactVcfPath(context: Context, uri: Uri): String? {
        val tempFilename = "Contacts_" + System.currentTimeMillis() + ".vcf"
        val f = File(context.cacheDir, tempFilename)
        val afd = context.contentResolver.openAssetFileDescriptor(uri, "r")
        val fis = afd!!.createInputStream()
        fis.use {
            val fos = FileOutputStream(f, true) //true表示可以追加文件
            fos.use {
                fis.copyTo(fos)
            }
        }
        return f.path
    }

    /**
     * Returns the first row's DATA column, or null when the query yields no cursor or no rows; use
     * closes the cursor on every exit, including the early return.
     */
    private fun _getDataColumn(context: Context, uri: Uri?, selection: String?,
                               selectionArgs: Array<String>?): String? {

        val proj = arrayOf(MediaStore.Files.FileColumns.DATA)
        val cursor = context.contentResolver.query(uri!!, proj, selection, selectionArgs, null)
        cursor?.use {
            if (cursor!!.moveToFirst()) {
                val index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                return cursor.getString(index)
            }
        }
        return null
    }

    /**
     * These checks compare the Uri authority exactly against system provider authorities, and
     * getPath and readFromProvider choose their branches by them.
     */
    private fun _isContacts(uri: Uri): Boolean {
        return "com.android.contacts" == uri.authority
    }

    private fun _isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun _isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun _isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

}
