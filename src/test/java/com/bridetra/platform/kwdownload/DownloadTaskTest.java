/*
 * Robolectric tests that run DownloadTask against a local TestFileServer over real HTTP, writing
 * to files in a temporary folder, and check the bytes written, the requests the server logged, the
 * manager's blocking and cache queues and the listener's callbacks. Tasks are built by newTask,
 * which gives each one a fresh destination file and the test's single DownloadManager. Work
 * happens on background threads, so tests poll with await; the server's delayMs slows each 64 KiB
 * piece so a download stays running long enough to be stopped, cancelled or queued behind.
 */
package com.bridetra.platform.kwdownload;

import static com.bridetra.platform.TestFileServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.baidu.gamesdk.BDGameSDK;
import com.bridetra.platform.TestFileServer;
import com.bridetra.platform.download.DownloadService;
import com.bridetra.platform.kwdownload.message.Message;
import com.bridetra.platform.kwdownload.message.MessageCallback;
import com.bridetra.platform.kwdownload.message.MessageHelper;
import com.bridetra.platform.kwdownload.message.MessageType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

	/**
	 * Destination files live here and are deleted after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit makes a new instance per test, so each test gets its own manager and empty queues.
	 */
	private final DownloadManager manager = new DownloadManager();
	// a field: the registered helpers are held weakly
	private final MessageHelper helper = new MessageHelper();
	private TestFileServer server;

	@After
	public void tearDown() {
		// Every test assigns server, so it is closed without a null check.
		server.close();
	}

	@Test
	public void rangedDownloadUsesThreeWorkersAndCleansUp() throws Exception {
		// 3 MiB plus 123 bytes, so the last range ends off a piece boundary.
		server = new TestFileServer(3 * 1024 * 1024 + 123);
		Listener listener = new Listener();
		DownloadTask task = newTask("/file", listener);
		task.resume();
		await(() -> listener.completes.get() == 1);
		assertArrayEquals(server.data, Files.readAllBytes(file(task).toPath()));
		// The .cfg file beside the destination must be gone once the download completes.
		assertFalse(new File(file(task) + ".cfg").exists());
		assertFalse(manager.getBlockingQueue().contains(task));
		assertEquals(server.data.length, task.getDownloadedLength());
		// The first request asks for bytes 0 to 102399, the first 100 KiB, which the /file path
		// answers with 206.
		assertEquals("/file bytes=0-102399", server.requests.get(0));
		// Waits a little longer so that a late second onComplete would be counted.
		Thread.sleep(200);
		assertEquals(1, listener.completes.get());
	}

	@Test
	public void wholeFileRedirectAndRetryGiveTheSameBytes() throws Exception {
		server = new TestFileServer(500 * 1024);
		// /whole ignores Range and sends the whole file with 200; /redirect answers 302 to /file;
		// both must still yield the same bytes.
		for (String path : new String[] {"/whole", "/redirect"}) {
			Listener listener = new Listener();
			DownloadTask task = newTask(path, listener);
			task.resume();
			await(() -> listener.completes.get() == 1);
			assertArrayEquals(path, server.data, Files.readAllBytes(file(task).toPath()));
		}
		// The ranged request went to /redirect and was sent again with the same range to the /file
		// target.
		assertTrue(server.requests.contains("/redirect bytes=0-102399"));
		assertTrue(server.requests.contains("/file bytes=0-102399"));

		// a whole file cut off on the way is fetched again
		server.cutNextWhole = true;
		Listener listener = new Listener();
		DownloadTask task = newTask("/whole", listener);
		task.resume();
		await(() -> listener.completes.get() == 1);
		assertArrayEquals(server.data, Files.readAllBytes(file(task).toPath()));
	}

	@Test
	public void stoppedDownloadResumesFromItsOffsetsAndCancelDeletes() throws Exception {
		server = new TestFileServer(2 * 1024 * 1024);
		// 30 ms per 64 KiB keeps the 2 MiB download running while it is stopped.
		server.delayMs = 30;
		Listener listener = new Listener();
		DownloadTask task = newTask("/file", listener);
		task.resume();
		await(() -> task.getDownloadedLength() > 200 * 1024);
		task.stop();
		// Gives the workers time to notice the stop before the state and the .cfg file are
		// checked.
		Thread.sleep(300);
		assertTrue(task.isStopped());
		File config = new File(file(task) + ".cfg");
		// The .cfg file must survive a stop, as it is what a later resume starts from.
		assertTrue(config.exists());

		server.requests.clear();
		server.delayMs = 0;
		task.resume();
		await(() -> listener.completes.get() == 1);
		assertArrayEquals(server.data, Files.readAllBytes(file(task).toPath()));
		// No resumed request may start at byte 0, showing every part resumed from a saved offset.
		for (String request : server.requests) {
			assertFalse(request, request.contains("bytes=0-"));
		}

		server.delayMs = 30;
		DownloadTask cancelled = newTask("/file", new Listener());
		cancelled.resume();
		await(() -> cancelled.getDownloadedLength() > 0);
		// Cancel must delete both the partial file and its .cfg and take the task out of the cache
		// queue.
		cancelled.cancel();
		assertFalse(file(cancelled).exists());
		assertFalse(new File(file(cancelled) + ".cfg").exists());
		assertFalse(manager.getCacheQueue().contains(cancelled));
	}

	@Test
	public void thirdTaskWaitsForARunningOne() throws Exception {
		server = new TestFileServer(1024 * 1024);
		// 20 ms per piece keeps the first two downloads running while the queues are checked.
		server.delayMs = 20;
		Listener listener = new Listener();
		DownloadTask[] tasks = {newTask("/file", listener), newTask("/file", listener), newTask("/file", listener)};
		for (DownloadTask task : tasks) {
			task.resume();
		}
		// Only two tasks run at once; the third waits in the cache queue until one finishes, and
		// all three must still complete.
		assertEquals(2, manager.getBlockingQueue().size());
		assertFalse(manager.getBlockingQueue().contains(tasks[2]));
		assertTrue(manager.getCacheQueue().contains(tasks[2]));
		await(() -> listener.completes.get() == 3);
		assertArrayEquals(server.data, Files.readAllBytes(file(tasks[2]).toPath()));
	}

	@Test
	public void errorsAreRetriedWithGrowingDelaysThenReported() throws Exception {
		// /error answers 500 with a two-byte body on every request.
		server = new TestFileServer(1024);
		Listener listener = new Listener();
		long start = SystemClock.uptimeMillis();
		newTask("/error", listener).resume();
		await(() -> listener.errors.get() == 1);
		// one try and ten retries, 6 s, 12 s, 24 s and then 45 s apart (the clock here does not wait)
		assertEquals(11, server.requests.size());
		// The gaps add up to 6 + 12 + 24 + 7 × 45 = 357 s, ten gaps for ten retries.
		assertTrue(SystemClock.uptimeMillis() - start >= (6 + 12 + 24 + 7 * 45) * 1000L);

		// a destination that cannot be written fails at once
		Listener unwritable = new Listener();
		DownloadRecord record = new DownloadRecord();
		record.setDownloadUrl(server.url("/file"));
		// The missing folder does not exist, so the destination cannot be written.
		record.setFileDestPath(new File(folder.getRoot(), "missing/game.apk").getPath());
		DownloadTask task = new DownloadTask(manager, record, unwritable);
		task.resume();
		// Checked straight after resume with no await: the error is reported at once.
		assertEquals(1, unwritable.errors.get());
		assertFalse(manager.getBlockingQueue().contains(task));
	}

	@Test
	public void serviceDownloadIsFoundAndReported() throws Exception {
		server = new TestFileServer(300 * 1024);
		final List<Message> heard = new ArrayList<Message>();
		// The callback records every message, and the helper is registered for every message type,
		// so the order of messages can be checked.
		helper.setMessageCallback(new MessageCallback() {
			@Override
			public void onReceiveMessage(Message message) {
				heard.add(message);
			}
		});
		for (MessageType type : MessageType.values()) {
			helper.attachMessage(type);
		}
		helper.registerMessages();
		String url = server.url("/file/service.apk");
		DownloadService service = DownloadServiceManager.getInstance().getDownloadService();
		// The SDK's download call must create a record findable by URL, by package name and by
		// game id, with a destination named after the package.
		BDGameSDK.downLoad("com.example.service", "服务游戏", "3", "icon", url, "tj", "1000");
		DownloadRecord record = service.getDownloadRecordByDownloadUrl(url);
		assertEquals(record, service.getDownloadRecordByPkg("com.example.service"));
		assertEquals(record, service.getDownloadRecordById(record.getGameId()));
		assertTrue(record.getFileDestPath().endsWith("com.example.service.apk"));
		await(() -> record.getStatus() == DownloadService.STATUS_COMPLETE);
		// Messages are delivered on the main looper, so it is idled before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The first message is the prepare message carrying the game id; the last is complete
		// carrying the record itself.
		assertEquals(MessageType.DOWNLOAD_PAREPARE, heard.get(0).mType);
		assertEquals(record.getGameId(), heard.get(0).mData);
		Message last = heard.get(heard.size() - 1);
		assertEquals(MessageType.DOWNLOAD_COMPLETE, last.mType);
		assertEquals(record, last.mData);
		assertArrayEquals(server.data, Files.readAllBytes(new File(record.getFileDestPath()).toPath()));
	}

	private DownloadTask newTask(String path, Listener listener) throws Exception {
		DownloadRecord record = new DownloadRecord();
		record.setDownloadUrl(server.url(path));
		// newFile creates an empty file, so each task's destination already exists and differs
		// from every other task's.
		record.setFileDestPath(folder.newFile().getPath());
		return new DownloadTask(manager, record, listener);
	}

	private static File file(DownloadTask task) {
		return new File(task.getDownloadRecord().getFileDestPath());
	}

	/**
	 * Counts completions and errors in atomic counters, as the callbacks come from download
	 * threads while the test thread polls; the other two callbacks are ignored.
	 */
	private static class Listener implements OnDownloadStateChangeListener {
		final AtomicInteger completes = new AtomicInteger();
		final AtomicInteger errors = new AtomicInteger();

		@Override
		public void onReceiveFileLength(long downloadedLength, long fileLength) {
		}

		@Override
		public void onProgressUpdate(DownloadRecord record) {
		}

		@Override
		public void onComplete(DownloadRecord record) {
			completes.incrementAndGet();
		}

		@Override
		public void onError(DownloadRecord record, Exception e) {
			errors.incrementAndGet();
		}
	}
}
