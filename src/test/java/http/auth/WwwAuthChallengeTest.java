/*
 * Builds a RequestConfig, reads each setting back, and checks that WwwAuthChallenge hands back the
 * target's preferred auth schemes.
 */
package http.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.net.config.RequestConfig;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class WwwAuthChallengeTest {

    @Test
    public void builtConfigReadsBackAndGivesTheTargetSchemes() {
        List<String> target = Arrays.asList("Digest", "Basic");
        RequestConfig config = RequestConfig.builder()
                .setCookieSpec("standard")
                .setCircularRedirectsAllowed(true)
                .setRelativeRedirectsAllowed(false)
                .setTargetPreferredAuthSchemes(target)
                .build();
        assertEquals("standard", config.getCookieSpec());
        assertTrue(config.isCircularRedirectsAllowed());
        assertFalse(config.isRelativeRedirectsAllowed());
        // A proxy scheme list that was never set reads back as null.
        assertNull(config.getProxyPreferredAuthSchemes());
        // The default config allows relative redirects, so false above comes from the builder, not
        // the default.
        assertTrue(RequestConfig.DEFAULT.isRelativeRedirectsAllowed());

        // assertSame: the very list instance given to the builder comes back, not an equal copy.
        assertSame(target, WwwAuthChallenge.INSTANCE.parseChallenges(config));
    }
}
