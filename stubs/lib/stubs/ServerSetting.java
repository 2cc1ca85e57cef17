// Not a library class: the one place where the library stand-ins (okhttputils, autobahn) read the
// `rbtuser.server` system property. When it is set (e.g. http://127.0.0.1:PORT) every request goes to
// that server: scheme, host and port replaced (https/wss become http/ws), path and query kept.
package stubs;

import okhttp3.HttpUrl;

public final class ServerSetting {
    private ServerSetting() {
    }

    /** The URL to really call; ws/wss URLs come back in OkHttp's http/https form. */
    public static HttpUrl rewrite(String url) {
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:" + url.substring(4);
        }
        HttpUrl target = HttpUrl.get(url);
        String server = System.getProperty("rbtuser.server");
        if (server == null || server.isEmpty()) {
            return target;
        }
        HttpUrl local = HttpUrl.get(server);
        return target.newBuilder().scheme("http").host(local.host()).port(local.port()).build();
    }
}
