/*
 * Holds the local search-history database file name and page sizes, and fetches the application's
 * shared DatabaseManager into a static field when constructed.
 */
package com.torritor.enjoy.databaseHelper;

import android.annotation.SuppressLint;

import com.torritor.umi.MyApplication;

@SuppressLint("SimpleDateFormat")
public class DatabaseHelper
{

    public static final String LOCOL_TABLE = "searchhistory.db";
    public static final int PAGE_SIZE = 15;
    public static final int SMALL_PAGE_SIZE = 15;
    private static DatabaseManager DBManager;

    public DatabaseHelper()
    {
        DBManager = MyApplication.getDBManager();
    }

    public void createLocalTable()
    {
    }
}
