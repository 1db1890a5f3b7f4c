// Stand-in for FML's IConfigSpec: marks a config specification a mod registers.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
