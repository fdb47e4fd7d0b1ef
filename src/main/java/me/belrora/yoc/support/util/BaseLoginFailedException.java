package me.belrora.yoc.support.util;

/**
 * A failed login or source check for an e-mail address: the kind of failure, and, when the
 * backend said so, whether the address is a public mailbox and whether the attempts are used up.
 */
public class BaseLoginFailedException extends Exception {
    @org.jetbrains.annotations.NotNull
    private final String email;
    @org.jetbrains.annotations.NotNull
    private final ErrorType type;
    @org.jetbrains.annotations.Nullable
    private final Boolean isPublicEmail;
    @org.jetbrains.annotations.Nullable
    private final Boolean reachesMaxAttempts;

    public BaseLoginFailedException(@org.jetbrains.annotations.NotNull String email, @org.jetbrains.annotations.NotNull ErrorType type, @org.jetbrains.annotations.Nullable Boolean isPublicEmail, @org.jetbrains.annotations.Nullable Boolean reachesMaxAttempts) {
        super(type + ": " + email);
        this.email = email;
        this.type = type;
        this.isPublicEmail = isPublicEmail;
        this.reachesMaxAttempts = reachesMaxAttempts;
    }

    @org.jetbrains.annotations.NotNull
    public final String getEmail() {
        return email;
    }

    @org.jetbrains.annotations.NotNull
    public final ErrorType getType() {
        return type;
    }

    @org.jetbrains.annotations.Nullable
    public final Boolean isPublicEmail() {
        return isPublicEmail;
    }

    @org.jetbrains.annotations.Nullable
    public final Boolean getReachesMaxAttempts() {
        return reachesMaxAttempts;
    }
}
