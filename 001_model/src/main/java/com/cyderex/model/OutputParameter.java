/*
 * An output parameter with only the shared fields; its builder just supplies self() and build()
 * for the generic parameter builder.
 */
package com.cyderex.model;

public final class OutputParameter extends AbstractParameter {

  public static final class Builder extends AbstractParameter.Builder<Builder> {

    public Builder(String name) {
      super(name);
    }

    @Override
    protected Builder self() {
      return this;
    }

    @Override
    public OutputParameter build() {
      return new OutputParameter(this);
    }

  }

  private OutputParameter(Builder builder) {
    super(builder);
  }

}
