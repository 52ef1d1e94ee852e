package com.aspose.email;

import com.pff.PSTAppointment;

import java.util.Date;

/**
 * Stand-in for Aspose.Email's MapiCalendar (not served by any registry): an appointment item, read
 * through java-libpst's PSTAppointment.
 */
public class MapiCalendar implements IMapiMessageItem {

    private final PSTAppointment appointment;

    MapiCalendar(PSTAppointment appointment) {
        this.appointment = appointment;
    }

    public Date getStartDate() {
        return appointment.getStartTime();
    }

    public Date getEndDate() {
        return appointment.getEndTime();
    }

    public String getLocation() {
        return appointment.getLocation();
    }
}
