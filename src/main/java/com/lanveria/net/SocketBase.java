/*
 * Subclasses read the protected mSocketListener that setSocketListener stores. Inside SocketBase
 * and its subclasses, the name SocketListener means this nested interface, not the top-level
 * SocketListener in the same package.
 */
package com.lanveria.net;

/**
 * What every socket shares: the listener that is told each event without the socket itself, and
 * the codes its onError gives.
 */
public class SocketBase {
	/** The connection could not be made. */
	public static final int ERROR_CONNECT = 1;
	/** Reading or sending failed on a connection that was made. */
	public static final int ERROR_IO = 2;

	protected SocketListener mSocketListener;

	public void setSocketListener(SocketListener listener) {
		mSocketListener = listener;
	}

	public static interface SocketListener {
		void onOpen();

		void onClose();

		void onSend(Packet pack);

		void onRecv(Packet pack);

		void onConnect();

		void onError(int error);
	}
}
