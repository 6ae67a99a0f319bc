package http.auth;

import app.net.config.RequestConfig;

import java.util.Collection;

/**
 * An authentication challenge kind: the response status that carries it, the header it is read
 * from, and the schemes a request config prefers for it.
 */
public abstract class AuthChallenge {
    private final int statusCode;
    private final String headerName;

    protected AuthChallenge(int statusCode, String headerName) {
        this.statusCode = statusCode;
        this.headerName = headerName;
    }

    abstract Collection<String> parseChallenges(RequestConfig config);
}
