/*
 * Keeps one plain-text log file per session under a report folder in the user's Documents
 * directory, and can render it as an HTML report. A single shared instance serializes every append
 * on one lock and initializes itself lazily: any logging call made before `init` runs `init` with
 * a default name. Entries come in two shapes: single tab-separated lines from
 * `info`/`warn`/`error`, and multi-line ruled blocks from the `*Block` methods and the export
 * helpers. `createHtmlReport` reads the file back and splits each line on tabs into columns.
 * `openFile` hands a file or folder to the operating system on a background thread.
 */
package com.jalnotor.log;

import com.valredex.pst.activation.AllData;

import java.awt.Desktop;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javafx.application.Platform;

/**
 * Singleton; the only instance is created eagerly in `INSTANCE` and the constructor is private.
 */
public final class LogReportManager {

	private static final LogReportManager INSTANCE = new LogReportManager();

	/**
	 * Guards the session fields and every file append, so entries from different threads never
	 * interleave inside the file.
	 */
	private final Object lock = new Object();

	/**
	 * Volatile so `ensureInitialized` can read it without taking the lock; `init` still rechecks
	 * it under the lock.
	 */
	private volatile boolean initialized;

	/**
	 * These four are set together by `init` and stay null or zero until it succeeds.
	 */
	private Path logDir;
	private Path currentLogFile;
	private String sessionId;
	private long sessionStartMillis;

	private LogReportManager() {
	}

	public static LogReportManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets up the session once; later calls return at once, and a failed attempt leaves
	 * `initialized` false, so the next logging call tries again.
	 */
	public void init(String appName) {

		synchronized (lock) {

			if (initialized) {
				return;
			}

			try {
				sessionStartMillis = System.currentTimeMillis();

				sessionId = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());

				String userHome = System.getProperty("user.home", ".");

				// The folder name is `AllData.messageboxtitle` followed by "Viewer_Report";
				// `createDirectories` does nothing if the folder already exists.
				logDir = Paths.get(userHome, "Documents", AllData.messageboxtitle + "Viewer_Report");

				Files.createDirectories(logDir);

				// A blank or null name falls back to the default; characters invalid in file names
				// become underscores, so the default "PST/OST_Tool" yields a file named
				// "PST_OST_Tool_Session_<sessionId>.log".
				String safeAppName = sanitizeFileName(
						appName == null || appName.trim().isEmpty() ? "PST/OST_Tool" : appName.trim());

				currentLogFile = logDir.resolve(safeAppName + "_Session_" + sessionId + ".log");

				// Must be set before the `info` calls below: `info` calls `ensureInitialized`, and
				// if the flag were still false it would re-enter `init` on the same thread (the
				// monitor is reentrant) and recurse without end.
				initialized = true;

				info("SYSTEM", "Log session started");
				info("SYSTEM", "Log file: " + currentLogFile.toAbsolutePath());

			} catch (Exception e) {
				initialized = false;
				e.printStackTrace();
			}
		}
	}

	public void office365MailboxType(String targetEmail, boolean isSharedMailbox) {
		Map<String, String> values = new LinkedHashMap<>();
		values.put("Target Account", safe(targetEmail));
		values.put("Mailbox Type", isSharedMailbox ? "Shared Mailbox" : "User Mailbox");
		infoBlock("O365_MAILBOX_TARGET", values);
	}

	/**
	 * A null or empty list writes a single WARN line and returns, so a numbered block is only
	 * written when there is at least one user.
	 */
	public void office365AdminRetrievedUsers(List<String> users) {
		if (users == null || users.isEmpty()) {
			warn("O365_ADMIN_USERS", "Admin login successful, but no users retrieved or user list is empty.");
			return;
		}

		ensureInitialized();

		synchronized (lock) {
			try {
				// Stays null if `init` failed, in which case the entry is dropped silently rather
				// than thrown.
				if (currentLogFile == null) {
					return;
				}

				StringBuilder sb = new StringBuilder();
				sb.append("================================================================================\n");
				sb.append("Time      : ").append(now()).append("\n");
				sb.append("Level     : INFO\n");
				sb.append("Module    : O365_ADMIN_USERS\n");
				sb.append("--------------------------------------------------------------------------------\n");
				// Users are listed 1-based, each on its own line; for a list of two, the lines
				// read "  1. <first>" and "  2. <second>".
				sb.append("Admin Login Successful. Total Users Retrieved: ").append(users.size()).append("\n\n");

				for (int i = 0; i < users.size(); i++) {
					sb.append("  ").append(i + 1).append(". ").append(safe(users.get(i))).append("\n");
				}

				sb.append("================================================================================\n\n");

				Files.write(currentLogFile, sb.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
						StandardOpenOption.APPEND, StandardOpenOption.WRITE);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void infoBlock(String module, Map<String, String> values) {
		writeBlock("INFO", module, values, null);
	}

	public void warnBlock(String module, Map<String, String> values) {
		writeBlock("WARN", module, values, null);
	}

	public void errorBlock(String module, Map<String, String> values, Throwable throwable) {
		writeBlock("ERROR", module, values, throwable);
	}

	/**
	 * Shared body of the three block methods. A block spans several lines with no tabs, so
	 * `createHtmlReport` cannot split it into columns and does not count it under the level
	 * totals.
	 */
	private void writeBlock(String level, String module, Map<String, String> values, Throwable throwable) {

		ensureInitialized();

		synchronized (lock) {
			try {
				if (currentLogFile == null) {
					return;
				}

				StringBuilder sb = new StringBuilder();
				sb.append("================================================================================\n");
				sb.append("Time      : ").append(now()).append("\n");
				sb.append("Level     : ").append(safe(level)).append("\n");
				sb.append("Module    : ").append(safe(module)).append("\n");
				sb.append("--------------------------------------------------------------------------------\n");

				// Keys keep the map's insertion order, which is why callers pass a
				// `LinkedHashMap`; a null or empty map yields a header with no key lines.
				if (values != null && !values.isEmpty()) {
					for (Map.Entry<String, String> entry : values.entrySet()) {
						// Keys are padded to 16 characters so the colons line up; for example,
						// "Source File" (11 characters) gets five trailing spaces. Longer keys are
						// written unpadded.
						sb.append(padRight(entry.getKey(), 16)).append(": ").append(safe(entry.getValue()))
								.append("\n");
					}
				}

				if (throwable != null) {
					sb.append("--------------------------------------------------------------------------------\n");
					sb.append(stackTraceToString(throwable)).append("\n");
				}

				sb.append("================================================================================\n\n");

				Files.write(currentLogFile, sb.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
						StandardOpenOption.APPEND, StandardOpenOption.WRITE);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the text unchanged when it is already at least `size` long; null counts as an empty
	 * string and comes back as `size` spaces.
	 */
	private String padRight(String text, int size) {
		String value = text == null ? "" : text;
		if (value.length() >= size) {
			return value;
		}

		StringBuilder sb = new StringBuilder(value);
		while (sb.length() < size) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * Copies the field into a local so the null check and `toFile` act on the same value; returns
	 * null before a successful `init`.
	 */
	public File getCurrentLogFile() {
		Path p = currentLogFile;
		return p == null ? null : p.toFile();
	}

	public File getLogDirectory() {
		Path p = logDir;
		return p == null ? null : p.toFile();
	}

	public void info(String module, String message) {
		write("INFO", module, message, null);
	}

	public void warn(String module, String message) {
		write("WARN", module, message, null);
	}

	public void error(String module, String message, Throwable throwable) {
		write("ERROR", module, message, throwable);
	}

	public void exportStart(String format, String sourcePstPath, String destinationPath) {
		Map<String, String> values = new LinkedHashMap<>();
		values.put("Format", safe(format));
		values.put("Source File", safe(sourcePstPath));
		values.put("Destination", safe(destinationPath));
		infoBlock("EXPORT_START", values);
	}

	/**
	 * Written as a single line with " | " separators so it stays one row in the HTML table; for
	 * example, done=3 and total=10 gives "Done=3/10".
	 */
	public void exportProgress(String format, int done, int total, String currentSubject) {
		info("EXPORT_PROGRESS",
				"Format=" + safe(format) + " | Done=" + done + "/" + total + " | Subject=" + safe(currentSubject));
	}

	public void exportSkipped(String format, String subject, String reason) {
		warn("EXPORT_SKIPPED",
				"Format=" + safe(format) + " | Subject=" + safe(subject) + " | Reason=" + safe(reason));
	}

	public void exportCompleted(String format, int total, int exported, int skipped, int failed) {
		Map<String, String> values = new LinkedHashMap<>();
		values.put("Format", safe(format));
		values.put("Total", String.valueOf(total));
		values.put("Exported", String.valueOf(exported));
		values.put("Skipped", String.valueOf(skipped));
		values.put("Failed", String.valueOf(failed));
		infoBlock("EXPORT_COMPLETED", values);
	}

	public void userStopped(String format, int done, int total) {
		Map<String, String> values = new LinkedHashMap<>();
		values.put("Format", safe(format));
		values.put("Done", String.valueOf(done));
		values.put("Total", String.valueOf(total));
		warnBlock("USER_STOPPED", values);
	}

	/**
	 * Throws `IllegalStateException` when there is no log file yet; otherwise it overwrites the
	 * report for this session, because the report name depends only on `sessionId`.
	 */
	public File createHtmlReport() throws Exception {

		ensureInitialized();

		synchronized (lock) {

			if (currentLogFile == null || !Files.exists(currentLogFile)) {
				throw new IllegalStateException("Log file not found.");
			}

			List<String> lines = Files.readAllLines(currentLogFile, StandardCharsets.UTF_8);

			int infoCount = 0;
			int warnCount = 0;
			int errorCount = 0;

			// Only single-line entries contain a tab on each side of the level, so block entries
			// and stack-trace lines are not counted here.
			for (String line : lines) {
				if (line.contains("\tINFO\t")) {
					infoCount++;
				} else if (line.contains("\tWARN\t")) {
					warnCount++;
				} else if (line.contains("\tERROR\t")) {
					errorCount++;
				}
			}

			// Whole seconds since `init`, clamped at zero; for example, 61,500 ms elapsed gives
			// 61.
			long durationSeconds = Math.max(0, (System.currentTimeMillis() - sessionStartMillis) / 1000);

			Path reportFile = logDir.resolve("Log_Report_" + sessionId + ".html");

			StringBuilder html = new StringBuilder();

			html.append("<!DOCTYPE html>");
			html.append("<html>");
			html.append("<head>");
			html.append("<meta charset='UTF-8'>");
			html.append("<title>PST/OST Tool Log Report</title>");
			html.append("<style>");
			html.append("body{font-family:Arial,sans-serif;background:#f5f7fb;margin:0;padding:24px;color:#222;}");
			html.append(
					".card{background:#fff;border-radius:14px;padding:18px 22px;margin-bottom:18px;box-shadow:0 4px 18px rgba(20,40,80,.08);}");
			html.append("h1{margin:0 0 6px;font-size:24px;color:#1e57b2;}");
			html.append(".muted{color:#687386;font-size:13px;}");
			html.append(".summary{display:flex;gap:12px;flex-wrap:wrap;margin-top:14px;}");
			html.append(".box{padding:12px 16px;border-radius:12px;background:#f1f5ff;min-width:130px;}");
			html.append(".box b{display:block;font-size:22px;color:#1e57b2;}");
			html.append(
					"table{width:100%;border-collapse:collapse;background:#fff;border-radius:12px;overflow:hidden;}");
			html.append("th{background:#1e57b2;color:white;text-align:left;padding:10px;font-size:13px;}");
			html.append("td{border-bottom:1px solid #e8edf7;padding:9px;font-size:12px;vertical-align:top;}");
			html.append(".INFO{color:#1b5e20;font-weight:bold;}");
			html.append(".WARN{color:#b26a00;font-weight:bold;}");
			html.append(".ERROR{color:#b00020;font-weight:bold;}");
			html.append(".msg{white-space:pre-wrap;word-break:break-word;}");
			html.append("</style>");
			html.append("</head>");
			html.append("<body>");

			html.append("<div class='card'>");
			html.append("<h1>PST/OST Tool Log Report</h1>");
			html.append("<div class='muted'>Generated: ").append(escapeHtml(now())).append("</div>");
			html.append("<div class='muted'>Session ID: ").append(escapeHtml(sessionId)).append("</div>");
			html.append("<div class='muted'>Duration: ").append(durationSeconds).append(" seconds</div>");
			html.append("<div class='summary'>");
			html.append("<div class='box'><b>").append(infoCount).append("</b>Info</div>");
			html.append("<div class='box'><b>").append(warnCount).append("</b>Warnings</div>");
			html.append("<div class='box'><b>").append(errorCount).append("</b>Errors</div>");
			// Counts physical lines in the log, including block rules and stack-trace lines, not
			// the number of entries.
			html.append("<div class='box'><b>").append(lines.size()).append("</b>Total Logs</div>");
			html.append("</div>");
			html.append("</div>");

			html.append("<div class='card'>");
			html.append("<table>");
			html.append("<tr>");
			html.append("<th style='width:160px;'>Time</th>");
			html.append("<th style='width:80px;'>Level</th>");
			html.append("<th style='width:160px;'>Module</th>");
			html.append("<th>Message</th>");
			html.append("</tr>");

			for (String line : lines) {

				// The limit of 4 keeps any tabs inside the message in the last column.
				String[] parts = line.split("\t", 4);

				String time = parts.length > 0 ? parts[0] : "";
				String level = parts.length > 1 ? parts[1] : "";
				String module = parts.length > 2 ? parts[2] : "";
				// A line without tabs yields one part, so it is shown whole in the Message column
				// (and also in the Time column).
				String message = parts.length > 3 ? parts[3] : line;

				html.append("<tr>");
				html.append("<td>").append(escapeHtml(time)).append("</td>");
				// The level also serves as the CSS class, so INFO, WARN and ERROR rows pick up the
				// matching colour rules defined above.
				html.append("<td class='").append(escapeHtml(level)).append("'>").append(escapeHtml(level))
						.append("</td>");
				html.append("<td>").append(escapeHtml(module)).append("</td>");
				html.append("<td class='msg'>").append(escapeHtml(message)).append("</td>");
				html.append("</tr>");
			}

			html.append("</table>");
			html.append("</div>");

			html.append("</body>");
			html.append("</html>");

			Files.write(reportFile, html.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
					StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);

			return reportFile.toFile();
		}
	}

	/**
	 * Writes two INFO blocks: the chosen format and paths, then the filter values read by
	 * reflection. A failure while building either block is logged as an ERROR line instead.
	 */
	public void exportOptions(String format, Object criteria, String sourcePstPath, String destinationPath) {
		try {
			Map<String, String> formatBlock = new LinkedHashMap<>();
			formatBlock.put("Format", safe(format));
			formatBlock.put("Source File", safe(sourcePstPath));
			formatBlock.put("Destination", safe(destinationPath));
			infoBlock("USER_SELECTED_FORMAT", formatBlock);

			Map<String, String> filterValues = extractFilterValues(criteria);
			infoBlock("USER_SELECTED_FILTERS", filterValues);

		} catch (Exception ex) {
			error("USER_SELECTED_FILTERS", "Unable to write selected filters in log report.", ex);
		}
	}

	/**
	 * Turns each public no-argument getter of `criteria` into a readable key, such as
	 * `getDateFrom` into "Date From". It never returns an empty map: a fixed note is put in when
	 * nothing is readable.
	 */
	private Map<String, String> extractFilterValues(Object criteria) {

		Map<String, String> values = new LinkedHashMap<>();

		if (criteria == null) {
			values.put("Filters", "No filter criteria selected.");
			return values;
		}

		try {
			// `getMethods` includes inherited public methods and does not define an order, so the
			// order of the keys can differ between runs.
			Method[] methods = criteria.getClass().getMethods();

			for (Method method : methods) {
				if (method == null || !Modifier.isPublic(method.getModifiers())
						|| method.getParameterCount() != 0) {
					continue;
				}

				String methodName = method.getName();

				// Skipped explicitly because it matches the "get" prefix but describes the
				// object's type, not a filter.
				if ("getClass".equals(methodName)) {
					continue;
				}

				String key = null;

				if (methodName.startsWith("get") && methodName.length() > 3) {
					key = methodName.substring(3);
				} else if (methodName.startsWith("is") && methodName.length() > 2) {
					key = methodName.substring(2);
				}

				// Methods with neither prefix (such as `toString` or `hashCode`), or with only the
				// bare prefix, are ignored.
				if (key == null || key.trim().isEmpty()) {
					continue;
				}

				Object value;

				try {
					// A getter that throws is skipped, so one bad property does not drop the rest.
					value = method.invoke(criteria);
				} catch (Exception ignored) {
					continue;
				}

				if (!isSimpleLogValue(value)) {
					continue;
				}

				// If both `getX` and `isX` exist, they map to the same key and whichever comes
				// later in the array overwrites the other.
				values.put(formatKeyName(key), safeLogValue(value));
			}

		} catch (Exception ex) {
			// Discards any values gathered before the failure, so the block shows only the error.
			values.clear();
			values.put("Error", "Unable to read filter criteria: " + ex.getMessage());
		}

		if (values.isEmpty()) {
			values.put("Filters", "No readable filter options found.");
		}

		return values;
	}

	/**
	 * Null counts as simple and is logged as an empty value; collections, arrays and other objects
	 * are left out of the log.
	 */
	private static boolean isSimpleLogValue(Object value) {
		if (value == null) {
			return true;
		}

		Class<?> type = value.getClass();

		return type.isPrimitive() || value instanceof String || value instanceof Number
				|| value instanceof Boolean || value instanceof Character || value instanceof Enum
				|| value instanceof Date || value instanceof LocalDate || value instanceof LocalDateTime
				|| value instanceof ZonedDateTime || value instanceof Instant;
	}

	/**
	 * Flattens the value to one line and caps it at 500 characters plus "...", so the longest
	 * result is 503 characters.
	 */
	private static String safeLogValue(Object value) {
		if (value == null) {
			return "";
		}

		String text = String.valueOf(value).replace("\r", " ").replace("\n", " ").trim();

		if (text.length() > 500) {
			text = text.substring(0, 500) + "...";
		}

		return text;
	}

	private static String formatKeyName(String key) {
		if (key == null || key.trim().isEmpty()) {
			return "";
		}

		// Inserts a space only where a lowercase letter is followed by an uppercase one:
		// "dateFrom" becomes "date From" and then "Date From", while a run of capitals such as
		// "PST" stays together.
		String result = key.replaceAll("([a-z])([A-Z])", "$1 $2").trim();

		if (result.isEmpty()) {
			return key;
		}

		return result.substring(0, 1).toUpperCase(Locale.ENGLISH) + result.substring(1);
	}

	/**
	 * Does nothing for a missing file. Launching runs on a new thread so the caller is not
	 * blocked, and a failure is logged back on the JavaFX application thread.
	 */
	public void openFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}

		new Thread(() -> {
			try {
				String osName = System.getProperty("os.name").toLowerCase();

				// Names containing "nix", "nux" or "aix" are treated as Unix-like and use
				// `xdg-open`; every other system goes through `java.awt.Desktop`.
				if (osName.contains("nix") || osName.contains("nux") || osName.contains("aix")) {
					Runtime.getRuntime().exec(new String[]{"xdg-open", file.getAbsolutePath()});
				} else {
					if (Desktop.isDesktopSupported()
							&& Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
						Desktop.getDesktop().open(file);
					} else {
						System.out.println("Desktop open action is not supported on this OS.");
					}
				}

			} catch (Exception e) {
				Platform.runLater(() -> {
					error("OPEN_REPORT", "Unable to open file: " + safe(file.getAbsolutePath()), e);
				});
			}
		}).start();
	}

	public void openLogFolder() {
		File folder = getLogDirectory();
		openFile(folder);
	}

	/**
	 * Produces "time<TAB>level<TAB>module<TAB>message" on one line, which is the layout
	 * `createHtmlReport` parses. Only a stack trace, when present, adds further lines.
	 */
	private void write(String level, String module, String message, Throwable throwable) {

		ensureInitialized();

		synchronized (lock) {
			try {
				if (currentLogFile == null) {
					return;
				}

				StringBuilder line = new StringBuilder();
				line.append(now());
				line.append('\t');
				line.append(safe(level));
				line.append('\t');
				line.append(safe(module));
				line.append('\t');
				// Line breaks in the message become spaces so the entry stays on one line.
				line.append(cleanOneLine(message));

				if (throwable != null) {
					line.append("\n");
					line.append(stackTraceToString(throwable));
				}

				line.append("\n");

				Files.write(currentLogFile, line.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
						StandardOpenOption.APPEND, StandardOpenOption.WRITE);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void ensureInitialized() {
		if (!initialized) {
			init("PST/OST_Tool");
		}
	}

	/**
	 * A new formatter on each call means no instance is shared between threads, since
	 * `SimpleDateFormat` is not thread-safe.
	 */
	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
	}

	private static String safe(String value) {
		return value == null ? "" : value;
	}

	private static String cleanOneLine(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("\r", " ").replace("\n", " ").trim();
	}

	private static String sanitizeFileName(String value) {
		if (value == null) {
			return "PST/OST_Tool";
		}
		// Replaces backslash, slash, colon, asterisk, question mark, double quote, angle brackets
		// and pipe with underscores.
		return value.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
	}

	private static String stackTraceToString(Throwable throwable) {

		if (throwable == null) {
			return "";
		}

		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			pw.flush();
			return sw.toString();
		} catch (Exception e) {
			return throwable.toString();
		}
	}

	private static String escapeHtml(String value) {

		if (value == null) {
			return "";
		}

		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped a second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
