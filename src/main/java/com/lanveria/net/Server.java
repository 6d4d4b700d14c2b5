/*
 * Accepts TCP connections on one port. open binds the socket on the caller's thread, then an
 * accept thread wraps each connection in a Client that points back here and starts its reader.
 * Clients forward each packet through recv. close sets the flag before closing, so a failing
 * accept counts as an orderly end.
 */
package com.lanveria.net;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Listens on a port and accepts clients on a thread of its own; each accepted client reads on its
 * own thread and its packets are also told to this server's top-level listener. Each event is told
 * to both listeners: the top-level ServerListener and Server.ServerListener.
 */
public class Server {
	private final int port;
	private com.lanveria.net.ServerListener mListener;
	private ServerListener mServerListener;
	private ServerSocket mSocket;
	private volatile boolean mClosed;

	public Server(int port) {
		this.port = port;
	}

	public void setServerListener(com.lanveria.net.ServerListener listener) {
		mListener = listener;
	}

	public void setServerListener(ServerListener listener) {
		mServerListener = listener;
	}

	/**
	 * Binds the port here and tells onOpen, or tells onError and onConnectFailed if it cannot. Then
	 * tells onAccept for each client before the client starts reading; once accepting ends, onClose
	 * and onFinish (after onError and onConnectFailed if it ended by a fault rather than close()).
	 */
	public void open() {
		try {
			mSocket = new ServerSocket(port);
		} catch (Exception e) {
			// The port is taken or out of range
			mListener.onError(this);
			mServerListener.onConnectFailed();
			return;
		}
		mServerListener.onOpen();
		new Thread() {
			public void run() {
				accept();
			}
		}.start();
	}

	private void accept() {
		try {
			while (true) {
				// Both listeners are told before client.open, so anything they set on the client
				// is in place before its reading thread starts.
				Client client = new Client(mSocket.accept(), this);
				mListener.onAccept(this, client);
				mServerListener.onAccept(client);
				client.open();
			}
		} catch (IOException e) {
			if (!mClosed) {
				mListener.onError(this);
				mServerListener.onConnectFailed();
			}
		}
		// Reached however accepting ends, and closing a server socket that is already closed has
		// no effect.
		close();
		mListener.onClose(this);
		mServerListener.onClose();
		mListener.onFinish(this);
	}

	/**
	 * Called from each client's reading thread, so it can run on several threads at once.
	 */
	void recv(Packet pak) {
		mListener.onRecv(this, pak);
	}

	/** Stops accepting; clients already accepted stay connected until closed themselves. */
	public void close() {
		mClosed = true;
		try {
			if (mSocket != null) mSocket.close();
		} catch (IOException e) {
		}
	}

	public static interface ServerListener {
		void onOpen();

		void onClose();

		void onAccept(Client client);

		void onConnectFailed();
	}
}
