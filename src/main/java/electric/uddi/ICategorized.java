package electric.uddi;

/**
 * Implemented by UDDI entities that carry a category bag.
 */
public interface ICategorized {

    public void addCategory(Category category);

    public void removeCategory(Category category);

    public Category[] getCategories();
}
