package com.quarero.menuishopdisplay;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
