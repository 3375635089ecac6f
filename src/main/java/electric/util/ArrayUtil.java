/*
 * Every method builds its result through java.lang.reflect.Array, so one method serves Object[]
 * and primitive arrays alike, and each new array takes the component type of the first argument.
 * removeElement finds a match with the null-safe equals and then hands its index to
 * removeElementAt. sort adapts an IComparator to a java.util.Comparator for Arrays.sort. toBytes
 * has no array to grow and only turns an object into bytes.
 */
package electric.util;

import java.lang.reflect.Array;

/**
 * Grows, shrinks and sorts arrays of any element type, primitive arrays included. Each change
 * returns a new array, which callers cast back to its type.
 */
public final class ArrayUtil {
    
    // -- methods ---------------------------------------------------------------------------------
    
    /**
     * Returns a copy of the array with the element appended; wrappers are unwrapped into
     * primitive arrays.
     */
    public static Object addElement( Object array, Object element ) {
        int length = Array.getLength( array );
        // The component type comes from the source array, so appending to an int[] gives an int[]
        // and Array.set unwraps an Integer; an element of an unfitting type makes Array.set throw
        // IllegalArgumentException. Example: {1, 2} plus 3 gives a new length-3 array {1, 2, 3}.
        Object result = Array.newInstance( array.getClass().getComponentType(), length + 1 );
        System.arraycopy( array, 0, result, 0, length );
        Array.set( result, length, element );
        return result;
    }
    
    
    /**
     * Returns a new array of the first array's type holding the elements of both.
     */
    public static Object addElements( Object array, Object elements ) {
        int length1 = Array.getLength( array );
        int length2 = Array.getLength( elements );
        Object result = Array.newInstance( array.getClass().getComponentType(), length1 + length2 );
        System.arraycopy( array, 0, result, 0, length1 );
        
        // The elements are copied one at a time with get and set so that an Integer[] can be
        // appended to an int[]; System.arraycopy throws ArrayStoreException between a primitive
        // and a reference component type.
        for ( int i = 0; i < length2; i++ )
            Array.set( result, length1 + i, Array.get( elements, i ));
        
        return result;
    }
    
    
    /**
     * Returns a copy of the array without the first element that equals the given one, or the
     * array itself if none does.
     */
    public static Object removeElement( Object array, Object element ) {
        int length = Array.getLength( array );
        
        // Only the first match is removed; later duplicates stay in the result.
        for ( int i = 0; i < length; i++ )
            if ( equals( Array.get( array, i ), element ))
                return removeElementAt( array, i );
        
        // With no match the same array object comes back, so result == array tells a caller that
        // nothing was removed.
        return array;
    }
    
    
    /**
     * index must be in 0 .. length - 1. Example: length 4 and index 1 copy [0, 1) and then [2, 4)
     * into positions 1 .. 2. An empty array fails with NegativeArraySizeException, because
     * newInstance is asked for length -1.
     */
    public static Object removeElementAt( Object array, int index ) {
        int length = Array.getLength( array );
        Object result = Array.newInstance( array.getClass().getComponentType(), length - 1 );
        System.arraycopy( array, 0, result, 0, index );
        System.arraycopy( array, index + 1, result, index, length - index - 1 );
        return result;
    }
    
    
    /**
     * Sorts the array in place in ascending order of the comparator.
     */
    public static void sort( Object[] array, final IComparator comparator ) {
        // Arrays.sort on objects is a stable merge sort, so elements the comparator calls equal
        // keep their order.
        java.util.Arrays.sort( array, new java.util.Comparator() {
            public int compare( Object o1, Object o2 ) {
                return comparator.compare( o1, o2 );
            }
        } );
    }
    
    
    /**
     * Null-safe equality; two nulls are equal.
     */
    public static boolean equals( Object a, Object b ) {
        return (a == null ? b == null : a.equals( b ));
    }
    
    
    /**
     * Returns the bytes of an object as a response body: a byte[] as is, null as no bytes,
     * anything else, a Throwable included, as the bytes of its string.
     */
    public static byte[] toBytes( Object object ) {
        if ( object instanceof byte[] )
            return (byte[])object;
        
        if ( object == null )
            return new byte[0];
        
        // String.getBytes() encodes with the platform default charset.
        return String.valueOf( object ).getBytes();
    }
}
