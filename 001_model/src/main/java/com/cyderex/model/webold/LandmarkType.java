/*
 * Four landmark kinds, each flagged as part of a chain or not; only ACTION and FLOATING_EVENT are.
 */
package com.cyderex.model.webold;

public enum LandmarkType {
  AREA(false), ACTION(true), FLOATING_EVENT(true), PAGE(false);

  private final boolean partOfChain;

  LandmarkType(boolean partOfChain) {
    this.partOfChain = partOfChain;
  }

  public boolean isPartOfChain() {
    return partOfChain;
  }
}
