/*
 * Keeps string values in a local SharedPreferences file and mirrors each write and removal into a
 * second file that the backup agent saves. onCreate must run first: it stores the activity,
 * creates the BackupManager and opens both files. It then copies into the local file any backed-up
 * key the local file lacks. save and remove change both files and call dataChanged so that a
 * backup is scheduled. A single enum instance holds this state for the whole process.
 */
package es.fentavex.hydra;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public enum BackupAttrController 
{
	instance;
	
    private static final String		LOG_TAG		        = "Hydra BackupAttr Controller"; 
	private static final String		BACKUP_FILE_SUFFIX	= ".backup";
    		
	private Activity			mActivity;
	private BackupManager		mBackupManager;
	private SharedPreferences	mPrefs;
	private SharedPreferences	mBackupPrefs;
	
	private void requestRestore(final String backupFile)
	{
        Log.v(LOG_TAG, "requestRestore");
        // The local file's name is fixed, whatever backupFile is. Only the mirror file follows the
        // argument.
        mPrefs = mActivity.getSharedPreferences( "localSharedPrefs", Context.MODE_PRIVATE );
        // The framework restores the agent's file at install time, so it is merged on each start.
        mBackupPrefs = mActivity.getSharedPreferences( backupFile + BACKUP_FILE_SUFFIX, Context.MODE_PRIVATE );
		try
		{
			// Where the platform still runs a requested restore, restoreFinished merges once more.
			mBackupManager.requestRestore(new RestoreObserver() {
				@Override
				public void restoreFinished(int error)
				{
					mBackupPrefs = mActivity.getSharedPreferences( backupFile + BACKUP_FILE_SUFFIX, Context.MODE_PRIVATE );
					checkRestore();
				}
			});
		}
		catch (Exception e)
		{
		}
		checkRestore();
	}
	
	private void checkRestore()
	{
		if (mBackupPrefs != null)
		{
			//Iterate shared preferences and copy unexisting entries from backup
			Map<String, ?> backupMap = mBackupPrefs.getAll();
			for ( Map.Entry<String, ?> entry : backupMap.entrySet() )
			{
				// Only keys missing locally are copied, so local values win. Each value goes
				// through toString and is stored as a string, so an int 5 becomes "5". save also
				// writes the value back into the mirror file.
				if ( !mPrefs.contains( entry.getKey() ))
				{
					save( entry.getKey(), entry.getValue().toString() );
				}
			}
		}
	}

	public void onCreate( Activity activity, Bundle savedInstanceState, final String backupFile )
	{
		mActivity	   = activity;
		mBackupManager = new BackupManager( mActivity );
		requestRestore( backupFile );
	}
    
	public void onCreate( Activity activity, Bundle savedInstanceState )
	{
		// The name the backup agent is created with, so its file is the one merged.
		onCreate( activity, savedInstanceState, "hydra" );
	}

	public String load(String key)
	{
        Log.v(LOG_TAG, "load " + key);    
		// Returns "" for a missing key. mPrefs is null until onCreate has run.
		return mPrefs.getString( key, "" );
	}

	public void save(String key, String data)
	{
        Log.v(LOG_TAG, "save " + key + " : " + data);
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString( key, data );
		edit.commit();
		// commit writes synchronously, so both files are on disk before dataChanged asks for a
		// backup.
		mBackupPrefs.edit().putString( key, data ).commit();
		mBackupManager.dataChanged();
	}
	
	public void remove(String key)
	{
        Log.v(LOG_TAG, "remove " + key);   
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.remove( key );
		edit.commit();
		mBackupPrefs.edit().remove( key ).commit();
		mBackupManager.dataChanged();
	}
}
