package electric.xml.io;

/**
 * Constants shared by the schema, SOAP and WSDL classes.
 */
public interface ISchemaConstants
{
   /**
    * The XML Schema namespaces, newest first. Each xsi namespace is the same URI with "-instance"
    * appended.
    */
   String[] XSDS = { "http://www.w3.org/2001/XMLSchema", "http://www.w3.org/2000/10/XMLSchema", "http://www.w3.org/1999/XMLSchema" };
}
