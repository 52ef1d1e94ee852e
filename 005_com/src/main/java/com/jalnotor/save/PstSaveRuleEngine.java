/*
 * Decides which export entries to keep from the user's filter criteria. filter keeps, in source
 * order, each non-null entry for which matches is true. The email-side text rules are normally all
 * required. In OR mode one matching active From, To or Subject rule is enough, but the date range
 * must still match.
 */
package com.jalnotor.save;

import static com.jalnotor.save.PstSaveSupport.safe;

import com.jalnotor.save.PstSaveFilterCriteria.DeletedMode;
import com.quaderix.model.ContactModel;
import com.quaderix.model.EmailModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PstSaveRuleEngine {

	/**
	 * Returns a new list even for a null source or null criteria, so callers never get null, and
	 * the source list is left unmodified.
	 */
	public List<PstExportEntry> filter(List<PstExportEntry> source, PstSaveFilterCriteria criteria) {

		List<PstExportEntry> result = new ArrayList<>();

		if (source == null || criteria == null) {
			return result;
		}

		for (PstExportEntry entry : source) {

			if (entry == null || !matches(entry, criteria)) {
				continue;
			}

			result.add(entry);
		}

		return result;
	}

	/**
	 * Item kind, deleted state and folder are checked first for every kind; only CONTACT uses
	 * contact fields, and every other kind goes through the email checks.
	 */
	public boolean matches(PstExportEntry entry, PstSaveFilterCriteria criteria) {

		if (entry == null || criteria == null) {
			return false;
		}

		if (!criteria.acceptsKind(entry.getKind())) {
			return false;
		}

		if (!matchesDeleted(entry, criteria.getDeletedMode())) {
			return false;
		}

		if (!criteria.getFolderRule().matches(entry.getFolderPath())) {
			return false;
		}

		if (entry.getKind() == ExportItemKind.CONTACT) {
			return matchesContact(entry.getContactModel(), criteria);
		}

		return matchesEmailLike(entry.getEmailModel(), criteria);
	}

	private boolean matchesDeleted(PstExportEntry entry, DeletedMode mode) {

		// A null mode behaves like ALL_ITEMS, so deleted and live entries both pass.
		if (mode == null || mode == DeletedMode.ALL_ITEMS) {
			return true;
		}

		if (mode == DeletedMode.EXCLUDE_DELETED) {
			return !entry.isDeleted();
		}

		if (mode == DeletedMode.DELETED_ONLY) {
			return entry.isDeleted();
		}

		return true;
	}

	private boolean matchesContact(ContactModel model, PstSaveFilterCriteria criteria) {

		if (model == null) {
			return false;
		}

		String contactName = safe(model.getDisplayName());
		String contactEmail = safe(model.getEmail1Address());

		// A contact with no display name is named by its subject, so the name rule can still match
		// it.
		if (contactName.isEmpty()) {
			contactName = safe(model.getSubject());
		}

		if (!criteria.getContactNameRule().matches(contactName)) {
			return false;
		}

		if (!criteria.getContactEmailRule().matches(contactEmail)) {
			return false;
		}

		// The From rule is tested against display name, first email address and subject joined by
		// single spaces, so any of the three can satisfy it.
		if (criteria.getFromRule().isActive()) {

			String text = safe(model.getDisplayName())
					+ " "
					+ safe(model.getEmail1Address())
					+ " "
					+ safe(model.getSubject());

			if (!criteria.getFromRule().matches(text)) {
				return false;
			}
		}

		// Any active To rule rejects every contact, whatever the rule's text.
		if (criteria.getToRule().isActive()) {
			return false;
		}

		if (criteria.getSubjectRule().isActive()) {

			String subject = safe(model.getSubject());

			if (!criteria.getSubjectRule().matches(subject)) {
				return false;
			}
		}

		return true;
	}

	private boolean matchesEmailLike(EmailModel model, PstSaveFilterCriteria criteria) {

		if (model == null) {
			return false;
		}

		// OR mode: among the active From, To and Subject rules one match is enough.
		if (criteria.isTextFilterOrMode()) {
			// Only the three text rules are OR-ed; the date range is still required, so a matching
			// From with an out-of-range date fails.
			return matchesAnyActive(
					new PstTextFilterRule[]{criteria.getFromRule(), criteria.getToRule(), criteria.getSubjectRule()},
					new String[]{model.getFrom(), model.getTo(), model.getSubject()})
					&& criteria.getDateRangeRule().matches(PstSaveSupport.resolveDate(model));
		}

		if (!criteria.getFromRule().matches(model.getFrom())) {
			return false;
		}

		if (!criteria.getToRule().matches(model.getTo())) {
			return false;
		}

		if (!criteria.getSubjectRule().matches(model.getSubject())) {
			return false;
		}

		// The date is the first parsable of sent date, calendar start, task start and task due
		// date, and may be null.
		Date resolvedDate = PstSaveSupport.resolveDate(model);

		return criteria.getDateRangeRule().matches(resolvedDate);
	}

	/**
	 * True when no rule is active, or when at least one active rule matches its value.
	 */
	private boolean matchesAnyActive(PstTextFilterRule[] rules, String[] values) {

		// Example: From inactive, To active but not matching, Subject active and matching gives
		// true at the Subject step; with all three inactive the loop ends with anyActive false and
		// returns true.
		boolean anyActive = false;

		for (int i = 0; i < rules.length; i++) {

			if (!rules[i].isActive()) {
				continue;
			}

			anyActive = true;

			if (rules[i].matches(values[i])) {
				return true;
			}
		}

		return !anyActive;
	}
}
