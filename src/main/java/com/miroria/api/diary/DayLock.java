package com.miroria.api.diary;

import java.lang.management.ManagementFactory;
import java.util.Date;

import com.miroria.api.diary.source.DiarySource;
import com.miroria.api.diary.source.SQLSource;

/**
 * A lock, kept in the diary's data source, on one clinic's day or (made without arguments) on
 * the whole diary set-up, so that two programs do not change the same appointments at once.
 * A lock state of 0 means that this program holds the lock; another value that another does.
 */
public class DayLock
{
	static DiarySource source = new SQLSource();

	/** who holds the locks of this program: the machine and the process */
	static final String OWNER = ManagementFactory.getRuntimeMXBean().getName();

	/** the instance type of the lock of the whole diary set-up */
	static final int WHOLE_DIARY = -1;

	private final Date date;

	private final int clinicId;

	private int state = 1;

	/** The lock of the whole diary set-up. */
	public DayLock()
	{
		this(null, WHOLE_DIARY);
	}

	/** The lock of the clinic's day. */
	public DayLock(Date date, int clinicId)
	{
		this.date = date;
		this.clinicId = clinicId;
	}

	/** Tries to take the lock; returns whether this program holds it now. */
	public boolean lock()
	{
		state = source.setDiaryLock(OWNER, clinicId, date, false);
		return state == 0;
	}

	/** Asks the data source who holds the lock now. */
	public int queryLockState()
	{
		state = source.queryDiaryLockState(OWNER, clinicId, date);
		return state;
	}

	/** The state found by the last lock or query. */
	public int getLastestLockState()
	{
		return state;
	}

	/** Tries to take the lock once a second for at most the given seconds. */
	public boolean waitForLock(int seconds)
	{
		source.releaseExpiredDiaryLocks();
		for (int i = 0; i < seconds && !lock(); i++)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				break;
			}
		}
		return state == 0;
	}

	public void release()
	{
		source.releaseDiaryLock(OWNER, clinicId, date, false);
		state = 1;
	}

	/** Releases every diary lock that this program holds. */
	public static boolean releaseAll()
	{
		return source.releaseAllDiaryLocks();
	}
}
