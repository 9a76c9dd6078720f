package fi.bridarex.j2me.uiutils.components;

import javax.microedition.lcdui.Font;

public abstract class TextComponent extends Component
{	
	String text;
	/**
	 * Insertion index into text, from 0 to text.length().
	 */
	int cursor = 0;

	protected TextComponent(String initial, int x, int y, int width, int height, Font font) {
		super(x, y, width, height, font);
		this.text = initial;
		this.cursor = initial.length();
	}

	//Setters
	/**
	 * Sets the text of this component.
	 * Calling this will set the cursor to the text end.
	 * @param text New text to set.
	 */
	public void setText(String text) {
		this.text = text;
		this.cursor = text.length();
		markDirty();
	}

	/**
	 * Insert character to current cursor position.
	 * Cursor will be incremented after insertion, and the
	 * text needs repainting.
	 * @param ch character to insert
	 */
	public void insertChar(char ch) {
		text = text.substring(0, cursor) + ch + text.substring(cursor);
		cursor++;
		markDirty();
	}
	/**
	 * Overwrites the character before the cursor without moving the cursor; multi-tap input cycles
	 * letters this way. At position 0 only the dirty flag changes.
	 */
	public final void replaceChar(char ch) {
		if (cursor > 0)
			text = text.substring(0, cursor-1) + ch + text.substring(cursor);
		markDirty();
	}
	/**
	 * Removes the character before the cursor, like backspace; does nothing at position 0.
	 */
	public final void deleteChar() {
		if (cursor > 0) {
			text = text.substring(0, cursor-1) + text.substring(cursor);
			cursor--;
			markDirty();
		}
	}

	//Getters
	/**
	 * Gets the text of this component.
	 * @return the current text
	 */
	public final String getText() {
		return text;
	}
}
