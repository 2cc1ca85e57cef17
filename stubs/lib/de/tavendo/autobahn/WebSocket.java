// Stand-in for autobahn's WebSocket interface (de.tavendo.autobahn, the variant with
// WebSocket.WebSocketConnectionObserver), written from the app's own callers.
package de.tavendo.autobahn;

import java.net.URI;

public interface WebSocket {
    void connect(URI uri, WebSocketConnectionObserver observer) throws WebSocketException;

    void disconnect();

    void sendTextMessage(String payload);

    void sendPingMessage();

    /** Callbacks arrive on the main looper. */
    interface WebSocketConnectionObserver {
        enum WebSocketCloseNotification {
            NORMAL,
            CANNOT_CONNECT,
            CONNECTION_LOST
        }

        void onOpen();

        void onClose(WebSocketCloseNotification code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }
}
