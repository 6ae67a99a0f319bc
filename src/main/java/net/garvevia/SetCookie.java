/*
 * Cookie whose attributes are filled in while a Set-Cookie header is parsed: comment, domain,
 * expiry, path, secure flag and version.
 */
package net.garvevia;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.Date;

public interface SetCookie extends Cookie {
    void setComment(String comment);

    void setDomain(String domain);

    void setExpiryDate(Date date);

    void setPath(String path);

    void setSecure(boolean secure);

    void setVersion(int version);
}
