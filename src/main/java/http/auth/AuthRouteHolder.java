package http.auth;

import http.auth.u_2;

/**
 * Pairs the two constructor values; both fields are final, so a holder never changes once built.
 */
@Deprecated
public class AuthRouteHolder {
    protected final u_2 authScheme;
    protected final cz.msebera.android.httpclient.conn.routing.a_2 route;

    public AuthRouteHolder(u_2 authScheme, cz.msebera.android.httpclient.conn.routing.a_2 route) {
        this.authScheme = authScheme;
        this.route = route;
    }

    public final u_2 getAuthScheme() {
        return this.authScheme;
    }

    public final cz.msebera.android.httpclient.conn.routing.a_2 getRoute() {
        return this.route;
    }
}
