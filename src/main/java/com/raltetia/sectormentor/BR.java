/*
 * Holds fixed integer identifiers for the names _all, holder and showPlaceholder.
 */
package com.raltetia.sectormentor;

public class BR {
  public static final int _all = 0;

  public static final int holder = 1;

  public static final int showPlaceholder = 2;
}
