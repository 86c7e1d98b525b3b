/*
 * Runs MainActivity against a local MockWebServer that replays the queued bodies in order, then
 * checks both the screen text and the request that was sent. start must run before screen, because
 * it returns the host and port that each url is built from. The queued answers use single quotes,
 * yet the tests still expect their values to appear on screen.
 */
package com.example.VnProject;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final MockWebServer server = new MockWebServer();

    // Starts the local login server with its answers; over HTTPS its certificate for localhost is trusted
    private String start(boolean https, String... answers) throws Exception {
        if (https) {
            HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
            // Passing false means the server never asks for a client certificate. Replacing the
            // default factory lets every later HttpsURLConnection in this JVM accept the generated
            // localhost certificate.
            server.useHttps(new HandshakeCertificates.Builder().heldCertificate(localhost).build().sslSocketFactory(), false);
            HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                    .addTrustedCertificate(localhost.certificate()).build().sslSocketFactory());
        }
        for (String answer : answers) {
            server.enqueue(new MockResponse().setBody(answer));
        }
        server.start();
        return "localhost:" + server.getPort();
    }

    private static String screen(String url, String password, String query) throws Exception {
        return Launch.screen(new Intent().putExtra("url", url).putExtra("fqdn", "pc1").putExtra("password", password)
                .putExtra("new_password", "n3w").putExtra("query", query).putExtra("retry", "0"));
    }

    @Test
    public void httpLogin() throws Exception {
        String screen = screen("http://" + start(false, "{'result':1,'key':'k1','ad_address':'ad.test'}"), "a&b c", "login");

        assertEquals("result: 1\nkey: k1\nad_address: ad.test\nadat_running: null\nisOTP: null", screen);
        // takeRequest hands back recorded requests in arrival order, and this test makes only one.
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/login_check_json.php", request.getPath());
        assertEquals("application/x-www-form-urlencoded", request.getHeader("Content-Type"));
        // The password a&b c checks the form encoding: & becomes %26 and the space becomes +.
        assertEquals("fqdn=pc1&password=a%26b+c&query=login&retry=0", request.getBody().readUtf8());
    }

    @Test
    public void httpsLoginWithoutScheme() throws Exception {
        // Only HTTPS is served here, so this test expects Login to use https when the url has no
        // scheme.
        String url = start(true, "{'result':1,'key':'k2','ad_address':'ad.test','adat_running':'1','isOTP':'0'}");

        assertEquals("result: 1\nkey: k2\nad_address: ad.test\nadat_running: 1\nisOTP: 0", screen(url, "pw", "login"));
    }

    @Test
    public void passwordChange() throws Exception {
        String screen = screen("http://" + start(false, "{'result':1}"), "old", "registration_pass");

        assertEquals("result: 1\nkey: null\nad_address: null\nadat_running: null\nisOTP: null", screen);
        // A password change is expected to send new_password and no retry field, while a login
        // sends retry and no new_password.
        assertEquals("fqdn=pc1&password=old&new_password=n3w&query=registration_pass", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void failuresShow() throws Exception {
        // The two queued bodies serve the first two screen calls in order. The third call targets
        // port 1, where nothing listens.
        String url = start(true, "{'result':0,'key':'k3'}", "");
        // A wrong password gives an answer without a key; an empty answer or no server gives the listener null
        assertEquals("result: null\nkey: null\nad_address: null\nadat_running: null\nisOTP: null", screen(url, "bad", "login"));
        assertEquals("login failed: no answer", screen("https://" + url, "pw", "login"));
        assertEquals("login failed: no answer", screen("http://localhost:1", "pw", "login"));
    }
}
