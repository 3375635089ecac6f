/*
 * Orders contexts by descending path, so longer paths sort first.
 */
package electric.net.servlet;

import electric.util.IComparator;

final class ContextComparator implements IComparator {
	public int compare( Object o1, Object o2 ){
		return ((Context)o2).path.compareTo( ((Context)o1).path );
	}
}
