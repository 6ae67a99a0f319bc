package net.garvevia;

import z6.e_2;

/**
 * Builds a CookieSpec for a context; CookieSpecRegistry.lookup returns one of these.
 */
public interface CookieSpecProvider {
    CookieSpec create(e_2 httpContext);
}
