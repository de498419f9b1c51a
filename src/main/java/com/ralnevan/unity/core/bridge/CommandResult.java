/*
 * Holds a return code and an optional string value; retCode defaults to 0 and retValue to null.
 */
package com.ralnevan.unity.core.bridge;

public class CommandResult {

  public CommandResult() {
  }

  public CommandResult(int retCode) {
    this.retCode = retCode;
  }

  public int retCode = 0;
  public String retValue;
}
