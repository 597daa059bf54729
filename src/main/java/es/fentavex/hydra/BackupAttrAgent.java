/*
 * Backs up one SharedPreferences file through the platform backup service. onCreate registers a
 * helper for the file named mName plus ".backup", under the key mName. The backup and restore
 * callbacks log a line and then hand off to BackupAgentHelper, which runs the registered helper.
 */
package es.fentavex.hydra;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

public class BackupAttrAgent extends BackupAgentHelper
{
    private static final String		LOG_TAG		        = "Hydra BackupAttr Agent"; 
	private static final String		BACKUP_FILE_SUFFIX	= ".backup";
    private String                      mName;
    
    public BackupAttrAgent(String name)
    {
        super();
        mName = name;
    }
    
    public BackupAttrAgent()
    {
        // The platform creates backup agents through the no-argument constructor, so it always
        // uses "hydra" and backs up "hydra.backup".
        this("hydra");
    }

	@Override
	public void onCreate()
	{
		Log.v(LOG_TAG, "onCreate");        
		try
		{
			super.onCreate();
			// "hydra.backup" is the file BackupAttrController mirrors into by default. If anything
			// in this block throws, the exception is dropped and no helper is registered.
			SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper( this, mName + BACKUP_FILE_SUFFIX );
			addHelper( mName, helper );
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onBackup( ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState )
	{
		Log.v(LOG_TAG, "onBackup");
		try
		{
			super.onBackup( oldState, data, newState );
		}
		catch (IOException e)
		{
		}
	}

	@Override
	public void onRestore( BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState )
	{
		Log.v(LOG_TAG, "onRestore");        
		try
		{
			super.onRestore( data, appVersionCode, newState );
		}
		catch (IOException e)
		{
	    }
	}
}
