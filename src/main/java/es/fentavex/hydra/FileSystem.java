/*
 * Gives native code paths and file operations under the app's external storage, through static
 * methods that share one Context. Most methods first check that external storage is mounted and
 * return null or false when it is not; getAvailableSpace and unzipFile skip that check. Relative
 * paths resolve against the app's external files directory. unzipFile takes full paths and refuses
 * entries that would land outside its target.
 */
package es.fentavex.hydra;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.ByteArrayBuffer;

public class FileSystem
{
	/**
	 * Must be set through setContext before any method that reads it. Until then it is null.
	 */
	private static Context sContext;

	public static void setContext( Context context )
	{
		sContext = context;
	}
	
	/**
	 * Returns the external files directory without a trailing separator, or null when storage is
	 * not mounted.
	 */
	public static String homeDirectory()
	{
		String homePath = null;
		String state = Environment.getExternalStorageState();

		if( Environment.MEDIA_MOUNTED.equals( state ) )
		{
			File appDataFolder = sContext.getExternalFilesDir( null );
			homePath = appDataFolder.getAbsolutePath();
		}

		return homePath;
	}

	public static String resourcesDirectory()
	{
		return "/";
	}

	public static String tmpDirectory()
	{
		// Same path as cacheDirectory, trailing slash included.
		return cacheDirectory();
	}

	public static String cacheDirectory()
	{
		String cachePath = null;
		String state = Environment.getExternalStorageState();

		if( Environment.MEDIA_MOUNTED.equals( state ) )
		{
			File appDataCache = sContext.getExternalCacheDir();
			// Adds a trailing "/", unlike homeDirectory, so callers can append a file name
			// directly.
			cachePath = appDataCache.getAbsolutePath() + "/";
		}

		return cachePath;
	}

	public static long getAvailableSpace()
	{
		StatFs stat = new StatFs( sContext.getExternalCacheDir().getAbsolutePath() );
		long  AvailableBlocks = stat.getAvailableBlocks();
		long  BlockSize       = stat.getBlockSize();
		// Free bytes on the volume that holds the external cache. For example, 1000 available
		// blocks of 4096 bytes give 4,096,000. Both factors are already long, so the product does
		// not overflow int.
		return AvailableBlocks * BlockSize;
	}

	public static boolean fileExists( String pPath )
	{
		boolean fileExists = false;
		String state = Environment.getExternalStorageState();

		if( Environment.MEDIA_MOUNTED.equals( state ) )
		{
			// pPath is resolved under the external files directory, with or without a leading
			// slash.
			File file = new File( sContext.getExternalFilesDir( null ), pPath );
			fileExists = file.exists();
		}

		return fileExists;
	}
	
	
	public static boolean removeFile( String pPath )
	{
		boolean fileRemoved = false;
		String state = Environment.getExternalStorageState();

		if( Environment.MEDIA_MOUNTED.equals( state ) )
		{
			File file = new File( sContext.getExternalFilesDir( null ), pPath );
			// delete returns false for a missing file or a non-empty directory.
			fileRemoved = file.delete();
		}
		return fileRemoved;
	}
	
	public static boolean createDirectory(String pPath)
	{
		boolean directoryCreated = false;
		String state = Environment.getExternalStorageState();
		if( Environment.MEDIA_MOUNTED.equals( state ) )
		{
			// Joined as a string with no separator added, so pPath needs a leading "/": "/levels"
			// gives ".../files/levels". mkdirs also returns false when the directory already
			// exists.
			File file = new File( sContext.getExternalFilesDir( null ).getAbsolutePath() + pPath);
			directoryCreated = file.mkdirs();
		}
		return directoryCreated;
	}
	
	
	public static boolean downloadToDisk(String pUrl, String pFileName)
	{
		String state = Environment.getExternalStorageState();
		boolean download_ok = false;
		if( Environment.MEDIA_MOUNTED.equals( state ) )
		{
			try
			{
				URL url = new URL(pUrl);
				File file = new File( sContext.getExternalFilesDir( null ), pFileName );
				
				long startTime = System.currentTimeMillis();
				Log.d("FileSystem", "JAVA::downloadToDisk() --> Download begining");
				Log.d("FileSystem", "JAVA::downloadToDisk() --> Download url: " + url + " file name: " + pFileName);
	
				/* Open a connection to that URL. */
				URLConnection ucon = url.openConnection();
				
				/*
				 * Define InputStreams to read from the URLConnection.
				 */
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
	
				/*
				 * Read bytes to the Buffer until there is nothing more to read(-1).
				 */
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				// Reads one byte at a time into a growing in-memory buffer, so the whole body is
				// held in memory before anything is written. The 50 only sets the starting
				// capacity.
				while ((current = bis.read()) != -1)
				{
					baf.append((byte) current);
				}
	
				/* Write the bytes read to the file. */
				FileOutputStream fos = new FileOutputStream(file);	
				fos.write(baf.toByteArray());
				fos.close();
				// Integer division, so 2500 ms logs 2.
				Log.d("FileSystem", "JAVA::downloadToDisk() --> download ready in: "
							+ ((System.currentTimeMillis() - startTime) / 1000)
							+ " sec");
				download_ok = true;
			} catch (MalformedURLException e)
			{
				download_ok = false;
				e.printStackTrace();
			} catch (IOException e)
			{
				download_ok = false;
				e.printStackTrace();
			}
		}

		return download_ok;
	}
	
	public static boolean unzipFile(String file, String directory)
	{
		boolean unZippingOk = false;
		Log.d("FileSystem", "JAVA::unzipFile() --> Unzziping file: "+file+" to directory: "+directory);
		try
		{
			FileInputStream fis = new FileInputStream(file);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry ze;
			int size;
			byte[] buffer = new byte[1024];

			while ((ze = zis.getNextEntry()) != null)
			{
				// zapis do souboru
				String filename = ze.getName();
				// Plain concatenation, so directory must end with a separator: "/data/out/" and
				// "a/b.png" give "/data/out/a/b.png".
				File outFile = new File(directory+filename);
				if (!isInsideDirectory(directory, outFile))
				{
					// Caught below, so extraction stops and false is returned. Entries already
					// written stay on disk.
					throw new IOException("Zip entry outside of target directory: " + filename);
				}
				if (ze.isDirectory())
				{
					outFile.mkdirs();
					continue;
				}
				// Parents are made for files too, because a zip need not list a directory entry
				// before the files inside it.
				outFile.getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(outFile);
				// cteni zipu a zapis
				while ((size = zis.read(buffer)) != -1)
				{
					fout.write(buffer, 0, size);
				}
				fout.close(); 
				zis.closeEntry();
			}
			zis.close();
			unZippingOk = true;
		}catch (IOException e)
		{
			e.printStackTrace();
		}
		return unZippingOk;
	}

	private static boolean isInsideDirectory(String directory, File target) throws IOException
	{
		// Appending "_" and taking the parent gives the canonical target directory: "/data/out/"
		// becomes "/data/out/_", whose parent is "/data/out". Without a trailing separator the
		// parent is one level higher. A null parent returns false.
		File base = new File(directory + "_").getCanonicalFile().getParentFile();
		if (base == null)
		{
			return false;
		}
		String basePath = base.getPath();
		// The separator stops "/data/outer/x" from matching "/data/out". An entry like "../x"
		// canonicalises to "/data/x" and is rejected.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return target.getCanonicalPath().startsWith(prefix);
	}

}
