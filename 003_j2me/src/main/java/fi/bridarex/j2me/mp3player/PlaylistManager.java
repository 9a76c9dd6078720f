/*
 * Keeps every playlist and a flat row list for the playlist screen, in which each playlist appears
 * as a header row and each enabled playlist's tracks follow its header. The constructor builds the
 * FastTrack playlist in memory, creates the record store with a Default playlist on first run,
 * then loads the stored playlists and re-enables those whose ids Settings lists. Enabling,
 * disabling, adding and taking tracks all edit the row list and shift the current-track row so it
 * keeps pointing at the same entry. previousTrack and skipToNextTrack walk those rows and skip
 * headers, with FastTrack entries played first. setScreen must be called before any method that
 * reads the selected row.
 */
package fi.bridarex.j2me.mp3player;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.mp3data.Mp3Track;
import fi.bridarex.j2me.mp3player.ui.PlaylistScreen;
import fi.bridarex.j2me.utils.ElementCursor;
import fi.bridarex.j2me.utils.ObjectList;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class PlaylistManager {

	/**
	 * Name of the record store that holds one serialized playlist per record; this class never
	 * saves FastTrack to it.
	 */
	static String storeName = "mp3testStore";

	PlaylistScreen screen;

	/**
	 * Every known playlist. FastTrack is always element 0, and after loading, Default is element
	 * 1.
	 */
	Vector playlists;

	/**
	 * Playlists whose tracks are currently expanded into trackList; addPlaylist and removePlaylist
	 * test membership here.
	 */
	Vector enabledPlaylists;

	/**
	 * Rows shown by the screen: a header Playlist object for each playlist, followed by its
	 * Mp3Track rows when that playlist is enabled.
	 */
	ObjectList trackList;

	/**
	 * Set only to 0 here, so getCurrentPlaylist returns FastTrack.
	 */
	private int currentPlaylistIndex;

	/**
	 * Row in trackList of the current track, not a position inside one playlist.
	 */
	int currentTrackIndex;

	Logger log = Logger.getInstance("");

	public PlaylistManager() {
		this.trackList = new ObjectList();
		this.playlists = new Vector();
		this.enabledPlaylists = new Vector();

		Playlist fastTrack = new Playlist(-10, "FastTrack");
		this.playlists.addElement(fastTrack);

		this.currentPlaylistIndex = 0;

		this.currentTrackIndex = 0;

		// initStores must run before loadStore, since loadStore opens the store without creating
		// it and would fail on first run.
		initStores();

		try {
			log.debug("XMX87XMX");
			loadStore();
		} catch (RecordStoreException e) {
			log.error("XMX88XMX" + e.getMessage());
		} catch (IOException e) {
			log.error("XMX89XMX" + e.getMessage());
		}

		log.debug("XMX90XMX");
	}

	public final void setScreen(PlaylistScreen screen) {
		this.screen = screen;
	}

	public final Playlist getCurrentPlaylist() {
		return (Playlist) this.playlists.elementAt(this.currentPlaylistIndex);
	}

	public final void addPlaylist(Playlist playlist) {
		if (!this.enabledPlaylists.contains(playlist)) {

			this.enabledPlaylists.addElement(playlist);
			// Tracks go right after the playlist's header. If that header is above the current
			// row, the current row moves down by the playlist's size: with the header at row 2,
			// the current row at 5 and three tracks, the current row becomes 8.
			this.trackList.insertAll(this.trackList.indexOf(playlist) + 1,
					playlist);

			if (this.trackList.indexOf(playlist) < this.currentTrackIndex)
				this.currentTrackIndex += playlist.size();

			try {
				// The id is recorded in Settings so that loadStore re-enables this playlist at the
				// next start; storage errors are only printed, and the in-memory change stays.
				Settings.addId(playlist.playlistId);
			}

			catch (RecordStoreException e) {
				e.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	public final void removePlaylist(Playlist playlist) {
		if (this.enabledPlaylists.contains(playlist)) {
			// The shift is computed before the rows are removed, while the header's index still
			// reflects the old layout.
			if (this.trackList.indexOf(playlist) < this.currentTrackIndex)
				this.currentTrackIndex -= playlist.size();
			this.trackList.removeAll(playlist);
			this.enabledPlaylists.removeElement(playlist);
			try {
				Settings.removeId(playlist.playlistId);
			}

			catch (RecordStoreException e) {
				e.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	public final boolean isPlaylistEnabled(Playlist playlist) {
		return this.enabledPlaylists.contains(playlist);
	}

	/**
	 * Linear search by id; returns null when no playlist has it.
	 */
	public final Playlist findPlaylist(int id) {
		for (int i = 0; i < this.playlists.size(); i++)
			if (((Playlist) this.playlists.elementAt(i)).playlistId == id)
				return (Playlist) this.playlists.elementAt(i);
		return null;
	}

	/**
	 * Returns the header at a row, or null for a track row or a row past the end.
	 */
	public final Playlist getPlaylistAt(int index) {
		if (index < this.trackList.size()) {
			Object o = this.trackList.get(index);
			if (o instanceof Playlist)
				return (Playlist) o;
			return null;
		}
		log.debug("XMX91XMX");
		return null;
	}

	public final Mp3Track getTrackAt(int index) {

		if (index < this.trackList.size()) {
			Object o = this.trackList.get(index);
			if (o instanceof Playlist)
				return null;
			return (Mp3Track) o;
		}
		log.debug("XMX92XMX");
		return null;
	}

	public final synchronized void setCurrentTrack(int index) {
		this.currentTrackIndex = index;
	}

	public final int getItemCount() {
		return this.trackList.size();
	}

	private void initStores() {
		if (!storeExists()) {
			log.persist("XMX93XMX");
			try {
				saveStore(new Playlist("Default"));
			} catch (RecordStoreException e) {
				// Without a store no playlist could be loaded, so a failure here aborts
				// construction.
				throw new RuntimeException("Cannot access stores");
			}
			log.persist("XMX94XMX");
		} else {
			log.persist("XMX95XMX");
		}
	}

	/**
	 * Matches by path suffix, and only against the playlist above the selected row, not against
	 * every playlist.
	 */
	public final boolean containsTrack(Mp3Track track) {

		ElementCursor c = this.getActivePlaylist().cursor();

		while (c.hasNext()) {
			Mp3Track t = (Mp3Track) c.next();

			if (t.getPath().endsWith(track.getPath()))
				return true;
		}
		return false;
	}

	public final boolean addTrack(Mp3Track track) {
		Playlist activePlaylist = null;

		if ((activePlaylist = getActivePlaylist()) == null) {
			log.error("XMX96XMX");
			return false;
		}
		boolean addSuccess = false;
		// Adds when duplicates are allowed, when the playlist's own containsTrack returns false,
		// or always for FastTrack.
		if (Settings.allowDuplicates
				|| activePlaylist.containsTrack(track) == false || activePlaylist
						.getName().equals("FastTrack")) {

			log
					.debug("XMX97XMX" + activePlaylist.name + (trackList.indexOf(activePlaylist) + activePlaylist.size()));
			// order is the track's position in its playlist, taken before add so that the first
			// track gets 0.
			track.setOrder(activePlaylist.size());
			activePlaylist.add(track);
			if (this.enabledPlaylists.contains(activePlaylist)) {
				// After add, the header index plus the size is the row just past the playlist's
				// last existing track: a header at row 4 with two tracks gives row 7 once the
				// third is added.
				this.trackList.insert(this.trackList.indexOf(activePlaylist)
						+ activePlaylist.size(), track);
				// A row inserted at or above the current row shifts it, so the same entry stays
				// current.
				if (this.trackList.indexOf(activePlaylist) + activePlaylist.size() <= this.currentTrackIndex)
					this.currentTrackIndex++;
			}
			addSuccess = true;
		}

		// A playlist that is not yet enabled gets all its tracks, including this one, inserted by
		// addPlaylist instead of by the single insert above.
		if (!this.enabledPlaylists.contains(activePlaylist))
			addPlaylist(activePlaylist);
		PlaylistScreen.trialMode = true;
		return addSuccess;
	}
	
	/**
	 * Walks up from the screen's selected row to the nearest header, so the active playlist is the
	 * one whose section holds the selection; returns null if no header lies at or above it.
	 */
	public final Playlist getActivePlaylist() {

		for (int i = screen.getSelectedIndex(); i >= 0; i--) {

			if (trackList.get(i) instanceof Playlist)
				return ((Playlist) trackList.get(i));

		}

		return null;
	}

	public final synchronized Mp3Track previousTrack() {

		// Every header is a row, so rows no more than the playlists hold no track for the shuffle
		// draw to land on.
		if (this.enabledPlaylists.isEmpty() || this.trackList.size() == this.playlists.size())
			return null;
		int tmpIndex = 0;
		if (Settings.shuffle) {
			// Seeded from the clock once, and retried until the row is a track rather than a
			// header.
			Random r = new Random(System.currentTimeMillis());
			do {
				tmpIndex = Math.abs(r.nextInt()
						% this.trackList.size());
			} while (getTrackAt(tmpIndex) == null);
		} else {
			tmpIndex = this.currentTrackIndex;
			// near the start of a track, step back to the previous one
			if (Mp3Player.player.getPosition() < 1 && tmpIndex > 0) {
						boolean repeated=false;
						tmpIndex--;
						while (tmpIndex > 0) {
							if (getTrackAt(tmpIndex) == null){
								tmpIndex--;
								
								if(tmpIndex == -1 && Settings.repeat &&  !repeated) {
									tmpIndex = this.trackList.size();
									repeated = true;
								}
								
							}
							else
								break;
						}
					}
		}
		this.currentTrackIndex = tmpIndex;
		return getTrackAt(tmpIndex);
	}

	public final synchronized Mp3Track skipToNextTrack() {

		// queued fast track entries are played first
		Playlist fastTrack = (Playlist) this.playlists.elementAt(0);
		if (!fastTrack.isEmpty()) {
			// Being at row 1 means the head entry has just played, so it is removed from both
			// FastTrack and the row list; moving the selection up keeps it on the same entry.
			if (this.currentTrackIndex == 1) {
				this.trackList.remove(fastTrack.removeAt(0));

				// move the selection up by one (if not < 0)
				if (screen.getSelectedIndex() > 0)
					screen.setSelectedIndex(screen.getSelectedIndex() - 1);

			}
			if (!fastTrack.isEmpty()) {
				Mp3Track track = (Mp3Track) fastTrack.get(0);
				this.currentTrackIndex = 1;
				return track;
			}
		}
		// Every header is a row, so rows no more than the playlists hold no track for the shuffle
		// draw to land on.
		if (this.enabledPlaylists.isEmpty() || this.trackList.size() == this.playlists.size())
			return null;
		
		
			int tmpIndex = 0;

			if (!Settings.shuffle) {
				tmpIndex = this.currentTrackIndex;

				boolean repeated = false;
				// Example with headers at rows 0 and 1, tracks at rows 2 and 3, and the current
				// row at 3. With repeat, row 4 wraps to 0, rows 0 and 1 are skipped and row 2 is
				// returned. Without repeat, rows 4 and 5 run past the end, getTrackAt gives null
				// and currentTrackIndex stays 3.
				do {



					// Steps over header rows. With repeat it wraps once to row 0; otherwise
					// it can pass the end and return null below.
					tmpIndex++;
					if(tmpIndex == this.trackList.size()&& Settings.repeat && !repeated)
					{
						tmpIndex = 0;
						repeated = true;
					}


				} while (tmpIndex <= this.trackList.size()
						&& getTrackAt(tmpIndex) == null);
			} else {
				Random r = new Random(System.currentTimeMillis());
				do {
					tmpIndex = Math.abs(r.nextInt()
							% this.trackList.size());
				} while (getTrackAt(tmpIndex) == null);
			}
			if (getTrackAt(tmpIndex) == null)
				return null;
			this.currentTrackIndex = tmpIndex;

		return getTrackAt(tmpIndex);
	}

	
	/**
	 * Takes the track at a row out of the playlist above the selected row and out of the row list,
	 * then returns it.
	 */
	public final Mp3Track takeTrack(int index) {

		Mp3Track track = getTrackAt(index);
		removeTrackFromPlaylist(track);
		return track;
	}

	private void removeTrackFromPlaylist(Mp3Track track) {
		Playlist p = getActivePlaylist();
		log.debug("XMX98XMX" + track.getFileName() + "XMX99XMX" + p.getName());
		p.remove(track);
		// The index is read before removal, so removing a row above the current one moves the
		// current row up by one.
		if (this.trackList.indexOf(track) < this.currentTrackIndex)
			this.currentTrackIndex--;
		this.trackList.remove(track);

	}

	public final ElementCursor getTracksInRange(int start, int end) {

		return this.trackList.subList(start, end).cursor();
	}

	/**
	 * Row count if every playlist were enabled: one header each plus their tracks, so playlists of
	 * sizes 0, 2 and 5 give 10.
	 */
	public final int getTotalCount() {
		int count = this.playlists.size();
		for (int i = 0; i < this.playlists.size(); i++)
			count += ((Playlist) this.playlists.elementAt(i)).size();
		return count;
	}

	/**
	 * Opens the store without creating it. A missing or unreadable store counts as absent, while a
	 * full store still counts as existing.
	 */
	private static boolean storeExists() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
			rs.closeRecordStore();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException rnfe) {
			// Non existent, can be created
			return false;
		} catch (RecordStoreException e) {
			return false;
		}
		return true;
	}

	private void saveStore(Playlist playlist) throws RecordStoreException {
		RecordStore store = RecordStore.openRecordStore(storeName, true);
		// An id of -1 marks a playlist with no record yet. getNextRecordID returns the id that the
		// next addRecord will assign, so the playlist holds its own record's id, and later saves
		// overwrite that record with setRecord.
		if (playlist.playlistId == -1) {
			playlist.playlistId = store.getNextRecordID();
			byte[] data = playlist.toBytes();
			store.addRecord(data, 0, data.length);
		} else {
			byte[] data = playlist.toBytes();
			store.setRecord(playlist.playlistId, data, 0, data.length);
		}
		store.closeRecordStore();
		log.debug("XMX100XMX" + playlist.getName() + "XMX101XMX");
	}

	private void loadStore() throws RecordStoreException, IOException {

		RecordStore store = RecordStore.openRecordStore(storeName, false);
		RecordEnumeration rec = store.enumerateRecords(null, null, false);
		while (rec.hasNextElement()) {
			Playlist playlist = Playlist.fromBytes(rec.nextRecord());

			// Default is placed right after FastTrack, whatever its position in the record order.
			if (playlist.getName().equals("Default"))
				this.playlists.insertElementAt(playlist, 1);
			else
				this.playlists.addElement(playlist);
		}
		store.closeRecordStore();
		// Headers for all playlists are added first, so the inserts below have a header to place
		// tracks after.
		this.trackList.addAll(this.playlists);
		// Re-enables the ids saved by addPlaylist, with the same row shift, without writing them
		// back to Settings.
		for (int i = 0; Settings.selectedIds.size() > i; i++) {

			Playlist playlist = findPlaylist(((Integer) Settings.selectedIds.elementAt(i)).intValue());

			this.enabledPlaylists.addElement(playlist);
			this.trackList.insertAll(this.trackList.indexOf(playlist) + 1,
					playlist);
			if (this.trackList.indexOf(playlist) < this.currentTrackIndex)
				this.currentTrackIndex += playlist.size();
		}
		log.debug("XMX103XMX"+this.trackList.size()+"XMX104XMX"+this.playlists.size());

	}
}
