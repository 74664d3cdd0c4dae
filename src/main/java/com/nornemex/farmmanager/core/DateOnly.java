/*
 * Date subclass that copies another Date's millisecond timestamp unchanged.
 */
package com.nornemex.farmmanager.core;

import java.util.Date;

public class DateOnly extends Date {
  private static final long serialVersionUID = 1L;

  public DateOnly(Date argument) {
    super(argument.getTime());
  }
}
