package fi.bridarex.j2me.logger;

import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Singleton canvas that keeps up to MAX_LINES recent lines in memory, saves each line to the
 * "logStore" record store, shows them full screen and can POST them over HTTP.
 */
public final class Logger extends Canvas {

	private static final int MAX_LINES = 100;

	public Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	static Logger instance = null;

	static String appName;

	static boolean loggingEnabled = true;

	/**
	 * The init line is logged before loadRecords, so the OLD: lines from the store come after it
	 * in logLines.
	 */
	private Logger(String application) {
		appName = application;
		info("Logger Initialized");
		loadRecords();
	}

	/**
	 * Only the first call creates the logger. A non-null name replaces appName even on later
	 * calls, while null keeps the current one.
	 */
	public static Logger getInstance(String application) {
		if (instance == null) {
			instance = new Logger(application);
		}
		if (application != null) {
			appName = application;
		}
		return instance;
	}

	public final void debug(Object string) {
		log("[DEBUG] ", string);
	}

	public final void error(Object string) {
		log("[ERROR] ", string);
	}

	public final void info(Object string) {
		log("[INFO] ", string);
	}
	
	public final void warn(Object string) {
		log("[WARN] ", string);
	}

	static Vector logLines = new Vector();

	int firstLine = 0;

	int scrollX = 0;

	private void log(String logLevel, Object string) {

		if (string == null) {
			string = new String("null");
		}
		// Drops the oldest line before adding, so log() never grows the list past MAX_LINES. Lines
		// added by loadRecords are not capped this way.
		if (logLines.size() >= MAX_LINES) {
			logLines.removeElementAt(0);
		}
		// Time of day in UTC, taken from epoch seconds. Example: 3725 s past midnight gives
		// [01:02:05].
		long l = System.currentTimeMillis() / 1000;
		StringBuffer timeLine = new StringBuffer();

		timeLine.append('[');
		int hours = ((int) (l / 3600)) % 24;

		if (hours < 10) {
			timeLine.append("0" + hours + ':');
		} else {
			timeLine.append(hours + ":");
		}

		l = l % 3600;
		int minutes = ((int) (l / 60));

		if (minutes < 10) {
			timeLine.append("0" + minutes + ':');
		} else {
			timeLine.append(minutes + ":");
		}

		l = l % 60;
		int seconds = (int) l;

		if (seconds < 10) {
			timeLine.append("0" + seconds);
		} else {
			timeLine.append(seconds);

		}
		timeLine.append(']');
		timeLine.append(logLevel + string.toString());
		logLines.addElement(timeLine.toString());
		saveRecord(timeLine.toString());
		System.out.println(timeLine.toString());
	}

	public Display display;

	Displayable previous;

	int visibleLines = 5;

	public final void show(Display display) {
		this.display = display;
		previous = display.getCurrent();
		this.setFullScreenMode(true);
		// Rows are font height plus 2 px, minus one row for the button labels. Example: 320 px
		// with a 14 px font gives 320/16-1 = 19.
		visibleLines = this.getHeight() / (font.getHeight() + 2) - 1;
		// Starts on the last page, or at 0 when the log is shorter than a page.
		firstLine = logLines.size() - visibleLines < 0 ? 0 : logLines.size()
				- visibleLines;
		display.setCurrent(instance);
	}

	private void restoreScreen() {
		display.setCurrent(previous);
	}

	public final void paint(Graphics g) {

		g.setFont(font);
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0);

		for (int i = 0; firstLine + i < logLines.size(); i++) {
			g.drawString((String) logLines.elementAt(firstLine + i) , 2+scrollX,
					(i + 1) * font.getHeight() + 2, Graphics.LEFT
							| Graphics.TOP);

			if (i >= visibleLines) {
				break;
			}
		}
		// draw scroll bar:
		int barHeight = getHeight();
		int barTop = 0;
		// The thumb is sized and placed in proportion to the whole log. Example: 320 px, 19
		// visible, 100 lines, firstLine 81 gives a 60 px bar at y=259.
		if (logLines.size() > visibleLines) {
			barHeight = getHeight() * visibleLines / logLines.size();
			barTop = getHeight() * firstLine / logLines.size();
		}
		g.setColor(255, 255, 255);
		g.fillRect(getWidth() - 5, 0, 5, getHeight());

		g.setColor(0);
		g.fillRect(getWidth() - 5, barTop, 5, barHeight);

		g.drawString("Back", getWidth() - 6, getHeight() - 1, Graphics.RIGHT
				| Graphics.BOTTOM);

		g.drawString("Clear", 2, getHeight() - 1, Graphics.LEFT
				| Graphics.BOTTOM);

	}

	/**
	 * Any key that has no mapping returns to the previous screen. LEFT stops at scrollX 0 so text
	 * never moves right of its margin, but RIGHT has no limit.
	 */
	public final void keyPressed(int keyCode) {

		if (getGameAction(keyCode) == DOWN && firstLine + visibleLines < logLines.size()) {
			firstLine++;
		} else if (getGameAction(keyCode) == UP && firstLine > 0) {
			firstLine--;
		} else if (getGameAction(keyCode) == LEFT && scrollX < 0) {
			scrollX +=10;
		} else if (getGameAction(keyCode) == RIGHT) {
			scrollX -=10;
		} else if (keyCode == KEY_NUM5 || getGameAction(keyCode) == FIRE) {
			sendLogsInBackground();
		} else if (keyCode == -6) {
			// Clear, the left soft key: the stored and shown lines go, and the log stays open at the top.
			clearStore();
			firstLine = 0;
		} else {
			restoreScreen();
		}
		repaint();
	}

	// Record store methods for persisting the log lines:

	private synchronized void saveRecord(String logLine) {

		// Only persistence is skipped; the line is still kept in memory and printed.
		if (!loggingEnabled) {
			return;
		}
		// Record management
		int recordId = 0;
		byte[] record;

		// The opened RecordStore
		RecordStore recordStore = null;

		// Open up the record store
		boolean open = false;
		try {
			// Opened and closed for every line; the store is created if it is absent.
			recordStore = RecordStore.openRecordStore("logStore", true);
			// While true, the store is open and the block after the catches must close it.
			open = true;

			// Convert the log line to a byte array
			record = logLine.getBytes();
			recordId = recordStore.addRecord(record, 0, record.length);

			recordStore.closeRecordStore();
			// Cleared after a successful close so the store is not closed twice.
			open = false;
			// The store has to be closed before clearStore, because deleting an open record store
			// fails. Record IDs grow, so past ID 100 both the store and the in-memory lines are
			// wiped and IDs start again.
			if (recordId > 100 && !cleanupDone) {
				clearStore();
			}
		} catch (RecordStoreFullException rsfe) {

			// There was not enough space in the record store
			System.out.println("RecordStoreFull");
			rsfe.printStackTrace( );

		} catch (RecordStoreNotFoundException rsnfe) {
			System.out.println("RecordStoreNotFound");
			// The record store could not be found
			// although it should have been created
			rsnfe.printStackTrace( );
		} catch (RecordStoreException rse) {
			System.out.println("RecordStoreE");
			rse.printStackTrace( );
			// Something else has happened
		}
		// Close the store if it is still open after a failure
		if (open) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreNotOpenException rsnoe) {
				System.out.println("RecordStoreNotOpen");
				// The record store was already closed
				rsnoe.printStackTrace( );
			} catch (RecordStoreException rse) {
				System.out.println("RecordStoreE");
				// Something else has happened
				rse.printStackTrace( );

			}
		}
	}

	/**
	 * Also replaces the in-memory list, so the screen empties together with the store.
	 */
	private static synchronized void clearStore() {
		logLines = new Vector();
		try {
			RecordStore.deleteRecordStore("logStore");
		} catch (RecordStoreFullException rsfe) {
			rsfe.printStackTrace();

		} catch (RecordStoreNotFoundException rsnfe) {
			// The record store could not be found
			rsnfe.printStackTrace();

		} catch (RecordStoreException rse) {
			// Something else has happened
			rse.printStackTrace();

		}
	}

	/**
	 * Appends every stored line with an OLD: prefix. With no comparator, the enumeration order is
	 * chosen by the implementation.
	 */
	private static void loadRecords() {

		String logEntry = null;

		// The opened RecordStore
		RecordStore recordStore = null;

		// Open up the record store
		boolean open = false;
		try {
			recordStore = RecordStore.openRecordStore("logStore", true);

			open = true;

			RecordEnumeration re = recordStore.enumerateRecords(null, null,
					false);

			while (re.hasNextElement()) {
				// Decodes with the platform default encoding, matching getBytes() in saveRecord.
				logEntry = new String(re.nextRecord());
			
					logLines.addElement("OLD:" + logEntry);
				
				

			}

		} catch (RecordStoreFullException rsfe) {

			// There was not enough space to create
			// the record store
			rsfe.printStackTrace();
		} catch (RecordStoreNotFoundException rsnfe) {
			// The record store could not be found
			// although it should have been created
			rsnfe.printStackTrace();

		} catch (RecordStoreException rse) {
			// Something else has happened
			rse.printStackTrace();

		}
		// Close the store if it was opened
		if (open) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreNotOpenException rsnoe) {
				// The record store was already closed
				rsnoe.printStackTrace();
			} catch (RecordStoreException rse) {
				// Something else has happened
				rse.printStackTrace();

			}
		}

	}

	/**
	 * If no name was ever given, appName is null and the current name is kept.
	 */
	public static Logger getDefaultInstance() {		
		return getInstance(appName);
	}

	boolean cleanupDone = false;

	// Sending the logs to a server
	public final void sendLogsInBackground() {

		// Runs off the UI event thread, so the HTTP connect and any permission prompt do not block
		// key handling.
		new Thread(new Runnable() {
			public void run() {
				sendLogs(null);
			}
		}).start();
	}

	/**
	 * display is set by the MIDlet at its start and again by show(). With null data the whole
	 * in-memory log is sent, otherwise only data. Each writeUTF writes a 2-byte length before the
	 * text, so the body is a run of length-prefixed strings, each limited to 65535 encoded bytes.
	 */
	public final void sendLogs(String data) {
		HttpConnection hc = null;
		DataOutputStream dout = null;

		try {
			System.out.println("Sending logs");
			hc = (HttpConnection) Connector.open(
					"http://logs.example:8080/log/log",
					Connector.READ_WRITE);

			hc.setRequestMethod(HttpConnection.POST);

			dout = hc.openDataOutputStream();

				if (appName != null) {
				dout.writeUTF("Logs from App:\n");
				dout.writeUTF(appName+"\n");
			}
			dout.writeUTF(System.getProperty("microedition.platform"));
			if (data == null) {
				for (int i = 0; i < logLines.size(); i++) {
					dout.writeUTF(i + " " + (String) logLines.elementAt(i)
							+ "\n");
				}

			} else {
				dout.writeUTF(data);

			}

			dout.close();
			dout = null;

			// Reading the response code sends the request and waits for the server's answer.
			hc.getResponseCode();
			hc.close();
			hc = null;

			info("Logs sent");
			display.setCurrent(new Alert("OK", "Logs sent", null, AlertType.INFO),
					display.getCurrent());

		} catch (Exception e) {
			// The failure is logged and saved, so it is part of the next upload.
			error(e);
			e.printStackTrace();
			info("Log sending failed cause: "+e.getClass().getName()+" "+e.getMessage());
			display.setCurrent(new Alert("Error", "Log sending failed cause: "+e.getClass().getName()+" "+e.getMessage(), null, AlertType.ERROR),
					display.getCurrent());
		}
	}

}
