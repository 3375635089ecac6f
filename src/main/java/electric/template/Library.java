package electric.template;

/**
 * The built-in tags: Templates registers the name of every public method of this class
 * as a tag. The console pages need no tag beyond the ones they declare themselves.
 * 
 */
public class Library
{
}
