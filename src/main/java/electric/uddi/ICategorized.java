package electric.uddi;

/**
 * Marks the UDDI entities that carry a category bag. Nothing calls them through this type, so it
 * declares no members.
 */
public interface ICategorized {
}
