/*
 * Implements a ProxySelector that answers every non-null URI with a list holding only
 * Proxy.NO_PROXY, so connections made through it go direct, and that ignores reports of failed
 * connections.
 */
package network.proxy;

import app.util4.AppHelper;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/** A proxy selector that always returns the no proxy. */
public final class NoProxySelector extends ProxySelector {
        /**
         * One shared instance is enough because the class holds no state.
         */
        public static final NoProxySelector INSTANCE = new NoProxySelector();

        @Override
        public List<Proxy> select(URI uri) {
                // A null URI is rejected rather than answered.
                if (uri == null)
                        throw new IllegalArgumentException("uri must not be null");

                return AppHelper.singletonOf(Proxy.NO_PROXY);
        }

        /**
         * Left empty because there is no alternative proxy to fall back to.
         */
        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        }
}
