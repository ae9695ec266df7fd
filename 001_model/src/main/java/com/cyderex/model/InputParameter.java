/*
 * An input parameter: adds a mandatory flag to the shared parameter fields, set at most once on
 * its builder and false when never set.
 */
package com.cyderex.model;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

public final class InputParameter extends AbstractParameter {

  public static final class Builder extends AbstractParameter.Builder<Builder> {

    public Builder(String name) {
      super(name);
    }

    @Override
    protected Builder self() {
      return this;
    }

    public Builder mandatory(boolean mandatory) {
      // A second call throws IllegalStateException, even with the same value.
      Preconditions.checkState(this.mandatory == null, "Mandatory flag already specified");
      this.mandatory = mandatory;
      return this;
    }

    @Override
    public InputParameter build() {
      return new InputParameter(this);
    }

    /**
     * Boxed so that null means not yet specified.
     */
    private Boolean mandatory = null;

  }

  private InputParameter(Builder builder) {
    super(builder);
    mandatory = Objects.firstNonNull(builder.mandatory, false);
  }

  public boolean isMandatory() {
    return mandatory;
  }

  private final boolean mandatory;

}
