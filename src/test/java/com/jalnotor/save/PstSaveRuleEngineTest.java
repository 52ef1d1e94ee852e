/*
 * Checks PstSaveRuleEngine.filter against small in-memory lists: how text rules combine, how the
 * folder scope and item-kind switches drop entries, and how PstDateRangeRule treats day boundaries
 * and items without a date. Default criteria keep every entry, so each test switches on only the
 * rules it checks.
 */
package com.jalnotor.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaderix.model.EmailModel;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PstSaveRuleEngineTest {

    private static PstExportEntry mail(String from, String to, String subject, String date) {
        return PstExportEntry.fromEmail(new EmailModel(from, to, subject, date), "Inbox");
    }

    private static List<String> subjects(List<PstExportEntry> entries) {
        return entries.stream().map(e -> e.getEmailModel().getSubject()).collect(Collectors.toList());
    }

    @Test
    void textRulesCombineWithAndUnlessTheOrModeIsSet() {
        List<PstExportEntry> entries = List.of(
                mail("Ann <ann@example.com>", "bob@example.com", "Budget 2024", "2024-03-05 10:00"),
                mail("Ann <ann@example.com>", "carol@example.com", "Lunch", "2024-03-06 10:00"),
                mail("Dave <dave@example.com>", "bob@example.com", "Budget draft", "2024-03-07 10:00"),
                mail("Erin <erin@example.com>", "frank@example.com", "Holiday", "2024-03-08 10:00"));
        PstSaveFilterCriteria criteria = new PstSaveFilterCriteria();
        PstSaveRuleEngine engine = new PstSaveRuleEngine();

        assertEquals(4, engine.filter(entries, criteria).size());

        criteria.getFromRule().setText("ANN@");
        criteria.getSubjectRule().setText("budget");
        assertEquals(List.of("Budget 2024"), subjects(engine.filter(entries, criteria)));

        // In OR mode an entry passes on either rule: both of Ann's mails plus Dave's Budget draft,
        // while Erin's Holiday matches neither.
        criteria.setTextFilterOrMode(true);
        assertEquals(List.of("Budget 2024", "Lunch", "Budget draft"), subjects(engine.filter(entries, criteria)));

        // The folder rule is a scope, not one of the combined text rules.
        criteria.getFolderRule().setText("Sent");
        assertTrue(engine.filter(entries, criteria).isEmpty());
    }

    @Test
    void itemKindsThatAreNotIncludedAreLeftOut() {
        EmailModel meeting = new EmailModel("ann@example.com", "", "Meeting", "2024-03-05 10:00");
        meeting.setMessageClass("IPM.Appointment");
        List<PstExportEntry> entries = List.of(mail("ann@example.com", "", "Note", "2024-03-05 10:00"),
                PstExportEntry.fromEmail(meeting, "Calendar"));
        PstSaveFilterCriteria criteria = new PstSaveFilterCriteria();
        // The appointment counts as its own kind through its message class, so excluding emails
        // keeps it while the note with no message class is dropped.
        criteria.setIncludeEmails(false);

        assertEquals(List.of("Meeting"), subjects(new PstSaveRuleEngine().filter(entries, criteria)));
    }

    @Test
    void dateRangeKeepsWholeDaysAtBothEndsAndDropsUndatedItems() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Both dates parse to midnight, yet the range covers whole days: 2024-03-06 23:30 passes
        // while 2024-03-04 23:59 and 2024-03-07 00:01 fall outside.
        PstDateRangeRule rule = new PstDateRangeRule(day.parse("2024-03-05"), day.parse("2024-03-06"));
        PstSaveFilterCriteria criteria = new PstSaveFilterCriteria();
        criteria.setDateRangeRule(rule);
        List<PstExportEntry> entries = List.of(
                mail("a@example.com", "", "before", "2024-03-04 23:59"),
                mail("a@example.com", "", "first day", "2024-03-05 00:00"),
                mail("a@example.com", "", "last day late", "2024-03-06 23:30"),
                mail("a@example.com", "", "after", "2024-03-07 00:01"),
                mail("a@example.com", "", "undated", ""));

        // The item with an empty date string is dropped while a range is set.
        assertEquals(List.of("first day", "last day late"),
                subjects(new PstSaveRuleEngine().filter(entries, criteria)));

        // With only an end date, any earlier date still matches but a missing date does not; with
        // neither bound set, even null matches.
        rule.setFromDate(null);
        assertTrue(rule.matches(day.parse("1999-01-01")));
        assertFalse(rule.matches(null));
        rule.setToDate(null);
        assertTrue(rule.matches(null));
    }
}
