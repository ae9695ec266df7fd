/*
 * Immutable value pairing a required name with an append flag. Equality compares both fields,
 * while the hash uses the name alone, which stays consistent with equals because equal objects
 * always share a name.
 */
package com.cyderex.model;

import com.google.common.base.Preconditions;

public final class TargetSessionParameter
{
    private final String name;
    private final boolean append;

    public TargetSessionParameter(String name, boolean append)
    {
        // checkNotNull throws NullPointerException on a null name, so equals, hashCode and
        // toString can dereference it without further checks.
        this.name = Preconditions.checkNotNull(name);
        this.append = append;
    }

    public String getName()
    {
        return name;
    }

    public boolean isAppend()
    {
        return append;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof TargetSessionParameter))
        {
            return false;
        }
        TargetSessionParameter that = (TargetSessionParameter) obj;
        if (name.equals(that.name)
                && append == that.append)
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    @Override
    public String toString()
    {
        // For example, name "x" with append set prints as "x (append)", and with append clear
        // prints as "x".
        return append ? name + " (append)" : name;
    }
}
