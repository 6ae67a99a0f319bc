/*
 * Creates a CookieSpec for the given HTTP execution context.
 */
package net.garvevia;

import cz.msebera.android.httpclient.protocol.HttpContext;

public interface CookieSpecProvider {
    CookieSpec create(HttpContext httpContext);
}
