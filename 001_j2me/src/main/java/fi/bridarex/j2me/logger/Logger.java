/*
 * Keeps a list of timestamped log lines in memory and writes each line to a record store and to
 * the console. It can also show the list on a scrollable full-screen canvas or post it over HTTP.
 * One shared instance is made by open, and its constructor reloads lines saved earlier with an
 * "OLD:" prefix. The static entries vector is shared by logging, painting, sending and clearing.
 * sendLogs reports its outcome through the display that show saved.
 */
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

public final class Logger extends Canvas {
	//constants
	final private static int	maxEntries	= 100;

	public Font					font		= Font.getFont(Font.FACE_MONOSPACE,
													   Font.STYLE_PLAIN,
													   Font.SIZE_SMALL);

	//properties
	static Logger		instance;
	static String		appName;

	/** Log enabled? */
	static boolean		enabled		= true;
	/**
	 * Holds the formatted line strings, oldest first. clearStore replaces the vector rather than
	 * emptying it.
	 */
	static Vector		entries		= new Vector();

	//dynamic

	int firstVisible = 0, scrollX = 0;

	/**
	 * Set only by show. returnToApp and the alerts in sendLogs use it.
	 */
	Display		display;
	Displayable	returnScreen;

	//app
	int		linesPerPage = 5;
	boolean	clearPending = false;

	//constructor
	private Logger(final String name) {
		appName = name;
		info("Logger Initialized");

		loadStore();
	}

	/**
	 * Creates the instance only on the first call. A later non-null name, even "", still replaces
	 * appName for every user of the logger.
	 */
	static public Logger open(final String name) {
		if (Logger.instance == null) {
			Logger.instance = new Logger(name);
		}
		if (name != null) {
			Logger.appName = name;
		}
		return Logger.instance;
	}

	public final void debug(final Object o) {
		log("[DEBUG] ", o);
	}

	public final void error(final Object o) {
		log("[ERROR] ", o);
	}

	public final void info(final Object o) {
		log("[INFO] ", o);
	}

	/**
	 * A null entry is logged as the text "null".
	 */
	private void log(final String level, final Object entry) {
		Object e = entry;
		if (e == null) {
			e = new String("null");
		}
		// Drops the oldest line first, so the list never grows past maxEntries.
		if (Logger.entries.size() >= Logger.maxEntries) {
			Logger.entries.removeElementAt(0);
		}
		// The time of day comes from epoch seconds, so it is UTC. Example: 90061 s gives hour 25 %
		// 24 = 1, minutes 61 / 60 = 1 and seconds 61 % 60 = 1, written as [01:01:01].
		long timeSecond = System.currentTimeMillis() / 1000;
		final StringBuffer buf = new StringBuffer();

		buf.append('[');
		final int hour = (int) ((timeSecond / 3600) % 24);
		if (hour < 10) {
			buf.append("0" + hour + ':');
		} else {
			buf.append(hour + ":");
		}

		final int minutes = (int) ((timeSecond % 3600) / 60);
		if (minutes < 10) {
			buf.append("0" + minutes + ':');
		} else {
			buf.append(minutes + ":");
		}

		final int seconds = (int) ((timeSecond % 3600) % 60);
		if (seconds < 10) {
			buf.append("0" + seconds);
		} else {
			buf.append(seconds);
		}

		buf.append(']');
		buf.append(level + e.toString());

		// The same string goes to memory, to the store and to the console.
		Logger.entries.addElement(buf.toString());
		persist(buf.toString());
		System.out.println(buf.toString());
	}

	/** Shows the log over the current screen, which returnToApp shows again. */
	public final void show(final Display d) {
		display = d;
		returnScreen = d.getCurrent();
		setFullScreenMode(true);
		display.setCurrent(this);
	}

	private void returnToApp() {
		display.setCurrent(returnScreen);
	}

	public final void paint(final Graphics g) {
		g.setFont(font);
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0);
		// Draws rows firstVisible through firstVisible + linesPerPage, so up to linesPerPage + 1
		// rows. The first row sits one font height down, and a negative scrollX shifts the text
		// left.
		for (int i = 0; (i + firstVisible) < Logger.entries.size(); i++) {
			g.drawString((String) Logger.entries.elementAt(i + firstVisible),
						 2 + scrollX,
						 (i + 1) * font.getHeight() + 2,
						 Graphics.TOP | Graphics.LEFT);
			if (i >= linesPerPage) {
				break;
			}
		}
		int barHeight = getHeight();
		int barTop = 0;
		if (Logger.entries.size() > linesPerPage) {
			// Example: height 200, 5 lines, 20 entries gives a 50 px thumb, and firstVisible 4
			// puts its top at 40.
			barHeight = (getHeight() * linesPerPage / Logger.entries.size());
			barTop = (getHeight() * firstVisible / Logger.entries
					.size());
		}
		g.setColor(255, 255, 255);
		// Clears a 5 px column at the right edge before drawing the thumb, so no earlier thumb is
		// left behind.
		g.fillRect(getWidth() - 5, 0, 5, getHeight());
		g.setColor(0);
		g.fillRect(getWidth() - 5, barTop, 5, barHeight);

		g.drawString("Back",
					 getWidth() - 6,
					 getHeight() - 1,
					 Graphics.RIGHT | Graphics.BOTTOM);
		g.drawString("Clear", 2, getHeight() - 1, Graphics.LEFT
													  | Graphics.BOTTOM);
	}

	public final void keyPressed(final int key) {
		// Game actions are checked before raw key codes. DOWN stops once linesPerPage entries
		// remain below firstVisible, LEFT stops at 0 and RIGHT has no limit.
		if (getGameAction(key) == Canvas.DOWN
			&& (firstVisible + linesPerPage) < Logger.entries.size()) {
			firstVisible++;
		} else if (getGameAction(key) == Canvas.UP && firstVisible > 0) {
			firstVisible--;
		} else if (getGameAction(key) == Canvas.LEFT && scrollX < 0) {
			scrollX += 10;
		} else if (getGameAction(key) == Canvas.RIGHT) {
			scrollX -= 10;
		} else if ((key == Canvas.KEY_NUM5)
				   || getGameAction(key) == Canvas.FIRE) {
			// Key 5 or FIRE posts every entry on its own thread.
			sendLogsInBackground();
		} else if (key == -6) {
			// Clear, the left soft key: the stored and shown lines go, and the log stays open at the top.
			clearStore();
			firstVisible = 0;
		} else {
			// Any other key, including DOWN or UP at a limit, leaves the log screen.
			returnToApp();
		}
		repaint();
	}

	/** Write log to filestore */
	public synchronized void persist(final String message) {
		if (!Logger.enabled) {
			return;
		}
		RecordStore rs = null;
		boolean open = false;
		try {
			rs = RecordStore.openRecordStore("logStore", true);
			open = true;
			final byte[] b = message.getBytes();
			final int record = rs.addRecord(b, 0, b.length);
			rs.closeRecordStore();
			open = false;
			// Record IDs grow with each add. When a new ID passes 100, such as the 101st record
			// since the store was made, the store and the in-memory list are both cleared.
			if ((record > Logger.maxEntries) && !clearPending) {
				clearStore();
			}
		} catch (final RecordStoreFullException ex) {
			System.out.println("RecordStoreFull");
			ex.printStackTrace();

		} catch (final RecordStoreNotFoundException ex) {
			System.out.println("RecordStoreNotFound");
			ex.printStackTrace();
		} catch (final RecordStoreException ex) {
			System.out.println("RecordStoreE");
			ex.printStackTrace();
		}
		// Still true only if an exception came after opening and before the close in the try
		// block.
		if (open) {
			try {
				rs.closeRecordStore();
			} catch (final RecordStoreNotOpenException ex) {
				System.out.println("RecordStoreNotOpen");
				ex.printStackTrace();
			} catch (final RecordStoreException ex) {
				System.out.println("RecordStoreE");
				ex.printStackTrace();
			}
		}
	}

	/** Delete log from filestore */
	private static synchronized void clearStore() {
		entries = new Vector();
		try {
			// Deleting a store that doesn't exist throws RecordStoreNotFoundException, which is
			// only printed.
			RecordStore.deleteRecordStore("logStore");
		} catch (final RecordStoreFullException ex) {
			ex.printStackTrace();
		} catch (final RecordStoreNotFoundException ex) {
			ex.printStackTrace();
		} catch (final RecordStoreException ex) {
			ex.printStackTrace();
		}
	}

	/** Load current log from filestore */
	private static void loadStore() {
		RecordStore rs = null;
		boolean open = false;
		try {
			rs = RecordStore.openRecordStore("logStore", true);
			open = true;

			// With no comparator, RecordStore doesn't guarantee the order in which records come
			// back.
			final RecordEnumeration re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				Logger.entries.addElement("OLD:" + new String(re.nextRecord()));
			}

		} catch (final RecordStoreFullException ex) {
			ex.printStackTrace();

		} catch (final RecordStoreNotFoundException ex) {
			ex.printStackTrace();
		} catch (final RecordStoreException ex) {
			ex.printStackTrace();
		}
		if (open) {
			try {
				rs.closeRecordStore();
			} catch (final RecordStoreNotOpenException ex) {
				ex.printStackTrace();
			} catch (final RecordStoreException ex) {
				ex.printStackTrace();
			}
		}

	}

	public static Logger getLogger() {
		// Passes the current appName back in, so the name stays the same. Before any open, the
		// instance is created with a null name.
		return open(appName);
	}

	private void sendLogsInBackground() {
		// The network work runs off the key-event thread, so keyPressed returns and repaints at
		// once.
		new Thread(new Runnable() {
			public final void run() {
				sendLogs(null);
			}
		}).start();
	}

	/**
	 * With a null text, every entry is sent numbered from 0. Otherwise only the given text is
	 * sent. Each writeUTF adds a two-byte length before its string.
	 */
	public final void sendLogs(final String text) {
		try {
			System.out.println("Sending logs");
			final HttpConnection hc = (HttpConnection) Connector.open("http://logs.example:8080/log/log",
																	  Connector.READ_WRITE);

			hc.setRequestMethod(HttpConnection.POST);
			final DataOutputStream outStream = hc.openDataOutputStream();

			if (appName != null) {
				outStream.writeUTF("Logs from App:\n");
				outStream.writeUTF(appName + "\n");
			}
			if (text == null) {
				for (int i = 0; i < Logger.entries.size(); i++) {
					final String message = (String) Logger.entries.elementAt(i);
					outStream.writeUTF(i + " " + message + "\n");
				}
			} else {
				outStream.writeUTF(text);
			}
			outStream.close();
			// Reading the response code sends the request and waits for the server's answer.
			hc.getResponseCode();
			hc.close();
			info("Logs sent");
			// The alert returns to whatever screen is current when it is dismissed.
			display.setCurrent(new Alert("OK",
										 "Logs sent",
										 null,
										 AlertType.INFO), display.getCurrent());

		} catch (final Exception e) {
			// The failure is logged, so it is also stored and kept in the list with the other
			// entries.
			error(e);
			e.printStackTrace();
			info("Log sending failed cause: " + e.getClass().getName() + " "
				 + e.getMessage());
			display.setCurrent(new Alert("Error",
										 "Log sending failed cause: "
												 + e.getClass().getName() + " "
												 + e.getMessage(),
										 null,
										 AlertType.ERROR), display.getCurrent());

		}
	}
}
