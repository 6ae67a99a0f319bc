/*
 * Per-request HTTP client settings, such as proxy, local address, redirect rules, preferred auth
 * schemes and three timeouts, held in final fields of RequestConfig. Instances are made through
 * the nested builder. The builder starts from fixed defaults, setters overwrite single fields and
 * return the builder for chaining, and build passes every field to the package-private constructor
 * in order. DEFAULT is simply a builder's defaults built unchanged. The two auth-scheme
 * collections are stored as passed, with no copy, by both builder and config.
 */
package app.net.config;

import cz.msebera.android.httpclient.HttpHost;

import java.net.InetAddress;
import java.util.Collection;

public class RequestConfig implements Cloneable {

    /**
     * Built once from the builder's starting values. Stale-connection check, redirects, relative
     * redirects and authentication are on, with at most 50 redirects and all three timeouts at -1.
     * Every other field is false or null.
     */
    public static final RequestConfig DEFAULT = new RequestConfigBuilder().build();

    private final boolean expectContinueEnabled;
    private final HttpHost proxy;
    private final InetAddress localAddress;
    private final boolean staleConnectionCheckEnabled;
    private final String cookieSpec;
    private final boolean redirectsEnabled;
    private final boolean relativeRedirectsAllowed;
    private final boolean circularRedirectsAllowed;
    private final int maxRedirects;
    private final boolean authenticationEnabled;
    private final Collection<String> targetPreferredAuthSchemes;
    private final Collection<String> proxyPreferredAuthSchemes;
    private final int connectionRequestTimeout;
    private final int connectTimeout;
    private final int socketTimeout;

    /**
     * Reached from build, which passes arguments in exactly this order. Several neighbours share a
     * type, for example the three trailing int timeouts, so reordering either list would still
     * compile but silently swap values.
     */
    RequestConfig(
            final boolean expectContinueEnabled,
            final HttpHost proxy,
            final InetAddress localAddress,
            final boolean staleConnectionCheckEnabled,
            final String cookieSpec,
            final boolean redirectsEnabled,
            final boolean relativeRedirectsAllowed,
            final boolean circularRedirectsAllowed,
            final int maxRedirects,
            final boolean authenticationEnabled,
            final Collection<String> targetPreferredAuthSchemes,
            final Collection<String> proxyPreferredAuthSchemes,
            final int connectionRequestTimeout,
            final int connectTimeout,
            final int socketTimeout) {
        super();
        this.expectContinueEnabled = expectContinueEnabled;
        this.proxy = proxy;
        this.localAddress = localAddress;
        this.staleConnectionCheckEnabled = staleConnectionCheckEnabled;
        this.cookieSpec = cookieSpec;
        this.redirectsEnabled = redirectsEnabled;
        this.relativeRedirectsAllowed = relativeRedirectsAllowed;
        this.circularRedirectsAllowed = circularRedirectsAllowed;
        this.maxRedirects = maxRedirects;
        this.authenticationEnabled = authenticationEnabled;
        this.targetPreferredAuthSchemes = targetPreferredAuthSchemes;
        this.proxyPreferredAuthSchemes = proxyPreferredAuthSchemes;
        this.connectionRequestTimeout = connectionRequestTimeout;
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
    }

    public static RequestConfigBuilder builder() {
        return new RequestConfigBuilder();
    }

    /**
     * Object.clone copies field references only, so the clone shares the proxy, local address and
     * both auth-scheme collections with this instance.
     */
    @Override
    protected RequestConfig clone() throws CloneNotSupportedException {
        return (RequestConfig) super.clone();
    }

    public String getCookieSpec() {
        return this.cookieSpec;
    }

    public Collection<String> getProxyPreferredAuthSchemes() {
        return proxyPreferredAuthSchemes;
    }

    public Collection<String> getTargetPreferredAuthSchemes() {
        return targetPreferredAuthSchemes;
    }

    public boolean isCircularRedirectsAllowed() {
        return circularRedirectsAllowed;
    }

    public boolean isRelativeRedirectsAllowed() {
        return relativeRedirectsAllowed;
    }

    /**
     * Lists all fifteen fields as name=value pairs, each preceded by a comma, in the order written
     * here rather than the field order.
     */
    @Override
    public String toString() {
        return ", expectContinueEnabled=" + expectContinueEnabled
                + ", proxy=" + proxy
                + ", localAddress=" + localAddress
                + ", staleConnectionCheckEnabled=" + staleConnectionCheckEnabled
                + ", cookieSpec=" + cookieSpec
                + ", redirectsEnabled=" + redirectsEnabled
                + ", relativeRedirectsAllowed=" + relativeRedirectsAllowed
                + ", maxRedirects=" + maxRedirects
                + ", circularRedirectsAllowed=" + circularRedirectsAllowed
                + ", authenticationEnabled=" + authenticationEnabled
                + ", targetPreferredAuthSchemes=" + targetPreferredAuthSchemes
                + ", proxyPreferredAuthSchemes=" + proxyPreferredAuthSchemes
                + ", connectionRequestTimeout=" + connectionRequestTimeout
                + ", connectTimeout=" + connectTimeout
                + ", socketTimeout=" + socketTimeout
                + "]";
    }

    /**
     * Mutable and chainable. Each build snapshots the current field values, so one builder can
     * yield several configs, and setter calls made later do not change configs already built. The
     * exception is the two collections, which are shared by reference.
     */
    public static class RequestConfigBuilder {

        private boolean expectContinueEnabled;
        private HttpHost proxy;
        private InetAddress localAddress;
        private boolean staleConnectionCheckEnabled;
        private String cookieSpec;
        private boolean redirectsEnabled;
        private boolean relativeRedirectsAllowed;
        private boolean circularRedirectsAllowed;
        private int maxRedirects;
        private boolean authenticationEnabled;
        private Collection<String> targetPreferredAuthSchemes;
        private Collection<String> proxyPreferredAuthSchemes;
        private int connectionRequestTimeout;
        private int connectTimeout;
        private int socketTimeout;

        /**
         * Only these fields get explicit defaults. Expect-continue and circular redirects stay
         * false, and proxy, local address, cookie spec and both scheme collections stay null.
         */
        RequestConfigBuilder() {
            super();
            this.staleConnectionCheckEnabled = true;
            this.redirectsEnabled = true;
            this.relativeRedirectsAllowed = true;
            this.maxRedirects = 50;
            this.authenticationEnabled = true;
            // -1 is the starting value for each timeout. It differs from 0, which a caller can
            // still set explicitly.
            this.connectionRequestTimeout = -1;
            this.connectTimeout = -1;
            this.socketTimeout = -1;
        }

        /**
         * For example, builder().setConnectTimeout(5000).setMaxRedirects(3).build() gives
         * connectTimeout 5000 and maxRedirects 3, with every other field at its constructor
         * default.
         */
        public RequestConfig build() {
            return new RequestConfig(
                    expectContinueEnabled,
                    proxy,
                    localAddress,
                    staleConnectionCheckEnabled,
                    cookieSpec,
                    redirectsEnabled,
                    relativeRedirectsAllowed,
                    circularRedirectsAllowed,
                    maxRedirects,
                    authenticationEnabled,
                    targetPreferredAuthSchemes,
                    proxyPreferredAuthSchemes,
                    connectionRequestTimeout,
                    connectTimeout,
                    socketTimeout);
        }

        public RequestConfigBuilder setAuthenticationEnabled(final boolean authenticationEnabled) {
            this.authenticationEnabled = authenticationEnabled;
            return this;
        }

        public RequestConfigBuilder setCircularRedirectsAllowed(final boolean circularRedirectsAllowed) {
            this.circularRedirectsAllowed = circularRedirectsAllowed;
            return this;
        }

        public RequestConfigBuilder setConnectTimeout(final int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public RequestConfigBuilder setConnectionRequestTimeout(final int connectionRequestTimeout) {
            this.connectionRequestTimeout = connectionRequestTimeout;
            return this;
        }

        public RequestConfigBuilder setCookieSpec(final String cookieSpec) {
            this.cookieSpec = cookieSpec;
            return this;
        }

        public RequestConfigBuilder setExpectContinueEnabled(final boolean expectContinueEnabled) {
            this.expectContinueEnabled = expectContinueEnabled;
            return this;
        }

        public RequestConfigBuilder setLocalAddress(final InetAddress localAddress) {
            this.localAddress = localAddress;
            return this;
        }

        /**
         * None of the setters validate their input, so a negative count or timeout is stored
         * exactly as given.
         */
        public RequestConfigBuilder setMaxRedirects(final int maxRedirects) {
            this.maxRedirects = maxRedirects;
            return this;
        }

        public RequestConfigBuilder setProxy(final HttpHost proxy) {
            this.proxy = proxy;
            return this;
        }

        public RequestConfigBuilder setProxyPreferredAuthSchemes(
                final Collection<String> proxyPreferredAuthSchemes) {
            // Keeps the caller's collection itself, so later changes to it show through every
            // config built from this builder.
            this.proxyPreferredAuthSchemes = proxyPreferredAuthSchemes;
            return this;
        }

        public RequestConfigBuilder setRedirectsEnabled(final boolean redirectsEnabled) {
            this.redirectsEnabled = redirectsEnabled;
            return this;
        }

        public RequestConfigBuilder setRelativeRedirectsAllowed(final boolean relativeRedirectsAllowed) {
            this.relativeRedirectsAllowed = relativeRedirectsAllowed;
            return this;
        }

        public RequestConfigBuilder setSocketTimeout(final int socketTimeout) {
            this.socketTimeout = socketTimeout;
            return this;
        }

        public RequestConfigBuilder setStaleConnectionCheckEnabled(final boolean staleConnectionCheckEnabled) {
            this.staleConnectionCheckEnabled = staleConnectionCheckEnabled;
            return this;
        }

        public RequestConfigBuilder setTargetPreferredAuthSchemes(
                final Collection<String> targetPreferredAuthSchemes) {
            // Same sharing as the proxy schemes: the collection is stored as passed, not copied.
            this.targetPreferredAuthSchemes = targetPreferredAuthSchemes;
            return this;
        }

    }

}
