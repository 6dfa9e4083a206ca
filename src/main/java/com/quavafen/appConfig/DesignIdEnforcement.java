/*
 * Declares three constants, with no fields or methods of their own.
 */
package com.quavafen.appConfig;

public enum DesignIdEnforcement {
    ALWAYS,
    FALLBACK_IF_NO_COMPANY_UI_CUSTOMIZATION_AVAILABLE,
    SERVER_DEFAULT
}
