package com.other;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the server's own resources (templates, images, language strings) and
 * loads its classes; with a file name, reads the entries of that zip (a
 * track's template zip).
 */
public class ZipReader {
  static ZipReader mInstance = null;
  static Hashtable mZipReaders = new Hashtable();

  ZipFile mZipFile = null;

  ZipReader(ZipFile zf) {
    mZipFile = zf;
  }

  /** the server's own resources, from the class path */
  public static synchronized ZipReader getInstance() {
    if (mInstance == null) {
      mInstance = new ZipReader(null);
    }
    return mInstance;
  }

  /** reader of a zip file; "" is the server's own resources */
  public static synchronized ZipReader getInstance(String zipFile) {
    if (zipFile == null || zipFile.length() == 0) {
      return getInstance();
    }
    ZipReader zr = (ZipReader) mZipReaders.get(zipFile);
    if (zr == null) {
      try {
        zr = new ZipReader(new ZipFile(new File(zipFile)));
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
        return null;
      }
      mZipReaders.put(zipFile, zr);
    }
    return zr;
  }

  /** the entry, or null when there is none */
  public Object getZipEntry(String name) {
    if (mZipFile != null) {
      return mZipFile.getEntry(name);
    }
    return ZipReader.class.getClassLoader().getResource(name);
  }

  /** the entry's content; null when there is none */
  public InputStream readFile(String name) throws java.io.IOException {
    if (mZipFile != null) {
      ZipEntry ze = mZipFile.getEntry(name);
      if (ze == null) return null;
      return mZipFile.getInputStream(ze);
    }
    return ZipReader.class.getClassLoader().getResourceAsStream(name);
  }

  /** names of all entries of the zip */
  public String[] getEntryNames() {
    if (mZipFile == null) return new String[0];
    java.util.Vector v = new java.util.Vector();
    java.util.Enumeration e = mZipFile.entries();
    while (e.hasMoreElements()) {
      v.addElement(((ZipEntry) e.nextElement()).getName());
    }
    String[] ret = new String[v.size()];
    v.copyInto(ret);
    return ret;
  }

  public Class loadClass(String name) throws ClassNotFoundException {
    return Class.forName(name);
  }
}
