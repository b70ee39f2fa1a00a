/*
 * Holds this package's custom C2D_MESSAGE permission name as a string.
 */
package com.selratra.kkkk;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.selratra.thaipokdeng.permission.C2D_MESSAGE";
  }
}
