/*
 * Runs a line-based TCP client. start() connects and launches a listener thread that executes
 * run(), which polls the socket and collects bytes into bufferString. run() parses each
 * CRLF-terminated command with Command.analysisCommand and hands it to Orderbroadcast as a
 * CommandEvent. send() writes one CRLF-terminated line. The running flag, client and streams are
 * shared between the caller's thread and the listener: stop() clears running and closes
 * everything, while reconect() reopens the socket and sets running again without starting a new
 * thread.
 */
package com.renlalia.socket;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.MConstant;
import com.renlalia.client.MGameSecurity;
import com.renlalia.socket.command.Command;
import com.renlalia.socket.event.CommandEvent;
import com.renlalia.v2.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public class MSocket implements Runnable {
	private boolean running = false;
	private Socket client = null;
	private String ipAddr = "10.0.2.2";
	private int port = 2345;
	private SocketAddress socketAddr = null;
	private Thread threadListening = null;

	InputStream stm = null;
	OutputStreamWriter ost;
	/**
	 * Holds received text across reads, so a command split over two reads is joined before it is
	 * parsed.
	 */
	StringBuilder bufferString = new StringBuilder();
	/**
	 * Each read takes at most 2000 bytes.
	 */
	byte[] buffer = new byte[2000];

	public MSocket(String ipAddr, int port) {
		super();
		// A null or empty address keeps both the default address and the default port, even when a
		// port is passed.
		if (ipAddr == null || ipAddr.length() < 1) return;
		this.ipAddr = ipAddr;
		this.port = port;
	}

	public void start() {
		// running must be true before the listener starts, or run() would skip every pass.
		running = true;
		connect();
	}

	public void stop() {
		try {
			// Clearing running first makes run() skip its reads while the streams close.
			running = false;
			if (stm != null) stm.close();
			if (ost != null) ost.close();
			if (client != null && client.isConnected()) client.close();
			MConsCalculate.timeClose=MConsCalculate.getCurrentTime();
		} catch (IOException e) { e.printStackTrace(); }
			// client is nulled even when closing fails, so isClientClosed() returns true
			// afterwards.
			client = null;
	}
	public void connect() {
		try {
			SocketAddress socketAddr = new InetSocketAddress(InetAddress.getByName(ipAddr),port);
			client = new Socket();
			// Connecting may wait 20 seconds; after that each read blocks at most 20 seconds
			// before throwing SocketTimeoutException, which run() passes over.
			client.connect(socketAddr, 20 * 1000);
			client.setTcpNoDelay(true);
			client.setKeepAlive(true);
			client.setSoTimeout(20 * 1000);
			if (client.isConnected()) {
				stm = getInputStream();
				ost = getOutputStream();
				// The listener thread is created only once the socket reports connected.
				threadListening = new Thread(this);
				threadListening.start();
			}
		} catch (SocketTimeoutException e) {
			// A timeout pushes COMMOND_CODE_CLOSE_TIMEOUT with "1" when client is set, otherwise
			// with "2" followed by stop(); any other failure just calls stop().
			if (client != null) {
				Utils.debug("MSocket", "1");
				Orderbroadcast.forwardCommandPush(MConstant.COMMOND_CODE_CLOSE_TIMEOUT, new String[] { "1" });
			} else {
				Utils.debug("MSocket", "2");
				Orderbroadcast.forwardCommandPush(MConstant.COMMOND_CODE_CLOSE_TIMEOUT, new String[] { "2" });
				stop();
			}
		} catch (Exception e) {
			stop();
		}
	}
	/**
	 * Uses a 60-second connect timeout and starts no thread; it relies on the listener from
	 * connect() still looping and resumes it by setting running.
	 */
	public void reconect() {
		try {
			SocketAddress socketAddr = new InetSocketAddress(InetAddress.getByName(ipAddr),
					port);
			Utils.debug("MSocket", "ipAddr:" + ipAddr + ",port:" + port);
			client = new Socket();
			client.connect(socketAddr, 60 * 1000);
			client.setTcpNoDelay(true);
			client.setKeepAlive(true);
			client.setSoTimeout(20 * 1000);
			if (client.isConnected()) {
				stm = getInputStream();
				ost = getOutputStream();
				running = true;
			}
		} catch (ConnectException e) {
			if (client != null) {
				Utils.debug("rMSocket", "1");
				Orderbroadcast.forwardCommandPush(
						MConstant.COMMOND_CODE_CLOSE_TIMEOUT,
						new String[] { "1" });
			} else {
				Utils.debug("rMSocket", "2");
				stop();
			}
		} catch (Exception e) {
			Utils.debug("MSocket", "reconect:无法连接");
			stop();
		}
	}
	public boolean isClientClosed() {
		// 记录套接字关闭的状态的 变量
		boolean clientClosed = true;
		// 客户端存在
		if (client != null && client.isConnected()) {
			// 客户端没关闭
			clientClosed = false;
		}
		return clientClosed;
	}
	public void send(String value)  {
		try {
			Utils.debug("SendMsg", value);
			// Every line passes through MGameSecurity.Xor and ends in CRLF, the same framing run()
			// splits incoming data on.
			String sendValue = MGameSecurity.Xor(value);
			ost.write(sendValue + '\r' + '\n');
			ost.flush();
			// The 40 ms pause spaces out consecutive sends; any failure, including interruption,
			// calls stop().
			Thread.sleep(40);
		} catch (Exception e) {
			Utils.debug("MSocket", "send:无法连接");
			stop();
		}
	}

	private OutputStreamWriter getOutputStream() {
		OutputStreamWriter outputStream = null;
		try {
			// Uses the platform default charset; on failure stop() is called and null is returned.
			outputStream = new OutputStreamWriter(client.getOutputStream());
		} catch (IOException e) {
			Utils.debug("MSocket", "getOutputStream:无法连接");
			stop();
		}
		return outputStream;
	}

	private InputStream getInputStream() {
		InputStream is = null;
		try {
			is = client.getInputStream();
		} catch (IOException e) {
			Utils.debug("MSocket", "getInputStream:无法连接");
			stop();
		}
		return is;
	}
	public void setRunning(boolean running) {
		this.running = running;
	}
	
	@Override
	public void run() {
		int len = 0;
		int posStart = 0, posEnd = 0;
		String cmd = "";
		bufferString.delete(0, bufferString.length());
		// The loop ends only when MConstant.CLOSE_THREAD becomes false; a cleared running flag
		// just idles the thread in 30 ms steps.
		while (MConstant.CLOSE_THREAD) {
			try {
				Thread.sleep(30);
				if (!running) continue;
				// A read happens when bytes are waiting or no full line is buffered. When a
				// complete command is already buffered and nothing new arrived, the blocking read
				// is skipped, so queued commands drain one per pass.
				if (stm.available() > 0 || bufferString.indexOf("\r\n") < 0) {
					len = stm.read(buffer, 0, buffer.length);
					// End of stream pauses the listener until reconect() sets running again.
					if (len < 0) {
						Utils.debug("MSocket", "run:连接断开");
						running = false;
						continue;
					}
					bufferString.append(StringByteArrayConvertor.getString(buffer, 0, len));
				}

				// handle at most one complete CRLF-terminated command per pass
				posStart = 0;
				posEnd = 0;
				for (; posEnd < bufferString.length(); posEnd++) {
					// The length check keeps a trailing '\r' from being read past the end; that
					// line waits for its '\n' from a later read. For "say hi\r\nnext", cmd becomes
					// "say hi" and "next" stays buffered.
					if ('\r' == bufferString.charAt(posEnd)&& posEnd + 1 < bufferString.length()&& '\n' == bufferString.charAt(posEnd + 1)) {
						// A CRLF at position 0 yields no command, and the scan moves on to the
						// next one.
						if (posStart != posEnd) {
							cmd = bufferString.substring(posStart, posEnd);
							bufferString = new StringBuilder(bufferString.substring(posEnd + 2));
							Object[] cmdObj = Command.analysisCommand(cmd);
							notifyCommandRecived(new CommandEvent(cmdObj));
							break;
						}
					}
				}
			} catch (SocketTimeoutException e) {
				continue;
			} catch (IOException e) {
				Utils.debug("MSocket", "run:连接断开");
				running = false;
			} catch (InterruptedException e) { e.printStackTrace(); }
		}
	}
	/**
	 * Runs on the listener thread, so no further reads happen until the broadcast handling
	 * returns.
	 */
	public void notifyCommandRecived(CommandEvent ev) {
		Orderbroadcast.analyzeCommand(ev);
	}
}
