/*
 * Ultraman with one constant form, so its registry key is always ultraman_ace_normal and all its
 * asset paths come from AbstractUltraman.
 */
package com.melrovan.ultraman.ultraman.ace;

import com.melrovan.ultraman.ultraman.base.AbstractUltraman;

public class UltramanAce extends AbstractUltraman {
    private static final String ULTRAMAN_NAME = "ultraman_ace";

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
