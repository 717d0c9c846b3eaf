/*
 * Keeps one wallet row per uid, holding a balance and an update time, through Room on SQLite.
 * upsert writes the whole row with INSERT OR REPLACE, while addBalance changes the balance in
 * place. It does this with a reusable UPDATE that adds a delta inside a transaction. getByUid
 * reads the row once as a cancellable suspend call, and observeByUid returns a Flow that re-reads
 * it after each change to user_wallet. Both map the three columns back into an entity and give
 * null when no row matches the uid.
 */
package com.welrario.gangugu.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrario.gangugu.data.entity.UserWalletEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserWalletDao_Impl implements UserWalletDao {
  private final RoomDatabase __db;

  // The bind indexes 1 to 3 follow the column list: uid, then balance, then updatedAt.
  private final EntityInsertionAdapter<UserWalletEntity> __insertionAdapterOfUserWalletEntity;

  // Reused across addBalance calls; each use must acquire a statement and release it afterwards.
  private final SharedSQLiteStatement __addBalanceStatement;

  public UserWalletDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserWalletEntity = new EntityInsertionAdapter<UserWalletEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Replaces the stored balance with the entity's value, whereas addBalance adds to whatever
        // value is stored.
        return "INSERT OR REPLACE INTO `user_wallet` (`uid`,`balance`,`updatedAt`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserWalletEntity entity) {
        statement.bindString(1, entity.getUid());
        statement.bindLong(2, entity.getBalance());
        statement.bindLong(3, entity.getUpdatedAt());
      }
    };
    this.__addBalanceStatement = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The sum is computed inside SQL, so read and write happen in one statement; for example,
        // a balance of 100 with a delta of -30 becomes 70. A negative delta subtracts, and the
        // statement itself sets no lower bound.
        final String _query = "UPDATE user_wallet SET balance = balance + ?, updatedAt = ? WHERE uid = ?";
        return _query;
      }
    };
  }

  @Override
  public Object upsert(final UserWalletEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserWalletEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // When no row has this uid, the update touches zero rows and returns normally without creating
  // one, so a wallet must exist through upsert first.
  @Override
  public Object addBalance(final String uid, final long delta, final long updatedAt,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The values are bound in the order of the placeholders in the query: delta, then
        // updatedAt, then uid.
        final SupportSQLiteStatement _stmt = __addBalanceStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, delta);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, updatedAt);
        _argIndex = 3;
        _stmt.bindString(_argIndex, uid);
        try {
          __db.beginTransaction();
          try {
            // The returned count of changed rows is discarded, so a missing uid goes unreported.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // The outer finally returns the statement even when the transaction throws, so later
          // addBalance calls can still acquire it.
          __addBalanceStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getByUid(final String uid,
      final Continuation<? super UserWalletEntity> $completion) {
    final String _sql = "SELECT * FROM user_wallet WHERE uid = ?";
    // The pooled query is released in the finally block once this single read ends.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, uid);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserWalletEntity>() {
      @Override
      @Nullable
      public UserWalletEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final UserWalletEntity _result;
          // Only the first row is read, and when no row matches the result is null.
          if (_cursor.moveToFirst()) {
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final long _tmpBalance;
            _tmpBalance = _cursor.getLong(_cursorIndexOfBalance);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new UserWalletEntity(_tmpUid,_tmpBalance,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<UserWalletEntity> observeByUid(final String uid) {
    final String _sql = "SELECT * FROM user_wallet WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, uid);
    // Reruns after each write to user_wallet, including the in-place updates made by addBalance.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"user_wallet"}, new Callable<UserWalletEntity>() {
      @Override
      @Nullable
      public UserWalletEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final UserWalletEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final long _tmpBalance;
            _tmpBalance = _cursor.getLong(_cursorIndexOfBalance);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new UserWalletEntity(_tmpUid,_tmpBalance,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement is kept for the reruns.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is freed only when the callable is garbage-collected.
        _statement.release();
      }
    });
  }

  // The list is empty because every column maps directly to a string or a long, so no converter is
  // needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
