/*
 * Accepts one loopback connection at a time, takes the station URL from the request path, fetches
 * it with metadata requested, answers with plain audio headers and copies the audio minus each
 * metadata block. Call init before getPort and start; stop ends the accept loop and the current
 * relay from another thread.
 */
package com.dorvevia.lsrfree.stream;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Relays the station's stream to the local player without its ICY metadata blocks, handing each Key='value'; pair on.
public final class ProxyServer implements Runnable
{
	final static String TAG = ProxyServer.class.getSimpleName();
	/**
	 * Lazy value match: StreamTitle='A';StreamUrl=''; gives two pairs, A and an empty value.
	 */
	private static final Pattern METADATA_PAIR = Pattern.compile("(\\w+)='(.*?)';");
	private static final int TIMEOUT_MS = 10000;

	private final PlayerListener listener;
	private ServerSocket serverSocket;
	private Socket player;
	private volatile boolean running = false;

	public ProxyServer(final PlayerListener listener)
	{
		this.listener = listener;
	}

	public final void init() throws IOException
	{
		// Port 0 lets the system pick a free port, bound to loopback only.
		serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
	}

	public final void start()
	{
		// Set before the thread starts so run's loop does not exit at once.
		running = true;
		new Thread(this, TAG).start();
	}

	public final int getPort()
	{
		return serverSocket.getLocalPort();
	}

	public final boolean isRunning()
	{
		return running;
	}

	public final void stop()
	{
		running = false;
		// Closing the server socket makes a blocked accept throw and closing the player ends the
		// relay's writes, so both loops reach the cleared flag.
		close(serverSocket);
		close(player);
	}

	@Override
	public final void run()
	{
		while (running)
		{
			try
			{
				player = serverSocket.accept();
				relay(player);
			}
			catch (IOException e)
			{
				// A failed relay, such as a station answering other than 200, is logged and the
				// next connection accepted.
				Log.w(TAG, e.toString());
			}
			finally
			{
				close(player);
			}
		}
	}

	private void relay(final Socket client) throws IOException
	{
		// the path after the first '/' is the station's URL
		final URL url = new URL(readLine(client.getInputStream()).split(" ")[1].substring(1));

		try (Socket station = new Socket())
		{
			station.connect(new InetSocketAddress(url.getHost(), url.getPort() == -1 ? 80 : url.getPort()), TIMEOUT_MS);
			// A station that stops sending makes a read throw after ten seconds, ending this
			// relay.
			station.setSoTimeout(TIMEOUT_MS);
			// An empty path becomes /, and Icy-MetaData: 1 asks the server to interleave a
			// metadata block every icy-metaint bytes.
			station.getOutputStream().write(("GET " + (url.getFile().isEmpty() ? "/" : url.getFile())
					+ " HTTP/1.0\r\nHost: " + url.getAuthority() + "\r\nIcy-MetaData: 1\r\n\r\n").getBytes("ISO-8859-1"));

			final DataInputStream in = new DataInputStream(new BufferedInputStream(station.getInputStream()));
			final String status = readLine(in);

			if (!status.contains(" 200"))
			{
				throw new IOException(status);
			}

			String contentType = "audio/mpeg";
			// Stays 0 without an icy-metaint header, and then the audio is copied unchanged.
			int metaint = 0;

			for (String line = readLine(in); !line.isEmpty(); line = readLine(in))
			{
				final String header = line.toLowerCase(Locale.US);

				if (header.startsWith("content-type:"))
				{
					// 13 and 12 are the lengths of the two header names; the value keeps its case.
					contentType = line.substring(13).trim();
				}
				else if (header.startsWith("icy-metaint:"))
				{
					metaint = Integer.parseInt(line.substring(12).trim());
				}
			}

			final OutputStream out = client.getOutputStream();
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("ISO-8859-1"));

			final byte[] buffer = new byte[8192];
			int audioLeft = metaint;

			while (running)
			{
				// With metadata a read never passes the next block: for metaint 16000 the reads
				// take 8192 then 7808 bytes.
				final int count = in.read(buffer, 0, metaint > 0 ? Math.min(buffer.length, audioLeft) : buffer.length);

				if (count < 0)
				{
					break;
				}

				out.write(buffer, 0, count);
				audioLeft -= count;

				if (metaint > 0 && audioLeft == 0)
				{
					readMetadata(in);
					audioLeft = metaint;
				}
			}
		}
	}

	private void readMetadata(final DataInputStream in) throws IOException
	{
		// The length byte times 16: a byte of 2 means 32 bytes, 0 an empty block with no pairs.
		final byte[] metadata = new byte[in.readUnsignedByte() * 16];
		in.readFully(metadata);
		final Matcher pair = METADATA_PAIR.matcher(new String(metadata, "UTF-8"));

		while (pair.find())
		{
			listener.broadcastMetadata(pair.group(1), pair.group(2));
		}
	}

	private static String readLine(final InputStream in) throws IOException
	{
		final StringBuilder line = new StringBuilder();

		// Reads byte by byte so nothing past the newline is taken from the stream the audio is
		// read from next.
		for (int c = in.read(); c != '\n'; c = in.read())
		{
			if (c < 0)
			{
				throw new EOFException();
			}

			if (c != '\r')
			{
				line.append((char) c);
			}
		}

		return line.toString();
	}

	private static void close(final Closeable closeable)
	{
		try
		{
			if (closeable != null)
			{
				closeable.close();
			}
		}
		catch (IOException e)
		{
			Log.w(TAG, e.toString());
		}
	}
}
