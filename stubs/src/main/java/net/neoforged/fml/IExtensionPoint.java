// Stand-in for FML's IExtensionPoint: marks the types a mod registers on its ModContainer.
package net.neoforged.fml;

public interface IExtensionPoint {
}
