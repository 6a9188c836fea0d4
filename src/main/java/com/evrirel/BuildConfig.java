package com.evrirel;

public final class BuildConfig {
  public final static boolean DEBUG = true;


}
