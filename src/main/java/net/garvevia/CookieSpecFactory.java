/*
 * Builds a CookieSpec from HttpParams; CookieSpecRegistry stores these by name.
 */
package net.garvevia;

import cz.msebera.android.httpclient.params.HttpParams;

@Deprecated
public interface CookieSpecFactory {
    CookieSpec newInstance(HttpParams httpParams);
}
