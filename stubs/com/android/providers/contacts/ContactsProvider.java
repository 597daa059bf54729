/*
 * Stand-in for the device's contacts provider (authority com.android.contacts). A test registers
 * it and adds rows with insert; it answers Contacts, Phone and Email queries from them with the
 * caller's projection, selection and sort order applied.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, is_super_primary INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, is_super_primary INTEGER DEFAULT 0)");
        return true;
    }

    /** contacts, data/phones and data/emails name their tables by the last path segment. */
    private static String table(Uri uri) {
        return uri.getLastPathSegment();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, Long.toString(db.insert(table(uri), null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app only reads contacts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app only reads contacts");
    }
}
