/*
 * Supplies a fixed identity for one character, a constant name and the single form "normal",
 * relying on AbstractUltraman for the rest.
 */
package com.melrovan.ultraman.ultraman.mebius;

import com.melrovan.ultraman.ultraman.base.AbstractUltraman;

public class UltramanMebius extends AbstractUltraman {

    private static final String ULTRAMAN_NAME = "ultraman_mebius";
    private static final String FORM_NAME = "normal";

    @Override
    public String getUltramanName() {
        return ULTRAMAN_NAME;
    }

    @Override
    public String getFormName() {
        return FORM_NAME;
    }
}
