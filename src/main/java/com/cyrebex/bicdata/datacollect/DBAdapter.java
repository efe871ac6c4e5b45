/*
 * Wraps the SQLite database Dados and its single table, coleta. A SQLiteOpenHelper creates the
 * table on first use and drops and recreates it when DATABASE_VERSION changes. open() must come
 * before any other method, because it sets db, and close() releases it. Typed methods insert,
 * update or delete by row id through ContentValues, while dados, alterar and excluir take complete
 * SQL text from callers.
 */
package com.cyrebex.bicdata.datacollect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

public class DBAdapter {
    /**
     * Column names used by the ContentValues methods; the raw SQL in callers spells the same names
     * directly.
     */
    public static final String KEY_DEF1 = "def1";
    public static final String KEY_DEF2 = "def2";
    public static final String KEY_USUARIO = "usuario";
    public static final String KEY_SETOR = "setor";
    public static final String KEY_COMP1 = "comp1";
    public static final String KEY_ITEM = "item";
    public static final String KEY_DESCRICAO = "descricao";
    public static final String KEY_COMP2 = "comp2";
    public static final String KEY_QTD = "qtd";
    public static final String KEY_DATA = "dia";
    public static final String KEY_HORA = "hora";
    public static final String KEY_ROWID = "_id";

    private static final String TAG = "DBAdapter";

    private static final String DATABASE_NAME = "Dados";
    private static final String DATABASE_TABLE = "coleta";
    /**
     * Raising this runs onUpgrade, which discards all stored rows.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Column order sets the indexes that select * readers use: 0 _id, 1 def1, 2 def2, 3 usuario,
     * through 11 hora.
     */
    private static final String DATABASE_CREATE =
            "create table coleta (_id integer primary key autoincrement, "
                    + "def1 text, def2 text, "
                    + "usuario text, "
                    + "setor text, "
                    + "comp1 text, "
                    + "item text, "
                    + "descricao text, "
                    + "comp2 text, "
                    + "qtd double, "
                    + "dia text, "
                    + "hora text"
                    + ");";

    private final Context context;    
    
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public DBAdapter(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
            
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            Log.d("","constructor done");
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // An SQLException from the create statement is only printed, not rethrown.
            try
            {                                
                db.execSQL(DATABASE_CREATE);
                Log.d("","create done");
            }
            catch (android.database.SQLException e)
            {
                e.printStackTrace();

            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            Log.w(TAG, "Upgrading database from version" 
                    + oldVersion + " to"
                    +newVersion + ", which will destroy all old data");
            // Drops and recreates the table rather than migrating it, so old rows are lost.
            db.execSQL("DROP TABLE IF EXISTS coleta");
            onCreate(db);
        }        
    }

    /**
     * The first getWritableDatabase call creates or upgrades the file; the method returns this so
     * that calls can be chained.
     */
    public DBAdapter open() throws SQLException 
    {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Requires an open db; it reuses the helper's onCreate to recreate the table empty.
     */
    public void apaga() 
    {
        db.execSQL("DROP TABLE IF EXISTS coleta");
        DBHelper.onCreate(db);

    }

    /**
     * Closes the helper's database; call open() again before any later use.
     */
    public void close() 
    {
        DBHelper.close();
    }
    
    public long insertContact(String c_def1, String c_def2, String c_usuario, String c_setor, String c_comp1, String c_item, String c_descricao, String c_comp2, double c_qtd, String c_data, String c_hora) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DEF1, c_def1);
        initialValues.put(KEY_DEF2, c_def2);
        initialValues.put(KEY_USUARIO, c_usuario);
        initialValues.put(KEY_SETOR, c_setor);
        initialValues.put(KEY_COMP1, c_comp1);
        initialValues.put(KEY_ITEM, c_item);
        initialValues.put(KEY_DESCRICAO, c_descricao);
        initialValues.put(KEY_COMP2, c_comp2);
        initialValues.put(KEY_QTD, c_qtd);
        initialValues.put(KEY_DATA, c_data);
        initialValues.put(KEY_HORA, c_hora);
        // Returns the new row id, or -1 if the insert fails.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }
    
    public boolean deleteColeta(long rowId) 
    {
        // True only if at least one row was removed.
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Moves to the first row so that single-row results can be read at once; on an empty result
     * the cursor has no current row.
     */
    public Cursor dados(String query)
    {
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        return c;
    }
    


    public Cursor getAllContacts() 
    {
        return db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_DEF1, KEY_DEF2, KEY_USUARIO, KEY_SETOR, KEY_COMP1, KEY_ITEM, KEY_DESCRICAO, KEY_COMP2, KEY_QTD, KEY_DATA, KEY_HORA}, 
                null, null, null, null, null);
    }

    /**
     * Distinct query for one id, positioned on its first row.
     */
    public Cursor getContact(long rowId) throws SQLException 
    {
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,  KEY_DEF1, KEY_DEF2, KEY_USUARIO, KEY_SETOR, KEY_COMP1, KEY_ITEM, KEY_DESCRICAO, KEY_COMP2, KEY_QTD, KEY_DATA, KEY_HORA}, 
                           KEY_ROWID + "=" + rowId, 
                           null, null, null, null, null);
        if (mCursor != null) 
        {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean updateContact(long rowId, String c_def1, String c_def2, String c_usuario, String c_setor, String c_comp1, String c_item, String c_descricao, String c_comp2, double c_qtd, String c_data, String c_hora) 
    {
        ContentValues args = new ContentValues();
        args.put(KEY_DEF1, c_def1);
        args.put(KEY_DEF2, c_def2);
        args.put(KEY_USUARIO, c_usuario);
        args.put(KEY_SETOR, c_setor);
        args.put(KEY_COMP1, c_comp1);
        args.put(KEY_ITEM, c_item);
        args.put(KEY_DESCRICAO, c_descricao);
        args.put(KEY_COMP2, c_comp2);
        args.put(KEY_QTD, c_qtd);
        args.put(KEY_DATA, c_data);
        args.put(KEY_HORA, c_hora);
        // True if at least one row changed.
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Runs any statement; on failure it shows the error message in a toast and returns false
     * instead of throwing.
     */
    public boolean alterar(String xsql) {
        try{
            db.execSQL(xsql);
            return true;
        } catch (Exception err) {
            Toast.makeText(context, "Erro: "+err.getMessage().toString(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Behaves exactly like alterar.
     */
    public boolean excluir(String xsql) {
        try{
            db.execSQL(xsql);
            return true;
        } catch (Exception err) {
            Toast.makeText(context, "Erro: "+err.getMessage().toString(), Toast.LENGTH_LONG).show();
            return false;
        }
    }


}
