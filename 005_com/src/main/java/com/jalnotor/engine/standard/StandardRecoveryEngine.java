/*
 * Opens a PST/OST mailbox file for the standard recovery path and reports what happened in a
 * RecoveryContext wrapped in a PstMountResult. Inputs that are missing, shorter than 512 bytes, or
 * recognised as another file type return early in DEEP mode. Otherwise the four-byte header
 * signature is checked, the footer is validated, and a padded or reconstructed working file may be
 * produced. Aspose is tried first and libpst second. The header result chooses the Aspose route: a
 * direct open, a temporary in-place patch for files of 1 GB or more, or an in-memory patched
 * channel. Files of 10 GB or more skip the heavy steps and stop after the first mount failures.
 */
package com.jalnotor.engine.standard;

import com.aspose.email.FolderInfo;
import com.aspose.email.PersonalStorage;
import com.pff.PSTFile;
import com.pff.PSTFolder;
import com.jalnotor.engine.PstMountResult;
import com.jalnotor.engine.RecoveryContext;
import com.jalnotor.engine.RecoveryMode;
import com.quaderix.util.PstFooterValidator;
import com.quaderix.util.PstHeaderRepairUtil;
import com.quaderix.util.PstLowLevelBinaryReconstructor;
import com.quaderix.util.VirtualPstChannel;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;

public final class StandardRecoveryEngine {

	/**
	 * Callback for step messages paired with a fraction of overall progress. In open the values
	 * run from 0.10 to 0.44 on mount paths, 0.0 on early rejection and 1.0 only on the
	 * heavily-corrupted outcome; anything it throws is swallowed by notifyProgress.
	 */
	public interface StandardOpenProgressListener {
		void onProgress(String message, double progress);
	}

	/**
	 * Binary gigabyte, 1,073,741,824 bytes, so the fast-open limit below is 10,737,418,240 bytes.
	 */
	private static final long GB = 1024L * 1024L * 1024L;
	private static final long LARGE_PST_FAST_OPEN_LIMIT = 10L * GB;

	/**
	 * Corrupt-header files at or above 1,073,741,824 bytes are patched in place on disk instead of
	 * being streamed through fromStream.
	 */
	private static final long LARGE_FILE_INPLACE_PATCH_THRESHOLD = 1L * GB;

	/**
	 * Only static entry points exist, so instantiation is blocked.
	 */
	private StandardRecoveryEngine() { }

	public static PstMountResult open(File pst) {
		// With no early stop and no listener, a small file that fails both mounts ends in the
		// heavily-corrupted branch.
		return open(pst, false, null);
	}

	public static PstMountResult open(File pst, boolean stopAfterInitialAsposeLibpstFailure) {
		return open(pst, stopAfterInitialAsposeLibpstFailure, null);
	}

	/**
	 * Each return path builds a new PstMountResult from the same context, so callers read the
	 * outcome from the engine name, the mounted flag, the recovery mode and the log lines, not
	 * from an exception.
	 */
	public static PstMountResult open(File pst, boolean stopAfterInitialAsposeLibpstFailure, StandardOpenProgressListener progressListener) {
		// The context is created before the null check, so it receives the raw argument even when
		// it is null.
		RecoveryContext context = new RecoveryContext(pst);

		if (pst == null || !pst.exists()) {
			context.setRecoveryMode(RecoveryMode.DEEP);
			context.setMountedEngine("RAW");
			context.setMountedSuccessfully(false);
			context.addLog("=================================================");
			context.addLog("STANDARD MODE: input file missing.");
			context.addLog("Switching directly to DEEP mode.");
			context.addLog("=================================================");
			notifyProgress(progressListener, "Input PST file missing.", 0.00);
			return new PstMountResult(context);
		}

		// Files smaller than one 512-byte sector cannot be mounted; skip all
		// mount attempts.
		if (pst.length() < 512) {
			context.setRecoveryMode(RecoveryMode.DEEP);
			context.setMountedEngine("RAW");
			context.setMountedSuccessfully(false);
			context.addLog("=================================================");
			context.addLog("STANDARD MODE: file smaller than 512 bytes.");
			context.addLog("Mount impossible. Scanner-only / DEEP mode required.");
			context.addLog("=================================================");
			notifyProgress(progressListener, "PST file is too small to mount.", 0.00);
			return new PstMountResult(context);
		}

		// Starts as the input file and may be replaced, first by a padded copy and then by a
		// reconstructed file; the mount attempts use whichever file is current at that point.
		File workingFile = pst;
		boolean largePstFastOpen = isLargePst(pst);

		context.addLog("=================================================");
		context.addLog("STANDARD OPEN PIPELINE STARTED");
		context.addLog("Input file: " + pst.getAbsolutePath());
		context.addLog("File size : " + PstHeaderRepairUtil.formatBytes(pst.length()));
		context.addLog("=================================================");

		if (largePstFastOpen) {
			context.addLog("STANDARD MODE: large PST/OST detected (" + pst.length() + " bytes).");
			context.addLog("STANDARD MODE: fast-open enabled. Heavy reconstruction/copy steps will be skipped.");
			notifyProgress(progressListener, "Large PST/OST detected. Fast opening mailbox structure...", 0.10);
		} else {
			notifyProgress(progressListener, "Opening PST/OST structure...", 0.10);
		}

		notifyProgress(progressListener, "Checking PST/OST header integrity...", 0.12);
		// Decided once from the input's first bytes and not recomputed after padding or
		// reconstruction, so it picks the Aspose route for the final working file.
		boolean headerNeedsRepair = false; // true when !BDN patch is needed at open time
		try {
			try (RandomAccessFile raf = new RandomAccessFile(workingFile, "r")) {
				byte[] sig = new byte[4];
				raf.readFully(sig);
				// The string has exactly four characters, so startsWith here amounts to equality
				// with the PST signature.
				String magic = new String(sig, StandardCharsets.US_ASCII);
				if (magic.startsWith("!BDN")) {
					context.addLog("STANDARD MODE: PST header already valid (!BDN).");
				} else {
					headerNeedsRepair = true;
					context.addLog("STANDARD MODE: PST/OST header signature invalid — "
							+ String.format("0x%02X 0x%02X 0x%02X 0x%02X",
									sig[0] & 0xFF, sig[1] & 0xFF, sig[2] & 0xFF, sig[3] & 0xFF)
							+ ". Will apply virtual in-memory patch for Aspose (no disk copy created).");
					// Marks the header as patched before any patch is applied; the early-stop log
					// later uses this flag to describe the header state.
					context.setHeaderPatched(true);

					// If the file magic suggests it is NOT a PST (e.g. a renamed
					// file with a wrong .pst extension), skip all mount attempts
					// to prevent the UI from hanging.
					if (VirtualPstChannel.isLikelyNotRealPst(workingFile)) {
						context.setMountedEngine("RAW");
						context.setMountedSuccessfully(false);
						context.setRecoveryMode(RecoveryMode.DEEP);
						context.addLog("=================================================");
						context.addLog("STANDARD MODE: file magic matches a known non-PST format.");
						context.addLog("STANDARD MODE: this file is NOT a PST — it may have been");
						context.addLog("STANDARD MODE: renamed or have a wrong .pst extension.");
						context.addLog("STANDARD MODE: all mount attempts skipped to prevent UI hang.");
						context.addLog("NOT_A_PST_FILE");
						context.addLog("=================================================");
						notifyProgress(progressListener, "File does not appear to be a PST file (wrong file type).", 0.0);
						return new PstMountResult(context);
					}
				}
			}
		} catch (Exception ex) {
			// A failed read leaves headerNeedsRepair false, so the pipeline continues as if the
			// header were valid.
			context.addLog("STANDARD MODE: header check failed -> " + ex.getMessage());
		}

		notifyProgress(progressListener, "Checking PST footer...", 0.28);
		try {
			context.addLog("STANDARD MODE: checking PST footer integrity...");
			PstFooterValidator.ValidationResult validation = PstFooterValidator.validate(workingFile);
			context.setFooterValidation(validation);
			context.addLog(validation.toString());

			// Padding needs both a suspected truncation and a length that is not aligned to 512;
			// either condition alone leaves the file untouched.
			if (validation != null && validation.likelyTruncatedFooter && !validation.alignedTo512) {
				if (largePstFastOpen) {
					context.addLog("STANDARD MODE: truncated footer suspected, padding skipped for large PST.");
				} else {
					context.addLog("STANDARD MODE: truncated footer suspected. Creating padded copy...");
					File padded = PstFooterValidator.createPaddedCopyTo512Boundary(workingFile);
					// A null or missing result keeps the previous working file and leaves
					// footerPadded false.
					if (padded != null && padded.exists()) {
						workingFile = padded;
						context.setFooterPadded(true);
						context.addLog("STANDARD MODE: padded copy created -> " + padded.getAbsolutePath());
					}
				}
			}
		} catch (Exception ex) {
			context.addLog("STANDARD MODE: footer validation/padding failed -> " + ex.getMessage());
		}

		try {
			if (largePstFastOpen) {
				context.addLog("STANDARD MODE: skipping low-level reconstruction for large PST (fast-open).");
				notifyProgress(progressListener, "Skipping heavy reconstruction for large PST...", 0.34);
			} else {
				context.addLog("STANDARD MODE: performing safe low-level binary reconstruction...");
				notifyProgress(progressListener, "Performing safe low-level reconstruction...", 0.34);
				// Runs on the padded copy when one was made, since workingFile has already been
				// replaced.
				File reconstructed = PstLowLevelBinaryReconstructor.reconstructIfNeeded(workingFile);
				if (reconstructed != null && reconstructed.exists()) {
					// The reconstructor may hand back the file it was given; the flag is set only
					// when the returned path differs, compared case-insensitively by sameFile.
					context.setLowLevelReconstructed(!sameFile(workingFile, reconstructed));
					workingFile = reconstructed;
					context.addLog("STANDARD MODE: low-level reconstruction -> " + reconstructed.getAbsolutePath());
				} else {
					context.addLog("STANDARD MODE: low-level reconstruction produced no new file.");
				}
			}
		} catch (Exception ex) {
			context.addLog("STANDARD MODE: low-level reconstruction skipped -> " + ex.getMessage());
		}

		// Recorded before mounting so that every failure branch below still reports which file was
		// tried.
		context.setWorkingFile(workingFile);
		context.setSalvageWorkingFile(workingFile);

		notifyProgress(progressListener, "Opening PST with Aspose...", 0.38);
		// A successful Aspose mount returns at once, so libpst is never opened for the same file.
		if (tryAsposeMountSmart(context, workingFile, headerNeedsRepair, RecoveryMode.STANDARD, "STANDARD MODE")) {
			notifyProgress(progressListener, "PST opened successfully.", 0.40);
			return new PstMountResult(context);
		}

		notifyProgress(progressListener, "Opening PST with libpst...", 0.42);
		// libpst receives no header patch and opens the working file as it is on disk.
		if (tryLibPstMount(context, workingFile, RecoveryMode.STANDARD, "STANDARD MODE")) {
			notifyProgress(progressListener, "PST opened successfully.", 0.44);
			return new PstMountResult(context);
		}

		// Checked before the large-file branch, so when both apply, this early-stop log and
		// message are the ones produced.
		if (stopAfterInitialAsposeLibpstFailure) {

			context.setMountedEngine("RAW");
			context.setMountedSuccessfully(false);
			context.setRecoveryMode(RecoveryMode.DEEP);
			context.setWorkingFile(workingFile);
			context.setSalvageWorkingFile(workingFile);

			context.addLog("=================================================");
			context.addLog("STANDARD MODE: initial Aspose and libpst mount both failed.");
			context.addLog("STANDARD MODE: stopping early for UI load.");
			if (largePstFastOpen) {
				context.addLog("STANDARD MODE: large PST fast-open active; deep copy/recovery skipped.");
			}
			if (context.isHeaderPatched()) {
				context.addLog("STANDARD MODE: header !BDN patched virtually (in-memory, no disk copy) -> "
						+ workingFile.getAbsolutePath());
			} else {
				context.addLog("STANDARD MODE: header !BDN already valid — no repair was needed.");
			}
			context.addLog("Final effective mode: EARLY STOP AFTER INITIAL ASPOSE/LIBPST FAILURE");
			context.addLog("=================================================");
			notifyProgress(progressListener, "Initial PST mount failed. Stopping early.", 0.44);
			return new PstMountResult(context);

		}

		// Large files without the early-stop flag end here at 0.44 progress rather than being
		// reported as heavily corrupted.
		if (largePstFastOpen) {
			context.setMountedEngine("RAW");
			context.setMountedSuccessfully(false);
			context.setRecoveryMode(RecoveryMode.DEEP);
			context.setWorkingFile(workingFile);
			context.setSalvageWorkingFile(workingFile);
			context.addLog("=================================================");
			context.addLog("STANDARD MODE: large PST fast-open stopped after initial mount failure.");
			context.addLog("STANDARD MODE: heavy recovery skipped to prevent UI freeze.");
			context.addLog("=================================================");
			notifyProgress(progressListener, "Large PST could not be mounted quickly. Deep recovery skipped.", 0.44);
			return new PstMountResult(context);
		}

		// Both Aspose and libpst failed: treat the file as heavily corrupted
		// and skip all further fallback engines.
		context.setMountedEngine("RAW");
		context.setMountedSuccessfully(false);
		context.setRecoveryMode(RecoveryMode.DEEP);
		context.setWorkingFile(workingFile);
		context.setSalvageWorkingFile(workingFile);

		context.addLog("=================================================");
		context.addLog("STANDARD OPEN PIPELINE COMPLETED");
		context.addLog("Aspose (VirtualPstChannel) + libpst both failed.");
		context.addLog("File cannot be parsed as PST data.");
		context.addLog("All fallback engines (libpff / reconstruction / salvage) skipped.");
		context.addLog("HEAVILY_CORRUPTED");
		context.addLog("Final engine: RAW  |  mode: DEEP  |  result: HEAVILY CORRUPTED");
		context.addLog("=================================================");
		notifyProgress(progressListener, "File is heavily corrupted and cannot be parsed.", 1.0);
		return new PstMountResult(context);
	}

	/**
	 * Returns true when there is nothing to delete (no result, no context or no repaired copy);
	 * otherwise the utility's own result is returned.
	 */
	public static boolean deleteRepairedCopyOnClose(PstMountResult result) {
		if (result == null || result.getContext() == null) {
			return true;
		}

		File repaired = result.getContext().getRepairedHeaderCopy();

		if (repaired == null) {
			return true;
		}

		return PstHeaderRepairUtil.deleteRepairedCopy(repaired);
	}

	/**
	 * Reports true only when the context names a repaired copy and that file still exists on disk.
	 */
	public static boolean hasRepairedCopy(PstMountResult result) {
		if (result == null || result.getContext() == null) {
			return false;
		}

		File f = result.getContext().getRepairedHeaderCopy();
		return f != null && f.exists();
	}

	/**
	 * Exceptions from the listener are ignored so that a faulty UI callback cannot abort a mount
	 * in progress.
	 */
	private static void notifyProgress(StandardOpenProgressListener listener, String message, double progress) {
		if (listener != null) {
			try {
				listener.onProgress(message, progress);
			} catch (Exception ignored) { }
		}
	}

	/**
	 * Standard PST signature bytes: {@code "!BDN"} = {@code 21 42 44 4E}.
	 * Any PST file with a broken magic has its first 4 bytes replaced with
	 * this value to allow Aspose to parse the rest of the file.
	 */
	private static final byte[] VALID_MAGIC = { 0x21, 0x42, 0x44, 0x4E };

	/**
	 * Attempts to mount via Aspose, applying the !BDN header patch in the
	 * cheapest possible way:
	 *
	 * <ul>
	 *   <li>Valid header → direct Aspose open, no patching needed.</li>
	 *   <li>Corrupt header + file &lt; 1 GB → {@link VirtualPstChannel} in-memory
	 *       patch: no disk copy, no RandomAccessFile write, Aspose reads patched
	 *       bytes directly via a {@code fromStream} InputStream.</li>
	 *   <li>Corrupt header + file ≥ 1 GB → temporary in-place patch via
	 *       {@link RandomAccessFile} (4 bytes written + restored in {@code finally}).
	 *       Avoids {@code PersonalStorage.fromStream} RAM buffering.</li>
	 * </ul>
	 */
	private static boolean tryAsposeMountSmart(RecoveryContext context, File file,
			boolean headerNeedsRepair, RecoveryMode mode, String phase) {

		// Example: a valid 20 GB header goes straight to tryAsposeDirect, a corrupt 2 GB file
		// takes the in-place route, and a corrupt 500 MB file uses the virtual channel.
		if (!headerNeedsRepair) {
			// Header is valid → open directly, no patching needed for any file size.
			return tryAsposeDirect(context, file, mode, phase, false);
		}

		if (file.length() >= LARGE_FILE_INPLACE_PATCH_THRESHOLD) {
			// Large OST / large PST with corrupt header.
			// In-place patch + plain fromFile avoids fromStream RAM buffering.
			return tryAsposeWithInplacePatch(context, file, mode, phase);
		}

		// Smaller file with corrupt header → VirtualPstChannel in-memory patch.
		return tryAsposeWithVirtualChannel(context, file, mode, phase);
	}

	/** Plain Aspose open — no header patching required. */
	private static boolean tryAsposeDirect(RecoveryContext context, File file,
			RecoveryMode mode, String phase, boolean alreadyPatched) {
		// The alreadyPatched flag only changes the success log text; the smart router passes
		// false.
		PersonalStorage aspose = null;
		try {
			context.addLog(phase + ": trying Aspose mount -> " + file.getAbsolutePath());
			aspose = PersonalStorage.fromFile(file.getAbsolutePath());
			FolderInfo root = aspose.getRootFolder();
			if (root != null) {
				context.setAsposeInstance(aspose);
				context.setMountedEngine("ASPOSE");
				context.setMountedSuccessfully(true);
				context.setRecoveryMode(mode);
				context.addLog(phase + ": Aspose mount SUCCESS"
						+ (alreadyPatched ? " (after in-place header patch)." : "."));
				return true;
			}
			context.addLog(phase + ": Aspose root folder is null.");
		} catch (Exception ex) {
			context.addLog(phase + ": Aspose mount failed -> " + ex.getMessage());
		}
		// Reached only on failure; on success the open instance is handed to the context, which
		// then owns it.
		if (aspose != null) {
			try { aspose.close(); } catch (Exception ignored) { }
		}
		return false;
	}

	/**
	 * Temporarily writes the 4-byte !BDN magic to the file via
	 * {@link RandomAccessFile}, calls {@code PersonalStorage.fromFile}, then
	 * restores the original 4 bytes in a {@code finally} block.
	 *
	 * <p>The patch window only spans the single {@code fromFile} call and
	 * avoids the {@code fromStream} RAM buffering.</p>
	 */
	private static boolean tryAsposeWithInplacePatch(RecoveryContext context, File file,
			RecoveryMode mode, String phase) {
		// Holds the first four bytes read from disk so that the finally block can write them back
		// after the mount attempt.
		byte[] originalBytes = new byte[4];
		boolean patched = false;
		context.addLog(phase + ": large file ("
				+ PstHeaderRepairUtil.formatBytes(file.length())
				+ ") — using temporary in-place 4-byte patch to avoid fromStream RAM buffering -> "
				+ file.getAbsolutePath());

		PersonalStorage aspose = null;
		boolean mountedSuccessfully = false;
		String asposeError = null;
		try {
			// ── Write magic (brief window: ends when try-block exits) ──────
			try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
				raf.seek(0);
				raf.readFully(originalBytes);
				raf.seek(0);
				raf.write(VALID_MAGIC);
				// Set only after the write completes, so the restore in finally runs only when the
				// file was actually changed.
				patched = true;
				context.addLog(phase + ": original header bytes saved ["
						+ String.format("0x%02X 0x%02X 0x%02X 0x%02X",
								originalBytes[0] & 0xFF, originalBytes[1] & 0xFF,
								originalBytes[2] & 0xFF, originalBytes[3] & 0xFF)
						+ "] — !BDN written temporarily.");
			}
		} catch (Exception ex) {
			// RandomAccessFile could not be opened or written (e.g. read-only file).
			context.addLog(phase + ": in-place patch write failed -> " + ex.getMessage()
					+ " (file may be read-only). Falling back to VirtualPstChannel.");
			// Returns before the mount's try block, so no restore is attempted; nothing had been
			// written at this point.
			return tryAsposeWithVirtualChannel(context, file, mode, phase);
		}

		// ── Mount attempt (capture error, do not act yet) ──────────────
		try {
			// The patching handle is already closed here, so Aspose opens a file that currently
			// starts with the valid signature.
			aspose = PersonalStorage.fromFile(file.getAbsolutePath());
			FolderInfo root = aspose.getRootFolder();
			if (root != null) {
				context.setAsposeInstance(aspose);
				context.setMountedEngine("ASPOSE");
				context.setMountedSuccessfully(true);
				context.setRecoveryMode(mode);
				context.addLog(phase + ": Aspose mount SUCCESS (large file in-place patch).");
				// Set before returning so that the finally block, which still runs, keeps the
				// mounted instance open while it restores the bytes.
				mountedSuccessfully = true;
				return true;
			}
			context.addLog(phase + ": Aspose root folder is null after in-place patch.");
		} catch (Exception ex) {
			asposeError = ex.getMessage();
			context.addLog(phase + ": Aspose fromFile failed after in-place patch -> " + asposeError);
		} finally {
			// ── Always restore original magic ──
			if (patched) {
				// Restoration reopens the file and writes the saved bytes back whether the mount
				// succeeded, returned a null root or threw.
				try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
					raf.seek(0);
					raf.write(originalBytes);
					context.addLog(phase + ": original header bytes restored successfully.");
				} catch (Exception ex) {
					context.addLog(phase + ": WARNING — failed to restore original header bytes -> "
							+ ex.getMessage());
				}
			}
			// Close Aspose instance after restore if mount failed.
			if (aspose != null && !mountedSuccessfully) {
				try { aspose.close(); } catch (Exception ignored) { }
			}
		}

		// If Aspose confirmed the file is not valid PST/OST data, skip the
		// fromStream fallback to avoid RAM buffering.
		if (asposeError != null) {
			// Matches are case-insensitive substrings of the exception message; any other wording,
			// or a null message, leads to the fromStream attempt.
			String errLower = asposeError.toLowerCase();
			if (errLower.contains("not in pst format")   ||
				errLower.contains("invalid pst")         ||
				errLower.contains("not a pst")           ||
				errLower.contains("unrecognized format") ||
				errLower.contains("unknown format")      ||
				errLower.contains("file format is not supported")) {
				context.addLog(phase + ": Aspose confirmed file is not PST data ('"
						+ asposeError + "'). Skipping VirtualPstChannel fallback to avoid RAM buffering.");
				return false;
			}
		}

		// fromFile failed for another reason: fall back to fromStream.
		context.addLog(phase + ": in-place patch + fromFile failed for non-format reason. "
				+ "Falling back to VirtualPstChannel (fromStream).");
		// Example: an I/O error message with none of the listed phrases reaches this line, and the
		// file is retried through the in-memory patch.
		return tryAsposeWithVirtualChannel(context, file, mode, phase);
	}

	/**
	 * Mounts via {@link VirtualPstChannel} + {@code PersonalStorage.fromStream}.
	 * The !BDN header is patched in memory — the original file is never
	 * touched on disk.
	 */
	private static boolean tryAsposeWithVirtualChannel(RecoveryContext context, File file,
			RecoveryMode mode, String phase) {
		// The file on disk is only read here; the signature change exists only in the bytes seen
		// through the channel.
		PersonalStorage aspose = null;
		com.quaderix.util.VirtualPstChannel virtualChannel = null;
		try {
			context.addLog(phase + ": header is corrupt — opening Aspose via VirtualPstChannel "
					+ "(in-memory patch, no disk copy) -> " + file.getAbsolutePath());
			virtualChannel = new com.quaderix.util.VirtualPstChannel(file);
			// Channels.newInputStream adapts the channel, so Aspose reads the file sequentially
			// with the patched header.
			aspose = PersonalStorage.fromStream(Channels.newInputStream(virtualChannel));
			FolderInfo root = aspose.getRootFolder();
			if (root != null) {
				context.setAsposeInstance(aspose);
				context.setMountedEngine("ASPOSE");
				context.setMountedSuccessfully(true);
				context.setRecoveryMode(mode);
				context.addLog(phase + ": Aspose mount SUCCESS (VirtualPstChannel in-memory patch).");
				return true;
			}
			context.addLog(phase + ": Aspose root folder is null.");
		} catch (Exception ex) {
			context.addLog(phase + ": Aspose mount failed -> " + ex.getMessage());
		}
		// On failure both the storage and the channel are closed; on success they stay open
		// because the mounted instance reads through the channel.
		if (aspose     != null) try { aspose.close();         } catch (Exception ignored) { }
		if (virtualChannel != null) try { virtualChannel.close(); } catch (Exception ignored) { }
		return false;
	}

	/**
	 * Stores both the PSTFile and its root folder in the context on success, so later code can
	 * browse without calling getRootFolder again.
	 */
	private static boolean tryLibPstMount(RecoveryContext context, File file, RecoveryMode mode, String phase) {
		PSTFile libpst = null;
		try {
			context.addLog(phase + ": trying libpst mount -> " + file.getAbsolutePath());

			libpst = new PSTFile(file.getAbsolutePath());
			PSTFolder rootFolder = libpst.getRootFolder();

			if (rootFolder != null) {
				context.setLibpstInstance(libpst);
				context.setLibpstRootFolder(rootFolder);
				context.setMountedEngine("LIBPST");
				context.setMountedSuccessfully(true);
				context.setRecoveryMode(mode);
				context.addLog(phase + ": libpst mount SUCCESS.");
				return true;
			}

			context.addLog(phase + ": libpst root folder is null.");
		} catch (Exception ex) {
			context.addLog(phase + ": libpst mount failed -> " + ex.getMessage());

			String msg = ex.getMessage();
			if (msg != null) {
				String m = msg.toLowerCase();
				// Matches two spellings of the libpst message; it only adds a diagnostic log line,
				// and the method still returns false.
				if (m.contains("unable to find node: 97") || m.contains("unable to find node 97")) {
					context.addLog(phase + ": detected missing/corrupt Name-to-ID map (node 97 / 0x61).");
				}
			}
		}
		if (libpst != null) {
			// Releases the underlying file handle of a PSTFile that was constructed but not kept.
			try { libpst.getFileHandle().close(); } catch (Exception ignored) { }
		}
		return false;
	}

	private static boolean isLargePst(File file) {
		// A null file counts as not large; example: exactly 10,737,418,240 bytes already counts as
		// large.
		return file != null && file.length() >= LARGE_PST_FAST_OPEN_LIMIT;
	}

	/**
	 * Trims first and then truncates, adding "..."; example: "  abcdef " with maxLen 3 gives
	 * "abc...", and null gives an empty string.
	 */
	private static String safeShort(String value, int maxLen) {
		if (value == null) {
			return "";
		}
		value = value.trim();
		return value.length() <= maxLen ? value : value.substring(0, maxLen) + "...";
	}

	private static boolean sameFile(File a, File b) {
		if (a == null || b == null) {
			return false;
		}
		// Absolute paths are compared ignoring case, so two paths that differ only in letter case
		// count as the same file.
		return a.getAbsolutePath().equalsIgnoreCase(b.getAbsolutePath());
	}
}
