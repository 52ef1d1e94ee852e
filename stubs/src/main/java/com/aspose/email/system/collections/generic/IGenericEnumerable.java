package com.aspose.email.system.collections.generic;

/**
 * Stand-in for Aspose.Email's enumerable type (not served by any registry). The PST program only
 * iterates it, so it is a plain Iterable; FolderInfo.enumerateMessages returns one.
 */
public interface IGenericEnumerable<T> extends Iterable<T> {
}
