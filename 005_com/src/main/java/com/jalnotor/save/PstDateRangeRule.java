package com.jalnotor.save;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Date;

/**
 * The date condition of the save filter: an item is kept when its day lies between the from and
 * to days, both included. Either end may be left open (null); with both open the rule is inactive
 * and matches everything. An item without a date does not match an active rule.
 */
public class PstDateRangeRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date fromDate;
    private Date toDate;

    public PstDateRangeRule() {
    }

    public PstDateRangeRule(Date fromDate, Date toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public boolean isActive() {
        return fromDate != null || toDate != null;
    }

    public boolean matches(Date date) {
        if (!isActive()) {
            return true;
        }
        if (date == null) {
            return false;
        }
        LocalDate day = PstSaveSupport.toLocalDate(date);
        if (fromDate != null && day.isBefore(PstSaveSupport.toLocalDate(fromDate))) {
            return false;
        }
        return toDate == null || !day.isAfter(PstSaveSupport.toLocalDate(toDate));
    }
}
