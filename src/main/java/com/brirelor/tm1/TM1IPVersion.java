package com.brirelor.tm1;

/**
* IP version constants.
*/
public class TM1IPVersion {
  /** IPV4 */
  public static final short IPV4 = 0;
  /** IPV6 */
  public static final short IPV6 = 1;
  /** DUAL */
  public static final short DUAL = 2;

}
