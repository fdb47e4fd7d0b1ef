package me.belrora.yoc.support.util;

import java.util.Map;

@d.q(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\u0000\f\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0003\u0018\u0000 \u00032\u00020\u0001" +
		":\u0001\u0003B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", e = {"Lme/belrora/yoc/support/util/MimeMapTable;", "", "()V", "Companion", "app-compileProdEncryptedReleaseKotlin"})
public final class MimeMapTable {
	public static final Companion Companion = new Companion(null);
	private static final Map<String, String> Mapping = d.b.ag.b(new d.t(".3gp", "video/3gpp"), new d.t(".apk", "application/vnd.android.package-archive"), new d.t(".asf", "video/x-ms-asf"), new d.t(".avi", "video/x-msvideo"), new d.t(".bin", "application/octet-stream"), new d.t(".bmp", "image/bmp"), new d.t(".c", "text/plain"), new d.t(".class", "application/octet-stream"), new d.t(".conf", "text/plain"), new d.t(".cpp", "text/plain"), new d.t(".doc", "application/msword"), new d.t(".exe", "application/octet-stream"), new d.t(".gif", "image/gif"), new d.t(".gtar", "application/x-gtar"), new d.t(".gz", "application/x-gzip"), new d.t(".h", "text/plain"), new d.t(".htm", "text/html"), new d.t(".html", "text/html"), new d.t(".jar", "application/java-archive"), new d.t(".java", "text/plain"), new d.t(".jpeg", "image/jpeg"), new d.t(".jpg", "image/jpeg"), new d.t(".js", "application/x-javascript"), new d.t(".log", "text/plain"), new d.t(".m3u", "audio/x-mpegurl"), new d.t(".m4a", "audio/mp4a-latm"), new d.t(".m4b", "audio/mp4a-latm"), new d.t(".m4p", "audio/mp4a-latm"), new d.t(".m4u", "video/vnd.mpegurl"), new d.t(".m4v", "video/x-m4v"), new d.t(".mov", "video/quicktime"), new d.t(".mp2", "audio/x-mpeg"), new d.t(".mp3", "audio/x-mpeg"), new d.t(".mp4", "video/mp4"), new d.t(".mpc", "application/vnd.mpohun.certificate"), new d.t(".mpe", "video/mpeg"), new d.t(".mpeg", "video/mpeg"), new d.t(".mpg", "video/mpeg"), new d.t(".mpg4", "video/mp4"), new d.t(".mpga", "audio/mpeg"), new d.t(".msg", "application/vnd.ms-outlook"), new d.t(".ogg", "audio/ogg"), new d.t(".pdf", "application/pdf"), new d.t(".png", "image/png"), new d.t(".pps", "application/vnd.ms-powerpoint"), new d.t(".ppt", "application/vnd.ms-powerpoint"), new d.t(".prop", "text/plain"), new d.t(".rar", "application/x-rar-compressed"), new d.t(".rc", "text/plain"), new d.t(".rmvb", "audio/x-pn-realaudio"), new d.t(".rtf", "application/rtf"), new d.t(".sh", "text/plain"), new d.t(".tar", "application/x-tar"), new d.t(".tgz", "application/x-compressed"), new d.t(".txt", "text/plain"), new d.t(".wav", "audio/x-wav"), new d.t(".wma", "audio/x-ms-wma"), new d.t(".wmv", "audio/x-ms-wmv"), new d.t(".wps", "application/vnd.ms-works"), new d.t(".xml", "text/plain"), new d.t(".z", "application/x-compress"), new d.t(".zip", "application/zip"), new d.t("", "*/*"));

	@org.a.a.b_2
	public static final Map getMimeTypes() {
		return Mapping;
	}

	@d.q(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\u0000\u0018\n\u0002\u0018\u0002\n\u0002\u0010\u0000" +
			"\n\u0002\b\u0002\n\u0002\u0010$\n\u0002\u0010\u000e\n\u0002\b\u0005\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u000e" +
			"\u0010\b\u001a\u00020\u00052\u0006\u0010\t\u001a\u00020\u0005R \u0010\u0003" +
			"\u001a\u000e\u0012\u0004\u0012\u00020\u0005\u0012\u0004\u0012\u00020\u00050\u0004X\u0082\u0004\u00a2\u0006\b\n\u0000\u001a\u0004\b\u0006\u0010\u0007\u00a8\u0006\n", e = {"Lme/belrora/yoc/support/util/MimeMapTable$Companion;", "", "()V", "Mapping", "", "", "getMapping", "()Ljava/util/Map;", "getMime", "end", "app-compileProdEncryptedReleaseKotlin"})
	public static final class Companion {
		private Companion() {
		}

		public Companion(d.g.b.u marker) {
			this();
		}

		// Returns "" when the extension is unknown.
		@org.a.a.b_2
		public final String getMime(@org.a.a.b_2 String end) {
			String mime = (String) this.getMapping().get(end);
			return mime == null ? "" : mime;
		}

		private final Map<String, String> getMapping() {
			return MimeMapTable.getMimeTypes();
		}
	}
}
