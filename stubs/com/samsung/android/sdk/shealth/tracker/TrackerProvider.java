/*
 * Stand-in for S Health's tracker content provider (part of the S Health app; neither it nor the
 * Samsung Health SDK is served by any registry). Its rows live in an in-memory SQLite table that
 * callers fill through insert(). It answers queries on TrackerContract.TrackerInfo.CONTENT_URI and
 * the two calls TrackerManager makes on TrackerContract.AUTHORITY_URI: "subscribe" marks S
 * Health's rows of the given tracker SUBSCRIBED, and "startActivity" starts the tracker's
 * introduction activity with the given extras (and the "action" among them), or answers
 * "error sdk startActivity" when the tracker is not available or S Health has no such activity.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.content.ActivityNotFoundException;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.sdk.shealth.Shealth;

import static com.samsung.android.sdk.shealth.tracker.TrackerContract.TrackerInfo.*;

public class TrackerProvider extends ContentProvider {
    private static final String TABLE = "tracker_info";
    private static final String ROW_OF_SHEALTH = TILE_CONTROLLER_ID + " =? AND " + PACKAGE_NAME + " =?";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + TYPE + " TEXT, " + PACKAGE_NAME + " TEXT, "
                + AVAILABILITY + " INTEGER, " + TILE_CONTROLLER_ID + " TEXT, "
                + INTRODUCTION_ACTIVITY_NAME + " TEXT, " + DISPLAY_NAME_RESOURCE + " TEXT, "
                + ICON_RESOURCE + " TEXT, " + SUBSCRIPTION_STATE + " TEXT, "
                + SUBSCRIPTION_ACTIVITY_NAME + " TEXT, " + SHOW_ON_LIBRARY + " INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        checkUri(uri);
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        return ContentUris.withAppendedId(uri, db.insertOrThrow(TABLE, null, values));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String[] rowArgs = {arg, Shealth.SHEALTH_PACKAGE};
        if ("subscribe".equals(method)) {
            ContentValues values = new ContentValues();
            values.put(SUBSCRIPTION_STATE, "SUBSCRIBED");
            db.update(TABLE, values, ROW_OF_SHEALTH, rowArgs);
            return null;
        }
        if (!"startActivity".equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle result = new Bundle();
        result.putString("result", "error sdk startActivity");
        String activityName = null;
        try (Cursor cursor = db.query(TABLE, new String[] {INTRODUCTION_ACTIVITY_NAME},
                ROW_OF_SHEALTH + " AND " + AVAILABILITY + " > 0", rowArgs, null, null, null)) {
            if (cursor.moveToFirst()) {
                activityName = cursor.getString(0);
            }
        }
        if (activityName == null || extras == null) {
            return result;
        }
        Intent intent = new Intent(extras.getString("action"))
                .setClassName(Shealth.SHEALTH_PACKAGE, activityName)
                .putExtras(extras)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
            result.putString("result", "success");
        } catch (ActivityNotFoundException e) {
            // The result keeps its error.
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The SDK only reads S Health's rows; they are filled through insert(). */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("tracker rows are read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("tracker rows are read-only");
    }

    /** Closes the table; tests call it when they are done with the provider. */
    @Override
    public void shutdown() {
        db.close();
    }

    private static void checkUri(Uri uri) {
        if (!CONTENT_URI.equals(uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
