/*
 * Gives the test JVM device-like https connections. install registers a URL stream handler factory
 * once. Its https handler opens a JDK connection and wraps it in this class, while every other
 * protocol keeps the JDK's default handler. install has to run before the app opens https URLs,
 * because a URL keeps the handler it was created with. Only getInputStream adds behaviour: it
 * checks the status first. Every other override passes straight to the wrapped connection.
 */
package standin.device;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stands in for the device's HTTPS stack, which the Robolectric host lacks: the host's URL connections are the JDK's,
 * whose getInputStream throws a plain IOException for most error statuses, where Android's throws
 * FileNotFoundException for every status from 400 (the app's HttpRequester then reads getErrorStream). This wraps the
 * JDK's connection and answers getInputStream as the device does; everything else goes to the JDK's connection.
 */
final class AndroidHttpsConnections extends HttpsURLConnection {

    /** Installs the https handler once per JVM. */
    static void install() {
        // URL.setURLStreamHandlerFactory throws an Error if it is called a second time in a JVM.
        // putIfAbsent returns null only to the first caller, so every later call returns here.
        if (System.getProperties().putIfAbsent("standin.device.https", "installed") != null) {
            return;
        }
        try {
            // A URL made before the factory is set keeps the JDK's handler, and URLs made against it use that handler.
            final URL jdk = new URL("https://localhost/");
            // Returning null for any protocol other than https leaves that protocol to the JDK's
            // own handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Parsing against the context URL gives the new URL the JDK's https handler.
                    // Without it, openConnection would come back into this factory and recurse
                    // without end.
                    return new AndroidHttpsConnections((HttpsURLConnection) new URL(jdk, url.toExternalForm()).openConnection());
                }
            });
        } catch (IOException e) {
            // The only checked exception possible here is a MalformedURLException from the fixed
            // URL, which is an IOException; it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private final HttpsURLConnection jdk;

    private AndroidHttpsConnections(HttpsURLConnection jdk) {
        // Passing the same URL makes getURL on the wrapper match the wrapped connection.
        super(jdk.getURL());
        this.jdk = jdk;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // getResponseCode connects and reads the status if that has not happened yet. A 404 or a
        // 500 throws here, while 399 and below return the body.
        if (jdk.getResponseCode() >= 400) {
            throw new FileNotFoundException(jdk.getURL().toString());
        }
        return jdk.getInputStream();
    }

    /**
     * After the FileNotFoundException the caller reads the error body through this method, from
     * the same JDK connection.
     */
    @Override public InputStream getErrorStream() { return jdk.getErrorStream(); }
    @Override public OutputStream getOutputStream() throws IOException { return jdk.getOutputStream(); }
    /**
     * Forwarded, so callers see the same status that getInputStream checked.
     */
    @Override public int getResponseCode() throws IOException { return jdk.getResponseCode(); }
    @Override public String getResponseMessage() throws IOException { return jdk.getResponseMessage(); }
    @Override public void connect() throws IOException { jdk.connect(); }
    @Override public void disconnect() { jdk.disconnect(); }
    @Override public boolean usingProxy() { return jdk.usingProxy(); }
    @Override public void setRequestMethod(String method) throws java.net.ProtocolException { jdk.setRequestMethod(method); }
    @Override public String getRequestMethod() { return jdk.getRequestMethod(); }
    @Override public void setRequestProperty(String key, String value) { jdk.setRequestProperty(key, value); }
    @Override public void addRequestProperty(String key, String value) { jdk.addRequestProperty(key, value); }
    @Override public String getRequestProperty(String key) { return jdk.getRequestProperty(key); }
    @Override public Map<String, List<String>> getRequestProperties() { return jdk.getRequestProperties(); }
    @Override public void setDoInput(boolean doInput) { jdk.setDoInput(doInput); }
    @Override public void setDoOutput(boolean doOutput) { jdk.setDoOutput(doOutput); }
    @Override public void setUseCaches(boolean useCaches) { jdk.setUseCaches(useCaches); }
    @Override public void setConnectTimeout(int timeout) { jdk.setConnectTimeout(timeout); }
    @Override public void setReadTimeout(int timeout) { jdk.setReadTimeout(timeout); }
    @Override public void setInstanceFollowRedirects(boolean follow) { jdk.setInstanceFollowRedirects(follow); }
    @Override public String getHeaderField(String name) { return jdk.getHeaderField(name); }
    @Override public String getHeaderField(int n) { return jdk.getHeaderField(n); }
    @Override public String getHeaderFieldKey(int n) { return jdk.getHeaderFieldKey(n); }
    @Override public Map<String, List<String>> getHeaderFields() { return jdk.getHeaderFields(); }
    @Override public String getContentType() { return jdk.getContentType(); }
    @Override public int getContentLength() { return jdk.getContentLength(); }
    @Override public String getCipherSuite() { return jdk.getCipherSuite(); }
    @Override public Certificate[] getLocalCertificates() { return jdk.getLocalCertificates(); }
    @Override public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException { return jdk.getServerCertificates(); }
    @Override public void setSSLSocketFactory(SSLSocketFactory factory) { jdk.setSSLSocketFactory(factory); }
    @Override public void setHostnameVerifier(HostnameVerifier verifier) { jdk.setHostnameVerifier(verifier); }
}
