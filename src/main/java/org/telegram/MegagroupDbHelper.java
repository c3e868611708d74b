/*
 * Stores the last known participant count for each account and chat in a one-table SQLite
 * database. Rows are keyed by the string account + "_" + chatId, so replace overwrites the earlier
 * count for that pair. Both accessors are synchronized on the helper and open and close the
 * database within each call, so one call cannot close the database while the other is using it.
 */
package org.telegram;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MegagroupDbHelper extends SQLiteOpenHelper {

    public MegagroupDbHelper(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version runs no migration.
        super(context, "MegagroupDatabase", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String query = "CREATE TABLE MegagroupTable (" +
                "id TEXT NOT NULL PRIMARY KEY, participants_count INTEGER NOT NULL);";
        sqLiteDatabase.execSQL(query);
    }

    public synchronized boolean addOrReplaceMegagroupParticipantsCount(int currentAccount, int chatId, int count) {

        ContentValues values = new ContentValues();
        // Account 0 and chat 1234 give the key "0_1234".
        values.put("id", currentAccount + "_" + chatId);
        values.put("participants_count", count);

        SQLiteDatabase db = this.getWritableDatabase();
        // replace returns the new row id, or -1 on error, which becomes false.
        long result = db.replace("MegagroupTable", null, values);
        db.close();
        return result != -1;
    }

    public synchronized int getMegagroupParticipantsCount(int currentAccount, int chatId) {
        String selectQuery = "SELECT * FROM MegagroupTable WHERE id=?";
        String[] selectionArgs = new String[] { currentAccount + "_" + chatId };

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, selectionArgs);
        // -1 marks a missing row; GroupsHelper caches and compares that value as it is.
        int result = -1;
        if (cursor.moveToFirst()) {
            // Index 1 is participants_count, because SELECT * returns columns in table order.
            result = cursor.getInt(1);
        }
        cursor.close();
        database.close();

        return result;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
