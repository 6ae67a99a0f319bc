/*
 * Cookie that also exposes its raw attributes for lookup by name.
 */
package net.garvevia;

import cz.msebera.android.httpclient.cookie.Cookie;

public interface ClientCookie extends Cookie {

    String getAttribute(String name);

    boolean containsAttribute(String name);
}
