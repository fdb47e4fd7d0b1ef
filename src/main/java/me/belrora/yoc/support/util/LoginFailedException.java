package me.belrora.yoc.support.util;

@d.q(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\u0000\u001e\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u000e\n\u0000\n\u0002\u0018\u0002\n" +
		"\u0000\n\u0002\u0010\u000b\n\u0002\b\u0003\u0018\u00002\u00020\u0001B)\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\b" +
		"\u0010\u0006\u001a\u0004\u0018\u00010\u0007\u0012\b\u0010\b\u001a\u0004\u0018\u00010\u0007\u00a2\u0006\u0002\u0010\t\u00a8\u0006\n", e = {"Lme/belrora/yoc/support/util/LoginFailedException;", "Lme/belrora/yoc/support/util/BaseLoginFailedException;", "email", "", "type", "Lme/belrora/yoc/support/util/LoginFailedExceptionType;", "isPublicEmail", "", "reachesMaxAttempts", "(Ljava/lang/String;Lme/belrora/yoc/support/util/LoginFailedExceptionType;Ljava/lang/Boolean;Ljava/lang/Boolean;)V", "app-compileProdEncryptedReleaseKotlin"})
public final class LoginFailedException extends BaseLoginFailedException {
	public LoginFailedException(@org.a.a.b_2 String email, @org.a.a.b_2 LoginFailedExceptionType type, @org.a.a.c_2 Boolean isPublicEmail, @org.a.a.c_2 Boolean reachesMaxAttempts) {
		super(email, type, isPublicEmail, reachesMaxAttempts);
	}
}
