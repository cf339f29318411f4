/*
 * Exposes one SQLite table named "user" to other components through the single content URI
 * userUri. Each operation resolves the URI to a table name through the shared matcher and runs
 * against the database opened in onCreate. Observers of the request URI are notified after every
 * insert and after each matched update or delete, while unmatched URIs yield null or 0.
 */
package com.talretix.lexue.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

class LexueContentProvider : ContentProvider() {
    lateinit var mDbHelper: DatabaseHelper
    lateinit var mDatabase: SQLiteDatabase

    /**
     * Registers the user path under match code 1 on the companion matcher, which getTableName
     * translates back into a table name.
     */
    init {
        uriMatcher.addURI("com.talretix.lexue.prefprovider","user",1)
    }

    override fun onCreate(): Boolean {
        mDbHelper = DatabaseHelper(context!!)
        // One writable handle is opened here and reused by every query and write below.
        mDatabase = mDbHelper.writableDatabase
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val table = getTableName(uri)
        // only a single row is ever returned
        return table?.let { mDatabase.query(it, projection, selection, selectionArgs, null, null, sortOrder, "1")}
    }

    override fun getType(uri: Uri): String? = null

    /**
     * Notifies and returns the request URI even when it does not match, so callers never get a row
     * id back.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        getTableName(uri)?.also {mDatabase.insert(it, null, values)  }
        context?.contentResolver?.notifyChange(uri,null)
        return uri
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        // Unmatched URIs return 0 rows and skip the change notification.
        return getTableName(uri)?.let { mDatabase.update(it, values, selection,selectionArgs).also { context?.contentResolver?.notifyChange(uri,null) } } ?: 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val table = getTableName(uri)
        return table?.let { mDatabase.delete(it, selection, selectionArgs).also { context?.contentResolver?.notifyChange(uri,null) } } ?: 0
    }

    private fun getTableName(uri: Uri): String? {
        return when(uriMatcher.match(uri)){
            1 -> "user"
            else -> null
        }
    }

    companion object {
        val userUri: Uri = Uri.parse("content://com.talretix.lexue.prefprovider/user")
        /**
         * -1 is what match returns for URIs that were never registered, which getTableName treats
         * as having no table.
         */
        private val uriMatcher = UriMatcher(-1)
    }
}
