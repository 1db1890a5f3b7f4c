package com.melrovan.ultraman.client.bendylib;

import com.melrovan.ultraman.client.bendylib.impl.ICuboid;

import net.minecraft.util.Tuple;

import org.jetbrains.annotations.Nullable;

/**
 * Keyed mutators attached to one cuboid. getActiveMutator returns a single key and instance, so at
 * most one mutator is active at a time, and getAndActivateMutator with null returns the cuboid to
 * having none. Callers check hasMutator first so the same key is not registered twice.
 */
public interface MutableCuboid {

    /**
     * Registers a mutator in this cuboid.
     *
     * @param key     the identifier of the mutator
     * @param builder the mutator builder
     */
    boolean registerMutator(String key, ICuboidBuilder<ICuboid> builder);


    /**
     * Unregisters a mutator from this cuboid.
     *
     * @param key the registered {@code key}
     */
    boolean unregisterMutator(String key);


    /**
     * Get the active mutator and its {@code key}.
     *
     * @return null means no active mutator
     */
    @Nullable
    Tuple<String, ICuboid> getActiveMutator();


    /**
     * @param mutatorKey the id to disambiguate between the registered mutators
     * @return has a mutator registered with the specific identifier
     */
    boolean hasMutator(String mutatorKey);


    /**
     * Gets the registered mutator builder.
     *
     * @param mutatorKey the mutator identifier to disambiguate
     */
    @Nullable ICuboidBuilder<ICuboid> getCuboidBuilder(String mutatorKey);


    /**
     * Gets the registered mutator instance.
     *
     * @param mutatorKey the mutator identifier
     */
    @Deprecated
    @Nullable ICuboid getMutator(String mutatorKey);

    /// Gets the registered instance and activates it (making it the active mutator)
    /// If the mutatorKey is null it will deactivate any mutator.
    ///
    /// @param mutatorKey null to deactivate any mutator

    @Nullable ICuboid getAndActivateMutator(@Nullable String mutatorKey);


    /**
     * Copies all internal information from {@code other}.
     *
     * @param other base storage
     */
    void copyStateFrom(MutableCuboid other);

}
