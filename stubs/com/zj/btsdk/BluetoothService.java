/*
 * Stand-in for com.zj.btsdk.BluetoothService from the vendor's Bluetooth printer SDK (a jar no
 * package registry serves). A plain implementation written from its callers, SaleOrderPrint and
 * ShipmentBillPrint, with only the members they use, on Android's BluetoothAdapter and an RFCOMM
 * (SPP) BluetoothSocket.
 *
 * Messages to the caller's Handler, as those screens read them:
 *   what 1 (state change), arg1: 0 none, 1 listen, 2 connecting, 3 connected
 *   what 5: the connection was lost or closed (also by stop() or a new connect())
 *   what 6: unable to connect to the device
 */
package com.zj.btsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BluetoothService {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final int MESSAGE_STATE_CHANGE = 1;
	private static final int MESSAGE_CONNECTION_LOST = 5;
	private static final int MESSAGE_UNABLE_CONNECT = 6;
	private static final int STATE_NONE = 0;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private int mState = STATE_NONE;
	private ConnectThread mThread;
	// one worker writes in call order and ends when idle
	private final ExecutorService mWriter = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	public BluetoothService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
	}

	/** whether the phone has Bluetooth */
	public boolean isAvailable() {
		return mAdapter != null;
	}

	/** whether Bluetooth is switched on */
	public boolean isBTopen() {
		return mAdapter != null && mAdapter.isEnabled();
	}

	public BluetoothDevice getDevByMac(String mac) {
		return mAdapter.getRemoteDevice(mac);
	}

	public Set<BluetoothDevice> getPairedDev() {
		return mAdapter.getBondedDevices();
	}

	/** connects in a background thread, dropping any earlier connection */
	public synchronized void connect(BluetoothDevice device) {
		drop();
		mThread = new ConnectThread(device);
		mThread.start();
		setState(STATE_CONNECTING);
	}

	public synchronized void stop() {
		drop();
		setState(STATE_NONE);
	}

	/** closes the current connection or attempt; a closed connection is reported as lost */
	private void drop() {
		if (mThread != null) {
			mThread.cancel();
			mThread = null;
			if (mState == STATE_CONNECTED) {
				mHandler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
			}
		}
	}

	/** writes the text's bytes in the given charset; nothing is sent while not connected */
	public void sendMessage(String message, String charset) {
		final ConnectThread t;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			t = mThread;
		}
		try {
			final byte[] data = message.getBytes(charset);
			mWriter.execute(new Runnable() {
				public void run() {
					t.write(data);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/** connects to one device, then reads until the connection ends */
	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		private volatile BluetoothSocket socket;
		private volatile boolean canceled = false;
		private OutputStream out;

		ConnectThread(BluetoothDevice device) {
			this.device = device;
		}

		public void run() {
			InputStream in;
			try {
				mAdapter.cancelDiscovery();
				socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
				if (canceled) {
					throw new IOException("canceled");
				}
				socket.connect();
				in = socket.getInputStream();
				out = socket.getOutputStream();
			} catch (Exception e) {
				cancel();
				synchronized (BluetoothService.this) {
					if (mThread != this) {
						return;
					}
					mThread = null;
					setState(STATE_NONE);
				}
				mHandler.obtainMessage(MESSAGE_UNABLE_CONNECT).sendToTarget();
				return;
			}
			synchronized (BluetoothService.this) {
				if (mThread != this) {
					cancel();
					return;
				}
				setState(STATE_CONNECTED);
			}
			byte[] buffer = new byte[256];
			try {
				while (in.read(buffer) != -1) {
				}
			} catch (IOException e) {
			}
			cancel();
			synchronized (BluetoothService.this) {
				// after stop() or a new connect() the loss was already reported
				if (mThread != this) {
					return;
				}
				mThread = null;
				setState(STATE_NONE);
			}
			mHandler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
		}

		void write(byte[] data) {
			try {
				out.write(data);
				out.flush();
			} catch (IOException e) {
				// the reading loop sees the broken connection and reports it
				cancel();
			}
		}

		void cancel() {
			canceled = true;
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
