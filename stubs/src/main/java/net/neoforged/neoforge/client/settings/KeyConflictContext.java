// Stand-in for NeoForge's KeyConflictContext: where a key mapping is meant to work (anywhere, in a GUI, in game).
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext {
    UNIVERSAL,
    GUI,
    IN_GAME
}
