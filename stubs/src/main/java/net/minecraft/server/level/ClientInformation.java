// Stand-in for Minecraft's ClientInformation: the client settings a server player reported (language).
package net.minecraft.server.level;

public record ClientInformation(String language) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us");
    }
}
