/*
 * Chooses once, at class load, how reflective members are made accessible: a legacy strategy below
 * Java 9, a modern one otherwise, shared through getInstance.
 */
package reflect.access;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class AccessOverrider {

  private static final AccessOverrider strategy;
  static {
    if (JavaVersion.getMajorJavaVersion() < 9) {
      strategy = new LegacyAccessOverrider();
    } else {
      strategy = new ModernAccessOverrider();
    }
  }

  public static AccessOverrider getInstance() {
    return strategy;
  }

  public abstract void makeAccessible(AccessibleObject ao);
}
