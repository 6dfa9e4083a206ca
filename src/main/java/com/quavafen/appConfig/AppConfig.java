/*
 * Holds the menu configuration; the default makes the events entry, pointing at
 * Constants.EVENTS_URL, the last menu item, which getLastMenuItem reads through MenuConfig.
 */
package com.quavafen.appConfig;

import com.quavafen.Constants;

public class AppConfig {
    private MenuConfig menuConfig;

    public AppConfig(MenuConfig menuConfig) {
        this.menuConfig = menuConfig;
    }

    public MenuConfig getMenuConfig() {
        return menuConfig;
    }

    public static AppConfig createDefaultAppConfig() {
        MenuItem lastItem = new MenuItem(MenuItemType.EVENTS, Constants.EVENTS_URL);
        return new AppConfig(new MenuConfig(lastItem));
    }

    public MenuItem getLastMenuItem() {
        return menuConfig.getLastItem();
    }
}
