package electric.util;

/**
 * Orders two objects; used by ArrayUtil.sort.
 */
public interface IComparator {
    
    /**
     * Returns a negative number, zero or a positive number as o1 is less than, equal to or
     * greater than o2.
     */
    public int compare( Object o1, Object o2 );
}
