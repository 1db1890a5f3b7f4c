// Stand-in for NeoForge's Dist: which physical side runs the code (client or dedicated server).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
