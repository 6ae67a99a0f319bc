/*
 * Server-side variant of AuthChallenge, tied to status 401 and the WWW-Authenticate header, which
 * takes its scheme order from the config's target-preferred list.
 */
package http.auth;

import app.net.config.RequestConfig;

import java.util.Collection;

public class WwwAuthChallenge extends AuthChallenge {
    public static final WwwAuthChallenge INSTANCE = new WwwAuthChallenge();

    public WwwAuthChallenge() {
        super(401, "WWW-Authenticate");
    }

    @Override
    Collection<String> parseChallenges(RequestConfig config) {
        return config.getTargetPreferredAuthSchemes();
    }
}
