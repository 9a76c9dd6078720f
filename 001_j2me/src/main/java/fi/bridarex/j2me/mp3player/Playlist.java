package fi.bridarex.j2me.mp3player;

import fi.bridarex.j2me.mp3player.mp3data.Track;
import fi.bridarex.j2me.utils.ObjectList;

/**
 * The play queue: one list of tracks with a current position. This edition has one list, so it
 * is both the current and the active list.
 */
public final class Playlist extends ObjectList {

	/** Index of the current track, -1 before the first one is chosen. */
	int current = -1;

	/**
	 * Makes the track at pos current. Returns null, and keeps the position, when pos is outside
	 * the list.
	 */
	public final Track select(int pos) {
		if (pos < 0 || pos >= size()) {
			return null;
		}
		current = pos;
		return (Track) get(pos);
	}

	public final Track next() {
		return select(current + 1);
	}

	public final Track previous() {
		return select(current - 1);
	}

	/** The list that new tracks go to. */
	public final Playlist getCurrentList() {
		return this;
	}

	/** The list shown as selected in the file browser. */
	public final Playlist getActiveList() {
		return this;
	}

	public final int getId() {
		return 0;
	}

	public final String getName() {
		return "Default";
	}
}
