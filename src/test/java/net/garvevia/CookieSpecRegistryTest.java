/*
 * Tests lookup of cookie specs by name in CookieSpecRegistry, including its error for an unknown
 * name, and the argument checks and text form of CookieOrigin.
 */
package net.garvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import cz.msebera.android.httpclient.message.BasicHttpRequest;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;

import org.junit.Test;

import java.lang.reflect.Proxy;

public class CookieSpecRegistryTest {

    @Test
    public void registeredSpecIsFoundByNameForARequest() {
        // A dynamic proxy whose methods all return null serves only as an identity to compare
        // against.
        CookieSpec spec = (CookieSpec) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CookieSpec.class}, (proxy, method, args) -> null);
        CookieSpecRegistry registry = new CookieSpecRegistry();
        registry.register("Best-Match", params -> spec);

        BasicHttpContext context = new BasicHttpContext();
        context.setAttribute("http.request", new BasicHttpRequest("GET", "/stickers"));
        // Registered as "Best-Match" but found as "best-match", so names match regardless of case;
        // create receives the context that holds the request under "http.request".
        assertSame(spec, registry.lookup("best-match").create(context));
        try {
            // An unregistered name throws IllegalStateException naming the spec rather than
            // returning null.
            registry.getCookieSpec("netscape", null);
            fail("unknown spec");
        } catch (IllegalStateException expected) {
            assertEquals("Unsupported cookie spec: netscape", expected.getMessage());
        }
    }

    @Test
    public void cookieOriginChecksItsArguments() {
        CookieOrigin origin = new CookieOrigin("Example.COM", 80, "  ", true);
        // The host is lowercased, a blank path becomes "/", and the secure flag shows as a
        // "(secure)" prefix.
        assertEquals("[(secure)example.com:80/]", origin.toString());
        try {
            // A blank host and a negative port are both rejected with IllegalArgumentException.
            new CookieOrigin(" ", 80, "/", false);
            fail("blank host");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new CookieOrigin("example.com", -1, "/", false);
            fail("negative port");
        } catch (IllegalArgumentException expected) {
        }
    }
}
