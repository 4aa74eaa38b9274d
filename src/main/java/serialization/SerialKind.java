package serialization;

/**
 * The kind of a serial descriptor. The kinds are the INSTANCE singletons of PrimitiveKind,
 * StructureKind and ContextualKind, matched by identity.
 */
public abstract class SerialKind {
}
