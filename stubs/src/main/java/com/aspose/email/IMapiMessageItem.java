package com.aspose.email;

/**
 * Stand-in for Aspose.Email's IMapiMessageItem (not served by any registry): the typed item that
 * MapiMessage.toMapiMessageItem returns (MapiCalendar, MapiContact, or the message itself).
 */
public interface IMapiMessageItem {
}
