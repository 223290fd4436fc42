/*
 * Keeps one editor menu as a JSON string under a single key in a private SharedPreferences file.
 * setProductMenu overwrites that string, and getProductMenu wraps whatever is stored in a new
 * TEditorProductMenu.
 */
package com.lenovo.mgc.db.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.mgc.db.table.TEditorProductMenu;

/**
 * The stored menu of the user's groups, for the editor.
 */
public class ProductMenuManager {

	private static final String KEY = "product_menu";

	private final SharedPreferences preferences;

	private ProductMenuManager(Context context) {
		preferences = context.getSharedPreferences("mgc_product_menu", Context.MODE_PRIVATE);
	}

	public static ProductMenuManager getInstance(Context context) {
		return new ProductMenuManager(context);
	}

	public void setProductMenu(TEditorProductMenu menu) {
		// commit writes synchronously; its boolean result is not checked. With Android's
		// putString, a null JSON removes the key, after which getProductMenu returns null.
		preferences.edit().putString(KEY, menu.getJson()).commit();
	}

	/** The stored menu, or null. */
	public TEditorProductMenu getProductMenu() {
		// The default of null is what marks an absent key.
		String json = preferences.getString(KEY, null);
		if (json == null) {
			return null;
		}
		TEditorProductMenu menu = new TEditorProductMenu();
		menu.setJson(json);
		return menu;
	}
}
