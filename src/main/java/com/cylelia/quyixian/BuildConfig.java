package com.cylelia.quyixian;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
