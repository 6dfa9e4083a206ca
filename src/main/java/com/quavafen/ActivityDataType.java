/*
 * Keys of the per-type response map that ActivityMerger checks for completeness.
 */
package com.quavafen;

enum ActivityDataType {
    SEGMENT,
    SESSION
}
