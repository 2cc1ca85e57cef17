// Stand-in for autobahn's WebSocketException, written from the app's own callers.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
