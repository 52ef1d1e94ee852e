/*
 * Keeps a SQLite file of export jobs and per-item results so an interrupted export can skip items
 * already written and continue its last output file. Each public call opens its own JDBC
 * connection. initialize builds or migrates the schema, and openShared, upsertJob,
 * findCompletedJobBySourceAndBasePath and markJobStopped run it first. A job row is created or
 * reset by createOrResumeJob or resetJobForFreshExport, its items are recorded through
 * markPending, markDone and markFailed under the job id, and the job ends through markCompleted,
 * markJobFailed, markJobStopped or markJobCancelled. Job counters are recounted from item rows
 * rather than incremented, and paths are stored absolute and normalized so lookups compare equal
 * strings.
 */
package com.jalnotor.skip;

import com.valredex.pst.activation.AllData;
import com.jalnotor.save.PstExportEntry;
import com.jalnotor.save.PstSaveSupport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Instances hold only the JDBC URL, so managers on the same file share state only through the
 * database; synchronized methods serialize calls on one instance, and busy_timeout makes other
 * connections wait for a lock instead of failing at once.
 */
public class PstExportResumeManager {

	/**
	 * Stored in export_job.status by name; all five values are written by methods below, and
	 * markCompleted leaves rows in FAILED, STOPPED or CANCELLED untouched.
	 */
	public enum JobStatus {
		RUNNING, COMPLETED, FAILED, CANCELLED, STOPPED
	}

	/**
	 * Chooses the label stored in destination_type and the resume strategy: PST, MBOX and CSV
	 * write one target file that may be split into numbered parts, while the other types write
	 * into an output folder.
	 */
	public enum ExportType {
		PST, EML, MBOX, MSG, PDF, CSV, OFFICE_365
	}

	/**
	 * Item table name; initialize renames an older export_item table to this name before creating
	 * it, so item rows kept under the old name survive.
	 */
	private static final String ITEM_TABLE = "z_export_item_internal";
	/**
	 * View over export_job that initialize drops and recreates on every run, so its column list
	 * always follows the current table.
	 */
	private static final String SUMMARY_VIEW = "a_pst_file_summary";

	/**
	 * Built once in the constructor; each getConnection call opens a fresh connection to this URL.
	 */
	private final String dbUrl;

	public PstExportResumeManager(File dbFile) {
		if (dbFile == null) {
			throw new IllegalArgumentException("dbFile is null");
		}
		// The path is made absolute here, so later connections do not depend on the working
		// directory at the time of the call.
		this.dbUrl = "jdbc:sqlite:" + dbFile.getAbsolutePath();
	}

	/**
	 * Uses %APPDATA%, or user.home/Library/Application Support (as the licence files do) when it is
	 * unset or blank, and creates the folder if needed.
	 */
	public static File resolveSharedResumeDbFile() throws Exception {
		// A missing or blank APPDATA selects the user.home branch; the folder name and the
		// database file name both come from AllData.messageboxtitle.
		String appData = System.getenv("APPDATA");

		File appDir;
		if (appData == null || appData.trim().isEmpty()) {
			appDir = new File(System.getProperty("user.home"), "Library" + File.separator + "Application Support" + File.separator + AllData.messageboxtitle);
		} else {
			appDir = new File(appData, AllData.messageboxtitle);
		}

		// mkdirs is tried only when the folder is absent, and a false result is raised as
		// IOException; an existing folder passes without any check that it is writable.
		if (!appDir.exists() && !appDir.mkdirs()) {
			throw new IOException("Could not create resume database directory: " + appDir.getAbsolutePath());
		}

		return new File(appDir, AllData.messageboxtitle + ".db");
	}

	/**
	 * Returns a manager whose schema is already created or migrated, so job and item calls can
	 * follow directly.
	 */
	public static PstExportResumeManager openShared() throws Exception {
		PstExportResumeManager manager = new PstExportResumeManager(resolveSharedResumeDbFile());
		manager.initialize();
		return manager;
	}

	/**
	 * Repeatable: tables, indexes and the view use IF NOT EXISTS, duplicate columns are ignored
	 * and the backfill and repair only rewrite rows from their own data. The order matters: the
	 * legacy rename must precede CREATE TABLE, columns must exist before the root_folder_id index
	 * and the backfill read them, and counters are repaired only after the item table has its
	 * current name.
	 */
	public void initialize() throws Exception {
		try (Connection con = getConnection(); Statement st = con.createStatement()) {

			// busy_timeout makes a locked database wait up to 5000 ms before an error;
			// foreign_keys and busy_timeout apply per connection, which is why getConnection sets
			// them again on every new one.
			st.execute("PRAGMA journal_mode=DELETE");
			st.execute("PRAGMA synchronous=NORMAL");
			st.execute("PRAGMA foreign_keys=ON");
			st.execute("PRAGMA busy_timeout=5000");

			// Renames only when the old table exists and the new one does not; when both exist,
			// the old table is left in place and its rows are not read.
			if (tableExists(con, "export_item") && !tableExists(con, ITEM_TABLE)) {
				st.execute("ALTER TABLE export_item RENAME TO " + ITEM_TABLE);
			}

			// Derived columns (done_items, skip_counter, is_completed) default to 0.
			// file_created_at is NOT NULL here but added without that rule on older files by
			// ensureColumn, so upsertJob fills it through COALESCE.
			st.execute("""
					    CREATE TABLE IF NOT EXISTS export_job (
					        job_id TEXT PRIMARY KEY,
					        root_folder_id TEXT,
					        source_pst_path TEXT NOT NULL,
					        root_folder_path TEXT,
					        source_key TEXT,
					        destination_type TEXT NOT NULL,
					        destination_path TEXT NOT NULL,
					        output_path TEXT NOT NULL,
					        target_file_path TEXT,
					        output_folder_path TEXT,
					        display_name TEXT,
					        total_items INTEGER NOT NULL DEFAULT 0,
					        done_items INTEGER NOT NULL DEFAULT 0,
					        skip_counter INTEGER NOT NULL DEFAULT 0,
					        status TEXT NOT NULL,
					        is_completed INTEGER NOT NULL DEFAULT 0,
					        partial_file_path TEXT,
					        file_created_at TEXT NOT NULL,
					        created_at TEXT NOT NULL,
					        updated_at TEXT NOT NULL,
					        last_item_id TEXT
					    )
					""");

			// One row per (job_id, item_id); this composite key lets upsertItemInternal overwrite
			// an item with ON CONFLICT instead of adding a second row. status is text that the
			// counter queries compare against DONE and SKIP.
			st.execute("""
					    CREATE TABLE IF NOT EXISTS z_export_item_internal (
					        job_id TEXT NOT NULL,
					        item_id TEXT NOT NULL,
					        folder_path TEXT,
					        item_name TEXT,
					        status TEXT NOT NULL,
					        output_file_path TEXT,
					        error_message TEXT,
					        updated_at TEXT NOT NULL,
					        PRIMARY KEY(job_id, item_id)
					    )
					""");

			// Serves findJobBySourceAndDestination and the source-path finders, which filter on
			// source_pst_path and destination_type.
			st.execute("""
					    CREATE INDEX IF NOT EXISTS idx_export_job_source_type
					    ON export_job(source_pst_path, destination_type)
					""");

			st.execute("""
					    CREATE INDEX IF NOT EXISTS idx_export_job_status
					    ON export_job(status, is_completed)
					""");

			// Serves isDone and the per-job COUNT(*) subqueries that filter on job_id and status.
			st.execute("""
					    CREATE INDEX IF NOT EXISTS idx_z_export_item_internal_job_status
					    ON z_export_item_internal(job_id, status)
					""");

			// Brings older databases up to the current column set; on a fresh file each ALTER
			// fails because the column exists and ensureColumn discards the error. The NOT NULL
			// columns carry a DEFAULT because SQLite refuses to add a NOT NULL column without a
			// non-null default.
			ensureColumn(st, "export_job", "root_folder_id", "TEXT");
			ensureColumn(st, "export_job", "source_pst_path", "TEXT");
			ensureColumn(st, "export_job", "root_folder_path", "TEXT");
			ensureColumn(st, "export_job", "source_key", "TEXT");
			ensureColumn(st, "export_job", "destination_type", "TEXT");
			ensureColumn(st, "export_job", "destination_path", "TEXT");
			ensureColumn(st, "export_job", "output_path", "TEXT");
			ensureColumn(st, "export_job", "target_file_path", "TEXT");
			ensureColumn(st, "export_job", "output_folder_path", "TEXT");
			ensureColumn(st, "export_job", "display_name", "TEXT");
			ensureColumn(st, "export_job", "skip_counter", "INTEGER NOT NULL DEFAULT 0");
			ensureColumn(st, "export_job", "is_completed", "INTEGER NOT NULL DEFAULT 0");
			ensureColumn(st, "export_job", "file_created_at", "TEXT");

			st.execute("""
					    CREATE INDEX IF NOT EXISTS idx_export_job_root_folder_id
					    ON export_job(root_folder_id)
					""");

			// The backfill needs the root_folder_id column added above, and the counter repair
			// needs the item table under its current name.
			backfillRootFolderIds(con);
			repairJobCounters(con);

			// Dropping first makes the following CREATE VIEW IF NOT EXISTS always install the
			// current definition rather than keep an older one.
			st.execute("DROP VIEW IF EXISTS " + SUMMARY_VIEW);

			st.execute("""
					    CREATE VIEW IF NOT EXISTS a_pst_file_summary AS
					    SELECT
					        rowid AS id,
					        source_pst_path,
					        root_folder_path,
					        destination_path,
					        created_at,
					        updated_at,
					        destination_type,
					        total_items,
					        skip_counter,
					        is_completed,
					        'ROOT' AS root_name
					    FROM export_job
					""");
		}
	}

	/**
	 * Matches only entries of type 'table' with exactly this name; a view or index with the same
	 * name does not count.
	 */
	private boolean tableExists(Connection con, String tableName) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("""
				    SELECT 1
				    FROM sqlite_master
				    WHERE type = 'table' AND name = ?
				    LIMIT 1
				""")) {
			ps.setString(1, tableName);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	/**
	 * Any SQLException is discarded, so an existing column and any other ALTER failure both leave
	 * the table unchanged without raising.
	 */
	private void ensureColumn(Statement st, String table, String column, String type) {
		try {
			st.execute("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
		} catch (SQLException ignored) {
		}
	}

	/**
	 * Reads every job without a root_folder_id into memory first, so the SELECT cursor is closed
	 * before the same table is updated. Each value is the SHA-256 of 'ROOT|source|folder' from
	 * buildRootFolderId, the same id upsertJob stores for those paths, since a NULL folder and an
	 * empty one both hash as empty.
	 */
	private void backfillRootFolderIds(Connection con) throws Exception {
		List<String[]> pending = new ArrayList<>();

		try (PreparedStatement ps = con.prepareStatement("""
				    SELECT job_id, source_pst_path, root_folder_path
				    FROM export_job
				    WHERE root_folder_id IS NULL OR TRIM(root_folder_id) = ''
				""");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				pending.add(new String[] { rs.getString("job_id"), rs.getString("source_pst_path"),
						rs.getString("root_folder_path") });
			}
		}

		if (pending.isEmpty()) {
			return;
		}

		try (PreparedStatement ps = con.prepareStatement("""
				    UPDATE export_job
				    SET root_folder_id = ?
				    WHERE job_id = ?
				""")) {
			for (String[] row : pending) {
				String jobId = row[0];
				String sourcePstPath = row[1];
				String rootFolderPath = row[2];
				ps.setString(1, buildRootFolderId(sourcePstPath, rootFolderPath));
				ps.setString(2, jobId);
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}

	// =========================================================================
	// JOB CREATE / RESET
	// =========================================================================

	public JobSession createOrResumeJob(String sourcePstPath, String rootFolderPath, File targetFile, File outputFolder,
			ExportType exportType, int totalItems, File partialFile, String displayName) throws Exception {
		// Reuses the job with the same source, folder, destination type and destination path when
		// one exists, keeping its item rows so items already done can be skipped; a completed job
		// is returned as stored.
		return upsertJob(sourcePstPath, rootFolderPath, targetFile, outputFolder, exportType, totalItems, partialFile,
				displayName, false);
	}

	public JobSession resetJobForFreshExport(String sourcePstPath, String rootFolderPath, File targetFile,
			File outputFolder, ExportType exportType, int totalItems, File partialFile, String displayName)
			throws Exception {
		// Same lookup as createOrResumeJob, but an existing job loses all item rows, counters,
		// completion flag and last_item_id and is set RUNNING, even when it had completed.
		return upsertJob(sourcePstPath, rootFolderPath, targetFile, outputFolder, exportType, totalItems, partialFile,
				displayName, true);
	}

	/**
	 * Runs initialize first, so it works on a manager that was never initialized. Every path input
	 * is normalized, so the same file given relative or absolute finds one row. Lookup, item
	 * delete and insert or update share one transaction; any exception rolls it back and is
	 * rethrown. The returned session is reread by getJob after commit.
	 */
	private JobSession upsertJob(String sourcePstPath, String rootFolderPath, File targetFile, File outputFolder,
			ExportType exportType, int totalItems, File partialFile, String displayName, boolean resetItems)
			throws Exception {
		initialize();

		String normalizedSourcePstPath = normalizePath(sourcePstPath);
		String normalizedRootFolderPath = normalizeLogicalFolderPath(rootFolderPath);
		String destinationType = toDestinationType(exportType);
		String normalizedTargetFile = normalizePath(targetFile);
		String normalizedOutputFolder = normalizePath(outputFolder);
		// Example: an MSG export to folder /out uses /out as destinationPath, while a PST export
		// to /out/a.pst uses the file; the path not used as key is still stored in its own column,
		// or NULL when not given.
		String destinationPath = usesTargetFile(exportType) ? normalizedTargetFile : normalizedOutputFolder;

		// Without a requested partial file the destination path is used, so partial_file_path is
		// filled whenever a destination is known.
		String requestedPartialPath = partialFile == null ? "" : normalizePath(partialFile);
		String partialPath = requestedPartialPath.isEmpty() ? destinationPath : requestedPartialPath;

		String sourceKey = buildSourceKey(normalizedSourcePstPath, normalizedRootFolderPath);
		// sourceKey keeps the readable 'source|folder' pair and rootFolderId its hash with a ROOT
		// prefix; both are rewritten on every upsert of an existing job.
		String rootFolderId = buildRootFolderId(normalizedSourcePstPath, normalizedRootFolderPath);
		String now = Instant.now().toString();

		try (Connection con = getConnection()) {
			con.setAutoCommit(false);
			try {
				JobSession existing = findJobBySourceAndDestination(con, normalizedSourcePstPath,
						normalizedRootFolderPath, destinationType, destinationPath);

				// A new job id is the SHA-256 of source, folder, destination and export type name,
				// so the same export created again after deleteJob gets the same id.
				String jobId = existing != null ? existing.jobId
						: buildJobId(normalizedSourcePstPath, normalizedRootFolderPath, destinationPath, exportType);

				// A completed job comes back without changing status or updated_at, and
				// isCompleted() also accepts a COMPLETED status when the flag is 0; the commit
				// only ends the transaction that did the lookup.
				if (existing != null && existing.isCompleted() && !resetItems) {
					con.commit();
					return existing;
				}

				if (existing == null) {
					// New rows start with zero done and skip counts, status RUNNING, last_item_id
					// NULL and one timestamp for file_created_at, created_at and updated_at; a
					// negative totalItems is stored as 0.
					try (PreparedStatement ps = con.prepareStatement("""
							    INSERT INTO export_job(
							        job_id, root_folder_id, source_pst_path, root_folder_path, source_key,
							        destination_type, destination_path, output_path,
							        target_file_path, output_folder_path, display_name,
							        total_items, done_items, skip_counter, status, is_completed,
							        partial_file_path, file_created_at, created_at, updated_at, last_item_id
							    ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, ?, 0, ?, ?, ?, ?, NULL)
							""")) {
						ps.setString(1, jobId);
						ps.setString(2, rootFolderId);
						ps.setString(3, normalizedSourcePstPath);
						ps.setString(4, emptyToNull(normalizedRootFolderPath));
						ps.setString(5, sourceKey);
						ps.setString(6, destinationType);
						ps.setString(7, destinationPath);
						ps.setString(8, destinationPath);
						ps.setString(9, emptyToNull(normalizedTargetFile));
						ps.setString(10, emptyToNull(normalizedOutputFolder));
						ps.setString(11, safe(displayName));
						ps.setInt(12, Math.max(0, totalItems));
						ps.setString(13, JobStatus.RUNNING.name());
						ps.setString(14, emptyToNull(partialPath));
						ps.setString(15, now);
						ps.setString(16, now);
						ps.setString(17, now);
						ps.executeUpdate();
					}
				} else {
					// Items are deleted before the job row is updated, so the counters zeroed
					// below agree with the now empty item table.
					if (resetItems) {
						try (PreparedStatement ps = con.prepareStatement(
								"DELETE FROM " + ITEM_TABLE + " WHERE job_id = ?")) {
							ps.setString(1, jobId);
							ps.executeUpdate();
						}
					}

					// Runs after the item delete: with resetItems it returns the default,
					// otherwise it may read DONE item rows to pick the part file to continue.
					partialPath = resolveExistingResumePartialPath(con, existing, exportType, destinationPath,
							requestedPartialPath, partialPath, resetItems);

					try (PreparedStatement ps = con.prepareStatement("""
							    UPDATE export_job
							    SET root_folder_id = ?,
							        root_folder_path = ?,
							        source_key = ?,
							        destination_type = ?,
							        destination_path = ?,
							        output_path = ?,
							        target_file_path = ?,
							        output_folder_path = ?,
							        display_name = ?,
							        total_items = ?,
							        done_items = CASE WHEN ? THEN 0 ELSE done_items END,
							        skip_counter = CASE WHEN ? THEN 0 ELSE skip_counter END,
							        status = ?,
							        is_completed = CASE WHEN ? THEN 0 ELSE is_completed END,
							        partial_file_path = ?,
							        updated_at = ?,
							        file_created_at = COALESCE(file_created_at, ?),
							        last_item_id = CASE WHEN ? THEN NULL ELSE last_item_id END
							    WHERE job_id = ?
							""")) {
						ps.setString(1, rootFolderId);
						ps.setString(2, emptyToNull(normalizedRootFolderPath));
						ps.setString(3, sourceKey);
						ps.setString(4, destinationType);
						ps.setString(5, destinationPath);
						ps.setString(6, destinationPath);
						ps.setString(7, emptyToNull(normalizedTargetFile));
						ps.setString(8, emptyToNull(normalizedOutputFolder));
						ps.setString(9, safe(displayName));
						ps.setInt(10, Math.max(0, totalItems));
						// The booleans feed the CASE tests as 1 or 0; with resetItems false,
						// done_items, skip_counter, is_completed and last_item_id keep their
						// values, while paths, names, total_items, status and updated_at are
						// always replaced.
						ps.setBoolean(11, resetItems);
						ps.setBoolean(12, resetItems);
						ps.setString(13, JobStatus.RUNNING.name());
						ps.setBoolean(14, resetItems);
						ps.setString(15, emptyToNull(partialPath));
						ps.setString(16, now);
						// COALESCE sets file_created_at only when it is NULL, so a resumed job
						// keeps its first value.
						ps.setString(17, now);
						ps.setBoolean(18, resetItems);
						ps.setString(19, jobId);
						ps.executeUpdate();
					}
				}

				con.commit();
				// Read through a separate connection after commit, so the session reflects the
				// committed row.
				return getJob(jobId);
			} catch (Exception ex) {
				con.rollback();
				throw ex;
			} finally {
				con.setAutoCommit(true);
			}
		}
	}

	/**
	 * PST, MBOX and CSV write a single target file, possibly split into parts; every other type,
	 * null included, writes to a folder.
	 */
	private static boolean usesTargetFile(ExportType exportType) {
		return exportType == ExportType.PST || exportType == ExportType.MBOX || exportType == ExportType.CSV;
	}

	/**
	 * Picks the file a resumed single-file export should continue. A reset or missing job gets the
	 * default, a requested partial file wins next, and folder-based types keep the default.
	 * Otherwise the stored partial path, the best DONE output path and the best matching file on
	 * disk compete through chooseBetterResumeOutputFile; if none qualifies, the default is
	 * returned.
	 */
	private String resolveExistingResumePartialPath(Connection con, JobSession existing, ExportType exportType,
			String destinationPath, String requestedPartialPath, String defaultPartialPath, boolean resetItems)
			throws Exception {
		if (resetItems || existing == null) {
			return defaultPartialPath;
		}

		if (!safe(requestedPartialPath).isEmpty()) {
			return requestedPartialPath;
		}

		if (!usesTargetFile(exportType)) {
			return defaultPartialPath;
		}

		// Example: stored partial Archive.pst, a DONE row naming Archive_part2.pst and
		// Archive_part3.pst on disk give part numbers 0, 2 and 3, so Archive_part3.pst is chosen
		// when all three exist.
		String bestPath = "";
		bestPath = chooseBetterResumeOutputFile(bestPath, normalizePath(existing.partialFilePath), destinationPath,
				exportType);
		bestPath = chooseBetterResumeOutputFile(bestPath,
				findLastDoneOutputFilePath(con, existing.jobId, destinationPath, exportType), destinationPath,
				exportType);
		bestPath = chooseBetterResumeOutputFile(bestPath,
				findLastExistingPartFilePath(destinationPath, exportType), destinationPath, exportType);

		return bestPath.isEmpty() ? defaultPartialPath : bestPath;
	}

	/**
	 * Returns the better of the two, normalized. A candidate is dropped when blank, when its
	 * extension does not fit the type, or when it neither exists nor equals the destination path
	 * ignoring case, which still lets a not-yet-created destination be chosen.
	 */
	private String chooseBetterResumeOutputFile(String currentBestPath, String candidatePath, String destinationPath,
			ExportType exportType) {
		String candidate = normalizePath(candidatePath);
		String currentBest = normalizePath(currentBestPath);
		if (candidate.isEmpty() || !isResumeOutputFile(candidate, exportType)) {
			return currentBest;
		}

		File candidateFile = new File(candidate);
		File destinationFile = new File(normalizePath(destinationPath));
		if (!candidateFile.exists() && !candidate.equalsIgnoreCase(destinationFile.getAbsolutePath())) {
			return currentBest;
		}

		if (currentBest.isEmpty()) {
			return candidate;
		}

		// Only a strictly greater comparison replaces the current best, so on a full tie the
		// earlier candidate stays.
		return compareResumeOutputFile(candidate, currentBest, destinationPath) > 0 ? candidate : currentBest;
	}

	/**
	 * Scans the destination's folder for files with the expected extension whose base name is in
	 * the same split family, and keeps the best through chooseBetterResumeOutputFile. A blank
	 * destination, a missing or non-directory parent, or a failed or empty listing gives an empty
	 * result.
	 */
	private String findLastExistingPartFilePath(String destinationPath, ExportType exportType) {
		String normalizedDestination = normalizePath(destinationPath);
		if (normalizedDestination.isEmpty()) {
			return "";
		}

		File destinationFile = new File(normalizedDestination);
		File parent = destinationFile.getParentFile();
		if (parent == null || !parent.exists() || !parent.isDirectory()) {
			return "";
		}

		String extension = getExpectedExtension(exportType);
		String baseName = stripExtension(destinationFile.getName());
		File[] files = parent.listFiles();
		if (files == null || files.length == 0) {
			return "";
		}

		String bestPath = "";
		for (File file : files) {
			if (file == null || !file.isFile()) {
				continue;
			}

			String candidatePath = normalizePath(file);
			String name = file.getName();
			// The name is lowercased before the extension test, so Archive.PST passes for a .pst
			// export.
			String lowerName = safe(name).toLowerCase();
			String candidateBaseName = stripExtension(name);

			if (!extension.isEmpty() && !lowerName.endsWith(extension)) {
				continue;
			}

			if (!looksLikeSameSplitFamily(candidateBaseName, baseName)) {
				continue;
			}

			bestPath = chooseBetterResumeOutputFile(bestPath, candidatePath, normalizedDestination, exportType);
		}

		return bestPath;
	}

	/**
	 * Accepts the destination base name itself, ignoring case, or that name followed by a part
	 * marker. With destination 'Archive': 'Archive_part2' leaves '_part2', normalized to 'part2'
	 * and accepted; 'Archive (3)' leaves '(3)' and is accepted; 'Archive-old' leaves 'old' and is
	 * rejected; 'Other' fails the prefix test.
	 */
	private static boolean looksLikeSameSplitFamily(String candidateBaseName, String destinationBaseName) {
		String candidate = safe(candidateBaseName).trim();
		String destination = safe(destinationBaseName).trim();

		if (candidate.isEmpty() || destination.isEmpty()) {
			return false;
		}

		if (candidate.equalsIgnoreCase(destination)) {
			return true;
		}

		String c = candidate.toLowerCase();
		String d = destination.toLowerCase();

		if (!c.startsWith(d)) {
			return false;
		}

		String suffix = candidate.substring(destination.length()).trim();
		if (suffix.isEmpty()) {
			return true;
		}

		// Spaces, hyphens, underscores and dots are removed first, so 'part 2', 'part-2', '_2' and
		// '.2' collapse to 'part2' or '2' before the patterns run.
		String normalizedSuffix = suffix.toLowerCase().replace(" ", "").replace("-", "").replace("_", "")
				.replace(".", "");

		// A bare number, 'part' followed by digits, or digits in parentheses pass; the first
		// pattern makes each parenthesis optional on its own, so '(2' also passes.
		return normalizedSuffix.matches("^(part)?\\(?\\d+\\)?$") || normalizedSuffix.matches("^\\(?part\\d+\\)?$")
				|| normalizedSuffix.matches("^\\(\\d+\\)$");
	}

	/**
	 * Lowercase extensions matching isResumeOutputFile; folder-based types get an empty string.
	 */
	private static String getExpectedExtension(ExportType exportType) {
		if (exportType == ExportType.PST) {
			return ".pst";
		}
		if (exportType == ExportType.MBOX) {
			return ".mbox";
		}
		if (exportType == ExportType.CSV) {
			return ".csv";
		}
		return "";
	}

	/**
	 * Keeps the distinct DONE output path that compareResumeOutputFile ranks highest among those
	 * with the type's extension; the file need not exist here, because
	 * chooseBetterResumeOutputFile checks existence afterwards.
	 */
	private String findLastDoneOutputFilePath(Connection con, String jobId, String destinationPath,
			ExportType exportType) throws Exception {
		String bestPath = "";
		try (PreparedStatement ps = con.prepareStatement("""
				    SELECT DISTINCT output_file_path
				    FROM z_export_item_internal
				    WHERE job_id = ?
				      AND status = 'DONE'
				      AND output_file_path IS NOT NULL
				      AND TRIM(output_file_path) <> ''
				""")) {
			ps.setString(1, safe(jobId));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String candidate = normalizePath(rs.getString("output_file_path"));
					if (candidate.isEmpty() || !isResumeOutputFile(candidate, exportType)) {
						continue;
					}
					if (bestPath.isEmpty() || compareResumeOutputFile(candidate, bestPath, destinationPath) > 0) {
						bestPath = candidate;
					}
				}
			}
		}
		return bestPath;
	}

	/**
	 * Case-insensitive extension test; folder-based types never qualify, so resume selection finds
	 * nothing for them.
	 */
	private static boolean isResumeOutputFile(String path, ExportType exportType) {
		String value = safe(path).toLowerCase();
		if (exportType == ExportType.PST) {
			return value.endsWith(".pst");
		}
		if (exportType == ExportType.MBOX) {
			return value.endsWith(".mbox");
		}
		if (exportType == ExportType.CSV) {
			return value.endsWith(".csv");
		}
		return false;
	}

	/**
	 * Orders by part number, then by last-modified time with a missing file counting as 0, then by
	 * path ignoring case. Example: Archive_part2.pst beats Archive.pst, since 2 is above 0,
	 * whatever their times.
	 */
	private static int compareResumeOutputFile(String firstPath, String secondPath, String destinationPath) {
		int firstPart = extractResumePartNumber(firstPath, destinationPath);
		int secondPart = extractResumePartNumber(secondPath, destinationPath);
		if (firstPart != secondPart) {
			return Integer.compare(firstPart, secondPart);
		}

		File firstFile = new File(firstPath);
		File secondFile = new File(secondPath);
		long firstModified = firstFile.exists() ? firstFile.lastModified() : 0L;
		long secondModified = secondFile.exists() ? secondFile.lastModified() : 0L;
		if (firstModified != secondModified) {
			return Long.compare(firstModified, secondModified);
		}

		return safe(firstPath).compareToIgnoreCase(safe(secondPath));
	}

	/**
	 * The unsplit destination name itself gives 0. Otherwise the destination base name is cut off,
	 * then everything up to and including the last 'part', and the trailing digits are parsed.
	 * Example: Archive_part12.pst against Archive.pst leaves '_part12', then '12', so 12; 'Archive
	 * (3).pst' leaves ' (3)' and gives 3.
	 */
	private static int extractResumePartNumber(String outputPath, String destinationPath) {
		String outputName = stripExtension(new File(safe(outputPath)).getName());
		String destinationName = stripExtension(new File(safe(destinationPath)).getName());

		if (outputName.isEmpty()) {
			return 0;
		}

		if (!destinationName.isEmpty() && outputName.equalsIgnoreCase(destinationName)) {
			return 0;
		}

		String suffix = outputName;
		if (!destinationName.isEmpty() && outputName.toLowerCase().startsWith(destinationName.toLowerCase())) {
			suffix = outputName.substring(destinationName.length());
		}

		int partIndex = suffix.toLowerCase().lastIndexOf("part");
		if (partIndex >= 0) {
			suffix = suffix.substring(partIndex + 4);
		}

		return parseTrailingNumber(suffix);
	}

	/**
	 * Finds the last run of digits: for 'ab12cd', end skips 'd' and 'c' to stop at '2', start
	 * walks back past '1' and the text '12' is parsed. No digits give 0, and a run too large for
	 * an int makes parseInt throw, which also gives 0.
	 */
	private static int parseTrailingNumber(String value) {
		String text = safe(value);
		int end = text.length() - 1;
		while (end >= 0 && !Character.isDigit(text.charAt(end))) {
			end--;
		}
		if (end < 0) {
			return 0;
		}

		int start = end;
		while (start >= 0 && Character.isDigit(text.charAt(start))) {
			start--;
		}

		try {
			return Integer.parseInt(text.substring(start + 1, end + 1));
		} catch (Exception ignored) {
			return 0;
		}
	}

	/**
	 * A leading dot, as in '.pst', or no dot leaves the name unchanged; 'a.b.pst' becomes 'a.b'.
	 */
	private static String stripExtension(String fileName) {
		String value = safe(fileName);
		int dot = value.lastIndexOf('.');
		if (dot <= 0) {
			return value;
		}
		return value.substring(0, dot);
	}

	/**
	 * Exact match on all four keys, with a NULL root_folder_path compared as an empty string to
	 * match how upsertJob stores an empty folder; callers pass normalized values.
	 */
	private JobSession findJobBySourceAndDestination(Connection con, String sourcePstPath, String rootFolderPath,
			String destinationType, String destinationPath) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("""
				SELECT *
				FROM export_job
				WHERE source_pst_path = ?
				AND COALESCE(root_folder_path, '') = ?
				AND destination_type = ?
				AND destination_path = ?
				LIMIT 1
				""")) {

			ps.setString(1, safe(sourcePstPath));
			ps.setString(2, safe(rootFolderPath));
			ps.setString(3, safe(destinationType));
			ps.setString(4, safe(destinationPath));

			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? readJob(rs) : null;
			}
		}
	}

	/**
	 * Finds the most recently updated completed job for this source and type whose destination,
	 * output, output folder or target file is the base path or lies below it. A blank source or
	 * base returns null before any query. The LIKE prefix from buildChildPathPrefix matches
	 * /out/a/b.pst for base /out but not /outer.
	 */
	public JobSession findCompletedJobBySourceAndBasePath(String sourcePstPath, String baseDestinationPath,
			ExportType exportType) throws Exception {
		initialize();

		String normalizedSourcePstPath = normalizePath(sourcePstPath);
		String normalizedBasePath = normalizePath(baseDestinationPath);
		String destinationType = toDestinationType(exportType);

		if (normalizedSourcePstPath.isEmpty() || normalizedBasePath.isEmpty()) {
			return null;
		}

		String childPathPrefix = buildChildPathPrefix(normalizedBasePath);

		try (Connection con = getConnection();
				PreparedStatement ps = con.prepareStatement("\tSELECT *\n" + "\tFROM export_job\n"
						+ "\tWHERE source_pst_path = ?\n" + "\t  AND destination_type = ?\n"
						+ "\t  AND (is_completed = 1 OR status = 'COMPLETED')\n"
						+ "\t  AND (\n" + "\t        destination_path = ?\n" + "\t     OR destination_path LIKE ?\n"
						+ "\t     OR output_path = ?\n" + "\t     OR output_path LIKE ?\n"
						+ "\t     OR output_folder_path = ?\n" + "\t     OR output_folder_path LIKE ?\n"
						+ "\t     OR target_file_path = ?\n" + "\t     OR target_file_path LIKE ?\n" + "\t  )\n"
						+ "\tORDER BY updated_at DESC\n" + "\tLIMIT 1\n")) {

			ps.setString(1, normalizedSourcePstPath);
			ps.setString(2, destinationType);
			ps.setString(3, normalizedBasePath);
			ps.setString(4, childPathPrefix);
			ps.setString(5, normalizedBasePath);
			ps.setString(6, childPathPrefix);
			ps.setString(7, normalizedBasePath);
			ps.setString(8, childPathPrefix);
			ps.setString(9, normalizedBasePath);
			ps.setString(10, childPathPrefix);

			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? readJob(rs) : null;
			}
		}
	}

	/**
	 * Newest first by the updated_at text; like the other finders without an initialize call, it
	 * expects the schema to exist already, as after openShared.
	 */
	public List<JobSession> findAllJobs() throws Exception {
		List<JobSession> result = new ArrayList<>();
		try (Connection con = getConnection();
				PreparedStatement ps = con.prepareStatement("""
						    SELECT *
						    FROM export_job
						    ORDER BY updated_at DESC
						""");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				result.add(readJob(rs));
			}
		}
		return result;
	}

	/**
	 * Uses only the is_completed flag, whereas findCompletedJobsBySourcePath also accepts status
	 * COMPLETED.
	 */
	public List<JobSession> findCompletedJobs() throws Exception {
		List<JobSession> result = new ArrayList<>();
		try (Connection con = getConnection();
				PreparedStatement ps = con.prepareStatement("""
						    SELECT *
						    FROM export_job
						    WHERE is_completed = 1
						    ORDER BY updated_at DESC
						""");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				result.add(readJob(rs));
			}
		}
		return result;
	}

	/**
	 * Returns every job whose flag is 0, including FAILED, STOPPED and CANCELLED ones.
	 */
	public List<JobSession> findActiveJobs() throws Exception {
		List<JobSession> result = new ArrayList<>();
		try (Connection con = getConnection();
				PreparedStatement ps = con.prepareStatement("""
						    SELECT *
						    FROM export_job
						    WHERE is_completed = 0
						    ORDER BY updated_at DESC
						""");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				result.add(readJob(rs));
			}
		}
		return result;
	}

	/**
	 * A blank source returns an empty list without querying; a job must have both flag 0 and a
	 * status other than COMPLETED.
	 */
	public List<JobSession> findIncompleteJobsBySourcePath(String sourcePstPath, ExportType exportType)
			throws Exception {
		List<JobSession> result = new ArrayList<>();
		String normalizedSourcePstPath = normalizePath(sourcePstPath);
		String destinationType = toDestinationType(exportType);

		try (Connection con = getConnection()) {
			if (!normalizedSourcePstPath.isEmpty()) {
				try (PreparedStatement ps = con.prepareStatement("""
						    SELECT *
						    FROM export_job
						    WHERE source_pst_path = ?
						      AND destination_type = ?
						      AND is_completed = 0
						      AND status <> 'COMPLETED'
						    ORDER BY updated_at DESC
						""")) {

					ps.setString(1, normalizedSourcePstPath);
					ps.setString(2, destinationType);
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							result.add(readJob(rs));
						}
					}
				}
			}
		}

		return result;
	}

	public List<JobSession> findCompletedJobsBySourcePath(String sourcePstPath, ExportType exportType)
			throws Exception {
		List<JobSession> result = new ArrayList<>();
		String normalizedSourcePstPath = normalizePath(sourcePstPath);
		String destinationType = toDestinationType(exportType);

		if (normalizedSourcePstPath.isEmpty()) {
			return result;
		}

		try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement("""
				    SELECT *
				    FROM export_job
				    WHERE source_pst_path = ?
				      AND destination_type = ?
				      AND (is_completed = 1 OR status = 'COMPLETED')
				    ORDER BY updated_at DESC
				""")) {

			ps.setString(1, normalizedSourcePstPath);
			ps.setString(2, destinationType);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(readJob(rs));
				}
			}
		}

		return result;
	}

	/**
	 * Same filter as findIncompleteJobsBySourcePath but across all sources of one export type.
	 */
	public List<JobSession> findAllIncompleteJobs(ExportType exportType) throws Exception {
		List<JobSession> result = new ArrayList<>();
		try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement("""
				    SELECT *
				    FROM export_job
				    WHERE destination_type = ?
				      AND is_completed = 0
				      AND status <> 'COMPLETED'
				    ORDER BY updated_at DESC
				""")) {

			ps.setString(1, toDestinationType(exportType));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(readJob(rs));
				}
			}
		}
		return result;
	}

	/**
	 * Empty source and base normalize to empty, so findDisplayRows adds neither filter and only
	 * the export type applies.
	 */
	public List<JobDisplayRow> findAllDisplayRows(ExportType exportType) throws Exception {
		return findDisplayRows("", "", exportType, false);
	}

	public List<JobDisplayRow> findDisplayRowsByBasePath(String sourcePstPath, String baseDestinationPath,
			ExportType exportType) throws Exception {
		return findDisplayRows(sourcePstPath, baseDestinationPath, exportType, false);
	}

	public List<JobDisplayRow> findIncompleteDisplayRowsByBasePath(String sourcePstPath,
			String baseDestinationPath, ExportType exportType) throws Exception {
		return findDisplayRows(sourcePstPath, baseDestinationPath, exportType, true);
	}

	/**
	 * Builds one '?' per path: with three paths the IN list is '?,?,?', the paths bind at 1 to 3
	 * and the destination type at 4. Null or empty input returns an empty list, and a blank path
	 * binds as an empty string after normalization.
	 */
	public List<JobSession> findIncompleteJobsBySourcePaths(List<String> sourcePaths, ExportType exportType)
			throws Exception {
		List<JobSession> result = new ArrayList<>();
		if (sourcePaths == null || sourcePaths.isEmpty()) {
			return result;
		}

		String destinationType = toDestinationType(exportType);

		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < sourcePaths.size(); i++) {
			placeholders.append("?");
			if (i < sourcePaths.size() - 1) {
				placeholders.append(",");
			}
		}

		try (Connection con = getConnection()) {

			String sql = "SELECT * FROM export_job WHERE source_pst_path IN (" + placeholders.toString() + ")"
					+ " AND destination_type = ? AND is_completed = 0 AND status <> 'COMPLETED' ORDER BY updated_at DESC";

			try (PreparedStatement ps = con.prepareStatement(sql)) {

				int index = 1;

				for (String path : sourcePaths) {
					ps.setString(index++, normalizePath(path));
				}

				ps.setString(index, destinationType);

				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						result.add(readJob(rs));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Appends optional filters while adding their values to params in the same order as their '?'
	 * marks, so binding by list index stays aligned; the export type filter is always present and
	 * rootName is fixed to ROOT as in the view.
	 */
	private List<JobDisplayRow> findDisplayRows(String sourcePstPath, String baseDestinationPath, ExportType exportType,
			boolean incompleteOnly) throws Exception {
		List<JobDisplayRow> rows = new ArrayList<>();

		String normalizedSourcePstPath = normalizePath(sourcePstPath);
		String normalizedBasePath = normalizePath(baseDestinationPath);
		String destinationType = toDestinationType(exportType);

		StringBuilder sql = new StringBuilder(
				"SELECT\n " + "    rowid AS id,\n " + "    job_id,\n " + "    root_folder_id,\n "
						+ "    source_pst_path,\n " + "    root_folder_path,\n " + "    destination_path,\n "
						+ "    created_at,\n " + "    updated_at,\n " + "    destination_type,\n "
						+ "    total_items,\n " + "    skip_counter,\n " + "    is_completed,\n "
						+ "    done_items,\n " + "    status\n " + "FROM export_job\n " + "WHERE 1 = 1\n");

		List<String> params = new ArrayList<>();

		if (!normalizedSourcePstPath.isEmpty()) {
			sql.append(" AND source_pst_path = ? ");
			params.add(normalizedSourcePstPath);
		}

		sql.append(" AND destination_type = ? ");
		params.add(destinationType);

		if (!normalizedBasePath.isEmpty()) {
			sql.append(" AND (destination_path = ? OR destination_path LIKE ?) ");
			params.add(normalizedBasePath);
			params.add(buildChildPathPrefix(normalizedBasePath));
		}

		if (incompleteOnly) {
			sql.append("AND is_completed = 0\n " + "      AND status <> 'COMPLETED'\n");
		}

		sql.append(" ORDER BY updated_at DESC ");

		try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql.toString())) {

			for (int i = 0; i < params.size(); i++) {
				ps.setString(i + 1, params.get(i));
			}

			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					JobDisplayRow row = new JobDisplayRow();
					row.id = rs.getInt("id");
					row.jobId = rs.getString("job_id");
					// Rows without a root_folder_id get the same hash backfillRootFolderIds would
					// store, computed on read.
					row.rootFolderIdHex = firstNonBlank(rs.getString("root_folder_id"), buildRootFolderId(rs.getString("source_pst_path"), rs.getString("root_folder_path")));
					row.rootName = "ROOT";
					row.sourcePstPath = rs.getString("source_pst_path");
					// The stored folder path is normalized again on read, so a NULL becomes an
					// empty string.
					row.rootFolderPath = normalizeLogicalFolderPath(rs.getString("root_folder_path"));
					row.destinationPath = rs.getString("destination_path");
					row.createdAt = rs.getString("created_at");
					row.updatedAt = rs.getString("updated_at");
					row.destinationType = rs.getString("destination_type");
					row.totalItems = rs.getInt("total_items");
					row.skipCounter = rs.getInt("skip_counter");
					row.isCompleted = rs.getInt("is_completed") == 1;
					rows.add(row);
				}
			}
		}

		return rows;
	}

	/**
	 * Returns the root folder id of the most recently updated matching row, or null when none
	 * matches.
	 */
	public String getRootFolderIdByBasePath(String sourcePstPath, String baseDestinationPath, ExportType exportType)
			throws Exception {
		List<JobDisplayRow> rows = findDisplayRowsByBasePath(sourcePstPath, baseDestinationPath, exportType);
		return rows.isEmpty() ? null : rows.get(0).getRootFolderIdHex();
	}

	// =========================================================================
	// ITEM OPERATIONS
	// =========================================================================

	public synchronized boolean isDone(String jobId, String itemId) throws Exception {
		// True only for a DONE row; PENDING, FAILED or absent items count as not done and are
		// exported again.
		try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement("""
				    SELECT 1
				    FROM z_export_item_internal
				    WHERE job_id = ?
				      AND item_id = ?
				      AND status = 'DONE'
				    LIMIT 1
				""")) {
			ps.setString(1, jobId);
			ps.setString(2, itemId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	/**
	 * An existing row for the same job and item, even a DONE one, is overwritten to PENDING with
	 * output path and error cleared.
	 */
	public synchronized void markPending(String jobId, String itemId, String folderPath, String itemName)
			throws Exception {
		upsertItem(jobId, itemId, folderPath, itemName, "PENDING", null, null);
	}

	/**
	 * Recounts done_items and skip_counter for one job from its item rows and stamps updated_at; a
	 * null connection or blank id does nothing. It runs on the caller's connection, so inside
	 * their transaction the counts match the item changes made just before.
	 */
	private void refreshJobCounters(Connection con, String jobId) throws Exception {
		if (con == null || safe(jobId).isEmpty()) {
			return;
		}

		try (PreparedStatement ps = con.prepareStatement("\tUPDATE export_job\n"
				+ "\tSET done_items = (\n" + "\t\tSELECT COUNT(*)\n" + "\t\tFROM z_export_item_internal\n"
				+ "\t\tWHERE job_id = ?\n" + "\t\t  AND status = 'DONE'\n" + "\t),\n" + "\tskip_counter = (\n"
				+ "\t\tSELECT COUNT(*)\n" + "\t\tFROM z_export_item_internal\n" + "\t\tWHERE job_id = ?\n"
				+ "\t\t  AND status = 'SKIP'\n" + "\t),\n" + "\tupdated_at = ?\n" + "\tWHERE job_id = ?\n")) {
			String now = Instant.now().toString();
			ps.setString(1, jobId);
			ps.setString(2, jobId);
			ps.setString(3, now);
			ps.setString(4, jobId);
			ps.executeUpdate();
		}
	}

	/**
	 * Recounts both counters for every job in one statement and brings status and flag into step:
	 * either sign of completion sets COMPLETED and 1, otherwise the flag becomes 0 and status
	 * stays. Any error is discarded so initialize still finishes.
	 */
	private void repairJobCounters(Connection con) {
		if (con == null) {
			return;
		}

		try (PreparedStatement ps = con.prepareStatement("\tUPDATE export_job\n"
				+ "\tSET done_items = (\n" + "\t\tSELECT COUNT(*)\n" + "\t\tFROM z_export_item_internal\n"
				+ "\t\tWHERE z_export_item_internal.job_id = export_job.job_id\n"
				+ "\t\t  AND z_export_item_internal.status = 'DONE'\n" + "\t),\n" + "\tskip_counter = (\n"
				+ "\t\tSELECT COUNT(*)\n" + "\t\tFROM z_export_item_internal\n"
				+ "\t\tWHERE z_export_item_internal.job_id = export_job.job_id\n"
				+ "\t\t  AND z_export_item_internal.status = 'SKIP'\n" + "\t),\n" + "\tstatus = CASE\n"
				+ "\t\tWHEN is_completed = 1 OR status = 'COMPLETED' THEN 'COMPLETED'\n"
				+ "\t\tELSE status\n" + "\tEND,\n" + "\tis_completed = CASE\n"
				+ "\t\tWHEN is_completed = 1 OR status = 'COMPLETED' THEN 1\n" + "\t\tELSE 0\n" + "\tEND\n")) {
			ps.executeUpdate();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Writes the DONE item and recounts the job in one transaction, so the item and its count are
	 * committed together or not at all. last_item_id records this item, and is_completed follows
	 * status, so a RUNNING job keeps flag 0 until markCompleted.
	 */
	public synchronized void markDone(String jobId, String itemId, String folderPath, String itemName,
			String outputFilePath) throws Exception {

		try (Connection con = getConnection()) {
			con.setAutoCommit(false);

			try {
				upsertItemInternal(con, jobId, itemId, folderPath, itemName, "DONE", outputFilePath, null);

				try (PreparedStatement ps = con.prepareStatement("\tUPDATE export_job\n" + "\tSET done_items = (\n"
						+ "\t\tSELECT COUNT(*)\n" + "\t\tFROM z_export_item_internal\n" + "\t\tWHERE job_id = ?\n"
						+ "\t\t  AND status = 'DONE'\n" + "\t),\n" + "\tskip_counter = (\n" + "\t\tSELECT COUNT(*)\n"
						+ "\t\tFROM z_export_item_internal\n" + "\t\tWHERE job_id = ?\n" + "\t\t  AND status = 'SKIP'\n"
						+ "\t),\n" + "\tupdated_at = ?,\n" + "\tlast_item_id = ?,\n" + "\tis_completed = CASE\n"
						+ "\t\tWHEN status = 'COMPLETED' THEN 1\n" + "\t\tELSE 0\n" + "\tEND\n" + "\tWHERE job_id = ?\n")) {

					String now = Instant.now().toString();
					ps.setString(1, jobId);
					ps.setString(2, jobId);
					ps.setString(3, now);
					ps.setString(4, itemId);
					ps.setString(5, jobId);

					ps.executeUpdate();
				}

				con.commit();
			} catch (Exception ex) {
				con.rollback();
				throw ex;
			} finally {
				con.setAutoCommit(true);
			}
		}
	}

	/**
	 * The error text is stored trimmed, or NULL when blank; the item counts as neither done nor
	 * skipped, so isDone returns false and a resume tries it again.
	 */
	public synchronized void markFailed(String jobId, String itemId, String folderPath, String itemName,
			String errorMessage) throws Exception {
		upsertItem(jobId, itemId, folderPath, itemName, "FAILED", null, safe(errorMessage));
	}

	/**
	 * Completes the job only when at least one item is DONE or the job expected no items;
	 * otherwise status stays and the flag becomes 0. Rows in CANCELLED, STOPPED or FAILED are not
	 * touched, so such a job has effect here only after upsertJob sets it RUNNING again. Counters
	 * are recounted in the same statement.
	 */
	public synchronized void markCompleted(String jobId) throws Exception {
		try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement("""
				    UPDATE export_job
				    SET status = CASE
				            WHEN (
				                SELECT COUNT(*)
				                FROM z_export_item_internal
				                WHERE job_id = ?
				                  AND status = 'DONE'
				            ) > 0 OR total_items <= 0
				            THEN 'COMPLETED'
				            ELSE status
				        END,
				        is_completed = CASE
				            WHEN (
				                SELECT COUNT(*)
				                FROM z_export_item_internal
				                WHERE job_id = ?
				                  AND status = 'DONE'
				            ) > 0 OR total_items <= 0
				            THEN 1
				            ELSE 0
				        END,
				        done_items = (
				           SELECT COUNT(*)
				           FROM z_export_item_internal
				           WHERE job_id = ?
				             AND status = 'DONE'
				        ),
				        skip_counter = (
				           SELECT COUNT(*)
				           FROM z_export_item_internal
				           WHERE job_id = ?
				             AND status = 'SKIP'
				        ),
				        updated_at = ?
				    WHERE job_id = ?
				      AND status NOT IN ('CANCELLED', 'STOPPED', 'FAILED')
				""")) {

			// The same job id fills the four subqueries and the WHERE clause at positions 1 to 4
			// and 6; the timestamp goes at 5.
			String now = Instant.now().toString();
			ps.setString(1, jobId);
			ps.setString(2, jobId);
			ps.setString(3, jobId);
			ps.setString(4, jobId);
			ps.setString(5, now);
			ps.setString(6, jobId);

			ps.executeUpdate();
		}
	}

	/**
	 * Counters are recounted in the same transaction before the status change, so the failed job
	 * keeps exact progress numbers for a later resume.
	 */
	public synchronized void markJobFailed(String jobId) throws Exception {
		try (Connection con = getConnection()) {
			con.setAutoCommit(false);

			try {
				refreshJobCounters(con, jobId);

				try (PreparedStatement ps = con.prepareStatement("\tUPDATE export_job\n"
						+ "\tSET status = 'FAILED',\n" + "\t\tis_completed = 0,\n" + "\t\tupdated_at = ?\n"
						+ "\tWHERE job_id = ?\n")) {
					ps.setString(1, Instant.now().toString());
					ps.setString(2, jobId);
					ps.executeUpdate();
				}

				con.commit();
			} catch (Exception ex) {
				con.rollback();
				throw ex;
			} finally {
				con.setAutoCommit(true);
			}
		}
	}

	public synchronized void markJobStopped(String jobId) throws Exception {
		// Ensures the schema before writing, so this works on a manager that was never
		// initialized.
		initialize();

		try (Connection con = getConnection()) {
			con.setAutoCommit(false);

			try {
				refreshJobCounters(con, jobId);

				try (PreparedStatement ps = con.prepareStatement("\tUPDATE export_job\n"
						+ "\tSET status = 'STOPPED',\n" + "\t\tis_completed = 0,\n" + "\t\tupdated_at = ?\n"
						+ "\tWHERE job_id = ?\n")) {
					ps.setString(1, Instant.now().toString());
					ps.setString(2, jobId);
					ps.executeUpdate();
				}

				con.commit();
			} catch (Exception ex) {
				con.rollback();
				throw ex;
			} finally {
				con.setAutoCommit(true);
			}
		}
	}

	/**
	 * Same steps as markJobFailed with status CANCELLED; the update has no status condition, so a
	 * completed job is also switched to CANCELLED with flag 0.
	 */
	public synchronized void markJobCancelled(String jobId) throws Exception {
		try (Connection con = getConnection()) {
			con.setAutoCommit(false);

			try {
				refreshJobCounters(con, jobId);

				try (PreparedStatement ps = con.prepareStatement("\tUPDATE export_job\n"
						+ "\tSET status = 'CANCELLED',\n" + "\t\tis_completed = 0,\n" + "\t\tupdated_at = ?\n"
						+ "\tWHERE job_id = ?\n")) {
					ps.setString(1, Instant.now().toString());
					ps.setString(2, jobId);
					ps.executeUpdate();
				}

				con.commit();
			} catch (Exception ex) {
				con.rollback();
				throw ex;
			} finally {
				con.setAutoCommit(true);
			}
		}
	}

	/**
	 * Deletes item rows before the job row; each statement commits on its own, and an unknown id
	 * deletes nothing.
	 */
	public void deleteJob(String jobId) throws Exception {
		try (Connection con = getConnection();
				PreparedStatement ps1 = con.prepareStatement("DELETE FROM " + ITEM_TABLE + " WHERE job_id = ?");
				PreparedStatement ps2 = con.prepareStatement("DELETE FROM export_job WHERE job_id = ?")) {

			ps1.setString(1, jobId);
			ps1.executeUpdate();

			ps2.setString(1, jobId);
			ps2.executeUpdate();
		}
	}

	public JobSession getJob(String jobId) throws Exception {
		try (Connection con = getConnection()) {
			return findJob(con, jobId);
		}
	}

	/**
	 * Uses the stored done_items, so it reflects the last recount: 25 done of 200 gives 12.5. A
	 * missing job or a total of 0 or less gives 0 instead of a division by zero.
	 */
	public double getProgressPercent(String jobId) throws Exception {
		JobSession job = getJob(jobId);
		if (job == null || job.totalItems <= 0) {
			return 0;
		}
		return (job.doneItems * 100.0) / job.totalItems;
	}

	/**
	 * Returns the stored strings sorted as text with duplicates removed; NULL or blank paths are
	 * left out.
	 */
	public synchronized List<String> findDoneOutputFilePaths(String jobId) throws Exception {
		List<String> result = new ArrayList<>();

		try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement("""
				    SELECT DISTINCT output_file_path
				    FROM z_export_item_internal
				    WHERE job_id = ?
				      AND status = 'DONE'
				      AND output_file_path IS NOT NULL
				      AND TRIM(output_file_path) <> ''
				    ORDER BY output_file_path
				""")) {

			ps.setString(1, safe(jobId));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(rs.getString("output_file_path"));
				}
			}
		}

		return result;
	}

	/**
	 * Removes DONE rows whose output path equals one of the given paths, then recounts and sets
	 * the job STOPPED with flag 0 in the same transaction. Paths are only trimmed, not normalized,
	 * so they must match the stored text. A blank job id or empty list returns 0 without opening a
	 * connection.
	 */
	public synchronized int deleteDoneItemsByOutputPaths(String jobId, List<String> outputPaths) throws Exception {
		if (safe(jobId).isEmpty() || outputPaths == null || outputPaths.isEmpty()) {
			return 0;
		}

		int deleted = 0;

		try (Connection con = getConnection()) {
			con.setAutoCommit(false);

			try {
				try (PreparedStatement ps = con.prepareStatement("\tDELETE FROM z_export_item_internal\n"
						+ "\tWHERE job_id = ?\n" + "\t  AND status = 'DONE'\n" + "\t  AND output_file_path = ?\n")) {

					for (String path : outputPaths) {
						String value = safe(path);
						if (value.isEmpty()) {
							continue;
						}

						ps.setString(1, jobId);
						ps.setString(2, value);
						ps.addBatch();
					}

					// Only positive entries are added, because a batch entry may report JDBC
					// SUCCESS_NO_INFO (-2); an all-blank path list gives an empty batch and a
					// total of 0.
					int[] counts = ps.executeBatch();
					for (int count : counts) {
						if (count > 0) {
							deleted += count;
						}
					}
				}

				// The recount and the STOPPED status run even when nothing was deleted.
				refreshJobCounters(con, jobId);

				try (PreparedStatement ps = con.prepareStatement("\tUPDATE export_job\n" + "\tSET status = 'STOPPED',\n"
						+ "\t\tis_completed = 0,\n" + "\t\tupdated_at = ?\n" + "\tWHERE job_id = ?\n")) {
					ps.setString(1, Instant.now().toString());
					ps.setString(2, jobId);
					ps.executeUpdate();
				}

				con.commit();
			} catch (Exception ex) {
				con.rollback();
				throw ex;
			} finally {
				con.setAutoCommit(true);
			}
		}

		return deleted;
	}

	/**
	 * A null file leaves the row unchanged; otherwise the normalized path is stored and updated_at
	 * moves, which also moves the job up in every updated_at ordering.
	 */
	public synchronized void updatePartialFilePath(String jobId, File partialFile) throws Exception {
		if (partialFile == null) {
			return;
		}

		try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement("""
				    UPDATE export_job
				    SET partial_file_path = ?,
				        updated_at = ?
				    WHERE job_id = ?
				""")) {

			ps.setString(1, normalizePath(partialFile));
			ps.setString(2, Instant.now().toString());
			ps.setString(3, safe(jobId));
			ps.executeUpdate();
		}
	}

	// =========================================================================
	// STABLE ITEM ID
	// =========================================================================

	public String createItemId(PstExportEntry entry) throws Exception {
		// Builds a content-based id, so the same entry gets the same id across runs and isDone can
		// skip it after a restart. Folder path, kind, subject, sender, date and estimated size are
		// joined with '|' and hashed with SHA-256 to 64 hex characters. Entries equal in all six
		// fields share one id and thus one item row; a null entry always hashes a fixed marker.
		if (entry == null) {
			return sha256("NULL-ENTRY");
		}

		String folderPath = PstSaveSupport.safe(entry.getFolderPath());
		String kind = entry.getKind() == null ? "" : entry.getKind().name();

		String subject = "";
		String sender = "";
		String date = "";
		long estimated = entry.getEstimatedBytes();

		if (entry.getEmailModel() != null) {
			subject = PstSaveSupport.safe(entry.getEmailModel().getSubject());
			sender = PstSaveSupport.safe(entry.getEmailModel().getFromEmail());
			// getFrom() is used only when getFromEmail() yields an empty value.
			if (sender.isEmpty()) {
				sender = PstSaveSupport.safe(entry.getEmailModel().getFrom());
			}
			date = PstSaveSupport.safe(entry.getEmailModel().getDate());
		} else if (entry.getContactModel() != null) {
			subject = PstSaveSupport.safe(entry.getContactModel().getSubject());
			if (subject.isEmpty()) {
				subject = PstSaveSupport.safe(entry.getContactModel().getDisplayName());
			}
			sender = PstSaveSupport.safe(entry.getContactModel().getEmail1Address());
		}

		String base = folderPath + "|" + kind + "|" + subject + "|" + sender + "|" + date + "|" + estimated;

		return sha256(base);
	}

	/**
	 * Email labels fall back to 'Recovered Email' when the subject is empty; contacts try subject,
	 * then display name, then 'Recovered Contact'; null or model-less entries get 'Recovered
	 * Item'.
	 */
	public String createDisplayName(PstExportEntry entry) {
		if (entry == null) {
			return "Recovered Item";
		}

		if (entry.getEmailModel() != null) {
			String subject = PstSaveSupport.safe(entry.getEmailModel().getSubject());
			return subject.isEmpty() ? "Recovered Email" : subject;
		}

		if (entry.getContactModel() != null) {
			String subject = PstSaveSupport.safe(entry.getContactModel().getSubject());
			if (!subject.isEmpty()) {
				return subject;
			}

			String name = PstSaveSupport.safe(entry.getContactModel().getDisplayName());
			return name.isEmpty() ? "Recovered Contact" : name;
		}

		return "Recovered Item";
	}

	// =========================================================================
	// INTERNAL
	// =========================================================================

	private void upsertItem(String jobId, String itemId, String folderPath, String itemName, String status,
			String outputFilePath, String errorMessage) throws Exception {
		// Uses its own connection in autocommit mode, so the item write commits at once and no job
		// counter is updated here.
		try (Connection con = getConnection()) {
			upsertItemInternal(con, jobId, itemId, folderPath, itemName, status, outputFilePath, errorMessage);
		}
	}

	/**
	 * Insert-or-update on (job_id, item_id): a repeat call replaces every non-key column with the
	 * new values, so the latest status always wins. Blank output path and error are stored as
	 * NULL, while folder path, item name and status become empty strings at worst.
	 */
	private void upsertItemInternal(Connection con, String jobId, String itemId, String folderPath, String itemName,
			String status, String outputFilePath, String errorMessage) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("""
				    INSERT INTO z_export_item_internal(
				        job_id, item_id, folder_path, item_name, status,
				        output_file_path, error_message, updated_at
				    ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
				    ON CONFLICT(job_id, item_id) DO UPDATE SET
				        folder_path = excluded.folder_path,
				        item_name = excluded.item_name,
				        status = excluded.status,
				        output_file_path = excluded.output_file_path,
				        error_message = excluded.error_message,
				        updated_at = excluded.updated_at
				""")) {

			ps.setString(1, jobId);
			ps.setString(2, itemId);
			ps.setString(3, safe(folderPath));
			ps.setString(4, safe(itemName));
			ps.setString(5, safe(status));
			ps.setString(6, emptyToNull(safe(outputFilePath)));
			ps.setString(7, emptyToNull(safe(errorMessage)));
			ps.setString(8, Instant.now().toString());
			ps.executeUpdate();
		}
	}

	/**
	 * Returns null when no row has this id.
	 */
	private JobSession findJob(Connection con, String jobId) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("""
				    SELECT *
				    FROM export_job
				    WHERE job_id = ?
				    LIMIT 1
				""")) {
			ps.setString(1, jobId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? readJob(rs) : null;
			}
		}
	}

	/**
	 * Maps one export_job row to a session; an unknown or blank destination_type yields exportType
	 * EML, and a missing root_folder_id is recomputed from the stored paths.
	 */
	private JobSession readJob(ResultSet rs) throws Exception {
		JobSession job = new JobSession();
		job.jobId = rs.getString("job_id");
		job.rootFolderId = firstNonBlank(rs.getString("root_folder_id"), buildRootFolderId(rs.getString("source_pst_path"), rs.getString("root_folder_path")));
		job.sourcePstPath = rs.getString("source_pst_path");
		job.rootFolderPath = normalizeLogicalFolderPath(rs.getString("root_folder_path"));
		job.sourceKey = rs.getString("source_key");
		job.destinationType = rs.getString("destination_type");
		job.destinationPath = rs.getString("destination_path");
		job.outputPath = rs.getString("output_path");
		job.exportType = fromDestinationType(job.destinationType).name();
		job.totalItems = rs.getInt("total_items");
		job.doneItems = rs.getInt("done_items");
		job.skipCounter = rs.getInt("skip_counter");
		job.status = rs.getString("status");
		job.isCompleted = rs.getInt("is_completed") == 1;
		job.partialFilePath = rs.getString("partial_file_path");
		job.fileCreatedAt = rs.getString("file_created_at");
		job.createdAt = rs.getString("created_at");
		job.updatedAt = rs.getString("updated_at");
		job.lastItemId = rs.getString("last_item_id");
		job.targetFilePath = rs.getString("target_file_path");
		job.outputFolderPath = rs.getString("output_folder_path");
		job.displayName = rs.getString("display_name");
		return job;
	}

	private Connection getConnection() throws Exception {
		Connection con = DriverManager.getConnection(dbUrl);
		try (Statement st = con.createStatement()) {
			st.execute("PRAGMA busy_timeout=5000");
			st.execute("PRAGMA foreign_keys=ON");
		}
		return con;
	}

	/**
	 * Example: source /in/a.pst with folder Inbox gives '/in/a.pst|Inbox'; a blank folder leaves a
	 * trailing '|'.
	 */
	private static String buildSourceKey(String sourcePstPath, String rootFolderPath) {
		return safe(sourcePstPath) + "|" + safe(rootFolderPath);
	}

	/**
	 * exportType must be non-null, because its name is part of the hashed text.
	 */
	private static String buildJobId(String sourcePstPath, String rootFolderPath, String destinationPath,
			ExportType exportType) throws Exception {
		return sha256(safe(sourcePstPath) + "|" + safe(rootFolderPath) + "|" + safe(destinationPath) + "|"
				+ exportType.name());
	}

	private static String buildRootFolderId(String sourcePstPath, String rootFolderPath) throws Exception {
		return sha256("ROOT|" + safe(sourcePstPath) + "|" + safe(rootFolderPath));
	}

	/**
	 * Labels stored in destination_type; EML and a null type share the last label.
	 * fromDestinationType must stay the inverse of this mapping, or stored jobs read back as EML.
	 */
	private static String toDestinationType(ExportType exportType) {
		if (exportType == ExportType.PST) {
			return "Outlook Data File (.PST)";
		}
		if (exportType == ExportType.MBOX) {
			return "MBOX Mail Archive (.MBOX)";
		}
		if (exportType == ExportType.MSG) {
			return "Outlook Message (.MSG)";
		}
		if (exportType == ExportType.PDF) {
			return "PDF Document (.PDF)";
		}
		if (exportType == ExportType.CSV) {
			return "Comma Separated Values (.CSV)";
		}
		if (exportType == ExportType.OFFICE_365) {
			return "Microsoft 365";
		}
		return "Email Message (.EML)";
	}

	/**
	 * Case-insensitive reverse of toDestinationType that also accepts one alternate label for
	 * OFFICE_365; anything unrecognized becomes EML.
	 */
	private static ExportType fromDestinationType(String destinationType) {
		String value = safe(destinationType);
		if ("Outlook Data File (.PST)".equalsIgnoreCase(value)) {
			return ExportType.PST;
		}
		if ("MBOX Mail Archive (.MBOX)".equalsIgnoreCase(value)) {
			return ExportType.MBOX;
		}
		if ("Outlook Message (.MSG)".equalsIgnoreCase(value)) {
			return ExportType.MSG;
		}
		if ("PDF Document (.PDF)".equalsIgnoreCase(value)) {
			return ExportType.PDF;
		}
		if ("Comma Separated Values (.CSV)".equalsIgnoreCase(value)) {
			return ExportType.CSV;
		}
		if ("Microsoft 365".equalsIgnoreCase(value) || "Office 365".equalsIgnoreCase(value)) {
			return ExportType.OFFICE_365;
		}
		return ExportType.EML;
	}

	/**
	 * Resolves against the working directory and collapses '.' and '..': 'out/../a.pst' run in /w
	 * becomes /w/a.pst. Symbolic links are not resolved.
	 */
	private static String normalizePath(File file) {
		if (file == null) {
			return "";
		}
		return file.getAbsoluteFile().toPath().normalize().toString();
	}

	/**
	 * Null, empty or whitespace-only input becomes empty, which callers treat as 'not given'.
	 */
	private static String normalizePath(String path) {
		if (path == null || path.trim().isEmpty()) {
			return "";
		}
		return new File(path).getAbsoluteFile().toPath().normalize().toString();
	}

	/**
	 * Converts backslashes to '/', collapses repeated slashes, removes a leading drive prefix such
	 * as 'C:/', drops any text before the top-folder marker and strips leading slashes. Example:
	 * 'C:\x\\y' becomes 'C:/x/y' and then 'x/y'.
	 */
	private static String normalizeLogicalFolderPath(String path) {
		String value = safe(path);
		if (value.isEmpty()) {
			return "";
		}

		value = value.replace('\\', '/');
		value = value.replaceAll("/+", "/");

		if (value.matches("^[A-Za-z]:/.*")) {
			value = value.substring(3);
		}

		int topIndex = indexOfIgnoreCase(value, "Top of Outlook data file");
		if (topIndex >= 0) {
			value = value.substring(topIndex);
		}

		while (value.startsWith("/")) {
			value = value.substring(1);
		}

		return value.trim();
	}

	/**
	 * Returns -1 when either string is blank; the search runs on lowercased copies, so the index
	 * refers to the lowercased text.
	 */
	private static int indexOfIgnoreCase(String text, String token) {
		String source = safe(text);
		String target = safe(token);
		if (source.isEmpty() || target.isEmpty()) {
			return -1;
		}
		return source.toLowerCase().indexOf(target.toLowerCase());
	}

	/**
	 * Null becomes empty and other values are trimmed, so callers can test isEmpty without a null
	 * check.
	 */
	private static String safe(String value) {
		return value == null ? "" : value.trim();
	}

	/**
	 * Lets blank optional values be stored as SQL NULL rather than empty text.
	 */
	private static String emptyToNull(String value) {
		String v = safe(value);
		return v.isEmpty() ? null : v;
	}

	private static String firstNonBlank(String first, String fallback) {
		String value = safe(first);
		return value.isEmpty() ? safe(fallback) : value;
	}

	/**
	 * Appends the platform separator and '%', so LIKE matches only paths below the base; empty
	 * input stays empty.
	 */
	private static String buildChildPathPrefix(String basePath) {
		String normalized = normalizePath(basePath);
		if (normalized.isEmpty()) {
			return normalized;
		}
		return normalized + File.separator + "%";
	}

	/**
	 * Hashes the UTF-8 bytes and writes each of the 32 digest bytes as two lowercase hex digits;
	 * null is hashed as an empty string.
	 */
	private static String sha256(String value) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] bytes = digest.digest((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * Snapshot of one export_job row filled by readJob; changing its fields does not write back to
	 * the database.
	 */
	public static class JobSession {
		public String jobId;
		public String rootFolderId;
		public String sourcePstPath;
		public String rootFolderPath;
		public String sourceKey;
		public String destinationType;
		public String destinationPath;
		public String outputPath;
		public String exportType;
		public int totalItems;
		public int doneItems;
		public int skipCounter;
		public String status;
		public boolean isCompleted;
		public String partialFilePath;
		public String fileCreatedAt;
		public String createdAt;
		public String updatedAt;
		public String lastItemId;
		public String targetFilePath;
		public String outputFolderPath;
		public String displayName;

		/**
		 * Either the flag or a COMPLETED status, in any case, counts as finished.
		 */
		public boolean isCompleted() {
			return isCompleted || "COMPLETED".equalsIgnoreCase(status);
		}

		public boolean isRunning() {
			return "RUNNING".equalsIgnoreCase(status);
		}

		/**
		 * True only partway through: 0 done or done at or above the total both give false, so 50
		 * of 50 is not incomplete.
		 */
		public boolean isIncomplete() {
			return !isCompleted() && doneItems > 0 && doneItems < totalItems;
		}
	}

	/**
	 * Listing row whose private fields findDisplayRows sets directly from the enclosing class;
	 * callers only read it through the getters.
	 */
	public static class JobDisplayRow {
		private int id;
		private String sourcePstPath;
		private String rootFolderPath;
		private String destinationPath;
		private String createdAt;
		private String updatedAt;
		private String destinationType;
		private int totalItems;
		private int skipCounter;
		private boolean isCompleted;
		private String rootName;
		private String jobId;
		private String rootFolderIdHex;

		public int getId() {
			return id;
		}

		public String getSourcePstPath() {
			return sourcePstPath;
		}

		public String getRootFolderPath() {
			return rootFolderPath;
		}

		public String getDestinationPath() {
			return destinationPath;
		}

		public String getCreatedAt() {
			return createdAt;
		}

		public String getUpdatedAt() {
			return updatedAt;
		}

		public String getDestinationType() {
			return destinationType;
		}

		public int getTotalItems() {
			return totalItems;
		}

		public int getSkipCounter() {
			return skipCounter;
		}

		public boolean isCompleted() {
			return isCompleted;
		}

		public String getRootName() {
			return rootName;
		}

		public String getJobId() {
			return jobId;
		}

		public String getRootFolderIdHex() {
			return rootFolderIdHex;
		}
	}
}
