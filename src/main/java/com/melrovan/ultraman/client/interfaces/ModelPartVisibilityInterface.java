/*
 * Declares a setter and getter pair for a boolean visible flag on implementers.
 */
package com.melrovan.ultraman.client.interfaces;

public interface ModelPartVisibilityInterface {
    void ultramanmod$setVisible(boolean visible);

    boolean ultramanmod$getVisible();
}
