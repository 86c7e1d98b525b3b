// A stand-in for the organisation's login server, not the real one: it answers Login's
// POST /api/login_check_json.php over HTTP and HTTPS on localhost, with the accounts in
// stubs/accounts.properties. Run from the project's folder: java stubs/LoginServer.java [httpPort httpsPort]
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.util.*;

import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LoginServer {

    static final Properties accounts = new Properties();

    public static void main(String[] args) throws Exception {
        accounts.load(new FileReader("stubs/accounts.properties"));

        // A self-signed certificate for localhost, made on the first start
        if (!new File("stubs/localhost.p12").exists()) {
            new ProcessBuilder("keytool", "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "san=dns:localhost", "-keystore", "stubs/localhost.p12",
                    "-storepass", "changeit").inheritIO().start().waitFor();
        }
        System.setProperty("javax.net.ssl.keyStore", "stubs/localhost.p12");
        System.setProperty("javax.net.ssl.keyStorePassword", "changeit");

        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", args.length > 1 ? Integer.parseInt(args[1]) : 8443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/api/login_check_json.php", LoginServer::answer);
            server.start();
        }
        System.out.println("login server on http://localhost:" + http.getAddress().getPort()
                + " and https://localhost:" + https.getAddress().getPort());
    }

    static synchronized void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] nameValue = field.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], UTF_8), URLDecoder.decode(nameValue[1], UTF_8));
        }
        String fqdn = form.get("fqdn");
        String password = accounts.getProperty(fqdn + ".password");
        String json = "{\"result\":0}";
        if (password != null && password.equals(form.get("password"))) {
            if ("registration_pass".equals(form.get("query"))) {
                accounts.setProperty(fqdn + ".password", form.get("new_password"));
                json = "{\"result\":1}";
            } else {
                json = "{\"result\":1,\"key\":\"" + UUID.randomUUID()
                        + "\",\"ad_address\":\"" + accounts.getProperty(fqdn + ".ad_address")
                        + "\",\"adat_running\":\"" + accounts.getProperty(fqdn + ".adat_running")
                        + "\",\"isOTP\":\"" + accounts.getProperty(fqdn + ".isOTP") + "\"}";
            }
        }
        System.out.println(form.get("query") + " " + fqdn + " result " + json.charAt(10));
        byte[] body = json.getBytes(UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
