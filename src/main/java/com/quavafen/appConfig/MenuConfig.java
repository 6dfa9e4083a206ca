/*
 * Holds the menu's last item, set only through the constructor.
 */
package com.quavafen.appConfig;

public class MenuConfig {
    private MenuItem lastItem;

    public MenuConfig(MenuItem lastItem) {
        this.lastItem = lastItem;
    }

    public MenuItem getLastItem() {
        return lastItem;
    }
}
