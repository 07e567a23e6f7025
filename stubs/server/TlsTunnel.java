/*
 * Part of the stand-in for the app's servers (not served): the port the app's JVM is pointed at, for
 * http and https alike (http.proxyHost and https.proxyHost 127.0.0.1, http.proxyPort and
 * https.proxyPort this port). A plain proxy request goes on to the stand-in as it comes. An https
 * host comes as a CONNECT: the tunnel answers it, ends TLS with a certificate for the app's https
 * hosts (made once per JVM with the JDK's keytool) and passes the plain request on, so the stand-in
 * sees the host's name and path as over http. The key store is written to trustStore(port), which
 * the app's JVM names as its trust store (javax.net.ssl.trustStore, password changeit).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class TlsTunnel {

    public static final String PASSWORD = "changeit";
    /** The https hosts the app names; the certificate is made for all of them. */
    private static final String HOSTS = "dns:log.app.example,dns:maps.googleapis.com,dns:translation.googleapis.com,"
            + "dns:static.pushapp.example,dns:m.facebook.com,dns:www.youtube.com,dns:app.appsflyer.com,"
            + "dns:www.google-analytics.com";
    private static KeyStore keys;

    private final ServerSocket listener;
    private final SSLContext tls;
    private final int standInPort;

    TlsTunnel(int port, int standInPort) throws IOException {
        this.standInPort = standInPort;
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        File trustStore = trustStore(getPort());
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            keys().store(out, PASSWORD.toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys(), PASSWORD.toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket client = listener.accept();
                    new Thread(() -> serve(client), "news-server-tunnel").start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "news-server-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** The key store the tunnel on this port writes: the app's JVM trusts its certificate. */
    public static File trustStore(int port) {
        return new File(System.getProperty("java.io.tmpdir"), "news-server-" + port + ".p12");
    }

    int getPort() {
        return listener.getLocalPort();
    }

    void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    throw new IOException("closed");
                }
                head.write(b);
            }
            Socket plain = client;
            if (head.toString("ISO-8859-1").startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
                socket.setUseClientMode(false);
                plain = socket;
                head.reset();
            }
            Socket standIn = new Socket("127.0.0.1", standInPort);
            standIn.getOutputStream().write(head.toByteArray());
            Socket from = plain;
            new Thread(() -> pipe(from, standIn), "news-server-tunnel-up").start();
            pipe(standIn, plain);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A key and a self-signed certificate for the app's https hosts, made once with the JDK's keytool. */
    private static synchronized KeyStore keys() throws IOException, GeneralSecurityException, InterruptedException {
        if (keys == null) {
            File file = File.createTempFile("news-server", ".p12");
            file.delete();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "news-server", "-keyalg", "RSA", "-validity", "30", "-dname", "CN=news-server",
                    "-ext", "SAN=" + HOSTS, "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            file.delete();
        }
        return keys;
    }
}
