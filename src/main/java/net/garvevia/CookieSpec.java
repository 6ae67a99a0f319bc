/*
 * Cookie policy: parses Set-Cookie headers into cookies for an origin, validates and matches
 * cookies against origins, and formats cookies back into headers along with its version.
 */
package net.garvevia;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.cookie.MalformedCookieException;

import java.util.List;

public interface CookieSpec {
    List<Cookie> parse(Header header, CookieOrigin cookieOrigin) throws MalformedCookieException;

    boolean match(Cookie cookie, CookieOrigin cookieOrigin);

    List<Header> formatCookies(List<Cookie> cookies);

    int getVersion();

    Header getVersionHeader();

    void validate(Cookie cookie, CookieOrigin cookieOrigin) throws MalformedCookieException;
}
