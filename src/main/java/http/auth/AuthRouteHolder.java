/*
 * Holds an auth scheme together with an HTTP route; both references are final, set once in the
 * constructor and exposed through final getters.
 */
package http.auth;

import cz.msebera.android.httpclient.auth.AuthScheme;
import cz.msebera.android.httpclient.conn.routing.HttpRoute;

@Deprecated
public class AuthRouteHolder {
    protected final AuthScheme authScheme;
    protected final HttpRoute route;

    public AuthRouteHolder(AuthScheme authScheme, HttpRoute route) {
        this.authScheme = authScheme;
        this.route = route;
    }

    public final AuthScheme getAuthScheme() {
        return this.authScheme;
    }

    public final HttpRoute getRoute() {
        return this.route;
    }
}
