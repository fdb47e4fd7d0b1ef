/*
 * Login failure carrying the e-mail, error type and two optional flags, all handed unchanged to
 * BaseLoginFailedException.
 */
package me.belrora.yoc.support.util;

public final class LoginFailedException extends BaseLoginFailedException {
	public LoginFailedException(@org.jetbrains.annotations.NotNull String email, @org.jetbrains.annotations.NotNull ErrorType type, @org.jetbrains.annotations.Nullable Boolean isPublicEmail, @org.jetbrains.annotations.Nullable Boolean reachesMaxAttempts) {
		super(email, type, isPublicEmail, reachesMaxAttempts);
	}
}
