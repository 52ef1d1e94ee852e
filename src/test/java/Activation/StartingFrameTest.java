package Activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import code.MainFrame;
import code.Main_Frame;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.LicenseServerStandIn;

/** The licence gates of both tools against the refusing activation-server stand-in. */
class StartingFrameTest {
	LicenseServerStandIn server;

	@BeforeEach
	void start() throws Exception {
		server = new LicenseServerStandIn(0);
		MainFrame.isDemo = true;
		Main_Frame.demo = true;
	}

	@AfterEach
	void stop() throws Exception {
		server.close();
		// Disposal runs on the event thread and is waited for, so frames opened by openMain are
		// gone before the next test.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Frame.getFrames()).forEach(Frame::dispose));
	}

	@Test
	void refusedActivationLeavesTheBatesToolInDemo() throws Exception {
		StartingFrame gate = new StartingFrame(AllData.messageboxtitle, server.url(), AllData.buyurl, AllData.Lictype, "demo");
		File licence = StartingFrame.licenceFile(AllData.messageboxtitle);
		// Deleted first so the later check proves activate wrote no licence file.
		licence.delete();
		assertFalse(gate.activate("ORDER-1", "KEY-1"));
		assertEquals("13", gate.lastReply);
		assertTrue(server.queries().get(0).contains("order_no=ORDER-1"));
		// Queries are recorded in order: index 0 is this activation with type=1, and index 1 below
		// is the start-up check with type=3.
		assertTrue(server.queries().get(0).endsWith("type=1"));
		assertFalse(licence.exists());
		assertTrue(MainFrame.isDemo);

		// A saved licence counts only when the server confirms it.
		licence.getParentFile().mkdirs();
		// A saved order, key and third line give licensedAtStart a licence to re-check with the
		// server.
		Files.write(licence.toPath(), Arrays.asList("ORDER-1", "KEY-1", "3"));
		assertFalse(gate.licensedAtStart());
		assertTrue(server.queries().get(1).endsWith("type=3"));
		licence.delete();

		// openMain builds Swing frames, so it runs on the event thread.
		SwingUtilities.invokeAndWait(() -> gate.openMain(true, "Evaluation Copy"));
		assertTrue(MainFrame.isDemo);
		assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof MainFrame && f.isVisible()));
	}

	@Test
	void refusedActivationLeavesTheMergeToolInDemo() throws Exception {
		String named = All_Data.ToolUri;
		All_Data.ToolUri = server.url();
		try {
			Starting_Frame gate = new Starting_Frame();
			assertFalse(gate.activate("ORDER-2", "KEY-2"));
			assertEquals("13", gate.lastReply);
			// A single query shows the refused activation sent nothing further.
			assertEquals(1, server.queries().size());
			assertTrue(Main_Frame.demo);
		} finally {
			All_Data.ToolUri = named;
		}
	}
}
