/*
 * Stand-in for com.zj.wfsdk.WifiCommunication from the vendor's WiFi printer SDK (a jar no package
 * registry serves). A plain implementation written from its callers, SaleOrderPrintNet and
 * ShipmentBillPrintNet, with only the members they use, on a java.net.Socket to the printer's port.
 *
 * Messages to the caller's Handler (msg.what), as those screens read them:
 *   0 connected, 1 disconnected by close(), 2 connecting failed, 4 sending failed
 */
package com.zj.wfsdk;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WifiCommunication {
	private static final int WFPRINTER_CONNECTED = 0;
	private static final int WFPRINTER_DISCONNECTED = 1;
	private static final int WFPRINTER_CONNECTEDERR = 2;
	private static final int SEND_FAILED = 4;
	private static final int CONNECT_TIMEOUT = 5000;

	private final Handler mHandler;
	private volatile Socket socket;
	// connecting, writing and closing run one after another on one background worker,
	// which ends when idle
	private final ExecutorService worker = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	public WifiCommunication(Handler handler) {
		mHandler = handler;
	}

	/** connects to ip:port in the background and reports 0 or 2 */
	public void initSocket(final String ip, final int port) {
		worker.execute(new Runnable() {
			public void run() {
				closeSocket();
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
					socket = s;
					mHandler.obtainMessage(WFPRINTER_CONNECTED).sendToTarget();
				} catch (IOException e) {
					try {
						s.close();
					} catch (IOException e2) {
					}
					mHandler.obtainMessage(WFPRINTER_CONNECTEDERR).sendToTarget();
				}
			}
		});
	}

	/** sends a copy of the bytes as they are now: the callers reuse their arrays */
	public void sndByte(byte[] bytes) {
		final byte[] data = bytes.clone();
		worker.execute(new Runnable() {
			public void run() {
				Socket s = socket;
				if (s == null) {
					return;
				}
				try {
					OutputStream out = s.getOutputStream();
					out.write(data);
					out.flush();
				} catch (IOException e) {
					closeSocket();
					mHandler.obtainMessage(SEND_FAILED).sendToTarget();
				}
			}
		});
	}

	/** sends the text's bytes in the given charset */
	public void sendMsg(String msg, String charset) {
		try {
			sndByte(msg.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/** one byte from the printer, or -1 when none is waiting */
	public int revByte() {
		Socket s = socket;
		if (s == null) {
			return -1;
		}
		try {
			InputStream in = s.getInputStream();
			if (in.available() > 0) {
				return in.read();
			}
		} catch (IOException e) {
		}
		return -1;
	}

	/** closes the connection after what was sent before; reports 1 if one was open */
	public void close() {
		worker.execute(new Runnable() {
			public void run() {
				if (socket != null) {
					closeSocket();
					mHandler.obtainMessage(WFPRINTER_DISCONNECTED).sendToTarget();
				}
			}
		});
	}

	private void closeSocket() {
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}
