package me.belrora.yoc.support.util;

@d.q(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\u0000\u0012\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u000e\n\u0002\b\u0005\u0018" +
		"\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004R\u001a\u0010\u0002\u001a\u00020\u0003X\u0086\u000e\u00a2\u0006\u000e" +
		"\n\u0000\u001a\u0004\b\u0005\u0010\u0006\"\u0004\b\u0007\u0010" +
		"\u0004\u00a8\u0006\b", e = {"Lme/belrora/yoc/support/util/MessageSourceException;", "Ljava/lang/Exception;", "sourceName", "", "(Ljava/lang/String;)V", "getSourceName", "()Ljava/lang/String;", "setSourceName", "app-compileProdEncryptedReleaseKotlin"})
public final class MessageSourceException extends Exception {
	@org.a.a.b_2
	private String sourceName;

	public MessageSourceException(@org.a.a.b_2 String sourceName) {
		super();
		this.sourceName = sourceName;
	}

	@org.a.a.b_2
	public final String getSourceName() {
		return this.sourceName;
	}

	public final void setSourceName(@org.a.a.b_2 String sourceName) {
		this.sourceName = sourceName;
	}
}
