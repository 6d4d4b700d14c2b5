/*
 * Runs one line-based TCP connection, either dialled out to ip and port or handed over already
 * connected by Server. open starts a thread that connects if needed, sets the output stream that
 * send writes to, then reads lines as packets until the stream ends or fails. close marks the
 * connection closed before closing the socket, so the reading thread reports the resulting failure
 * as a close rather than an error.
 */
package com.lanveria.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import luaengine.LuaEngine;

/**
 * A TCP connection that carries packets as lines of UTF-8 text, read on a thread of its own. Each
 * event is told to both listeners: the top-level SocketListener and SocketBase.SocketListener.
 */
public class Client extends SocketBase {
	private final String ip;
	private final int port;
	private final Socket mSocket;
	// Set on a client the server accepted: the server is told of each packet as well.
	private final Server mServer;
	private com.lanveria.net.SocketListener mListener;
	private volatile OutputStream mOut;
	private volatile boolean mClosed;

	public Client(String ip, int port) {
		this.ip = ip;
		this.port = port;
		mSocket = new Socket();
		mServer = null;
	}

	/**
	 * Server uses this for an accepted socket. That socket is already connected, so read skips
	 * connecting and the onAccept and onConnect events.
	 */
	Client(Socket socket, Server server) {
		ip = socket.getInetAddress().getHostAddress();
		port = socket.getPort();
		mSocket = socket;
		mServer = server;
	}

	/**
	 * Connects to ip:port (an accepted client is already connected), then reads packets until the
	 * connection ends. Events, in order: onAccept and onConnect once connected here, onOpen, onRecv
	 * for each packet, then onClose and onFinish. A connection that cannot be made gives onError
	 * with ERROR_CONNECT and onFinish; a read that fails gives onError with ERROR_IO before onClose.
	 * Nothing is reported as an error after close().
	 */
	public void open() {
		new Thread() {
			public void run() {
				read();
			}
		}.start();
	}

	private void read() {
		boolean connect = !mSocket.isConnected();
		BufferedReader in;
		try {
			if (connect) mSocket.connect(new InetSocketAddress(ip, port));
			in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "UTF-8"));
			mOut = mSocket.getOutputStream();
		} catch (Exception e) {
			// A refused or unreachable address, a bad ip or port, or a close() while connecting
			if (!mClosed) error(ERROR_CONNECT);
			// Closes the socket whatever made the setup fail, so it is always freed.
			close();
			mListener.onFinish(this);
			return;
		}
		if (connect) {
			mListener.onAccept(this);
			mSocketListener.onConnect();
		}
		mSocketListener.onOpen();
		try {
			String line;
			// readLine returns null when the peer closes its side, which ends the loop normally
			// with no error reported.
			while ((line = in.readLine()) != null) {
				Packet pak = new Packet(line);
				mListener.onRecv(this, pak);
				mSocketListener.onRecv(pak);
				if (mServer != null) mServer.recv(pak);
			}
		} catch (IOException e) {
			if (!mClosed) error(ERROR_IO);
		}
		close();
		mListener.onClose(this);
		mSocketListener.onClose();
		mListener.onFinish(this);
	}

	private void error(int code) {
		mListener.onError(this);
		mSocketListener.onError(code);
	}

	/** Ends the connection; the reading thread then tells onClose and onFinish. */
	public void close() {
		// Set before the socket is closed, so the reading thread, whose read then fails, does not
		// report that as an error.
		mClosed = true;
		try {
			mSocket.close();
		} catch (IOException e) {
		}
	}

	/** Writes the packet as one line. Before the connection is made it fails with ERROR_IO. */
	public synchronized void send(Packet packet) {
		try {
			if (mOut == null) throw new IOException("not connected");
			// The trailing newline ends the packet for the peer's readLine, so text holding its
			// own newline arrives as two packets.
			mOut.write((packet + "\n").getBytes("UTF-8"));
			mOut.flush();
			mSocketListener.onSend(packet);
		} catch (IOException e) {
			error(ERROR_IO);
		}
	}

	public void setSocketListener(com.lanveria.net.SocketListener listener) {
		mListener = listener;
	}

	/** Hands a "Sock::…" event and its arguments to the engine. */
	public static void callAppPlugin(String name, Object... args) {
		LuaEngine.callPlugin(name, args);
	}
}
