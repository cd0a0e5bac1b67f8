/*
 * Owns the SQLite database file through ORMLite, creating the Music table on first open and
 * offering lookups and upserts keyed by music id. The recent-play query reads the same table, so
 * any row with a positive playTime counts as recently played.
 */
package com.iflytek.hipanda.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.hipanda.pojo.Music;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public class MusicDbHelper extends OrmLiteSqliteOpenHelper {

	public MusicDbHelper(Context context) {
		// The null is the cursor factory and 1 is the schema version passed to the open helper.
		super(context, "hipanda.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Music.class);
		} catch (SQLException e) {
			// Rethrown unchecked because onCreate cannot declare SQLException, so opening fails
			// instead of continuing without a table.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	private Dao<Music, String> musicDao() throws SQLException {
		return getDao(Music.class);
	}

	/** 最近播放，最新的在前 **/
	public List<Music> getRecentPlayList() throws SQLException {
		// Sorting by playTime descending puts the newest play first, and the greater-than-zero
		// filter leaves out rows whose playTime was never set.
		return musicDao().queryBuilder().orderBy("playTime", false).where()
				.gt("playTime", 0).query();
	}

	public Music getMusicById(String id) throws SQLException {
		return musicDao().queryForId(id);
	}

	public void save(Music music) throws SQLException {
		// Inserts when the id is new; otherwise it overwrites the whole row with this object's
		// fields.
		musicDao().createOrUpdate(music);
	}
}
