/*
 * A vertex whose position lives in a movable IPosWithOrigin object.
 */
package com.melrovan.ultraman.client.bendylib.impl;

public interface IRepositionableVertex extends IVertex {
    IPosWithOrigin getPosObject();
}
