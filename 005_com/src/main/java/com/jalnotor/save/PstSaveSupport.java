/*
 * Static helpers for export. They trim null-tolerant text, guess an item's kind from its message
 * class, folder or subject, pick and parse its date, and estimate stored sizes. They also
 * normalize and clean folder names. The rule engine uses safe and resolveDate, and inferKind tests
 * the normalizeFolderPath output.
 */
package com.jalnotor.save;

import com.quaderix.model.ContactModel;
import com.quaderix.model.EmailModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;

public final class PstSaveSupport {

	private PstSaveSupport() {
	}

	/**
	 * Null becomes the empty string and other text is trimmed, so callers can use isEmpty or
	 * length without null checks.
	 */
	public static String safe(String value) {
		return value == null ? "" : value.trim();
	}

	public static ExportItemKind inferKind(EmailModel model) {

		if (model == null) {
			return ExportItemKind.EMAIL;
		}

		// A known message class prefix decides the kind, compared lowercased, so IPM.Note.SMIME
		// becomes ipm.note.smime and gives EMAIL; only other or empty classes reach the folder and
		// subject guesses.
		String messageClass = safe(model.getMessageClass())
				.toLowerCase(Locale.ENGLISH);

		if (messageClass.startsWith("ipm.task")) {
			return ExportItemKind.TASK;
		}

		if (messageClass.startsWith("ipm.appointment")
				|| messageClass.startsWith("ipm.schedule")) {
			return ExportItemKind.CALENDAR;
		}

		if (messageClass.startsWith("ipm.contact")) {
			return ExportItemKind.CONTACT;
		}

		if (messageClass.startsWith("ipm.stickynote")) {
			return ExportItemKind.NOTE;
		}

		if (messageClass.startsWith("ipm.note")
				|| messageClass.startsWith("ipm.post")) {
			return ExportItemKind.EMAIL;
		}

		// Folder tests use the normalized path, e.g. /Personal//Tasks/ becomes personal\tasks,
		// which ends with tasks and gives TASK; a subject starting with task: also gives TASK.
		String folder = normalizeFolderPath(
				safe(model.getFolder())
		).toLowerCase(Locale.ENGLISH);

		String subject = safe(model.getSubject())
				.toLowerCase(Locale.ENGLISH);

		if (folder.endsWith("tasks")
				|| folder.contains("\\tasks")
				|| folder.equals("tasks")
				|| subject.startsWith("task:")
				|| subject.contains("percent complete")) {
			return ExportItemKind.TASK;
		}

		if (folder.endsWith("calendar")
				|| folder.contains("\\calendar")
				|| folder.equals("calendar")) {
			return ExportItemKind.CALENDAR;
		}

		if (folder.endsWith("notes")
				|| folder.contains("\\notes")
				|| folder.equals("notes")) {
			return ExportItemKind.NOTE;
		}

		return ExportItemKind.EMAIL;
	}

	public static Date resolveDate(EmailModel model) {

		if (model == null) {
			return null;
		}

		Date parsed = parseDate(model.getDate());

		if (parsed != null) {
			return parsed;
		}

		parsed = parseDate(model.getCalendarStart());

		if (parsed != null) {
			return parsed;
		}

		parsed = parseDate(model.getTaskStartDate());

		if (parsed != null) {
			return parsed;
		}

		parsed = parseDate(model.getTaskDueDate());

		return parsed;
	}

	public static Date parseDate(String value) {

		String text = safe(value);

		if (text.isEmpty()) {
			return null;
		}

		// Patterns are tried in order and the first successful parse wins. SimpleDateFormat.parse
		// may stop before the end of the text, so 2024-03-05 10:15:30 is taken by the first
		// pattern and its seconds are not read. 2024-03-05 alone falls through to the last
		// pattern.
		String[] patterns = new String[]{
				"yyyy-MM-dd HH:mm",
				"yyyy-MM-dd HH:mm:ss",
				"EEE MMM dd HH:mm:ss zzz yyyy",
				"EEE MMM dd HH:mm:ss yyyy",
				"yyyy-MM-dd"
		};

		for (String pattern : patterns) {

			try {

				SimpleDateFormat sdf =
						new SimpleDateFormat(
								pattern,
								Locale.ENGLISH
						);

				sdf.setLenient(true);

				// A failed parse throws, is caught, and the next pattern is tried; text that no
				// pattern parses gives null.
				return sdf.parse(text);

			} catch (Exception ignored) {
			}
		}

		return null;
	}

	public static LocalDate toLocalDate(Date date) {

		if (date == null) {
			return null;
		}

		// Conversion uses the JVM default time zone, so the same instant can fall on different
		// days under different settings.
		return Instant.ofEpochMilli(date.getTime())
				.atZone(ZoneId.systemDefault())
				.toLocalDate();
	}

	/**
	 * Starts at 4096 bytes and adds two bytes per character of each trimmed text field. Each
	 * attachment adds its file length if the path names an existing file, otherwise 131072.
	 * Example: a two-character subject and one missing attachment give 4096 + 4 + 131072 = 135172.
	 */
	public static long estimateEmailSize(EmailModel model) {

		if (model == null) {
			return 4096L;
		}

		long size = 4096L;

		size += safe(model.getFrom()).length() * 2L;
		size += safe(model.getTo()).length() * 2L;
		size += safe(model.getSubject()).length() * 2L;
		size += safe(model.getBody()).length() * 2L;

		size += safe(model.getMessageClass()).length() * 2L;

		size += safe(model.getCalendarStart()).length() * 2L;
		size += safe(model.getCalendarEnd()).length() * 2L;
		size += safe(model.getCalendarLocation()).length() * 2L;

		size += safe(model.getTaskStartDate()).length() * 2L;
		size += safe(model.getTaskDueDate()).length() * 2L;
		size += safe(model.getTaskStatus()).length() * 2L;

		size += safe(model.getNotesText()).length() * 2L;

		if (model.getAttachmentPaths() != null) {

			for (String path : model.getAttachmentPaths()) {

				File file =
						path == null
								? null
								: new File(path);

				if (file != null
						&& file.exists()
						&& file.isFile()) {

					size += file.length();

				} else {
					size += (128L * 1024L);
				}
			}
		}

		return Math.max(size, 4096L);
	}

	/**
	 * Same scheme as estimateEmailSize with a 2048-byte base and no attachments.
	 */
	public static long estimateContactSize(ContactModel model) {

		if (model == null) {
			return 2048L;
		}

		long size = 2048L;

		size += safe(model.getDisplayName()).length() * 2L;
		size += safe(model.getGivenName()).length() * 2L;
		size += safe(model.getSurname()).length() * 2L;

		size += safe(model.getEmail1DisplayName()).length() * 2L;
		size += safe(model.getEmail1Address()).length() * 2L;
		size += safe(model.getEmail1AddressType()).length() * 2L;
		size += safe(model.getEmail1OriginalDisplayName()).length() * 2L;

		size += safe(model.getCompanyName()).length() * 2L;

		size += safe(model.getWorkAddress()).length() * 2L;
		size += safe(model.getOtherAddress()).length() * 2L;

		return Math.max(size, 2048L);
	}

	public static String normalizeFolderPath(String folderPath) {

		// Forward slashes become backslashes and runs collapse to one, then one leading and one
		// trailing backslash are stripped, e.g. /Inbox//Sub/ becomes Inbox\Sub.
		String value =
				safe(folderPath)
						.replace("/", "\\")
						.replaceAll("\\\\+", "\\\\");

		if (value.startsWith("\\")) {
			value = value.substring(1);
		}

		if (value.endsWith("\\")) {
			value = value.substring(0, value.length() - 1);
		}

		return value;
	}

	public static String sanitizeFolderName(String name) {

		// After trimming, each backslash, slash, colon, asterisk, question mark, double quote,
		// angle bracket and pipe becomes an underscore, e.g. Q1: plans? becomes Q1_ plans_.
		return safe(name)
				.replaceAll("[\\\\/:*?\"<>|]", "_");
	}
}
