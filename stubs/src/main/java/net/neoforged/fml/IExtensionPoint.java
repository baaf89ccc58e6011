// Stand-in for FML's IExtensionPoint: a marker for extensions a mod container can hold.
package net.neoforged.fml;

public interface IExtensionPoint {
}
