/*
 * Stand-in for the game's payment server at api.payments.example (the game's server is not rebuilt):
 * serves ConfirmIAP over HTTPS on 127.0.0.1:443 and confirms a purchase whose store transaction
 * (Base64 of the purchase's original JSON) names the posted orderId and productId. Its key store is
 * given by the system properties tls.keystore and tls.password.
 */
package example.payments.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PaymentServer {

    private static HttpsServer server;

    public static void start() throws Exception {
        char[] password = System.getProperty("tls.password").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("tls.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/ConfirmIAP/", PaymentServer::confirm);
        server.start();
    }

    public static void stop() {
        server.stop(0);
    }

    private static void confirm(HttpExchange exchange) throws java.io.IOException {
        int code = -1;
        try {
            // A form: split on & and on the first =, then URL-decode each value.
            Map<String, String> form = new HashMap<String, String>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                int eq = field.indexOf('=');
                if (eq > 0) {
                    form.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
                }
            }
            JSONObject purchase = new JSONObject(new String(
                    Base64.getMimeDecoder().decode(form.get("storeTransaction")), "UTF-8"));
            if (purchase.getString("orderId").equals(form.get("orderId"))
                    && purchase.getString("productId").equals(form.get("productId"))) {
                code = 1;
            }
        } catch (Exception e) {
            code = -1;
        }
        byte[] answer = ("{\"code\":" + code + "}").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
