/*
 * Exercises FileSystem's static helpers under Robolectric against the activity from Engine.start,
 * which the @Before step recreates for each test. It checks the directory lookups and available
 * space while external storage is mounted, and their null or false results once it is unmounted.
 * It checks directory creation, file lookup and removal by relative paths under the external files
 * directory. It checks that a download writes the HTTP body from a local server or returns false.
 * It checks that unzipping extracts files and folders but refuses an entry that would land outside
 * the target directory.
 */
package es.fentavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import es.fentavex.Engine;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FileSystemTest {
    private Activity activity;

    @Before
    public void start() throws Exception {
        // Engine.start yields an activity controller, and get() gives the activity whose external
        // directories the assertions compare against.
        activity = Engine.start().get();
    }

    @Test
    public void directoriesAreTheAppsExternalOnesWhileMounted() {
        // The cache path is expected with a trailing slash while the home directory is expected
        // without one, so the slash is appended here.
        String cache = activity.getExternalCacheDir().getAbsolutePath() + "/";
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), FileSystem.homeDirectory());
        assertEquals(cache, FileSystem.cacheDirectory());
        assertEquals(cache, FileSystem.tmpDirectory());
        assertEquals("/", FileSystem.resourcesDirectory());
        // Registers 100 total, 20 free and 10 available blocks for the cache directory; available
        // space must be the available count times BLOCK_SIZE, so 10 blocks, not the 20 free ones.
        ShadowStatFs.registerStats(activity.getExternalCacheDir(), 100, 20, 10);
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, FileSystem.getAvailableSpace());

        // After the storage state turns unmounted, both directory lookups return null and creating
        // a directory reports false.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(FileSystem.homeDirectory());
        assertNull(FileSystem.cacheDirectory());
        assertFalse(FileSystem.createDirectory("/saves"));
    }

    @Test
    public void filesAreCreatedFoundAndRemovedUnderTheFilesDirectory() throws Exception {
        assertTrue(FileSystem.createDirectory("/saves"));
        // Creating a directory that already exists returns false, which covers the duplicate case.
        assertFalse(FileSystem.createDirectory("/saves"));
        // The file is written with java.nio under the external files directory, so the relative
        // "saves/slot1" given to fileExists and removeFile must resolve against that directory.
        Files.write(new File(activity.getExternalFilesDir(null), "saves/slot1").toPath(), new byte[] {1});
        assertTrue(FileSystem.fileExists("saves/slot1"));
        assertTrue(FileSystem.removeFile("saves/slot1"));
        assertFalse(FileSystem.fileExists("saves/slot1"));
        // Removing a file that is already gone returns false rather than throwing.
        assertFalse(FileSystem.removeFile("saves/slot1"));
    }

    @Test
    public void downloadWritesTheBodyOrFails() throws Exception {
        // Binding to port 0 lets the system pick a free port, which is read back from getAddress
        // to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/level.bin", exchange -> {
            byte[] body = "level data".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/level.bin";
        assertTrue(FileSystem.downloadToDisk(url, "level.bin"));
        // Stopping the server here makes the later download of the same URL fail, covering a
        // network failure besides the malformed "no url" case.
        server.stop(0);
        assertEquals("level data", new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "level.bin").toPath())));
        assertFalse(FileSystem.downloadToDisk("no url", "x"));
        assertFalse(FileSystem.downloadToDisk(url, "x"));
    }

    /**
     * Builds a zip in the app cache directory whose file entries hold their own names as content,
     * so each extracted file can be checked by reading it back; names ending in "/" become
     * directory entries with no data.
     */
    private String zip(String... entries) throws Exception {
        File zip = File.createTempFile("pack", ".zip", activity.getCacheDir());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/")) {
                    out.write(entry.getBytes());
                }
            }
        }
        return zip.getPath();
    }

    @Test
    public void unzipExtractsEntriesAndFoldersButNoneOutsideTheDirectory() throws Exception {
        File dir = new File(FileSystem.homeDirectory(), "out");
        // The destination is passed with a trailing slash; "sounds/s1.ogg" has no folder entry of
        // its own, so extraction must create its parent directory.
        assertTrue(FileSystem.unzipFile(zip("a.txt", "levels/", "levels/l1.map", "sounds/s1.ogg"), dir.getPath() + "/"));
        assertEquals("a.txt", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));
        assertTrue(new File(dir, "levels").isDirectory());
        assertEquals("levels/l1.map", new String(Files.readAllBytes(new File(dir, "levels/l1.map").toPath())));
        assertEquals("sounds/s1.ogg", new String(Files.readAllBytes(new File(dir, "sounds/s1.ogg").toPath())));
        // The entry "../evil.txt" would resolve beside "out" in the home directory; unzip must
        // return false and leave no such file there.
        assertFalse(FileSystem.unzipFile(zip("../evil.txt"), dir.getPath() + "/"));
        assertFalse(new File(FileSystem.homeDirectory(), "evil.txt").exists());
    }
}
