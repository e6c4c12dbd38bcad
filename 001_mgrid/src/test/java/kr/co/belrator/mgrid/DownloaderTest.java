/*
 * Checks Downloader against a local HTTP server that serves a fixed 100000-byte file at /a.bin.
 * Each test gets a new server on a free loopback port, started before the test and stopped after
 * it. The tests cover one instance per key, block reads, pause, resume and stop, and number
 * decoding for both code enums. They read the download state from the first field of getDownInfo.
 */
package kr.co.belrator.mgrid;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Random;
import kr.co.belrator.mgrid.Downloader.StartCode;
import kr.co.belrator.mgrid.Downloader.StateCode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	/**
	 * Filled from Random(1), so every run serves the same 100000 bytes, and the handler sends that
	 * length as the response size.
	 */
	private final byte[] file = new byte[100000];
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		new Random(1).nextBytes(file);
		// Port 0 lets the system pick a free port, which the tests read back through
		// server.getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/a.bin", ex -> {
			ex.sendResponseHeaders(200, file.length);
			ex.getResponseBody().write(file);
			ex.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static StateCode state(Downloader d) {
		// getDownInfo reads as state|bytes (for example "3|100000"), so the part before the pipe
		// is parsed as an int and mapped to a StateCode.
		return StateCode.valueOfNum(Integer.parseInt(d.getDownInfo().split("\\|")[0]));
	}

	@Test
	public void oneDownloaderPerKey() {
		assertSame(Downloader.getInstance("a"), Downloader.getInstance("a"));
		assertNotSame(Downloader.getInstance("a"), Downloader.getInstance("b"));
	}

	@Test
	public void downloadsFileInBlocks() throws Exception {
		// Each test uses its own key, so tests don't share a Downloader.
		Downloader d = Downloader.getInstance("file");
		assertEquals("0", d.startDownload(server.getAddress().getPort(), "a.bin"));
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		// Blocks are read while the state is Sending; once it changes, the collected bytes must
		// match the file and the info must read 3 with the full length.
		while (state(d) == StateCode.Sending) {
			got.write(d.readBlock(4096));
		}
		assertArrayEquals(file, got.toByteArray());
		assertEquals("3|" + file.length, d.getDownInfo());
	}

	@Test
	public void pausesResumesAndStops() {
		Downloader d = Downloader.getInstance("pause");
		assertEquals("0", d.startDownload(server.getAddress().getPort(), "a.bin"));
		assertEquals(0, d.pauseDownload());
		// While paused, readBlock returns an empty array rather than blocking.
		assertEquals(0, d.readBlock(4096).length);
		assertEquals(0, d.resumeDownload());
		assertTrue(d.readBlock(4096).length > 0);
		assertEquals(0, d.stopDownload());
		assertEquals(StateCode.Abort, state(d));
		// Stopping a download that is already stopped returns -1 instead of 0.
		assertEquals(-1, d.stopDownload());
	}

	@Test
	public void decodesNumbers() {
		assertEquals(StateCode.ErrorNetwork, StateCode.valueOfNum(6));
		// Numbers that match no code, such as 42, decode to UnKnown rather than failing.
		assertEquals(StateCode.UnKnown, StateCode.valueOfNum(42));
		assertEquals(StartCode.ErrWorking, StartCode.valueOfNum(-6));
		assertEquals(StartCode.UnKnown, StartCode.valueOfNum(42));
		assertTrue(StateCode.Ready.equals(StartCode.Ok));
		assertFalse(StateCode.Abort.equals(StartCode.Ok));
	}
}
