/*
 * Keeps every playlist, saves them in the record store, and maintains the play queue from which
 * tracks are chosen. The queue holds a header entry for each playlist, and each enabled list's
 * tracks sit directly after its header. currentFileIndex points into that queue, and inserts or
 * removals above it shift it so it stays on the same entry. Enabling and disabling lists updates
 * the queue and the enabled ids kept in Settings. Adding or removing tracks acts on the list whose
 * header is at or above the row selected in the view. getNextTrack serves the FastTrack list,
 * always the first playlist, before the rest of the queue.
 */
package fi.bridarex.j2me.mp3player;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.mp3data.Track;
import fi.bridarex.j2me.mp3player.ui.PlaylistScreen;
import fi.bridarex.j2me.utils.ElementIterator;
import fi.bridarex.j2me.utils.VectorList;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class PlaylistManager {
    //store name for rms
    static String storeName = "mp3testStore";
    Logger log = Logger.getInstance("");
    PlaylistScreen view;
    Vector playlists;
    Vector enabledPlaylists;
    /**
     * Mixed entries: Playlist objects act as headers and Track objects follow the header of their
     * enabled list. Example: FastTrack at 0, Default at 1, Default's two tracks at 2 and 3, and a
     * third list's header at 4.
     */
    VectorList queue;
    //index of the current list and of the current file in the queue
    private int currentPlaylistIndex;
    /**
     * Example: while index 5 plays, enabling a list whose header is at 2 with 3 tracks moves this
     * to 8, so it still names the same track.
     */
    int currentFileIndex;

    public PlaylistManager() {
        queue = new VectorList();
        playlists = new Vector(); //list off all lists
        enabledPlaylists = new Vector();
        // Added first so it sits at index 0 of playlists and of the queue, which getNextTrack
        // relies on when it reads playlists.elementAt(0).
        Playlist fastTrack = new Playlist(Playlist.FAST_TRACK, "FastTrack");
        /* Add th fast track list */
        playlists.addElement(fastTrack);

        currentPlaylistIndex = 0;
        currentFileIndex = 0;
        
        /* Initialize the store, creates a default store if not yet done*/
        initializeStore();
        // Load failures are only logged, not thrown, so construction still completes.
        try {
            log.debug("Loading lists");
            loadPlaylists();
        } catch (RecordStoreException ex) {
            log.error("ERROR LOADING:" + ex.getMessage());
        } catch (IOException ex) {
            log.error("ERROR LOADING:" + ex.getMessage());
        }

        log.debug("playlist created");
    }

    public final void setView(PlaylistScreen view) {
        this.view = view;
    }

    public final Playlist getCurrentPlaylist() {
        // currentPlaylistIndex is private and only ever set to 0, so this returns the FastTrack
        // list.
        return (Playlist) playlists.elementAt(currentPlaylistIndex);
    }

    /**
     * Inserting the tracks right after the list's header keeps them grouped under it. The id is
     * then added to Settings, which saves the settings record; storage errors are printed, not
     * thrown, so the list stays enabled in memory.
     */
    public final void enablePlaylist(Playlist playlist) {
        if (!enabledPlaylists.contains(playlist)) {
            enabledPlaylists.addElement(playlist);
            /*Add the enabled list to the player queue*/
            queue.insertAll(queue.indexOf(playlist) + 1, playlist);

            // Compares the header's position: if the header is above the playing entry, every
            // inserted track landed above it too, so the index grows by the list size.
            if (queue.indexOf(playlist) < currentFileIndex) {
                currentFileIndex = currentFileIndex + playlist.size();
            }

            try {
                Settings.addPlaylistId(playlist.id);
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void disablePlaylist(Playlist playlist) {
        if (enabledPlaylists.contains(playlist)) {
            /*If a playlist is removed then shift the index for current play
            to match removed entries*/
            if (queue.indexOf(playlist) < currentFileIndex) {
                currentFileIndex = currentFileIndex - playlist.size();
            }
            queue.removeAll(playlist);
            enabledPlaylists.removeElement(playlist);
            try {
                Settings.removePlaylistId(playlist.id);
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }

    public final boolean isEnabled(Playlist playlist) {
        return enabledPlaylists.contains(playlist);
    }

    /**
     * Linear search over all playlists, enabled or not; returns null when no list has the id.
     */
    public final Playlist findPlaylistById(int id) {
        for (int i = 0; i < playlists.size(); i++) {
            if (((Playlist) playlists.elementAt(i)).id == id) {
                return (Playlist) playlists.elementAt(i);
            }
        }
        return null;
    }

   
    /**
     * Returns the header at a queue index, or null for a track entry or an index past the end.
     */
    public final Playlist getPlaylist(int index) {
        if (index < queue.size()) {
            Object temp;
            if ((temp = queue.get(index)) instanceof Playlist) {
                return (Playlist) temp;
            } else {
                return null;
            }
        } else {
            log.debug("Nothing in that index");
            return null;
        }
    }

    /**
     * Counterpart of getPlaylist: returns null for a header or an index past the end, so callers
     * use null to skip headers.
     */
    public final Track getTrack(int index) {
        if (index < queue.size()) {
            Object temp;
            if ((temp = queue.get(index)) instanceof Playlist) {
                return null;
            } else {
                return (Track) temp;
            }
        } else {
            log.debug("No file in that index");
            return null;
        }
    }

    /**
     * Synchronized like getNextTrack and getPreviousTrack, which read and write the same index.
     */
    public final synchronized void setCurrentIndex(int index) {
        currentFileIndex = index;
    }

    public final int getQueueSize() {
        return queue.size();
    }

    /**
     * A missing store is created by saving a Default list; any store failure here aborts
     * construction with a RuntimeException.
     */
    private void initializeStore() {
        if (!storeExists()) {
            log.info("Initializing store");
            try {
                /*Add a default list*/
                savePlaylist(new Playlist("Default"));

            } catch (RecordStoreException ex) {
                throw new RuntimeException("Cannot access stores");
            }
            log.info("Store initialized");
        } else {
            log.info("Store already initialized");
        }

    }

    /**
     *
     * @param playlist Playlist
     */
    public final void addPlaylist(Playlist playlist) {
        log.debug("PlaylistAdded:" + playlist.getName());
        try {
            // Saving first lets a DEFAULT_LIST id be replaced by the record ID; if the save fails,
            // the list is neither kept nor queued. Its header is then appended at the queue end,
            // not enabled, and the view scrolls to it.
            savePlaylist(playlist);

            playlists.addElement(playlist);
            queue.add(playlist);
            updateView(playlist);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * @param playlist Playlist
     */
    public final void removePlaylist(Playlist playlist) {
        // Disabling first removes the list's tracks and its enabled id. The header left behind is
        // then removed, which moves the playing index up by one if the header was above it.
        try {
            //first disable list
            disablePlaylist(playlist);
            if (queue.indexOf(playlist) < currentFileIndex) {
                currentFileIndex--;
            }
            queue.remove(playlist);

            deletePlaylistRecord(playlist);

            playlists.removeElement(playlist);

            enabledPlaylists.removeElement(playlist);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Matches by path suffix, and only within the active list: a stored path "/music/a.mp3"
     * matches a given path "a.mp3".
     */
    public final boolean containsTrack(Track track) {
        ElementIterator it = getActivePlaylist().iterator();
        while (it.hasNext()) {
            if (((Track) it.next()).getPath().endsWith(track.getPath())) {
                return true;
            }
        }
        return false;
    }

    public final boolean addTrack(Track track) {
        boolean addedOk = false;
        Playlist activePlaylist;
        if ((activePlaylist = getActivePlaylist()) == null) {
            log.error("No playlist to add the file");
            return false;

        }
        // The FastTrack list, recognised by its name, accepts a track even when it already holds
        // it and duplicates are off.
        if (Settings.allowDuplicates
                || !activePlaylist.containsTrack(track)
                || (activePlaylist.getName().equals("FastTrack"))) {

            log.debug("Adding file to:" + activePlaylist.name
                      + (queue.indexOf(activePlaylist) + activePlaylist.size()));
            // The list size before adding is the track's 0-based index within the list.
            track.setPosition(activePlaylist.size());

            activePlaylist.add(track);
            if (enabledPlaylists.contains(activePlaylist)) {
                // Header index plus the new size is the slot right after the list's last track: a
                // header at 4 with 3 tracks now gives index 7.
                queue.insertAt(queue.indexOf(activePlaylist)
                               + activePlaylist.size(), track);
                // An insert at or before the playing entry moves it down by one.
                if (queue.indexOf(activePlaylist) + activePlaylist.size() <= currentFileIndex) {
                    currentFileIndex++;
                }
            }

            addedOk = true;
        }

        // A list that was offered a track is enabled even if the track was rejected;
        // enablePlaylist then inserts all its tracks, the new one included, into the queue.
        if (!enabledPlaylists.contains(activePlaylist)) {
            enablePlaylist(activePlaylist);
        }

        /*Do not save the fast track list or the list with id -9*/
        if ((activePlaylist.id != Playlist.FAST_TRACK)
                && (activePlaylist.id != -9)) {
            if (addedOk) {
                try {
                    savePlaylist(activePlaylist);
                } catch (RecordStoreException ex) {
                    log.debug("ERROR SAVING:" + ex.getMessage());
                }
            }
        }

        return addedOk;
    }

    /**
     * Walks up from the selected row to the nearest header, so a selected track counts as part of
     * the list above it. setView must have been called first. Returns null only when no header
     * lies at or above the selection.
     */
    public final Playlist getActivePlaylist() {
        for (int i = view.getSelectedIndex(); i >= 0; i--) {
            if (queue.get(i) instanceof Playlist) {
                return (Playlist) queue.get(i);
            }
        }
        return null;
    }

    private void updateView(Playlist newPlaylist) {
        view.setScrollPosition(queue.indexOf(newPlaylist));
    }

    /**
     * In random mode this picks a random track, as getNextTrack does. Otherwise it returns the
     * current entry again, or steps back over headers to the previous track.
     */
    public final synchronized Track getPreviousTrack() {

        int newIndex=0;
        
        // Every list's header is in the queue, so a queue no longer than playlists holds no track
        // for the random draw to land on.
        if (enabledPlaylists.isEmpty() || queue.size() == playlists.size()) {
            return null;
        }
        // Draws random indexes, seeded from the clock once, until one lands on a track entry.
        if (Settings.random) {
            Random random = new Random(System.currentTimeMillis());
            while (true) {
                newIndex = Math.abs(random.nextInt() % queue.size());
                if (getTrack(newIndex) != null) {
                    break;
                }
            }
        } else {
            newIndex = currentFileIndex;
          
                // Steps back only when under 1 s of the track has played and the index is above 0.
                // Otherwise the current entry is returned again.
                if (Mp3Player.player.getPosition() < 1 && newIndex > 0) {
                    newIndex--;
                     boolean wrapAround=false;
                    // Skips header entries while walking toward index 0. A walk that stops at 0
                    // ends on a header, so null is returned and the index becomes 0; from the
                    // first track of the example queue, index 2, this happens.
                    while (newIndex > 0 && getTrack(newIndex) == null) {
                        if (--newIndex == -1 && Settings.repeat) {
                            if(!wrapAround){
                                wrapAround=true;
                                newIndex = queue.size();
                            }
                        }
                    }
                }
            
        }
        currentFileIndex = newIndex;
        return getTrack(newIndex);
    }

    /**
     * FastTrack entries come first. The FastTrack head is at queue index 1, so a currentFileIndex
     * of 1 means that entry was the one just played.
     */
    public final synchronized Track getNextTrack() {
        /*Check FastTrack list*/
        Playlist fastTracklist;
        if (!(fastTracklist = (Playlist) playlists.elementAt(0)).isEmpty()) {
            /*If in FastTrack list then remove previous file*/
            if (currentFileIndex == 1) {
                /* Remove the previoustly selected file */
                queue.remove(fastTracklist.removeAt(0));
                /* Move the selection up to follow the removed entry */
                if (view.getSelectedIndex() > 0) {
                    view.setScrollPosition(view.getSelectedIndex() - 1);
                }
            }
            if (!fastTracklist.isEmpty()) {
                Track fastTracking = (Track) fastTracklist.get(0);
                // Marking index 1 as current lets the next call recognise this FastTrack entry as
                // played and remove it.
                currentFileIndex = 1;

                return fastTracking;
            }
        }

        int newIndex = 0;
        // Every list's header is in the queue, so a queue no longer than playlists holds no track
        // for the random draw to land on.
        if (enabledPlaylists.isEmpty() || queue.size() == playlists.size()) {
            return null;
        }

        // Sequential mode steps forward over headers. At the queue end, repeat wraps to 0 once;
        // otherwise the loop runs one past the end and ends on null. Example: size 4, tracks at 2
        // and 3, current 3, repeat on: 4 wraps to 0, the headers at 0 and 1 are skipped, and 2 is
        // returned.
        if (!Settings.random) {
            newIndex=currentFileIndex;
                boolean wrapAround = false;
                do {
                    ++newIndex;
                    if (newIndex == queue.size()) {
                        if (Settings.repeat && !wrapAround) {
                            newIndex = 0;
                            wrapAround = true;
                        }
                    }
                } while (newIndex <= queue.size() && getTrack(newIndex) == null);
        } else {
            // A new generator seeded from the clock is made on each call, and it keeps drawing
            // until an index lands on a track rather than a header.
            Random random = new Random(System.currentTimeMillis());
            while (true) {
                newIndex = Math.abs(random.nextInt() % queue.size());
                if (getTrack(newIndex) != null) {
                    break;
                }
            }
        }
       
        // A failed search returns null and leaves currentFileIndex unchanged.
        if (getTrack(newIndex) == null) {
            return null;
        }
        currentFileIndex = newIndex;
        return getTrack(newIndex);
    }

    /**
     * index is a queue index, but the list the track is taken from is found from the view's
     * selected row through getActivePlaylist.
     */
    public final Track removeTrack(final int index) {
        Track file = getTrack(index);
        removeTrackFromPlaylist(file);
        return file;
    }

    private void removeTrackFromPlaylist(Track file) {
        Playlist activePlaylist = getActivePlaylist();

        log.debug("Removing file:" + file.getFileName() + " from " + activePlaylist.getName());
        activePlaylist.remove(file);
        // The playing index moves up by one when the removed entry was above it; the check runs
        // before the queue removal, while the track can still be found.
        if (queue.indexOf(file) < currentFileIndex) {
            currentFileIndex--;
        }
        queue.remove(file);
        if (activePlaylist.id != Playlist.FAST_TRACK
                && activePlaylist.id != -9) {
            try {
                savePlaylist(activePlaylist);
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Iterates queue entries from start to end, headers and tracks alike.
     */
    public final ElementIterator iterateRange(int start, int end) {
        return queue.subList(start, end).iterator();
    }

    /**
     * Counts one entry per playlist header plus every track of every list, enabled or not, so it
     * equals getQueueSize only when all lists are enabled.
     */
    public final int getTotalTrackCount() {
        int total = playlists.size(); //Every list has name and doesn't count as file
        for (int i = 0; i < playlists.size(); i++) {
            total = total + ((Playlist) playlists.elementAt(i)).size();
        }
        return total;
    }

    /**
     * Opens the store without creating it. A missing store or any other store error counts as
     * absent, while a full store is printed and counted as present. The subclass catches must stay
     * ahead of RecordStoreException or Java rejects them as unreachable.
     */
    private static boolean storeExists() {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            store.closeRecordStore();
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            return false;
        } catch (RecordStoreException ex) {
            return false;
        }
        return true;
    }
    
    private void savePlaylist(Playlist pl) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        // DEFAULT_LIST marks a list never saved. The next record ID is read before addRecord so
        // the id serialized into the record equals the ID addRecord gives it.
        if (pl.id == Playlist.DEFAULT_LIST) {
            pl.id = store.getNextRecordID();
            byte[] playlistData = pl.serialize();
            store.addRecord(playlistData, 0, playlistData.length);
        } else {
            byte[] playlistData = pl.serialize();
            store.setRecord(pl.id, playlistData, 0, playlistData.length);
        }
        store.closeRecordStore();
        log.debug("PLAYLIST " + pl.getName() + " SAVED");
    }

    /**
     * Record IDs equal playlist ids, so the list's id selects the record to delete.
     */
    private void deletePlaylistRecord(Playlist pl) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        log.debug("Removing list with id:" + pl.id);
        store.deleteRecord(pl.id);
        store.closeRecordStore();
    }

    /**
     * Reads every record into a Playlist, then puts all headers in the queue and expands the
     * enabled lists in the order of Settings.playlistIds, which must already be loaded for any
     * list to come back enabled.
     */
    private void loadPlaylists() throws  RecordStoreException, IOException{
        RecordStore store = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                Playlist pl = Playlist.deserialize(re.nextRecord());
                // Default goes to index 1, right after FastTrack, so it stays second whatever
                // order the store enumerates records in.
                if (pl.getName().equals("Default")) {
                    playlists.insertElementAt(pl, 1);
                } else {
                    playlists.addElement(pl);
                }
            }
            store.closeRecordStore();
            queue.addAll(playlists);

            for (int i = 0; Settings.playlistIds.size() > i; i++) {
                int playlistId = ((Integer) Settings.playlistIds.elementAt(i)).intValue();
                VectorList enabledPlaylist =
                        findPlaylistById(playlistId);
                enabledPlaylists.addElement(enabledPlaylist);
                queue.insertAll(queue.indexOf(enabledPlaylist) + 1, enabledPlaylist);

                if (queue.indexOf(enabledPlaylist) < currentFileIndex) {
                    currentFileIndex = currentFileIndex + enabledPlaylist.size();
                }
            }
            log.debug("List has " + queue.size() + " playlists " + playlists.size());

    }
}
