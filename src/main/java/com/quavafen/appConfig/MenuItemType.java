/*
 * Defines the menu entry kinds, each carrying a numeric id, a lower-case label, a drawable icon
 * and a navigation title string resource. fromId and fromLabel scan the constants in order and
 * throw IllegalArgumentException when none match, so stored ids and labels from elsewhere must
 * match these values exactly.
 */
package com.quavafen.appConfig;

import com.quavafen.R;

public enum MenuItemType {
    NEWS(0, "news", R.drawable.ic_news, R.string.navigation_title_dashboard),
    PROGRESS(1, "progress", R.drawable.ic_progress, R.string.navigation_title_statistics),
    ACTIONS(2, "actions", R.drawable.ic_actions, R.string.navigation_title_actions),
    CHALLENGES(3, "challenges", R.drawable.ic_challenges, R.string.navigation_title_challenges),
    EVENTS(4, "events", R.drawable.ic_events, R.string.navigation_title_events),
    CONVERSATIONS(5, "conversations", R.drawable.ic_conversations, R.string.navigation_title_conversations);

    private final int id;
    private final String label;
    private final int iconId;
    private final int navigationItemLabelId;

    /**
     * Ids are passed explicitly rather than taken from ordinal, so reordering the constants leaves
     * them unchanged.
     */
    MenuItemType(int id, String label, int iconId, int navItemLabelId){
        this.id = id;
        this.label = label;
        this.iconId = iconId;
        this.navigationItemLabelId = navItemLabelId;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * For example, fromId(4) returns EVENTS, while fromId(6) throws.
     */
    public static MenuItemType fromId(int id) {
        for (MenuItemType value: values()) {
            if (value.getId() == id) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unexpected id: " + id);
    }

    /**
     * The match is case-sensitive, so "Events" throws; a null label matches nothing and also
     * throws.
     */
    public static MenuItemType fromLabel(String label) {
        for (MenuItemType value: values()) {
            if (value.getLabel().equals(label)) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unexpected label: " + label);
    }

    public int getIconId() {
        return iconId;
    }

    public int getNavigationItemLabelId() {
        return navigationItemLabelId;
    }
}
