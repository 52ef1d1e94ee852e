package com.other;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Calls into optional modules. A hookup name is "package.Class.method": when
 * that class is present and has a static method(Request, argument), it is
 * called and its result returned. Returns null when no module handles the
 * name.
 */
public class HookupManager {
  static HookupManager mInstance = new HookupManager();
  static final Object NONE = new Object();

  Hashtable mHookups = new Hashtable();

  public static HookupManager getInstance() {
    return mInstance;
  }

  Object findHookup(String name, Object arg) {
    Object m = mHookups.get(name);
    if (m != null) return m;
    m = NONE;
    int dot = name.lastIndexOf('.');
    if (dot > 0) {
      try {
        Class cls = ZipReader.getInstance().loadClass(name.substring(0, dot));
        Method[] methods = cls.getMethods();
        for (int i = 0; i < methods.length; i++) {
          Class[] p = methods[i].getParameterTypes();
          if (methods[i].getName().equals(name.substring(dot + 1)) && p.length == 2 && p[0] == Request.class
              && java.lang.reflect.Modifier.isStatic(methods[i].getModifiers())) {
            m = methods[i];
            break;
          }
        }
      } catch (ClassNotFoundException | LinkageError ex) {
        // module not present
      }
    }
    mHookups.put(name, m);
    return m;
  }

  public Object callHookup(String name, Request req, Object arg) {
    Object m = findHookup(name, arg);
    if (m == NONE) return null;
    try {
      return ((Method) m).invoke(null, new Object[] { req, arg });
    } catch (java.lang.reflect.InvocationTargetException ex) {
      if (ex.getTargetException() instanceof LongRunningError) {
        throw (LongRunningError) ex.getTargetException();
      }
      ExceptionHandler.handleException(ex.getTargetException());
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
    return null;
  }
}
