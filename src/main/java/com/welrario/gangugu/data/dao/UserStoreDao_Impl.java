/*
 * Stores and reads one user_store row per uid through Room on SQLite. The insertion adapter built
 * in the constructor turns an entity into the fourteen parameters of an INSERT OR REPLACE. On the
 * way in, the two string lists are flattened with the shared converter and booleans are written as
 * 1 or 0; both queries reverse the same mapping from a cursor back into an entity. upsert runs
 * inside a write transaction, and getByUid runs the select once as a cancellable suspend call.
 * observeByUid returns a Flow that reruns the select whenever user_store changes, and all three
 * work through the single RoomDatabase passed to the constructor.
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
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrario.gangugu.data.database.Converters;
import com.welrario.gangugu.data.entity.UserStoreEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserStoreDao_Impl implements UserStoreDao {
  // Database every call runs against; it also supplies the transactions and the table invalidation
  // that drive observeByUid.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every upsert, so the insert SQL is prepared from
  // the same createQuery text each time.
  private final EntityInsertionAdapter<UserStoreEntity> __insertionAdapterOfUserStoreEntity;

  // One converter instance serves both the bind step and both read paths, so a list written
  // through fromStringList is read back through toStringList on the same object.
  private final Converters __converters = new Converters();

  public UserStoreDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserStoreEntity = new EntityInsertionAdapter<UserStoreEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here fixes the parameter indexes used in bind: position 1 is uid and
        // position 14 is updatedAt. OR REPLACE deletes any row the new one conflicts with and
        // inserts the new one, so all fourteen columns are overwritten rather than merged.
        return "INSERT OR REPLACE INTO `user_store` (`uid`,`themesOwned`,`themeApplied`,`gridOwned`,`gridApplied`,`seeBotGrid`,`manualGrid`,`increaseGrid`,`quickOnline`,`multiplayerOnline`,`consumableAi`,`consumableEt`,`consumableSpy`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserStoreEntity entity) {
        statement.bindString(1, entity.getUid());
        // A list is stored as a single text column; the read paths turn it back into a list with
        // toStringList.
        statement.bindString(2, __converters.fromStringList(entity.getThemesOwned()));
        statement.bindString(3, entity.getThemeApplied());
        statement.bindString(4, __converters.fromStringList(entity.getGridOwned()));
        statement.bindString(5, entity.getGridApplied());
        // SQLite has no boolean type, so true is bound as 1 and false as 0; the read paths treat
        // any nonzero value as true.
        final int _tmp = entity.getSeeBotGrid() ? 1 : 0;
        statement.bindLong(6, _tmp);
        final int _tmp_1 = entity.getManualGrid() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        final int _tmp_2 = entity.getIncreaseGrid() ? 1 : 0;
        statement.bindLong(8, _tmp_2);
        final int _tmp_3 = entity.getQuickOnline() ? 1 : 0;
        statement.bindLong(9, _tmp_3);
        final int _tmp_4 = entity.getMultiplayerOnline() ? 1 : 0;
        statement.bindLong(10, _tmp_4);
        // Indexes 11 to 14 must stay in step with the last four names in the column list, or
        // values land in the wrong columns without any error.
        statement.bindLong(11, entity.getConsumableAi());
        statement.bindLong(12, entity.getConsumableEt());
        statement.bindLong(13, entity.getConsumableSpy());
        statement.bindLong(14, entity.getUpdatedAt());
      }
    };
  }

  @Override
  public Object upsert(final UserStoreEntity entity, final Continuation<? super Unit> $completion) {
    // Passing true makes Room run the callable as a write transaction, and the suspend call
    // resumes with Unit once it has committed.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped, so endTransaction in the finally
        // block rolls the write back instead of committing it.
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserStoreEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByUid(final String uid,
      final Continuation<? super UserStoreEntity> $completion) {
    final String _sql = "SELECT * FROM user_store WHERE uid = ?";
    // Takes a pooled query sized for one argument; it must be released after use, which the
    // finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, uid);
    // The signal lets Room abort the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserStoreEntity>() {
      @Override
      @Nullable
      public UserStoreEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by column name once per call, and each lookup throws if the
          // cursor lacks that column, for example when the table schema does not match these
          // names.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfThemesOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "themesOwned");
          final int _cursorIndexOfThemeApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "themeApplied");
          final int _cursorIndexOfGridOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "gridOwned");
          final int _cursorIndexOfGridApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "gridApplied");
          final int _cursorIndexOfSeeBotGrid = CursorUtil.getColumnIndexOrThrow(_cursor, "seeBotGrid");
          final int _cursorIndexOfManualGrid = CursorUtil.getColumnIndexOrThrow(_cursor, "manualGrid");
          final int _cursorIndexOfIncreaseGrid = CursorUtil.getColumnIndexOrThrow(_cursor, "increaseGrid");
          final int _cursorIndexOfQuickOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "quickOnline");
          final int _cursorIndexOfMultiplayerOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "multiplayerOnline");
          final int _cursorIndexOfConsumableAi = CursorUtil.getColumnIndexOrThrow(_cursor, "consumableAi");
          final int _cursorIndexOfConsumableEt = CursorUtil.getColumnIndexOrThrow(_cursor, "consumableEt");
          final int _cursorIndexOfConsumableSpy = CursorUtil.getColumnIndexOrThrow(_cursor, "consumableSpy");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final UserStoreEntity _result;
          // Only the first row is read. When no row matches the uid, the result is null, so
          // callers must handle a user with no stored row.
          if (_cursor.moveToFirst()) {
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final List<String> _tmpThemesOwned;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfThemesOwned);
            _tmpThemesOwned = __converters.toStringList(_tmp);
            final String _tmpThemeApplied;
            _tmpThemeApplied = _cursor.getString(_cursorIndexOfThemeApplied);
            final List<String> _tmpGridOwned;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfGridOwned);
            _tmpGridOwned = __converters.toStringList(_tmp_1);
            final String _tmpGridApplied;
            _tmpGridApplied = _cursor.getString(_cursorIndexOfGridApplied);
            final boolean _tmpSeeBotGrid;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfSeeBotGrid);
            // Any nonzero value reads as true: a stored 1 gives true, a stored 0 gives false.
            _tmpSeeBotGrid = _tmp_2 != 0;
            final boolean _tmpManualGrid;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfManualGrid);
            _tmpManualGrid = _tmp_3 != 0;
            final boolean _tmpIncreaseGrid;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIncreaseGrid);
            _tmpIncreaseGrid = _tmp_4 != 0;
            final boolean _tmpQuickOnline;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfQuickOnline);
            _tmpQuickOnline = _tmp_5 != 0;
            final boolean _tmpMultiplayerOnline;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfMultiplayerOnline);
            _tmpMultiplayerOnline = _tmp_6 != 0;
            final int _tmpConsumableAi;
            _tmpConsumableAi = _cursor.getInt(_cursorIndexOfConsumableAi);
            final int _tmpConsumableEt;
            _tmpConsumableEt = _cursor.getInt(_cursorIndexOfConsumableEt);
            final int _tmpConsumableSpy;
            _tmpConsumableSpy = _cursor.getInt(_cursorIndexOfConsumableSpy);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // The argument order must match the entity constructor exactly, because the two lists
            // and the five booleans share types and a swap would still compile.
            _result = new UserStoreEntity(_tmpUid,_tmpThemesOwned,_tmpThemeApplied,_tmpGridOwned,_tmpGridApplied,_tmpSeeBotGrid,_tmpManualGrid,_tmpIncreaseGrid,_tmpQuickOnline,_tmpMultiplayerOnline,_tmpConsumableAi,_tmpConsumableEt,_tmpConsumableSpy,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both the cursor and the pooled statement are freed on success and on exception,
          // because this read runs only once.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Each collector gets the current row, or null if none exists, and then a fresh read after every
  // write that invalidates user_store.
  @Override
  public Flow<UserStoreEntity> observeByUid(final String uid) {
    final String _sql = "SELECT * FROM user_store WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, uid);
    // Only tables named in this array trigger a re-query, so writes to other tables never cause an
    // emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"user_store"}, new Callable<UserStoreEntity>() {
      @Override
      @Nullable
      public UserStoreEntity call() throws Exception {
        // Repeats the getByUid mapping, so any column change must be made in both places.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfThemesOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "themesOwned");
          final int _cursorIndexOfThemeApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "themeApplied");
          final int _cursorIndexOfGridOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "gridOwned");
          final int _cursorIndexOfGridApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "gridApplied");
          final int _cursorIndexOfSeeBotGrid = CursorUtil.getColumnIndexOrThrow(_cursor, "seeBotGrid");
          final int _cursorIndexOfManualGrid = CursorUtil.getColumnIndexOrThrow(_cursor, "manualGrid");
          final int _cursorIndexOfIncreaseGrid = CursorUtil.getColumnIndexOrThrow(_cursor, "increaseGrid");
          final int _cursorIndexOfQuickOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "quickOnline");
          final int _cursorIndexOfMultiplayerOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "multiplayerOnline");
          final int _cursorIndexOfConsumableAi = CursorUtil.getColumnIndexOrThrow(_cursor, "consumableAi");
          final int _cursorIndexOfConsumableEt = CursorUtil.getColumnIndexOrThrow(_cursor, "consumableEt");
          final int _cursorIndexOfConsumableSpy = CursorUtil.getColumnIndexOrThrow(_cursor, "consumableSpy");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final UserStoreEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final List<String> _tmpThemesOwned;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfThemesOwned);
            _tmpThemesOwned = __converters.toStringList(_tmp);
            final String _tmpThemeApplied;
            _tmpThemeApplied = _cursor.getString(_cursorIndexOfThemeApplied);
            final List<String> _tmpGridOwned;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfGridOwned);
            _tmpGridOwned = __converters.toStringList(_tmp_1);
            final String _tmpGridApplied;
            _tmpGridApplied = _cursor.getString(_cursorIndexOfGridApplied);
            final boolean _tmpSeeBotGrid;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfSeeBotGrid);
            _tmpSeeBotGrid = _tmp_2 != 0;
            final boolean _tmpManualGrid;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfManualGrid);
            _tmpManualGrid = _tmp_3 != 0;
            final boolean _tmpIncreaseGrid;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIncreaseGrid);
            _tmpIncreaseGrid = _tmp_4 != 0;
            final boolean _tmpQuickOnline;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfQuickOnline);
            _tmpQuickOnline = _tmp_5 != 0;
            final boolean _tmpMultiplayerOnline;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfMultiplayerOnline);
            _tmpMultiplayerOnline = _tmp_6 != 0;
            final int _tmpConsumableAi;
            _tmpConsumableAi = _cursor.getInt(_cursorIndexOfConsumableAi);
            final int _tmpConsumableEt;
            _tmpConsumableEt = _cursor.getInt(_cursorIndexOfConsumableEt);
            final int _tmpConsumableSpy;
            _tmpConsumableSpy = _cursor.getInt(_cursorIndexOfConsumableSpy);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new UserStoreEntity(_tmpUid,_tmpThemesOwned,_tmpThemeApplied,_tmpGridOwned,_tmpGridApplied,_tmpSeeBotGrid,_tmpManualGrid,_tmpIncreaseGrid,_tmpQuickOnline,_tmpMultiplayerOnline,_tmpConsumableAi,_tmpConsumableEt,_tmpConsumableSpy,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement is kept because this callable runs again
          // on every table change.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when the callable is garbage-collected, since no single
        // run marks the end of its use.
        _statement.release();
      }
    });
  }

  // The list is empty because the converter is created directly in this class rather than supplied
  // from outside.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
