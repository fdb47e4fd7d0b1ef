package me.belrora.yoc.support.util;

/**
 * Adding or checking a mail source failed (a login of a further source).
 */
public final class MessageSourceException2 extends BaseLoginFailedException {
	public MessageSourceException2(@org.jetbrains.annotations.NotNull String email, @org.jetbrains.annotations.NotNull ErrorType type, @org.jetbrains.annotations.Nullable Boolean isPublicEmail, @org.jetbrains.annotations.Nullable Boolean reachesMaxAttempts) {
		super(email, type, isPublicEmail, reachesMaxAttempts);
	}
}
