// Stand-in for Epic Fight's IdentifierProvider: the key under which something is added to a patch.
package yesman.epicfight.api.event;

public interface IdentifierProvider {
    String identifier();

    static IdentifierProvider constant(String identifier) { return () -> identifier; }
}
