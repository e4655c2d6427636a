// Stand-in for the AutobahnAndroid WebSocket library (not served): a small client over org.java-websocket.
package de.tavendo.autobahn;

/**
 * Stand-in for the AutobahnAndroid WebSocketConnectionHandler (the library is not served): the
 * callbacks of a WebSocketConnection, all empty here. They are called on the main looper.
 */
public class WebSocketConnectionHandler {

    public void onOpen() {
    }

    /**
     * @param code WebSocketConnection.CLOSE_NORMAL, CLOSE_CANNOT_CONNECT or CLOSE_CONNECTION_LOST
     */
    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }

    public void onRawTextMessage(byte[] payload) {
    }

    public void onBinaryMessage(byte[] payload) {
    }
}
