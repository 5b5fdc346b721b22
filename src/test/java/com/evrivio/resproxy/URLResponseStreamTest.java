/*
 * Checks that a URLResponseStream holds back its reads until a callback says where the content
 * lives, then streams either a bundled asset or a plain file. An error callback, or an asset URL
 * naming nothing, instead fails the read with FileNotFoundException. readAll runs the blocking
 * read on another thread, so the test thread stays free to deliver the callback while the read
 * waits.
 */
package com.evrivio.resproxy;

import static org.junit.Assert.*;

import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class URLResponseStreamTest {
    private final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();

    /**
     * Runs readAllBytes on the common pool and decodes the bytes as UTF-8. Any exception becomes
     * its simple class name, so a test can compare a failure as a plain string.
     */
    private static CompletableFuture<String> readAll(URLResponseStream stream) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return e.getClass().getSimpleName();
            }
        });
    }

    @Test
    public void readWaitsForAnAssetOrFile() throws Exception {
        URLResponseStream asset = new URLResponseStream(assets, "www/index.html");
        CompletableFuture<String> read = readAll(asset);
        // The 100 ms pause lets the background read start; the future still being undone then
        // shows the read is blocked waiting for onSuccessFile.
        Thread.sleep(100);
        assertFalse("a read waits for the callback", read.isDone());
        // An android_asset URL is read from the app's assets, here the bundled www/index.html.
        asset.onSuccessFile("file:///android_asset/www/index.html");
        assertTrue(read.get(5, TimeUnit.SECONDS).contains("<html>"));

        File file = File.createTempFile("res", ".txt");
        Files.write(file.toPath(), "cached".getBytes(StandardCharsets.UTF_8));
        URLResponseStream cached = new URLResponseStream(assets, "res.txt");
        // Here the callback comes before any read, so the read must not wait; a plain path reads
        // the temp file, giving "cached".
        cached.onSuccessFile(file.getPath());
        assertEquals("cached", readAll(cached).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void errorOrMissingFileFailsTheRead() throws Exception {
        URLResponseStream failed = new URLResponseStream(assets, "a.png");
        CompletableFuture<String> read = readAll(failed);
        // An error code such as 404 wakes the waiting read with FileNotFoundException.
        failed.onError(404);
        assertEquals(FileNotFoundException.class.getSimpleName(), read.get(5, TimeUnit.SECONDS));

        URLResponseStream missing = new URLResponseStream(assets, "b.png");
        // An asset URL naming an asset that does not exist fails the read the same way as an error
        // callback.
        missing.onSuccessFile("file:///android_asset/no/such.png");
        assertEquals(FileNotFoundException.class.getSimpleName(), readAll(missing).get(5, TimeUnit.SECONDS));
    }
}
