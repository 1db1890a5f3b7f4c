// Stand-in for Minecraft's NonNullList: a list that refuses nulls; withSize makes a fixed-size list of a default.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Wraps a backing list and rejects null on set and add.
 */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> delegate;
    private final E defaultValue;

    protected NonNullList(List<E> delegate, E defaultValue) {
        this.delegate = delegate;
        this.defaultValue = defaultValue;
    }

    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        Objects.requireNonNull(defaultValue);
        Object[] values = new Object[size];
        Arrays.fill(values, defaultValue);
        return new NonNullList<>(Arrays.asList((E[]) values), defaultValue);
    }

    @Override
    public E get(int index) {
        return delegate.get(index);
    }

    @Override
    public E set(int index, E value) {
        Objects.requireNonNull(value);
        return delegate.set(index, value);
    }

    @Override
    public void add(int index, E value) {
        Objects.requireNonNull(value);
        delegate.add(index, value);
    }

    @Override
    public E remove(int index) {
        return delegate.remove(index);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    /** Resets every slot to the default (the list keeps its size). */
    @Override
    public void clear() {
        // With a null default this throws, whereas Minecraft's NonNullList then empties the list
        // instead.
        for (int i = 0; i < size(); i++) {
            set(i, defaultValue);
        }
    }
}
