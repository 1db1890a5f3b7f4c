/*
 * A position that can be moved while its original value stays readable.
 */
package com.melrovan.ultraman.client.bendylib.impl;

import org.joml.Vector3f;

public interface IPosWithOrigin {
    Vector3f getOriginalPos();

    Vector3f getPos();

    void setPos(Vector3f pos);
}
