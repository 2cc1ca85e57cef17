// Stand-in for autobahn's WebSocketConnection, written from the app's own callers: a WebSocket over
// OkHttp 3's, observer called on the main looper, the URL rewritten by the `rbtuser.server` setting.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import okio.ByteString;
import stubs.ServerSetting;

/**
 * Bridges OkHttp's listener to the autobahn observer: the socket answers a server's close at once
 * with code 1000, onClose is delivered at most once, and it carries NORMAL for a finished close
 * handshake, or, for a failure, CONNECTION_LOST after the socket opened and CANNOT_CONNECT before
 * that.
 */
public class WebSocketConnection implements WebSocket {
    private okhttp3.WebSocket mSocket;
    private volatile boolean mConnected;
    private boolean mOpened;
    private boolean mClosed;

    @Override
    public void connect(URI uri, final WebSocketConnectionObserver observer) throws WebSocketException {
        String scheme = uri.getScheme();
        if (!"ws".equalsIgnoreCase(scheme) && !"wss".equalsIgnoreCase(scheme)) {
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        }
        Request request;
        try {
            request = new Request.Builder().url(ServerSetting.rewrite(uri.toString())).build();
        } catch (IllegalArgumentException e) {
            throw new WebSocketException("invalid WebSockets URI");
        }
        final Handler main = new Handler(Looper.getMainLooper());
        mSocket = OkHttpUtils.getOkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, Response response) {
                mConnected = true;
                main.post(() -> {
                    mOpened = true;
                    observer.onOpen();
                });
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                main.post(() -> observer.onTextMessage(text));
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
                main.post(() -> observer.onBinaryMessage(bytes.toByteArray()));
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                closed(main, observer, WebSocketConnectionObserver.WebSocketCloseNotification.NORMAL, reason);
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                closed(main, observer, null, String.valueOf(t.getMessage()));
            }
        });
    }

    private void closed(Handler main, final WebSocketConnectionObserver observer,
                        final WebSocketConnectionObserver.WebSocketCloseNotification code, final String reason) {
        mConnected = false;
        main.post(() -> {
            if (mClosed) return;
            mClosed = true;
            observer.onClose(code != null ? code : mOpened
                    ? WebSocketConnectionObserver.WebSocketCloseNotification.CONNECTION_LOST
                    : WebSocketConnectionObserver.WebSocketCloseNotification.CANNOT_CONNECT, reason);
        });
    }

    @Override
    public void disconnect() {
        if (mSocket != null) {
            mSocket.close(1000, null);
        }
    }

    @Override
    public void sendTextMessage(String payload) {
        if (mSocket != null) {
            mSocket.send(payload);
        }
    }

    /** Sends a ping frame on OkHttp's writer thread; a socket whose previous ping got no pong fails (CONNECTION_LOST). */
    @Override
    public void sendPingMessage() {
        final okhttp3.WebSocket socket = mSocket;
        if (socket == null || !mConnected) return;
        try {
            Field writer = socket.getClass().getDeclaredField("executor");
            writer.setAccessible(true);
            final Method ping = socket.getClass().getDeclaredMethod("writePingFrame");
            ping.setAccessible(true);
            ((Executor) writer.get(socket)).execute(() -> {
                try {
                    ping.invoke(socket);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            });
        } catch (ReflectiveOperationException | RejectedExecutionException e) {
            e.printStackTrace();
        }
    }
}
