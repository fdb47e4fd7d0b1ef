/*
 * Checked exception with no message or cause that names its source in a mutable field, which can
 * be read or replaced after construction.
 */
package me.belrora.yoc.support.util;

public final class MessageSourceException extends Exception {
	@org.jetbrains.annotations.NotNull
	private String sourceName;

	public MessageSourceException(@org.jetbrains.annotations.NotNull String sourceName) {
		super();
		this.sourceName = sourceName;
	}

	@org.jetbrains.annotations.NotNull
	public final String getSourceName() {
		return this.sourceName;
	}

	public final void setSourceName(@org.jetbrains.annotations.NotNull String sourceName) {
		this.sourceName = sourceName;
	}
}
