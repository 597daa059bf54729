/*
 * Stand-in for the Nanigans ad server at https://api.nanigans.com/mobile.php. A test installs it
 * once as the JVM's https handler; it answers requests for that host on this machine, keeps each
 * request URL in `requests`, and refuses any other https address.
 */
package com.nanigans;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NanigansEndpoint extends URLStreamHandler {
    public static final List<String> requests = new CopyOnWriteArrayList<String>();
    private static boolean installed;

    public static synchronized void install() {
        if (!installed) {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new NanigansEndpoint() : null);
            installed = true;
        }
    }

    @Override
    protected URLConnection openConnection(final URL url) throws IOException {
        if (!"api.nanigans.com".equals(url.getHost()) || !"/mobile.php".equals(url.getPath())) {
            throw new IOException("No server for " + url.getHost() + " here");
        }
        return new URLConnection(url) {
            @Override
            public void connect() {
                connected = true;
            }

            @Override
            public InputStream getInputStream() {
                requests.add(url.toString());
                return new ByteArrayInputStream("OK".getBytes());
            }
        };
    }
}
