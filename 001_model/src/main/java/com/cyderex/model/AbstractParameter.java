/*
 * Base for immutable parameter descriptions that are built through a self-typed builder. A
 * subclass builder implements self() and build(). Each optional setter may be called only once and
 * returns the subclass builder, so calls chain. The protected constructor copies the builder's
 * fields. Unset strings come back as absent Optionals, and an unset non-passthrough flag reads as
 * false.
 */
package com.cyderex.model;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

abstract class AbstractParameter {

  protected AbstractParameter(Builder<?> builder) {
    name = builder.name;
    type = builder.type;
    label = builder.label;
    refId = builder.refId;
    // The builder leaves the flag null when nonPassthrough() was never called, and firstNonNull
    // turns that into false.
    nonPassthrough = Objects.firstNonNull(builder.nonPassthrough, false);
  }

  public String getName() {
    return name;
  }

  public Optional<String> getType() {
    return Optional.fromNullable(type);
  }

  public Optional<String> getLabel() {
    return Optional.fromNullable(label);
  }

  public Optional<String> getRefId() {
    return Optional.fromNullable(refId);
  }

  public boolean isNonPassthrough() {
    return nonPassthrough;
  }

  private final String name;

  @Nullable
  private final String type;

  @Nullable
  private final String label;

  @Nullable
  private final String refId;

  private final boolean nonPassthrough;

  /**
   * B is the concrete builder type, so new InputParameter.Builder("p").label("L").mandatory(true)
   * still compiles after an inherited setter.
   */
  protected abstract static class Builder<B extends Builder<B>> {

    protected Builder(String name) {
      this.name = Preconditions.checkNotNull(name);
    }

    protected abstract B self();

    public B type(String type) {
      // A second call throws IllegalStateException even with the same value; a null argument
      // throws NullPointerException and leaves the field unset.
      Preconditions.checkState(this.type == null, "Type already specified");
      this.type = Preconditions.checkNotNull(type);
      return self();
    }

    public B label(String label) {
      Preconditions.checkState(this.label == null, "Label already specified");
      this.label = Preconditions.checkNotNull(label);
      return self();
    }

    public B refId(String refId) {
      Preconditions.checkState(this.refId == null, "Reference id already specified");
      this.refId = Preconditions.checkNotNull(refId);
      return self();
    }

    public B nonPassthrough(boolean nonPassthrough) {
      Preconditions.checkState(this.nonPassthrough == null, "Non-passthrough flag already specified");
      this.nonPassthrough = nonPassthrough;
      return self();
    }

    public abstract AbstractParameter build();

    private final String name;

    @Nullable
    private String type = null;

    @Nullable
    private String label = null;

    @Nullable
    private String refId = null;

    /**
     * Boxed so that null can mean never specified, which the once-only check in nonPassthrough()
     * relies on.
     */
    @Nullable
    private Boolean nonPassthrough = null;

  }

}
