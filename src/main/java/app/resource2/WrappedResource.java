/*
 * A base Resource that holds one object, rejected at construction if null by checkNotNull. It
 * reports a fixed size of 1 and takes its class from the object's runtime type, and recycle
 * releases nothing.
 */
package app.resource2;

import util.Preconditions;

import engine.Resource;

public abstract class WrappedResource implements Resource {
    protected final Object data;

    public WrappedResource(Object data) {
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public final Object get() {
        return data;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
    }

    @Override
    public Class getResourceClass() {
        return data.getClass();
    }
}
