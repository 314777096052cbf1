/*
 * Runs each image source's real class against a server process started from stubs/ with the
 * running JVM's own java launcher. The server serves a folder holding one sample image copied from
 * the app's resources. The local-folder test talks to the server directly. The Unsplash and Reddit
 * tests first copy system properties from the server's "listening" line into this JVM. Each test
 * keeps its process in stub, so the @After hook destroys it even when an assertion fails.
 */
package com.evtavio.wallpaperswitcher.data.source

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.evtavio.wallpaperswitcher.R
import com.evtavio.wallpaperswitcher.data.source.local.LocalFolderSource
import com.evtavio.wallpaperswitcher.data.source.local.LocalSourceStatus
import com.evtavio.wallpaperswitcher.data.source.reddit.RedditSource
import com.evtavio.wallpaperswitcher.data.source.unsplash.UnsplashSource
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A folder with one image for the stubs to serve. */
internal fun stubImageFolder(context: Context) = File(context.cacheDir, "stub-images").apply {
    // mkdirs does nothing when the folder already exists, but the sample is copied again on every
    // call.
    mkdirs()
    context.resources.openRawResource(R.drawable.m1_sample_wallpaper).use { input ->
        File(this, "sample.png").outputStream().use { input.copyTo(it) }
    }
}

/** Starts a stub as the README says and returns it with the line where it says it listens. */
internal fun startStub(name: String, vararg args: String): Pair<Process, String> {
    val java = File(System.getProperty("java.home"), "bin/java").path
    // Error output is merged into standard output, so the listening line is found whichever stream
    // prints it.
    val process = ProcessBuilder(listOf(java, "stubs/$name.java") + args).redirectErrorStream(true).start()
    // Blocks until a line containing "listening" appears; if the process ends first, first throws
    // NoSuchElementException.
    return process to process.inputStream.bufferedReader().lineSequence().first { it.contains("listening") }
}

/**
 * Binding port 0 makes the OS choose a free port; the socket is closed again so the server process
 * can bind that port.
 */
internal fun freePort() = ServerSocket(0).use { it.localPort }

/** Each image source through its real class against its stand-in in stubs/. */
@RunWith(RobolectricTestRunner::class)
class SourcesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val folder = stubImageFolder(context)
    private var stub: Process? = null

    @After
    fun stopStub() {
        stub?.destroy()
    }

    @Test
    fun localFolderRefusesABadTokenAndDownloads() = runBlocking {
        val port = freePort()
        stub = startStub("LocalFolderServer", folder.path, port.toString(), "secret").first
        val source = LocalFolderSource("http://127.0.0.1:$port/", "secret")

        assertEquals(
            LocalSourceStatus.Failure("jeton refusé par le serveur (401)"),
            LocalFolderSource("http://127.0.0.1:$port", "wrong").health(),
        )
        // The served folder holds one file, so the manifest must have exactly one item, or
        // single() throws.
        val image = source.manifest(folder = null).items.single()
        val target = File(context.cacheDir, image.fileName)
        // download returns the number of bytes it wrote, which is compared with the sample file's
        // size.
        assertEquals(File(folder, "sample.png").length(), source.download(image, target))
    }

    /** Points this JVM's https calls at the remote stub as the line it prints says. */
    private fun startRemoteStub(vararg args: String) {
        val (process, line) = startStub("RemoteApiStub", folder.path, freePort().toString(), *args)
        stub = process
        // Every -Dkey=value pair in the line becomes a system property, and it stays set for any
        // later test in the same JVM.
        Regex("-D([^= ]+)=(\\S+)").findAll(line).forEach { System.setProperty(it.groupValues[1], it.groupValues[2]) }
    }

    @Test
    fun unsplashDownloadsAndReportsRefusedKeyAndQuota() = runBlocking {
        // On this key the first discover succeeds, and the second is expected to fail with the
        // quota message.
        startRemoteStub("good-key", "1")
        val source = UnsplashSource("good-key", client = OkHttpClient())
        val candidate = source.discover().single()
        assertEquals(File(folder, "sample.png").length(), source.download(candidate, File(context.cacheDir, candidate.fileName)))

        val quota = runCatching { source.discover() }.exceptionOrNull()
        assertEquals("quota Unsplash atteint, nouvelle tentative plus tard", quota?.message)
        val refused = runCatching { UnsplashSource("bad-key", client = OkHttpClient()).discover() }.exceptionOrNull()
        assertEquals("clé Unsplash refusée (HTTP 401)", refused?.message)
    }

    @Test
    fun redditListsAndDownloadsImagePosts() = runBlocking {
        startRemoteStub("unused-key")
        val source = RedditSource(listOf("wallpapers", "earthporn"), "top", "week", OkHttpClient())
        val candidate = source.discover().single()
        // The expected permalink joins both subreddits with "+" in a single path.
        assertTrue(candidate.permalink!!.startsWith("https://www.reddit.com/r/wallpapers+earthporn/"))
        assertEquals(File(folder, "sample.png").length(), source.download(candidate, File(context.cacheDir, candidate.fileName)))
    }
}
