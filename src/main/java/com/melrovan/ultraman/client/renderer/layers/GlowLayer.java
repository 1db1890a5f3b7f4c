/*
 * Names four glow layers, each holding a short suffix string that getSuffix returns unchanged.
 */
package com.melrovan.ultraman.client.renderer.layers;

public enum GlowLayer {
    BODY_FULL("glow"),
    EYE("eye"),
    COLORTIMER_BLUE("colortimer"),
    COLORTIMER_RED("red");

    private final String suffix;

    GlowLayer(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }
}
