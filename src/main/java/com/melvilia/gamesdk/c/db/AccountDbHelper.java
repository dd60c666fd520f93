package com.melvilia.gamesdk.c.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.melvilia.gamesdk.c.utils.PathUtils;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.entity.RecentAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录过的账号，保存在应用数据库，同时备份一份到 sdk 数据库目录（应用私有目录）
 */
public class AccountDbHelper extends SQLiteOpenHelper {

    /**
     * The app database and the backup under the SDK database path use this same file name.
     */
    private static final String DB_NAME = "dy_sdk_account.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "account";
    private static final String COL_USERNAME = "username";
    private static final String COL_PASSWORD = "password";
    private static final String COL_PHONE = "phone";
    private static final String COL_ACCESS_TOKEN = "access_token";
    private static final String COL_UPDATE_TIME = "update_time";
    /**
     * username is the primary key, so there is one row per username. Saves replace the existing
     * row, and copies from the backup keep it.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + COL_USERNAME + " TEXT PRIMARY KEY, "
            + COL_PASSWORD + " TEXT, "
            + COL_PHONE + " TEXT, "
            + COL_ACCESS_TOKEN + " TEXT, "
            + COL_UPDATE_TIME + " INTEGER)";
    /**
     * Newest update_time comes first, and rowid breaks ties between rows saved in the same
     * millisecond.
     */
    private static final String ORDER_BY = COL_UPDATE_TIME + " DESC, rowid DESC";

    private Context context;

    private AccountDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Only the application context is stored, so passing an Activity does not keep it referenced.
     */
    public static AccountDbHelper newInstance(Context context) {
        return new AccountDbHelper(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 保存或更新登录成功的账号
     */
    public void saveOrUpdate(DyUserInfo userInfo) {
        // A username is required because it is the key, so the call is a no-op without one.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUsername())) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put(COL_USERNAME, userInfo.getUsername());
        values.put(COL_PASSWORD, userInfo.getPassword());
        values.put(COL_PHONE, userInfo.getPhoneNum());
        values.put(COL_ACCESS_TOKEN, userInfo.getAccessToken());
        // Each save refreshes update_time, which moves the account to the front of findAll and
        // findLastOne.
        values.put(COL_UPDATE_TIME, System.currentTimeMillis());
        writeBoth(new Write() {
            @Override
            public void apply(SQLiteDatabase db) {
                // CONFLICT_REPLACE removes the old row and inserts a new one, so a null field in
                // userInfo overwrites the stored value.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }

    /**
     * 把备份数据库中有、应用数据库中没有的账号复制过来
     */
    public void copyFromSecondDb() {
        try {
            String path = getSecondDbPath();
            // Checking for the file first keeps openSecondDb from creating an empty backup just to
            // read it.
            if (path == null || !new File(path).exists()) {
                return;
            }
            SQLiteDatabase secondDb = openSecondDb();
            if (secondDb == null) {
                return;
            }
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = null;
            try {
                cursor = secondDb.query(TABLE, null, null, null, null, null, ORDER_BY);
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put(COL_USERNAME, cursor.getString(cursor.getColumnIndex(COL_USERNAME)));
                    values.put(COL_PASSWORD, cursor.getString(cursor.getColumnIndex(COL_PASSWORD)));
                    values.put(COL_PHONE, cursor.getString(cursor.getColumnIndex(COL_PHONE)));
                    values.put(COL_ACCESS_TOKEN, cursor.getString(cursor.getColumnIndex(COL_ACCESS_TOKEN)));
                    values.put(COL_UPDATE_TIME, cursor.getLong(cursor.getColumnIndex(COL_UPDATE_TIME)));
                    // CONFLICT_IGNORE keeps the app database row when the username already exists,
                    // so local data wins over the backup.
                    db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // The backup is closed in finally even when reading a row fails.
                secondDb.close();
            }
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 找回密码后修改该手机号账号的密码
     */
    public void updatePwdByPhone(final String phone, String password) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put(COL_PASSWORD, password);
        writeBoth(new Write() {
            @Override
            public void apply(SQLiteDatabase db) {
                // The value is matched against both columns, so an account whose username is the
                // phone number is updated too.
                db.update(TABLE, values, COL_PHONE + "=? OR " + COL_USERNAME + "=?", new String[]{phone, phone});
            }
        });
    }

    /**
     * 删除历史账号（备份数据库中一并删除，否则会被 copyFromSecondDb 恢复）
     */
    public void delete(RecentAccount account) {
        if (account == null) {
            return;
        }
        final String[] args = new String[]{account.getUsername()};
        writeBoth(new Write() {
            @Override
            public void apply(SQLiteDatabase db) {
                db.delete(TABLE, COL_USERNAME + "=?", args);
            }
        });
    }

    /**
     * 最近一次登录的账号，没有时返回 null
     */
    public RecentAccount findLastOne() {
        // Limit 1 combined with the newest-first order gives the most recent login.
        List<RecentAccount> list = query(null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 全部账号（最近登录的在前），filter 不为空时按用户名或手机号模糊匹配
     */
    public List<RecentAccount> findAll(String filter) {
        return query(filter, null);
    }

    private List<RecentAccount> query(String filter, String limit) {
        List<RecentAccount> list = new ArrayList<>();
        String where = null;
        String[] args = null;
        if (!TextUtils.isEmpty(filter)) {
            where = COL_USERNAME + " LIKE ? OR " + COL_PHONE + " LIKE ?";
            // The filter is bound as an argument, but any % or _ inside it still acts as a LIKE
            // wildcard.
            args = new String[]{"%" + filter + "%", "%" + filter + "%"};
        }
        try {
            SQLiteDatabase db = getReadableDatabase();
            // A null limit returns every matching row.
            Cursor cursor = db.query(TABLE, null, where, args, null, null, ORDER_BY, limit);
            try {
                while (cursor.moveToNext()) {
                    RecentAccount account = new RecentAccount();
                    account.setUsername(cursor.getString(cursor.getColumnIndex(COL_USERNAME)));
                    account.setPassword(cursor.getString(cursor.getColumnIndex(COL_PASSWORD)));
                    account.setPhoneNum(cursor.getString(cursor.getColumnIndex(COL_PHONE)));
                    account.setAccess_token(cursor.getString(cursor.getColumnIndex(COL_ACCESS_TOKEN)));
                    list.add(account);
                }
            } finally {
                cursor.close();
            }
            // The helper is closed after each read, and the next call reopens it.
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never null: the result is empty when nothing matches or the query fails, and keeps any
        // rows read before an error.
        return list;
    }

    private interface Write {
        void apply(SQLiteDatabase db);
    }

    /**
     * 应用数据库和备份数据库做同样的修改
     */
    private void writeBoth(Write write) {
        try {
            write.apply(getWritableDatabase());
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SQLiteDatabase secondDb = openSecondDb();
            if (secondDb != null) {
                write.apply(secondDb);
                secondDb.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getSecondDbPath() {
        String dir = PathUtils.getSdkDatabasePath(context);
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        // The file name is appended without a separator, so dir is expected to end with one.
        return dir + DB_NAME;
    }

    private SQLiteDatabase openSecondDb() {
        String path = getSecondDbPath();
        if (path == null) {
            return null;
        }
        // This creates the file if it is missing. CREATE TABLE IF NOT EXISTS then makes a new file
        // usable and changes nothing in an existing one.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL(CREATE_TABLE);
        return db;
    }
}
