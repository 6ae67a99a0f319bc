package reflect.access;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class AccessOverrider {

  /**
   * Picked once when the class loads, by major Java version: runtimes below 9 get the legacy
   * strategy.
   */
  private static final AccessOverrider strategy;
  static {
    AccessOverrider tempHolder;
    if (JavaVersion.getMajorJavaVersion() < 9) {
      tempHolder = new LegacyAccessOverrider();
    } else {
      tempHolder = new ModernAccessOverrider();
    }
    strategy = tempHolder;
  }

  public static AccessOverrider getInstance() {
    return strategy;
  }

  public abstract void makeAccessible(AccessibleObject ao);
}
