package electric.uddi;

/**
 * Implemented by UDDI entities that carry an identifier bag.
 */
public interface IIdentified {

    public void addIdentifier(Identifier identifier);

    public void removeIdentifier(Identifier identifier);

    public Identifier[] getIdentifiers();
}
