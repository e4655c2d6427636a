// Stand-in for the AutobahnAndroid WebSocket library (not served): a small client over org.java-websocket.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Stand-in for the AutobahnAndroid WebSocketConnection (the library is not served), a small
 * client that hands the work to org.java-websocket's WebSocketClient. connect() does not block:
 * the handler hears onOpen, or onClose(CLOSE_CANNOT_CONNECT) when the connect fails. Every
 * handler call is posted to the main looper. A closed connection may connect again; each connect
 * uses a new client.
 */
public class WebSocketConnection {

    public static final int CLOSE_NORMAL = 1;
    public static final int CLOSE_CANNOT_CONNECT = 2;
    public static final int CLOSE_CONNECTION_LOST = 3;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile Client mClient;

    public synchronized void connect(String wsUri, WebSocketConnectionHandler handler) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSockets URI: " + wsUri);
        }
        mClient = new Client(uri, handler);
        mClient.connect();
    }

    public boolean isConnected() {
        Client client = mClient;
        return client != null && client.isOpen();
    }

    public void disconnect() {
        Client client = mClient;
        if (client != null) {
            client.close();
        }
    }

    /**
     * Sends the UTF-8 bytes as one text frame. Returns false when the socket is not open.
     */
    public boolean sendRawTextMessage(byte[] payload) {
        Client client = mClient;
        if (client == null) {
            return false;
        }
        try {
            client.send(new String(payload, UTF_8));
            return true;
        } catch (WebsocketNotConnectedException e) {
            return false;
        }
    }

    private class Client extends WebSocketClient {
        private final WebSocketConnectionHandler mHandler;
        private volatile boolean mOpened = false;

        Client(URI uri, WebSocketConnectionHandler handler) {
            super(uri);
            mHandler = handler;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            mOpened = true;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHandler.onOpen();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHandler.onTextMessage(message);
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            final byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHandler.onBinaryMessage(payload);
                }
            });
        }

        @Override
        public void onClose(int code, final String reason, boolean remote) {
            final int closeCode = !mOpened ? CLOSE_CANNOT_CONNECT
                    : code == CloseFrame.NORMAL ? CLOSE_NORMAL : CLOSE_CONNECTION_LOST;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHandler.onClose(closeCode, reason);
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            // onClose follows every error that ends the connection
        }
    }
}
