/*
 * Holds the app-wide fixed values. These are the design ID and how it is enforced, the
 * registration code behaviour, and the feature level and platform name that go into the platform
 * info cookie. The rest are request codes for activity results and permission requests, key and
 * name strings, server paths, two host names and two full URLs. Nothing here is computed; every
 * field is a static final literal, so each use site sees the same value.
 */
package com.quavafen;

import com.quavafen.appConfig.DesignIdEnforcement;
import com.quavafen.appConfig.RegistrationCodeBehaviour;

public class Constants {

    /**
     * LoginHelper.setDesignCookies writes this value into a cookie for BASE_URL, under
     * DESIGN_ID_NAME or DEFAULT_DESIGN_ID_NAME depending on ENFORCEMENT.
     */
    public static final Long DESIGN_ID = 41267L;
    /**
     * ALWAYS makes setDesignCookies write designId=41267. The fallback mode uses the
     * defaultDesignId name instead, SERVER_DEFAULT writes no cookie, and any other value makes it
     * throw IllegalArgumentException.
     */
    public static final DesignIdEnforcement ENFORCEMENT = DesignIdEnforcement.ALWAYS;
    public static final RegistrationCodeBehaviour REGISTRATION_CODE_BEHAVIOUR = RegistrationCodeBehaviour
            .SILENTLY_REGISTER_FOR_CODE_COMPANY;
    /**
     * Middle part of the platform info cookie, between the package name and the version code, as
     * in name-8-57.
     */
    public static final int FEATURE_LEVEL = 8;
    /**
     * Used as the package name in the platform info cookie only when the PackageInfo lookup fails.
     */
    public static final String PLATFORM_NAME = "com.quavafen.custom.gesundheitsapp";

    /**
     * Request codes for activity results and permission requests. They run from 1 to 14 with no
     * repeats, and a new code must stay distinct so a result can be matched to the request that
     * caused it.
     */
    public static final int LOGIN_REQUEST = 1;
    public static final int NO_CONNECTION_RETRY_REQUEST = 2;
    public static final int UPLOAD_IMAGE_REQUEST = 3;
    /**
     * MoveEffectDownloadListener passes this to requestPermissions on Android before Q, when
     * storage write permission is missing.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 4;
    public static final int GOOGLE_SIGN_IN_REQUEST = 5;
    public static final int GOOGLE_FIT_PERMISSIONS_REQUEST = 6;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 7;
    public static final int GARLEREX_PERMISSION_ACCESS_FINE_LOCATION = 8;
    public static final int GARLEREX_DIRECT_CONNECTION = 9;
    public static final int GARLEREX_DIRECT_REVOKE = 10;
    public static final int LOGIN_AFTER_GARLEREX_REVOKE = 11;
    public static final int MY_PERMISSIONS_REQUEST_ACTIVITY_RECOGNITION = 12;
    public static final int SET_ALARM = 13;
    public static final int MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS = 14;

    public static final String REGISTRATION_CODE = "grohe";
    public static final String USER_IS_ACTIVITY_IMPORT_ENABLED = "isActivityImportEnabled";
    public static final String PREFERENCE_USER_DATA = "com.quavafen.app.user";
    public static final String STEP_COUNT = "stepCount";
    public static final String LAST_CHUNK_SAVE_DATE = "lastStepCountDate";
    public static final String SAVED_DAY_STEP_COUNT = "savedDayStepCount";
    public static final String SAVED_DAY_STEP_COUNT_DATE = "savedDayStepCountDate";
    public static final String PREVIOUS_STEP_ACTIVITY_DATE = "previousStepActivityDate";
    public static final String TOTAL_STEPS_COUNT = "totalStepsCount";
    public static final String ACTIVITY_LIST = "activityList";
    public static final String CLEAR_HISTORY = "clearHistory";
    public static final String IS_FIRST_RUN = "isFirstRun";
    public static final String GARLEREX_TOKEN = "garlerexToken";
    public static final String THRVYE_DATASOURCE = "DataSource";
    public static final String GARLEREX_PARTNER_ID = "PartnerUserID";
    public static final String USER_DOCUMENT = "userDocument";
    public static final String MOVE_EFFECT_INTERFACE = "crAppInterface";
    public static final String LAST_MENU_ITEM_URL = "lastMenuItemUrl";
    public static final String LAST_MENU_ITEM_TYPE = "lastMenuItemType";
    /**
     * These hold the same strings as the form field names that LoginHelper sends, although
     * LoginHelper writes those names as literals.
     */
    public static final String CREDENTIALS_USERNAME = "username";
    public static final String CREDENTIALS_PASSWORD = "password";

    /**
     * BASE_URL is the URL the design and platform info cookies are set for. HOST is the same host
     * name without the scheme.
     */
    public static final String BASE_URL = "https://www.platform.example";
    public static final String HOST = "www.platform.example";
    /**
     * Relative paths starting with a slash. ERROR_LOG_URL, LOGIN_URL and GET_EMAIL are passed in
     * this form to RequestHelper.post.
     */
    public static final String FIRST_COMPANY_URL = "/runner/firstCompany";
    public static final String COMPANY_REGISTRATION_URL_SEGMENT = "/link";
    public static final String REGISTER_URL = "/applaunch/register";
    public static final String ACTIVATE_URL = "/register/activate";
    public static final String DELETE_PROFILE_FINAL = "/register/deleteProfileFinal";
    public static final String AJAX_ACTIVATE_URL = "/applaunch/ajaxActivate";
    public static final String ACTIVATION_FAILED_URL = "/applaunch/activationFailed";
    public static final String DELETE_PROFILE_EMAIL_SENT_URL = "/applaunch/deleteProfileEmailSent";
    public static final String LOGIN_URL = "/login/authenticate";
    public static final String LOGIN_AUTH = "/login/auth";
    public static final String DASHBOARD_URL = "/runner/dashboard";
    public static final String NEWSFEED_URL = "/runner/newsfeed";
    public static final String START_PAGE = "/runner/index";

    public static final String PROFILE_URL = "/runner/profile";
    public static final String ACTIONS_URL = "/action/overview";
    public static final String CHALLENGES_URL = "/goal/overview";
    public static final String EVENTS_URL = "/event/overview";
    public static final String CONVERSATIONS_URL = "/conversation/conversations";
    public static final String STATISTICS_URL = "/statistics/statistics";
    public static final String GROUPS_URL = "/group/index";
    /**
     * Unlike the other paths it ends with a slash, so anything appended to it starts a new path
     * segment.
     */
    public static final String JOIN_COMPANY_URL_SEGMENT = "/deeplink/joinCompany/";

    /**
     * Host name only, without a scheme or path.
     */
    public static final String R_MOTIVATION_HOST = "r.motivation.platform.example";
    public static final String ERROR_LOG_URL = "/logger/restLogError";
    /**
     * Cookie names. LoginHelper writes them as name=value pairs for BASE_URL.
     */
    public static final String DESIGN_ID_NAME = "designId";
    public static final String DEFAULT_DESIGN_ID_NAME = "defaultDesignId";
    public static final String PLATFORM_INFO_NAME = "platformInfo";
    public static final String GET_EMAIL = "/user/ajaxGetMail";
    /**
     * A full URL rather than a path. FirebaseHelper posts the username and push token to it as
     * JSON.
     */
    public static final String FIREBASE_SAVE_TOKEN_URL = "https://push.vendor.example/gesundheitsapp/saveToken";

}
