/*
 * STAND-IN for the phone's media device (see README). MicroEmulator's own Manager cannot play an MP3 on
 * these machines (no decoder, no sound device), so this class takes its place on the class path. Players
 * are silent: their media time runs with the clock while started, and END_OF_MEDIA fires at the end.
 * The duration is the sum of the MP3 frames' play times, read with JLayer.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

public final class Manager {

	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	private static final String MP3 = "audio/mpeg";

	private Manager() {
	}

	public static String[] getSupportedContentTypes(String protocol) {
		return protocol == null || "file".equals(protocol) ? new String[] { MP3 } : new String[0];
	}

	public static String[] getSupportedProtocols(String contentType) {
		return contentType == null || MP3.equals(contentType) ? new String[] { "file" } : new String[0];
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null) {
			throw new IllegalArgumentException("locator is null");
		}
		InputConnection conn = (InputConnection) Connector.open(locator, Connector.READ);
		try {
			InputStream in = conn.openInputStream();
			try {
				return createPlayer(in, MP3);
			} finally {
				in.close();
			}
		} finally {
			conn.close();
		}
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null) {
			throw new IllegalArgumentException("stream is null");
		}
		if (type != null && !MP3.equals(type)) {
			throw new MediaException("unsupported content type: " + type);
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = stream.read(buf)) > 0;) {
			data.write(buf, 0, n);
		}
		return new SilentPlayer(durationOf(data.toByteArray()));
	}

	/**
	 * The sum of the MP3 frames' play times (samples / sample rate) in microseconds; a MediaException when
	 * there is no frame. A frame holds 384 samples in layer I, 1152 in layer II and 1152 or 576 in layer III
	 * (MPEG-1, or MPEG-2 and 2.5).
	 */
	private static long durationOf(byte[] mp3) throws MediaException {
		Bitstream bits = new Bitstream(new ByteArrayInputStream(mp3));
		double us = 0;
		int frames = 0;
		try {
			for (Header h; (h = bits.readFrame()) != null; frames++) {
				int samples = h.layer() == 1 ? 384 : h.layer() == 2 || h.version() == Header.MPEG1 ? 1152 : 576;
				us += samples * 1000000.0 / h.frequency();
				bits.closeFrame();
			}
		} catch (BitstreamException e) {
			if (frames == 0) {
				throw new MediaException("not MP3 data: " + e.getMessage());
			}
		}
		if (frames == 0) {
			throw new MediaException("no MP3 frame in the data");
		}
		return (long) us;
	}

	public static void playTone(int note, int duration, int volume) throws MediaException {
		throw new MediaException("no tone device");
	}
}
