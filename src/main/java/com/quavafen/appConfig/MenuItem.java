/*
 * Pairs a menu item type with a URL and compares by both, so items with equal type and URL, or
 * equal type and both URLs null, are equal and hash alike.
 */
package com.quavafen.appConfig;

public class MenuItem {
    private MenuItemType type;
    private String url;

    public MenuItem(MenuItemType type, String url) {
        this.type = type;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MenuItem menuItem = (MenuItem) o;

        if (type != menuItem.type) return false;
        return url != null ? url.equals(menuItem.url) : menuItem.url == null;
    }

    @Override
    public int hashCode() {
        // A null type makes this throw NullPointerException.
        int result = type.hashCode();
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    /**
     * Maps a label such as "events" through MenuItemType.fromLabel, which throws
     * IllegalArgumentException for an unknown label.
     */
    public MenuItem(String type, String url) {
        this.type = MenuItemType.fromLabel(type);
        this.url = url;
    }

    public MenuItemType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
