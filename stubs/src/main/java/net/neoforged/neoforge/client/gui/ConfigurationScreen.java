// Stand-in for the host's ConfigurationScreen (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.gui;

public class ConfigurationScreen {
}
