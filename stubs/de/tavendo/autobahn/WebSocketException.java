// Stand-in for the AutobahnAndroid WebSocket library (not served): a small client over org.java-websocket.
package de.tavendo.autobahn;

/**
 * Stand-in for the AutobahnAndroid WebSocketException (the library is not served): the checked
 * exception that WebSocketConnection.connect throws.
 */
public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
