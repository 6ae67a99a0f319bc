/*
 * Immutable description of the request a cookie belongs to: host, port, path and whether the
 * connection is secure.
 */
package net.garvevia;

import cz.msebera.android.httpclient.util.Args;

import java.util.Locale;

public final class CookieOrigin {
    private final String host;
    private final String path;
    private final int port;
    private final boolean secure;

    public CookieOrigin(String host, int port, String path, boolean secure) {
        // Host must be non-blank, port non-negative and path non-null; Args throws
        // IllegalArgumentException otherwise.
        Args.notBlank(host, "Host");
        Args.notNegative(port, "Port");
        Args.notNull(path, "Path");
        // Host is lowercased with an English locale so later comparisons ignore case; a blank path
        // becomes "/".
        this.host = host.toLowerCase(Locale.ENGLISH);
        this.port = port;
        if (path.trim().length() != 0) {
            this.path = path;
        } else {
            this.path = "/";
        }
        this.secure = secure;
    }

    public String getHost() {
        return this.host;
    }

    public String getPath() {
        return this.path;
    }

    public int getPort() {
        return this.port;
    }

    public boolean isSecure() {
        return this.secure;
    }

    /**
     * A secure origin with host h, port 443 and path /a prints as [(secure)h:443/a].
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        if (this.secure) {
            sb.append("(secure)");
        }
        sb.append(this.host);
        sb.append(':');
        sb.append(Integer.toString(this.port));
        sb.append(this.path);
        sb.append(']');
        return sb.toString();
    }
}
