/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * A JSON HTTP call. The system property mojang.api, when set, replaces the address
 * https://api.mojang.com (the stand-in server points it at its loopback stand-in).
 */
public class JSONAPI {
    private static final String MOJANG = "https://api.mojang.com";
    private final String url;
    private final String method;
    private final String body;
    private Consumer<HttpURLConnection> postConnection = conn -> {};

    public JSONAPI(String url) {
        this(url, "GET", null);
    }

    public JSONAPI(String url, String method, String body) {
        String mojang = System.getProperty("mojang.api");
        this.url = mojang != null && url.startsWith(MOJANG) ? mojang + url.substring(MOJANG.length()) : url;
        this.method = method;
        this.body = body;
    }

    /** Called with the connection before the request is sent. */
    public void setPostConnection(Consumer<HttpURLConnection> postConnection) {
        this.postConnection = postConnection;
    }

    /** Sends the request; the body is parsed with the type's String constructor, null when empty. */
    public <T> Response<T> call(Class<T> type) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json");
            postConnection.accept(conn);
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            T parsed = text.isBlank() ? null : type.getConstructor(String.class).newInstance(text);
            return new Response<>(code, parsed);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Response<T> {
        private final int responseCode;
        private final T response;

        Response(int responseCode, T response) {
            this.responseCode = responseCode;
            this.response = response;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public T getResponse() {
            return response;
        }
    }

    public static class BodyBuilder {
        private JSONObject json;

        public BodyBuilder setJSON(JSONObject json) {
            this.json = json;
            return this;
        }

        public String build() {
            return json.toString();
        }
    }
}
