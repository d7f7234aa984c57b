/*
 * Stores task records in one SQLite table whose columns are all text, and offers lookups, upserts,
 * progress increments and deletes over it. Writes get their handle from checkOpen(true) and reads
 * from checkOpen(false). Rows read back are turned into Task fields with Integer.parseInt. Each
 * upsert first calls getTask by id to choose between an insert and an update. One static listener
 * can be registered, and onChange notifies it only after the three-argument insertorUpdateTask
 * writes successfully.
 */
package com.melvetro.gc.utils.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.privaria.easyplay.bean.v1_9_3.Task;

import java.util.ArrayList;

/**
 * Because this extends SQLiteOpenHelper, onCreate builds the table the first time the database
 * file is opened, and onUpgrade rebuilds it when the version number passed to the constructor
 * increases.
 */
public class TaskDB extends SQLiteOpenHelper {

    /**
     * Every column is TEXT, so numbers are stored as strings and parsed on the way back. A select
     * * returns the columns in this declared order, which the positional cursor reads depend on:
     * type at 4, name at 6, content at 7, prize at 8, progress at 11 and pkgname at 14. Reordering
     * or inserting columns shifts those indexes.
     */
    private static final String SQL_Create_Table_TASK = "CREATE TABLE wf_task(userid TEXT,taskid TEXT,typeid TEXT,asid TEXT,type TEXT," + "subtype TEXT,name TEXT,content TEXT," + "prize TEXT,condition TEXT,complete TEXT,progress TEXT,astype TEXT,icon TEXT,pkgname TEXT)";
    /**
     * Shared instance created lazily by getInstance; it keeps the Context from the first call.
     */
    private static TaskDB mInstance = null;
    private Context context = null;

    /**
     * Holds a single listener, so registering a second one replaces the first.
     */
    private static OnTaskListener mListeners;

    /**
     * Only names the database file and its version; as with any SQLiteOpenHelper, the file is
     * opened on the first checkOpen call, not here.
     */
    public TaskDB(Context context) {
        super(context, CommDefs.TASK_DBNAME, null, CommDefs.TASK_DBVERSION);
        this.context = context;
    }

    /**
     * Returns the cached helper and creates it on the first call only; the context given to later
     * calls is ignored.
     */
    public static TaskDB getInstance(Context context) {
        return mInstance == null ? (mInstance = new TaskDB(context)) : mInstance;
    }

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
    }

    private void createTables(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_Create_Table_TASK);
    }

    /**
     * Picks the writable or readable handle. It throws SQLiteException on a null handle, so
     * callers inside try blocks go to their catch instead of using null.
     */
    private SQLiteDatabase checkOpen(boolean needWrite) throws SQLiteException {
        SQLiteDatabase db;
        if (needWrite) {
            db = getWritableDatabase();
        } else {
            db = getReadableDatabase();
        }
        if (db == null) {
            throw new SQLiteException("database not opened!");
        }
        return db;
    }

    /**
     * 插入或更新任务
     */
    public void insertorUpdateTask(Task task) {
        // The stored row is looked up by id. If there is none, the full row is inserted. Otherwise
        // only complete and progress are rewritten, and the other columns keep their stored
        // values. This overload does not call onChange.
        Task task_tmp = getTask(task.getId());
        if (task_tmp == null) {
            insertTask(task);
        } else {
            String sql = "update wf_task set complete=?, progress=? where taskid=?";
            Object[] objects = new Object[3];
            objects[0] = CommDefs.toString(task.getCompleted());
            objects[1] = CommDefs.toString(task.getProgress());
            objects[2] = CommDefs.toString(task.getId());
            try {
                checkOpen(true).execSQL(sql, objects);
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    /** 更新任务的完成状态和进度 */
    public void insertorUpdateTask(int complete, int progress, int taskID) {
        // Writes only when a row for taskID already exists; for a missing task it does nothing and
        // inserts nothing.
        Task task = getTask(taskID);
        if (task != null) {
            String sql = "update wf_task set complete=?, progress=? where taskid=?";
            String params[] = new String[3];
            params[0] = CommDefs.toString(complete);
            params[1] = CommDefs.toString(progress);
            params[2] = CommDefs.toString(taskID);
            try {
                checkOpen(true).execSQL(sql, params);
                // The listener is notified only when execSQL returned without throwing.
                onChange();
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    public int updateProgress(int taskID) {
        // Adds one to the progress read from the database and returns the new value. For example,
        // a stored progress of 2 is written as 3, and 3 is returned. A missing row or a failed
        // write returns 0.
        Task task = getTask(taskID);
        if (task != null) {
            String sql = "update wf_task set progress=? where taskid=?";
            String params[] = new String[2];
            params[0] = CommDefs.toString(task.getProgress() + 1);
            params[1] = CommDefs.toString(taskID);
            try {
                checkOpen(true).execSQL(sql, params);
                return task.getProgress() + 1;
            } catch (Exception e) {
                e.toString();
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Adds one to the progress carried by the passed object, not the stored one. A Task holding 5
     * writes 6 whatever the row held. The object itself is not modified, and a null task returns
     * 0.
     */
    public int updateProgress(Task task) {
        if (task != null) {
            String sql = "update wf_task set progress=? where taskid=?";
            String params[] = new String[2];
            params[0] = CommDefs.toString(task.getProgress() + 1);
            params[1] = CommDefs.toString(task.getId());
            try {
                checkOpen(true).execSQL(sql, params);
                return task.getProgress() + 1;
            } catch (Exception e) {
                e.toString();
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * 增加或更新任务列表
     */
    public void insertOrUpdateTaskList(ArrayList<Task> taskList) {
        // A null or empty list does nothing.
        if (taskList == null || taskList.isEmpty()) {
            return;
        }
        int size = taskList.size();
        // Items are handled one at a time, each with its own lookup and statement. A database
        // error on one item is caught inside that call, so the loop goes on with the rest.
        for (int i = 0; i < size; i++) {
            insertOrUpdateTaskForGet(taskList.get(i));
        }
    }

    /**
     * When the row exists, this overwrites every column except taskid, unlike
     * insertorUpdateTask(Task), which touches only complete and progress.
     */
    private void insertOrUpdateTaskForGet(Task task) {
        Task task_tmp = getTask(task.getId());
        if (task_tmp == null) {
            insertTask(task);
        } else {
            // The placeholders bind in array order: fourteen SET values, then the taskid for the
            // WHERE clause at index 14.
            String sql = "update wf_task set " + "userid=?, " + "typeid=?, " + "asid=?, " + "type=?, " + "subtype=?, " + "name=?, " + "content=?, " + "prize=?, " + "condition=?, " + "complete=?, " + "progress=?, " + "astype=?, " + "icon=?, " + "pkgname=? " + " where taskid=?";
            Object[] objects = new Object[15];
            objects[0] = CommDefs.toString(task.getUserId());
            objects[1] = CommDefs.toString(task.getTaskTypeId());
            objects[2] = CommDefs.toString(task.getAsId());
            objects[3] = CommDefs.toString(task.getTaskType());
            objects[4] = CommDefs.toString(task.getTaskSubType());
            // Name, content, icon and package name are bound as they are; the other fields go
            // through CommDefs.toString.
            objects[5] = task.getTaskName();
            objects[6] = task.getTaskContent();
            objects[7] = CommDefs.toString(task.getTaskPrize());
            objects[8] = CommDefs.toString(task.getTaskObjective());
            objects[9] = CommDefs.toString(task.getCompleted());
            objects[10] = CommDefs.toString(task.getProgress());
            objects[11] = CommDefs.toString(task.getAsType());
            objects[12] = task.getIcon();
            objects[13] = task.getPkgName();
            objects[14] = CommDefs.toString(task.getId());
            try {
                checkOpen(true).execSQL(sql, objects);
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    private void insertTask(Task task) {
        // Columns are named explicitly, so the array must follow this list rather than the CREATE
        // TABLE order; here taskid comes first and userid second.
        String sql = "insert into wf_task(taskid,userid,typeid,asid,type,subtype,name,content,prize,condition," + "complete,progress,astype,icon,pkgname) " + "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        Object[] objects = new Object[15];
        objects[0] = CommDefs.toString(task.getId());
        objects[1] = CommDefs.toString(task.getUserId());
        objects[2] = CommDefs.toString(task.getTaskTypeId());
        objects[3] = CommDefs.toString(task.getAsId());
        objects[4] = CommDefs.toString(task.getTaskType());
        objects[5] = CommDefs.toString(task.getTaskSubType());
        objects[6] = task.getTaskName();
        objects[7] = task.getTaskContent();
        objects[8] = CommDefs.toString(task.getTaskPrize());
        objects[9] = CommDefs.toString(task.getTaskObjective());
        objects[10] = CommDefs.toString(task.getCompleted());
        objects[11] = CommDefs.toString(task.getProgress());
        objects[12] = CommDefs.toString(task.getAsType());
        objects[13] = task.getIcon();
        objects[14] = task.getPkgName();
        try {
            checkOpen(true).execSQL(sql, objects);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * 得到某个任务
     */
    public Task getTask(Integer taskID) {
        // Fills only id, name, prize, content, progress and package name; the other fields keep
        // what new Task() gives them. Non-numeric prize or progress text makes parseInt throw, and
        // the catch then returns null, just as for a missing row.
        Task task = null;
        String sql = "select * from wf_task where taskid=?";
        String[] selectionArgs = { CommDefs.toString(taskID) };
        try {
            SQLiteDatabase db = checkOpen(false);
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            // No matching row means the task is absent; the cursor is closed before returning
            // null.
            if (cursor.getCount() < 1) {
                cursor.close();
                task = null;
            } else {
                cursor.moveToFirst();
                task = new Task();
                // The id comes from the argument rather than the row, since the query matched on
                // it.
                task.setId(taskID);
                task.setTaskName(cursor.getString(6));
                task.setTaskPrize(Integer.parseInt(cursor.getString(8)));
                task.setTaskContent(cursor.getString(7));
                task.setProgress(Integer.parseInt(cursor.getString(11)));
                task.setPkgName(cursor.getString(14));
                cursor.close();
            }
        } catch (Exception e) {
            task = null;
            e.toString();
        }
        return task;
    }

    /**
     * 通过asID 和类型得到所有未完成的任务
     */
    public ArrayList<Task> getTaskByasID(Integer asID, int type) {
        // Matches rows on asid and type whose complete text is exactly '0'. Because the column is
        // text, the comparison is against the string.
        String sql = "select * from wf_task where asid=? and type=? and complete='0'";
        String[] selectionArgs = { CommDefs.toString(asID), CommDefs.toString(type) };
        try {
            SQLiteDatabase db = checkOpen(false);
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            // Returns null rather than an empty list when nothing matches, and also when any row
            // fails to parse, so callers must check for null.
            if (cursor.getCount() >= 1) {
                cursor.moveToFirst();
                int length = cursor.getCount();
                ArrayList<Task> taskList = new ArrayList<Task>();
                // The loop is bounded by getCount and also stops at isAfterLast. Each pass reads
                // the current row through getTask(Cursor, Task) and then advances.
                for (int i = 0; i < length; i++) {
                    if (cursor.isAfterLast()) {
                        break;
                    }
                    Task task = getTask(cursor, new Task());
                    taskList.add(task);
                    cursor.moveToNext();
                }
                cursor.close();
                return taskList;
            } else {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.toString();
            return null;
        }
    }

    /**
     * 提取所有没有完成的任务
     */
    public ArrayList<Task> getTaskByComplete() {
        ArrayList<Task> taskList = null;
        // Sorts by the type column as text, so a type stored as "10" comes before "9".
        String sql = "select * from wf_task where complete='0'order by type";
        try {
            SQLiteDatabase db = checkOpen(false);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() >= 1) {
                cursor.moveToFirst();
                int length = cursor.getCount();
                taskList = new ArrayList<Task>();
                for (int i = 0; i < length; i++) {
                    if (cursor.isAfterLast()) {
                        break;
                    }
                    Task task = getTask(cursor, new Task());
                    taskList.add(task);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            taskList = null;
            e.toString();
        }
        return taskList;
    }

    /**
     * 取出所有任务列表
     */
    public ArrayList<Task> getAllTask() {
        ArrayList<Task> taskList = null;
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them. An empty
        // table, or any read or parse error, gives null.
        String sql = "select * from wf_task";
        try {
            SQLiteDatabase db = checkOpen(false);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() >= 1) {
                cursor.moveToFirst();
                int length = cursor.getCount();
                taskList = new ArrayList<Task>();
                for (int i = 0; i < length; i++) {
                    if (cursor.isAfterLast()) {
                        break;
                    }
                    Task task = getTask(cursor, new Task());
                    taskList.add(task);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            taskList = null;
            e.toString();
        }
        return taskList;
    }

    /**
     * 取出某类型的所有任务列表，按完成状态排序
     */
    public ArrayList<Task> getAllTask(int type) {
        ArrayList<Task> taskList = null;
        // Sorts by the text of complete, so rows with '0' come before rows with '1'.
        String sql = "select * from wf_task where type=? order by complete";
        String[] selectionArgs = { CommDefs.toString(type) };
        try {
            SQLiteDatabase db = checkOpen(false);
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.getCount() >= 1) {
                cursor.moveToFirst();
                int length = cursor.getCount();
                taskList = new ArrayList<Task>();
                for (int i = 0; i < length; i++) {
                    if (cursor.isAfterLast()) {
                        break;
                    }
                    Task task = getTask(cursor, new Task());
                    taskList.add(task);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            taskList = null;
            e.toString();
        }
        return taskList;
    }

    /**
     * 所有任务是否完成
     */
    public boolean isFinishAll() {
        boolean isComplete = false;
        // Returns true only when the query succeeds and finds no row with complete '0'. An empty
        // table also gives true; a database error leaves false.
        String sql = "select * from wf_task where complete='0'";
        try {
            SQLiteDatabase db = checkOpen(false);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() < 1) {
                isComplete = true;
            }
            cursor.close();
        } catch (Exception e) {

        }
        return isComplete;

    }

    /**
     * Fills every field of the given Task from the cursor's current row by column position and
     * returns that same object. Name, content, icon and package name are copied as strings. Any
     * other column holding non-numeric text throws NumberFormatException out to the caller's
     * catch.
     */
    private Task getTask(Cursor cursor, Task task) {
        task.setId(Integer.parseInt(cursor.getString(0)));
        task.setUserId(Integer.parseInt(cursor.getString(1)));
        task.setTaskTypeId(Integer.parseInt(cursor.getString(2)));
        task.setAsId(Integer.parseInt(cursor.getString(3)));
        task.setTaskType(Integer.parseInt(cursor.getString(4)));
        task.setTaskSubType(Integer.parseInt(cursor.getString(5)));
        task.setTaskName(cursor.getString(6));
        task.setTaskContent(cursor.getString(7));
        task.setTaskPrize(Integer.parseInt(cursor.getString(8)));
        task.setTaskObjective(Integer.parseInt(cursor.getString(9)));
        task.setCompleted(Integer.parseInt(cursor.getString(10)));
        task.setProgress(Integer.parseInt(cursor.getString(11)));
        task.setAsType(Integer.parseInt(cursor.getString(12)));
        task.setIcon(cursor.getString(13));
        task.setPkgName(cursor.getString(14));
        return task;
    }

    /**
     * 数据库里第一种任务类型，没有任务时为 0
     */
    public Integer getFirstType() {
        // Reads the type column of the first row from an unordered select. With no rows, or on an
        // error, the result stays 0.
        Integer type = 0;
        String sql = "select * from wf_task";
        try {
            SQLiteDatabase db = checkOpen(false);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() < 1) {
                type = 0;
                cursor.close();
            } else {
                cursor.moveToFirst();
                type = Integer.parseInt(cursor.getString(4));
                cursor.close();
            }
        } catch (Exception e) {

        }
        return type;
    }

    /**
     * 删除某个任务
     */
    public boolean deleteTask(int taskID) {
        // Returns true whenever execSQL does not throw, including when no row had that taskid.
        String sql = "delete from wf_task where taskid=?";
        String[] values = { CommDefs.toString(taskID) };
        try {
            checkOpen(true).execSQL(sql, values);
            return true;
        } catch (Exception e) {
            e.toString();
        }
        return false;
    }

    public boolean deleteTaskTable() {
        try {
            // A null where clause removes every row but keeps the table and its schema.
            checkOpen(true).delete("wf_task", null, null);
            return true;
        } catch (Exception e) {
            e.toString();
        }
        return false;
    }

    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drops the table and recreates it empty, so all stored tasks are lost on a version
        // change. If the drop throws, the catch skips createTables as well.
        try {
            sqLiteDatabase.execSQL("drop table wf_task");
            createTables(sqLiteDatabase);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Callback run by onChange after a successful complete/progress update.
     */
    public interface OnTaskListener {
        public void onTaskChange();
    }

    public static void registerTaskListener(OnTaskListener lis) {
        mListeners = lis;
    }

    /**
     * The context argument is unused; this clears the single listener slot whoever filled it.
     */
    public static void unregisterTaskListener(Context context) {
        mListeners = null;
    }

    /**
     * Invokes the registered listener synchronously on the calling thread, if one is set.
     */
    private void onChange() {
        if (mListeners != null) {
            mListeners.onTaskChange();
        }
    }
}
