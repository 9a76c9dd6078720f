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
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Logger class for simple debugging and
 * logging in an application, like a trace
 * dump. Entries are kept in memory and
 * persisted into a RecordStore, which is
 * cleared when a new record id exceeds 100.
 */
public final class Logger extends Canvas {

	public Font font = Font.getFont(Font.FACE_MONOSPACE,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static Logger instance;
	static String appName;
	static boolean enabled = true;
	static Vector entries = new Vector();
	int firstVisible = 0;
	int horizontalOffset = 0;
	
	/** normal Canvas specifics **/

	Display display;
    Displayable previous;
    int visibleRows = 5;
    boolean overflowed = false; 
	
    /** platform information **/
    static String swName;
    static String swVersion;
    
	/**
	 * The entry logged here is persisted before loadStore runs, so it is read back from the store
	 * again with the "OLD:" prefix.
	 */
	private Logger(String appName) {
		this.appName = appName;
		info("Logger Initialized");
		loadStore();
	}

	/**
	 * A non-null appName replaces the stored name even when the instance already exists. A null
	 * name keeps the current one.
	 */
	public static Logger getInstance(String appName) {
		if (instance==null) {
			instance = new Logger(appName);
		}
		if (appName!=null)
			Logger.appName = appName;
		return instance;
	}

	/**
	 * Write a debug log entry with
	 * object toString.
	 * @param msg Log object
	 */
	public final void debug(Object msg) {
		log("[DEBUG] ", msg);
	}

	/**
	 * Write an error log entry with
	 * object toString.
	 * @param msg Log object
	 */
	public final void error(Object msg) {
		log("[ERROR] ", msg);
	}

	/**
	 * Write an info logentry with
	 * object toString.
	 * @param msg Log object
	 */
	public final void info(Object msg) {
		log("[INFO] ", msg);
	}

	/**
	 * Common logger method. Inserts
	 * log entries into vector for memory
	 * storage and into RecordStore for 
	 * persistant storage.
	 * 
	 * @param level Level of log entry
	 * @param message Log object toString
	 */
    private void log(String level, Object message) {

    		if (message==null)
    			message = new String("null");
    		// The in-memory trace holds at most 100 entries. The oldest entry is dropped first.
    		if (Logger.entries.size()>=100)
    			Logger.entries.removeElementAt(0);
    		
    		// Seconds since the epoch, so the stamp is the UTC time of day. For example, 3725 s
    		// gives [01:02:05].
    		long time = System.currentTimeMillis() / 1000;
    		
    		StringBuffer entry = new StringBuffer();
    		entry.append('[');
    		
            // hours
            int hour = (int) (time / (60*60) ) % 24;
            if (hour < 10) entry.append("0"+hour+':');
            else entry.append(hour+":");
            
            // minutes
            time = time % (60*60);
            int minute = (int) (time / 60);
            if (minute < 10) entry.append("0"+minute+':');
            else entry.append(minute+":");
            
            // seconds
            time = time % 60;
            int second = (int) time;
            if (second < 10) entry.append("0"+second);
            else entry.append(second);
            
    		entry.append(']');
            
            // The entry has the form "[HH:MM:SS][LEVEL] message".
            entry.append(level+message.toString());
    		Logger.entries.addElement(entry.toString());
    		persist(entry.toString());
    		System.out.println(entry.toString());
    }

    
    public final void show(Display d) {
    	display = d;
    	previous = display.getCurrent();
    	setFullScreenMode(true);
    	// Rows that fit at font height plus 2 px, minus one row. For example, a height of 320 with
    	// a 14 px font gives 320/16-1 = 19.
    	visibleRows = getHeight()/(font.getHeight()+2)-1;
    	// Start scrolled so the newest entries are visible.
    	firstVisible = (Logger.entries.size()-visibleRows)<0? 0:Logger.entries.size()-visibleRows;
        display.setCurrent(instance);
    }
    
    private void returnToPrevious() {
    	display.setCurrent(previous);
    }
    
    public final void paint(Graphics g) {

    	g.setFont(font);
        
        g.setColor(255,255,255);
        g.fillRect(0,0,getWidth(),getHeight());
        
        g.setColor(0);
        
        // The break comes after drawing, so up to visibleRows+1 lines are drawn. The first line
        // starts one font height down.
        for(int c=0; c+firstVisible<Logger.entries.size(); c++) {
            g.drawString((String)Logger.entries.elementAt(c
            		+firstVisible),2+horizontalOffset,
            			2+(c+1)*font.getHeight(),
            				Graphics.TOP|Graphics.LEFT);
            if (c>=visibleRows)
            	break;
        }
        
		// scrollbar size and position
		int sH = getHeight(), sY = 0;
		// The thumb size and position are proportional. For example, 100 entries with 19 visible
		// on 320 px give a 60 px thumb. firstVisible 40 puts it at y=128.
		if (Logger.entries.size() > visibleRows) {
			sH = getHeight()*visibleRows/Logger.entries.size();
			sY = getHeight()*firstVisible/Logger.entries.size();
		}
		
		g.setColor(255,255,255);
		g.fillRect(getWidth()-5,0,5,getHeight());
        g.setColor(0);
		g.fillRect(getWidth()-5,sY,5,sH);
	    g.drawString("Back",getWidth()-6,getHeight()-1,Graphics.BOTTOM|Graphics.RIGHT);
	    g.drawString("Clear",2,getHeight()-1,Graphics.BOTTOM|Graphics.LEFT);
    }
    
    /**
     * Up and down stop at the ends. Left moves back only until the offset reaches 0, while right
     * has no limit. KEY_NUM5 and FIRE send the logs, and -6, the left soft key, clears
     * them. Any other key returns to the previous screen.
     */
    public final void keyPressed(int key) {
        if (getGameAction(key) == Canvas.DOWN && 
        		firstVisible+visibleRows<Logger.entries.size())
           	firstVisible++;
        else if (getGameAction(key) == Canvas.UP &&
        		firstVisible>0)
           	firstVisible--;
        else if (getGameAction(key) == Canvas.LEFT &&
        		horizontalOffset<0)
           	horizontalOffset += 10;
        else if (getGameAction(key) == Canvas.RIGHT)
           	horizontalOffset -= 10;
        else if (key == Canvas.KEY_NUM5 || getGameAction(key)==Canvas.FIRE) {
        	// Sending runs on its own thread so the key handler is not held by network I/O.
        	sendLogsInBackground();
        } else if (key == -6) {
        	// Clear, the left soft key: the stored and shown lines go, and the log stays open at the top.
        	clearStore();
        	firstVisible = 0;
        } else
        	returnToPrevious();
        repaint();
    }    

	/**
	 * Writes the given log entry into
	 * RecordStore. Also traces possible
	 * errors from RMS API.
	 * 
	 * @param toStore LogEntry
	 */
	public synchronized void persist(String toStore) {
		// When disabled, entries still go to memory and the console, but not to the store.
		if (!enabled)
			return;
		RecordStore store = null;
		boolean isOpened = false;
		try {
			// Open application record store
			store =	RecordStore.openRecordStore("logStore", true);
			// isOpened tells the code after the try block whether the store still needs closing
			// when addRecord throws.
			isOpened=true;
			// insert entry to store and close
			byte[] record = toStore.getBytes();
			int recId = store.addRecord(record, 0, record.length);
			// The store must be closed before clearStore, because an open record store cannot be
			// deleted.
			store.closeRecordStore();
			isOpened=false;
			// if the new record id is over 100 -> clear the store
			if (recId>100 && !overflowed)
				clearStore();
		} catch (RecordStoreFullException e) {
			System.out.println("RecordStoreFull");
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			System.out.println("RecordStoreNotFound");
			e.printStackTrace();
		} catch (RecordStoreException e) {
			System.out.println("RecordStoreE");
			e.printStackTrace();
		}
		if (isOpened) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
				System.out.println("RecordStoreNotOpen");
				e.printStackTrace();
			} catch (RecordStoreException e) {
				System.out.println("RecordStoreE");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears the RecordStore of 
	 * LogRecords. Clears Logger
	 * entries.
	 */
	private static synchronized void clearStore() {
		// The in-memory trace is replaced too, so the screen loses all current entries.
		Logger.entries = new Vector();
		try {
			RecordStore.deleteRecordStore("logStore");
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads all the persisted 
	 * Logentries to Logger trace
	 * dump at startup.
	 */
	private static void loadStore() {
		boolean isOpened=false;
		RecordStore store = null;
		try {
			store =	RecordStore.openRecordStore("logStore",	true);
			isOpened=true;
			// With no comparator, the record order is whatever the RMS implementation returns.
			RecordEnumeration enm = store.enumerateRecords(null, null, false);
			while(enm.hasNextElement()) {
				Logger.entries.addElement("OLD:"+new String(enm.nextRecord()));
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		if (isOpened) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public static Logger getInstance() {
		return getInstance(Logger.appName);
	}

	/**
	 * Must be called before sendLogs for the sw and ver query parameters to be added. SW-Name is
	 * read as an application attribute.
	 */
	public static void init(MIDlet midl) {
		swVersion = midl.getAppProperty("MIDlet-Version");
		swName = midl.getAppProperty("SW-Name");
		getInstance().display = Display.getDisplay(midl);
	}
	
	 public final void sendLogsInBackground() {
	    Runnable r = new Runnable() {
	    	public final void run() {
	        	sendLogs(null);
	        }
	    };
	    new Thread(r).start();
	}
	
	/**
	 * A null str sends every in-memory entry, numbered from 0. Otherwise only str is sent.
	 * writeUTF puts a two-byte length before each string.
	 */
	public final void sendLogs(String str) {
		try {
			String url = "http://logserver.example:8080/log/log";
			if (Logger.swName!=null)
				url += "?sw="+Logger.swName+"&ver="+Logger.swVersion;
			System.out.println("Sending logs");
			HttpConnection connection = (HttpConnection) Connector.open(url,Connector.READ_WRITE);
			connection.setRequestMethod("POST");
			DataOutputStream dos = connection.openDataOutputStream();
			if (Logger.appName!=null) {
				dos.writeUTF("Logs from App:\n");
				dos.writeUTF(Logger.appName+"\n");
			}
			dos.writeUTF(System.getProperty("microedition.platform"));
			
			if (str==null)
				for(int i=0; i<Logger.entries.size(); i++)
					dos.writeUTF(i+" "+(String)Logger.entries.elementAt(i)+"\n");
			else
				dos.writeUTF(str);
			dos.close();
			// Reading the response code sends the request and waits for the server's answer.
			connection.getResponseCode();
			connection.close();
			info("Logs sent");
			// display is set by init() and again by show().
			display.setCurrent(new Alert("OK","Logs sent",null,AlertType.INFO),display.getCurrent());
		} catch (Exception e) {
			error(e);
			e.printStackTrace();
			info("Log sending failed cause: "+e.getClass().getName()+" "+e.getMessage());
			display.setCurrent(new Alert("Error","Log sending failed cause: "+
					e.getClass().getName()+" "+e.getMessage(),
					null,AlertType.ERROR),display.getCurrent());
		}
	}

}
