/*
 * Maps lowercased policy names to factories and adapts them to the Lookup interface, so a caller
 * asking by name gets a provider that builds the spec only when create is called.
 */
package net.garvevia;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.params.HttpParams;

import cz.msebera.android.httpclient.config.Lookup;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.Args;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public final class CookieSpecRegistry implements Lookup<CookieSpecProvider> {
    /**
     * ConcurrentHashMap allows registration and lookup from different threads without extra
     * locking.
     */
    private final ConcurrentHashMap<String, CookieSpecFactory> cookieSpecFactories = new ConcurrentHashMap();

    public CookieSpec getCookieSpec(String name, HttpParams httpParams) throws IllegalStateException {
        Args.notNull(name, "Name");
        // Names are lowercased with an English locale both here and in register, so "Best" and
        // "best" reach the same factory; an unknown name throws IllegalStateException.
        CookieSpecFactory cookieSpecFactory = this.cookieSpecFactories.get(name.toLowerCase(Locale.ENGLISH));
        if (cookieSpecFactory != null) {
            return cookieSpecFactory.newInstance(httpParams);
        }
        throw new IllegalStateException("Unsupported cookie spec: " + name);
    }

    @Override
    public CookieSpecProvider lookup(final String name) {
        // Never returns null, even for an unregistered name, because the failure appears only when
        // create runs. create takes the request stored under "http.request" in the context and
        // passes its params to the factory.
        return new CookieSpecProvider() {
            @Override
            public CookieSpec create(HttpContext httpContext) {
                return CookieSpecRegistry.this.getCookieSpec(name, ((HttpRequest) httpContext.getAttribute("http.request")).getParams());
            }
        };
    }

    public void register(String name, CookieSpecFactory cookieSpecFactory) {
        Args.notNull(name, "Name");
        Args.notNull(cookieSpecFactory, "Cookie spec factory");
        // Registering an existing name again replaces its earlier factory.
        this.cookieSpecFactories.put(name.toLowerCase(Locale.ENGLISH), cookieSpecFactory);
    }
}
