/*
 * Keeps a fixed original position next to a replaceable current position, so a bent vertex can be
 * reset to its unbent place.
 */
package com.melrovan.ultraman.client.bending;

import org.joml.Vector3f;

/**
 * 可弯曲的顶点实现
 * 用于在弯曲骨骼渲染时存储原始和当前位置
 */
public class BendableVertex implements IBendable.IPosWithOrigin {
    private final Vector3f originalPos;
    private Vector3f currentPos;

    public BendableVertex(float x, float y, float z) {
        this.originalPos = new Vector3f(x, y, z);
        this.currentPos = new Vector3f(x, y, z);
    }

    public BendableVertex(Vector3f pos) {
        this.originalPos = new Vector3f(pos);
        this.currentPos = new Vector3f(pos);
    }

    @Override
    public Vector3f getOriginalPos() {
        // Returns a copy, so callers may change it without moving the stored original.
        return new Vector3f(originalPos);
    }

    @Override
    public void setPos(Vector3f pos) {
        // Stores the given vector itself, not a copy.
        this.currentPos = pos;
    }

    public Vector3f getCurrentPos() {
        return currentPos;
    }

    /**
     * 重置到原始位置
     */
    public void reset() {
        // Copying keeps current and original separate, so later bends never change the original.
        this.currentPos = new Vector3f(originalPos);
    }
}
