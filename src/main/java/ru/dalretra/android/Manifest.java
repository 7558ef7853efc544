package ru.dalretra.android;

/**
 * Permission name constants; the string carries the application id prefix.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ru.dalretra.androidsub.permission.C2D_MESSAGE";
  }
}
