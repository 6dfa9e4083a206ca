/*
 * Stand-in for the Samsung Health SDK's TrackerContract (the SDK is not served by any registry):
 * the address of S Health's tracker provider and the columns of its tracker table. The authority
 * value is this stand-in's own.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.net.Uri;

public final class TrackerContract {
    public static final String AUTHORITY = "com.samsung.android.app.shealth.tracker";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private TrackerContract() {}

    public static final class TrackerInfo {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "tracker_info");

        public static final String TYPE = "type";
        public static final String PACKAGE_NAME = "package_name";
        public static final String AVAILABILITY = "availability";
        public static final String TILE_CONTROLLER_ID = "tile_controller_id";
        public static final String INTRODUCTION_ACTIVITY_NAME = "introduction_activity_name";
        public static final String DISPLAY_NAME_RESOURCE = "display_name_resource";
        public static final String ICON_RESOURCE = "icon_resource";
        public static final String SUBSCRIPTION_STATE = "subscription_state";
        public static final String SUBSCRIPTION_ACTIVITY_NAME = "subscription_activity_name";
        public static final String SHOW_ON_LIBRARY = "show_on_library";

        private TrackerInfo() {}
    }
}
