// Stand-in for the reports server that DownLoadClient calls (https://www.reports.example/sfa/raport_android.php),
// which can't be had here. Over HTTPS on 127.0.0.1:443 it answers GET /sfa/raport_android.php?cod=<cod> with the
// bytes of the file named <cod> in the folder it is given, and 404 for a cod it has no file for or that is not a
// plain name. Its certificate, for www.reports.example, is made with the JDK's keytool at each start.
// By hand, as root: java stubs/reports/ReportsServer.java <folder>
package reports;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ReportsServer {
    private static final char[] PASSWORD = "reports".toCharArray();
    private final KeyStore keyStore = KeyStore.getInstance("PKCS12");
    public final HttpsServer server;

    public ReportsServer(Path folder) throws Exception {
        Path store = Files.createTempDirectory("reports").resolve("key.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.toString(), "-storepass", new String(PASSWORD), "-keyalg", "RSA",
                "-dname", "CN=www.reports.example", "-ext", "SAN=dns:www.reports.example", "-validity", "30")
                .inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        try (InputStream in = Files.newInputStream(store)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/sfa/raport_android.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String cod = query != null && query.startsWith("cod=") ? query.substring(4) : "";
            Path file = folder.resolve(cod);
            boolean found = cod.matches("\\w[\\w.-]*") && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : ("no report " + cod).getBytes();
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    // a client context that trusts this server's certificate
    public SSLContext trustingContext() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        return ssl;
    }

    public static void main(String[] args) throws Exception {
        new ReportsServer(Path.of(args[0]));
        System.out.println("Serving reports from " + args[0] + " on https://127.0.0.1:443");
    }
}
