// Stand-in for the Sign in with Apple web page at the SIWAWebURL setting (path /siwa on the game-server stand-in's port).
package com.pribevan.mars.stub;

import com.pribevan.mars.platform.ApplePlatform;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * The page asks for the Apple user. Signing in, or cancelling, redirects to the one result address
 * (page + ApplePlatform.SIWA_RESULT_PATH): code 0 with a token computed from the user, 2 without a
 * user, 3 on cancel.
 */
public class AppleSignInPage {
    static void serve(HttpExchange ex) throws IOException {
        Map<String, String> query = MarsAgentServer.form(Objects.toString(ex.getRequestURI().getRawQuery(), ""));
        String page = ex.getHttpContext().getPath(), user = query.getOrDefault("user", "");
        if (query.containsKey("signin") || query.containsKey("cancel")) {
            int code = query.containsKey("cancel") ? 3 : user.isEmpty() ? 2 : 0;
            String token = code == 0 ? UUID.nameUUIDFromBytes(("apple:" + user).getBytes(StandardCharsets.UTF_8)).toString() : "";
            ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host") + page
                    + ApplePlatform.SIWA_RESULT_PATH + "?code=" + code + "&token=" + token);
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        byte[] out = ("<html><body><form action=\"" + page + "\">Apple ID <input name=\"user\">"
                + "<button name=\"signin\" value=\"1\">Sign in with Apple</button>"
                + "<button name=\"cancel\" value=\"1\">Cancel</button></form></body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
