package com.quavafen.appConfig;

public class AppConfig {
    private MenuConfig menuConfig;

    public AppConfig(MenuConfig menuConfig) {
        this.menuConfig = menuConfig;
    }

    public MenuConfig getMenuConfig() {
        return menuConfig;
    }

    /**
     * Builds the default config, whose menu has the events overview as its last item.
     */
    public static AppConfig createDefaultAppConfig() {
        MenuItem lastItem = new MenuItem(MenuItemType.EVENTS, "/event/overview");
        MenuConfig menuConfig = new MenuConfig(lastItem);
        AppConfig config = new AppConfig(menuConfig);
        return config;
    }

    /**
     * Shortcut for menuConfig.getLastItem(). It throws NullPointerException if menuConfig is null.
     */
    public MenuItem getLastMenuItem() {
        return menuConfig.getLastItem();
    }
}
