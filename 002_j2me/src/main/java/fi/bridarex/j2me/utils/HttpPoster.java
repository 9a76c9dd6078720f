/*
 * Posts a byte array to a fixed URL over a MIDP HTTP connection and turns the first byte of the
 * reply into a status code. send hands the round trip to exchange. The static checksum and
 * platformHash helpers do not use the connection: they fold two byte arrays and a hash of device
 * properties into one int.
 */
package fi.bridarex.j2me.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import fi.bridarex.j2me.logger.Logger;

public final class HttpPoster {
	String url;

	public HttpPoster(String url) {
		this.url = url;
	}

	/**
	 * Returns 2 or 3 when the reply starts with that byte, 1 for any other first byte, 5 for null
	 * data, 4 on SecurityException and 0 on any other exception, including a short reply.
	 */
	public final int send(byte[] data) {
		try {
			if (data != null) {
				byte[] toApp;
				if ((toApp = exchange(data))[0] == 2) {
					Logger.getDefaultInstance().debug("SUCCESS");
					// Logs each reply byte next to a request byte counted from the end, so a
					// 4-byte request pairs toApp[1] with data[3] and toApp[2] with data[2].
					for (int i = 1; i < toApp.length; i++)
						Logger
								.getDefaultInstance().debug(
										new StringBuffer().append(
												(int) toApp[i]).append(
												"-").append(
												(int) data[data.length
														- i]).toString());
					return 2;
				}
				if (toApp[0] != 3)
					return 1;
				return 3;
			}
			return 5;
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
			Logger.getDefaultInstance().error(securityException.getMessage());
			return 4;
		} catch (Exception exception) {
			exception.printStackTrace();
			Logger.getDefaultInstance().error(exception.getMessage());
		}
		return 0;
	}

	private byte[] exchange(byte[] data) throws IOException {
		Object obj = null;
		// Mode 3 is Connector.READ_WRITE, because the connection both writes and reads.
		HttpConnection httpconnection;
		(httpconnection = (HttpConnection) Connector.open(url, 3))
				.setRequestMethod("POST");
		DataOutputStream outputstream = ((OutputConnection) httpconnection)
				.openDataOutputStream();
		for (int i = 0; i < data.length; i++)
			outputstream.writeByte(data[i]);
		// The request body is closed before the response stream is opened, so the whole body is
		// sent first.
		outputstream.close();
		InputStream istream = ((InputConnection) httpconnection)
				.openInputStream();
		byte abyte[] = new byte[data.length / 2 + 1];
		Logger.getDefaultInstance().debug(
				new StringBuffer().append("reading ").append(abyte.length)
						.toString());
		DataInputStream iStream = new DataInputStream(istream);
		// A size mismatch only logs a warning; if fewer bytes arrive, readFully throws
		// EOFException, which send turns into 0.
		if (iStream.available() != abyte.length) {
			Logger.getDefaultInstance().warn(
					new StringBuffer().append("Server  online ").append(
							iStream.available()).append("!=").append(
							abyte.length).toString());
		}
		iStream.readFully(abyte);
		Logger.getDefaultInstance().debug("data read");
		iStream.close();
		istream.close();
		((Connection) httpconnection).close();
		return abyte;
	}

	public static int checksum(byte[] first, byte[] second) {
		int i = 0;

		for (int inx = 0; inx < first.length; inx++)
			i += first[inx];

		for (int inx = 0; inx < second.length; inx++)
			i += second[inx];

		// shift left until the sum has at least five characters; a zero sum stays zero
		for (; i != 0 && Integer.toString(i).length() < 5; i <<= 1)
			;
		// A sum of 6 doubles to 12288; a negative sum counts its minus sign. The cast binds before
		// %, so the hash is cut to 32 bits and adds between -99999 and 99999.
		i = i + (int) platformHash() % 100000;
		return i;
	}

	/**
	 * Starting from 5381, each byte updates l to l * 65599 + byte, since (l << 6) + (l << 16) - l
	 * equals l * 65599; an exception keeps the partial hash.
	 */
	public static long platformHash() {
		long l = 5381L;
		try {
			byte[] bytea = platformInfo();
			for (int i = 0; i < bytea.length; i++)
				l = bytea[i] + (l << 6) + (l << 16) - l;
		} catch (Exception e) {
		}
		return l;

	}

	/**
	 * An unset property appends the text null, and getBytes uses the platform default encoding.
	 */
	private static final byte[] platformInfo() {
		StringBuffer buffer;
		buffer = new StringBuffer();
		String[] sProperty = { "microedition.platform",
				"microedition.profiles", "microedition.configuration",
				"microedition.encoding", "microedition.locale",
				"microedition.io.file.FileConnection.version" };
		for (int inx = 0; inx < sProperty.length; inx++) {
			buffer.append(System.getProperty(sProperty[inx]));
		}
		return buffer.toString().getBytes();
	}

}
