/*
 * Ultraman with a fixed name and form, registered as cosmos_luna, that takes all its asset paths
 * from AbstractUltraman.
 */
package com.melrovan.ultraman.ultraman.cosmos;

import com.melrovan.ultraman.ultraman.base.AbstractUltraman;

public class CosmosLuna extends AbstractUltraman {
    private static final String ULTRAMAN_NAME = "cosmos";

    private static final String FORM_NAME = "luna";
    
    @Override
    public String getUltramanName() {
        return ULTRAMAN_NAME;
    }
    
    @Override
    public String getFormName() {
        return FORM_NAME;
    }
}
