package com.telrafen.mission;

import app.graphics.Listener;

/**
 * Interface for all menus with items.
 */
public interface MenuItemSource {

	/**
	 * Gets the root scene of the menu.
	 */
	public Listener getRoot();

	/**
	 * Gets texture path for a menu item.
	 * @param index Zero-based index of given item.
	 * @return Texture path of the item picture.
	 */
	public String getTitle(int index);

	/**
	 * Gets localized string key for a menu item.
	 * @param index Zero-based index of given item.
	 * @return Key of the item label.
	 */
	public String getSubtitle(int index);

	/**
	 * Gets scene for the item selected in the menu.
	 * @param index Zero-based index of given item.
	 * @return Scene of the given item.
	 */
	public Listener getIcon(int index);
}
