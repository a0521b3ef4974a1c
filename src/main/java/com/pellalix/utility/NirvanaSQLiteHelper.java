/*
 * Stores a per-package device identifier in a single key/value SQLite table, under the key package
 * name plus "-d". getWritableDatabase(String) first tries a database file under the package's
 * folder on mounted external storage and runs the given SQL on it. Otherwise it falls back to the
 * helper's app-private database. queryUUID reads the key and saveDeviceID writes it. When any
 * exception occurs, both switch to SharedPreferences named by a string resource, and both close
 * the database they opened.
 */
package com.pellalix.utility;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.pellalix.MainActivity;
import com.pellalix.channelagent.R;

import java.io.File;

public class NirvanaSQLiteHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "YL_sdk.db";
	public static final String TABLE_NAME_INFO = "YLINFO";
	//创建表
	public static final String CREATE_INFOTABLE = "CREATE TABLE IF NOT EXISTS "+
								TABLE_NAME_INFO+"(id INTEGER PRIMARY KEY AUTOINCREMENT,"+
								"IKEY TEXT,"+"value TEXT);";

	public static final String ID = "id";
	public static final String KEY = "IKEY";
	public static final String VALUE = "value";
	/**
	 * Appended to the package name to form the device row key; package com.example.app gives key
	 * "com.example.app-d".
	 */
	public static final String DEVICE = "-d";
	//数据库版本号
	public static final int VERSION = 1;
	/**
	 * The file ends up at <external storage>/<package>/YL/db/YL_sdk.db.
	 */
	public static final String DATABASE_DIR = "/YL/db";
	
	public NirvanaSQLiteHelper(Context context) 
	{
		//第一个参数为上下文环境
		//第二个参数为数据库的名称
		//第三个参数null表示使用默认的CursorFactory
		//第四个参数为数据库版本号
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	
		// Runs only for the helper's private database; the external file gets its table from the
		// command passed to getWritableDatabase.
		db.execSQL(CREATE_INFOTABLE);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{		
		
	}
	//优先使用外部存储中的数据库文件，失败时使用默认的super.getWritableDatabase
	public SQLiteDatabase getWritableDatabase(String command) 
	{
        SQLiteDatabase db = null;
        try {
        	// When storage is not mounted, db stays null and the private database is used below.
        	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
        		File sdCardDir = Environment.getExternalStorageDirectory();
                String packageName = MainActivity.Get().getPackageName();
                File dirFile=new File(sdCardDir, "/"+packageName+DATABASE_DIR);
                File dbFile=new File(dirFile, DATABASE_NAME);  
                boolean dirExist = dirFile.exists();
                if(!dirExist)
                {                           
                    // mkdirs creates the whole folder chain; if it fails, dirExist stays false and
                    // the external file is not opened.
                    dirExist = dirFile.mkdirs();
                }
                if(dirExist)
                {
                    boolean isFileCreateSuccess = dbFile.exists();
                    if(!isFileCreateSuccess)
                    {
                    	isFileCreateSuccess = dbFile.createNewFile();
                    } 
                    if(isFileCreateSuccess) {
                        // The file is opened directly rather than through the helper, so onCreate
                        // never runs for it; callers pass CREATE_INFOTABLE as command so the table
                        // exists.
                        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                        database.execSQL(command);
                        db = database;
                    }
                }
               
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached when storage is unmounted, folder or file creation failed, or any exception was
        // thrown above.
        if (db == null) {
            db = super.getWritableDatabase();          
            
        }
        return db;
    }

	public String queryUUID(Activity act) 
	{
        String strDevice = "";
        SQLiteDatabase db = null;
        try 
        {
            db = getWritableDatabase(CREATE_INFOTABLE);
            // Reads every row with no filter; the key match happens in the loop below.
            Cursor cursor = db.query(TABLE_NAME_INFO, null, null, null, null, null, null);
            String deviceKey = MainActivity.Get().getPackageName()+DEVICE;
            int keyId = cursor.getColumnIndex(KEY);
            int valueId = cursor.getColumnIndex(VALUE);                    
            
            for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext())
            {
                String key = cursor.getString(keyId);
                // The first row whose key matches wins; with no match, strDevice stays "".
                if(key.equals(deviceKey))
                {
                    strDevice = cursor.getString(valueId);
                    break;
                }
            }
            
            cursor.close();
            
        }
        catch(Exception e)   //数据库不可用时从SharedPreferences读取
        {
            // On any exception, the value is read from a SharedPreferences file whose file name
            // and entry key are both the info_DEVICE resource string, defaulting to "".
            String deviceKey = act.getResources().getString(R.string.info_DEVICE);
            SharedPreferences sp = act.getSharedPreferences(deviceKey, Context.MODE_PRIVATE);
            strDevice = sp.getString(deviceKey, "");
            
            e.printStackTrace();
        }
        finally
        {
            // Runs on both the success and the fallback path, so the database opened above is
            // always released.
            if(db != null)
                db.close();
        }
        
        Log.i("NirvanaSQLiteHelper：", strDevice);
        return strDevice;
    }
	
	public int saveDeviceID(Activity act,String strValue)
    {
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase(CREATE_INFOTABLE);
            ContentValues contentValues = new ContentValues();                 
            String strKey = MainActivity.Get().getPackageName()+DEVICE;
            contentValues.put(VALUE, strValue);
            contentValues.put(KEY, strKey);
            // Returns the new row id narrowed to int, or -1 when replace fails without throwing.
            return (int)db.replace(TABLE_NAME_INFO, ID, contentValues);
        }
        catch(Exception e)
        {
            // Writes the same SharedPreferences entry that queryUUID reads as its fallback; commit
            // saves synchronously before 0 is returned.
            String device = act.getResources().getString(R.string.info_DEVICE);
            SharedPreferences sp = act.getSharedPreferences(device, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(device, strValue);
            editor.commit();
            e.printStackTrace();
        }
        finally
        {
            if(db != null)
                db.close();
        }
        return 0;
    }

}
