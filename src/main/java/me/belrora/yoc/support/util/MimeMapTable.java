/*
 * Looks up a MIME type from a file extension. A fixed map from dotted extensions to type strings
 * is built once when the class loads. The Companion's getMime reads it through getMimeTypes, so
 * every lookup shares the same map instance. Lookups are exact string matches with no case folding
 * or dot handling.
 */
package me.belrora.yoc.support.util;

import java.util.Map;

public final class MimeMapTable {
	public static final Companion Companion = new Companion(null);
	private static final Map<String, String> Mapping = kotlin.collections.MapsKt.mapOf(new kotlin.Pair(".3gp", "video/3gpp"), new kotlin.Pair(".apk", "application/vnd.android.package-archive"), new kotlin.Pair(".asf", "video/x-ms-asf"), new kotlin.Pair(".avi", "video/x-msvideo"), new kotlin.Pair(".bin", "application/octet-stream"), new kotlin.Pair(".bmp", "image/bmp"), new kotlin.Pair(".c", "text/plain"), new kotlin.Pair(".class", "application/octet-stream"), new kotlin.Pair(".conf", "text/plain"), new kotlin.Pair(".cpp", "text/plain"), new kotlin.Pair(".doc", "application/msword"), new kotlin.Pair(".exe", "application/octet-stream"), new kotlin.Pair(".gif", "image/gif"), new kotlin.Pair(".gtar", "application/x-gtar"), new kotlin.Pair(".gz", "application/x-gzip"), new kotlin.Pair(".h", "text/plain"), new kotlin.Pair(".htm", "text/html"), new kotlin.Pair(".html", "text/html"), new kotlin.Pair(".jar", "application/java-archive"), new kotlin.Pair(".java", "text/plain"), new kotlin.Pair(".jpeg", "image/jpeg"), new kotlin.Pair(".jpg", "image/jpeg"), new kotlin.Pair(".js", "application/x-javascript"), new kotlin.Pair(".log", "text/plain"), new kotlin.Pair(".m3u", "audio/x-mpegurl"), new kotlin.Pair(".m4a", "audio/mp4a-latm"), new kotlin.Pair(".m4b", "audio/mp4a-latm"), new kotlin.Pair(".m4p", "audio/mp4a-latm"), new kotlin.Pair(".m4u", "video/vnd.mpegurl"), new kotlin.Pair(".m4v", "video/x-m4v"), new kotlin.Pair(".mov", "video/quicktime"), new kotlin.Pair(".mp2", "audio/x-mpeg"), new kotlin.Pair(".mp3", "audio/x-mpeg"), new kotlin.Pair(".mp4", "video/mp4"), new kotlin.Pair(".mpc", "application/vnd.mpohun.certificate"), new kotlin.Pair(".mpe", "video/mpeg"), new kotlin.Pair(".mpeg", "video/mpeg"), new kotlin.Pair(".mpg", "video/mpeg"), new kotlin.Pair(".mpg4", "video/mp4"), new kotlin.Pair(".mpga", "audio/mpeg"), new kotlin.Pair(".msg", "application/vnd.ms-outlook"), new kotlin.Pair(".ogg", "audio/ogg"), new kotlin.Pair(".pdf", "application/pdf"), new kotlin.Pair(".png", "image/png"), new kotlin.Pair(".pps", "application/vnd.ms-powerpoint"), new kotlin.Pair(".ppt", "application/vnd.ms-powerpoint"), new kotlin.Pair(".prop", "text/plain"), new kotlin.Pair(".rar", "application/x-rar-compressed"), new kotlin.Pair(".rc", "text/plain"), new kotlin.Pair(".rmvb", "audio/x-pn-realaudio"), new kotlin.Pair(".rtf", "application/rtf"), new kotlin.Pair(".sh", "text/plain"), new kotlin.Pair(".tar", "application/x-tar"), new kotlin.Pair(".tgz", "application/x-compressed"), new kotlin.Pair(".txt", "text/plain"), new kotlin.Pair(".wav", "audio/x-wav"), new kotlin.Pair(".wma", "audio/x-ms-wma"), new kotlin.Pair(".wmv", "audio/x-ms-wmv"), new kotlin.Pair(".wps", "application/vnd.ms-works"), new kotlin.Pair(".xml", "text/plain"), new kotlin.Pair(".z", "application/x-compress"), new kotlin.Pair(".zip", "application/zip"), new kotlin.Pair("", "*/*"));

	@org.jetbrains.annotations.NotNull
	public static final Map getMimeTypes() {
		return Mapping;
	}

	public static final class Companion {
		private Companion() {
		}

		/**
		 * Exists only to be called with null from the Companion field initializer; it delegates to
		 * the private constructor.
		 */
		public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
			this();
		}

		// Returns "" when the extension is unknown.
		@org.jetbrains.annotations.NotNull
		public final String getMime(@org.jetbrains.annotations.NotNull String end) {
			String mime = (String) this.getMapping().get(end);
			return mime == null ? "" : mime;
		}

		private final Map<String, String> getMapping() {
			return MimeMapTable.getMimeTypes();
		}
	}
}
