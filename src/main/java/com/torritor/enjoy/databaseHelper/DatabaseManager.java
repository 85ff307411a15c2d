/*
 * Shares one SQLiteDatabase handle for files under the Utils.getPath() directory, guarded by a
 * spin lock that open takes and close releases along with the handle. excuteSql and insert close
 * in finally, but rawQuery, insertData and deleteTable leave the handle open and the lock held, so
 * the caller must call close before the next operation. writeDBFile copies a stream into a
 * database file through a temporary file.
 */
package com.torritor.enjoy.databaseHelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torritor.enjoy.util.LogUtil;
import com.torritor.enjoy.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class DatabaseManager
{

    public static final String DATABASE_PATH = Utils.getPath();
    private static final String LOGTAG = LogUtil.makeLogTag(DatabaseManager.class);
    public SQLiteDatabase mSQLiteDatabase;
    /**
     * Set between open and close; while it is true, every other open call spins.
     */
    private final AtomicBoolean isLocked = new AtomicBoolean(false);

    public void open(String dbname)
    {
        // Busy-waits for the lock; calling open again before close, even on the same thread, never
        // returns.
        while (!isLocked.compareAndSet(false, true))
        {
        }
        // An already open handle is reused without checking its path against dbname.
        if ((mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()))
        {
            String path = DATABASE_PATH + "/" + dbname;
            File file = new File(path);
            // If createDir returns false the empty file is not created, but openOrCreateDatabase
            // still runs.
            if (Utils.createDir(DatabaseManager.DATABASE_PATH) && !file.exists())
            {
                try
                {
                    file.createNewFile();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            Log.d(LOGTAG, "dbbase path : " + path);
            mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(path, null);
        }
    }

    public void excuteSql(String dbname, String sql)
    {
        try
        {
            open(dbname);
            Log.d(LOGTAG, "sql :  " + sql);
            mSQLiteDatabase.execSQL(sql);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }finally{
        	// Runs even when execSQL throws, so the lock is released.
        	close();
        }
    }

    public Cursor rawQuery(String dbname, String sql)
    {
        Cursor cursor = null;
        try
        {
            open(dbname);
            Log.d(LOGTAG, "sql :  " + sql);
            // The cursor needs the open handle, so it is returned with the lock held; the result
            // is null if the query threw.
            cursor = mSQLiteDatabase.rawQuery(sql,null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    public void insertData(String dbname, String table, String nullColumnHack, ContentValues values)
    {
        try
        {
            open(dbname);
            mSQLiteDatabase.insert(table, nullColumnHack, values);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void deleteTable(String dbName, String tableName)
    {
        try
        {
            open(dbName);
            // A null where clause deletes every row; the table itself stays.
            mSQLiteDatabase.delete(tableName, null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public long insert(String dbName, String tableName, ContentValues values)
    {
        long id = 0;
        try
        {
            open(dbName);
            // SQLite insert gives the new row id, or -1 on a failed insert; 0 remains only when an
            // exception was thrown.
            id = mSQLiteDatabase.insert(tableName, null, values);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }finally
        {

            close();

        }
        return id;
    }

    private boolean checkDbExist(String path)
    {
        File file = new File(path);
        return file.exists();
    }

    public SQLiteDatabase isOpen(String dbname)
    {
        // Compares the full path DATABASE_PATH/dbname and never opens anything; null means no
        // matching open handle.
        if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen() && mSQLiteDatabase.getPath().equals(DATABASE_PATH + "/" + dbname))
        {
            return mSQLiteDatabase;
        }
        return null;
    }

    public void close()
    {
        try
        {
            // Errors are swallowed so a null or closed handle still reaches the reset and lock
            // release below.
            mSQLiteDatabase.close();
        }
        catch (Exception e)
        {
        }
        mSQLiteDatabase = null;
        isLocked.set(false);
    }

    /**
     * 将输入流写入 DATABASE_PATH 下的数据库文件（写完后才替换已有同名文件），返回是否成功
     */
    public boolean writeDBFile(String db_filename, InputStream db_is)
    {
        String databaseFilename = "";
        File dir = new File(DATABASE_PATH);
        if (!dir.exists())
            dir.mkdirs();
        databaseFilename = DATABASE_PATH + "/" + db_filename;
        File dbf = new File(databaseFilename);
        File tmp = new File(databaseFilename + ".tmp");
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = db_is.read(buffer)) > 0)
            {
                fos.write(buffer, 0, count);
            }
            // Closed before renaming so every byte is written out; closing it again in closeStream
            // has no effect.
            fos.close();
            if (dbf.exists())
                dbf.delete();
            return tmp.renameTo(dbf);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeStream(fos, db_is);
        }
        // Reached only after an IOException; removes the partial temporary file and reports
        // failure.
        tmp.delete();
        return false;
    }

    private void closeStream(FileOutputStream fos, InputStream is)
    {
        try
        {
            if (fos != null)
                fos.close();
            if (is != null)
                is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}
