/*
 * Represents a registry error as a SOAP fault whose detail holds a dispositionReport element
 * carrying an error number, an error code name and explanatory text. A static table, filled once
 * when the class loads, maps each error number to its code name and text. newDispositionReport
 * builds the report from that table, and the constructors place it in the fault detail. The
 * getters read errno, code and text back out of the report with XPath, so they serve both
 * exceptions built locally and those parsed from a received fault element.
 */
package electric.uddi;

import electric.net.soap.SOAPException;
import electric.xml.Element;
import electric.xml.XPath;

import java.util.Hashtable;

public
class UDDIException extends SOAPException
{
    /**
     * Keyed by the boxed error number; each value is a two-element String array holding the code
     * name first and the explanatory text second. Only the static initializer adds entries.
     */
    static final Hashtable exceptions = new Hashtable();
    
    /**
     * Error numbers used as table keys and as the errno attribute of a report; each one is
     * registered below with its code name.
     */
    public static final int E_success                = 0;
    public static final int E_other                  = 1;
    public static final int E_authTokenExpired       = 10110;
    public static final int E_authTokenRequired      = 10120;
    public static final int E_accountLimitExceeded   = 10160;
    public static final int E_busy                   = 10400;
    public static final int E_categorizationNotAllowed = 20100;
    public static final int E_fatalError             = 10500;
    public static final int E_invalidKeyPassed       = 10210;
    public static final int E_invalidCategory        = 20000;
    public static final int E_invalidURLPassed       = 10220;
    public static final int E_keyRetired             = 10310;
    public static final int E_languageError          = 10060;
    public static final int E_nameTooLong            = 10020;
    public static final int E_operatorMismatch       = 10130;
    public static final int E_tooManyOptions         = 10030;
    public static final int E_unrecognizedVersion    = 10040;
    public static final int E_unknownUser            = 10150;
    public static final int E_unsupported            = 10050;
    public static final int E_userMismatch           = 10140;
    
    /**
     * Registers every constant above; newDispositionReport can only build reports for numbers
     * added here.
     */
    static
    {
        addException (E_other,                  "E_other",                   "wraps another exception.");
        addException (E_authTokenExpired,       "E_authTokenExpired",        "signifies that the authentication token information has timed out.");
        addException (E_authTokenRequired,      "E_authTokenRequired",       "signifies that an invalid authentication token was passed to an API call that requires authentication.");
        addException (E_accountLimitExceeded,   "E_accountLimitExceeded",    "signifies that a save request exceeded the quantity limits for a given structure type.");
        addException (E_busy,                   "E_busy",                    "signifies that the request cannot be processed at the current time.");
        addException (E_categorizationNotAllowed, "E_categorizationNotAllowed", 
                                                "Restrictions have been placed by the on the types of information that can categorized within a specific taxonomy. The data provided does not conform to the restrictions placed on the category used. Used with categorization only.");
        addException (E_fatalError,             "E_fatalError",              "signifies that a serious technical error has occurred while processing the request.");
        addException (E_invalidKeyPassed,       "E_invalidKeyPassed", 
                                                "signifies that the uuid_key value passed did not match with any known key values. The details on the invalid key will be included in the dispositionReport structure.");
        addException (E_invalidCategory,        "E_invalidCategory", 
                                                "signifies that the given keyValue did not correspond to a category within the taxonomy identified by the tModelKey. Used with categorization only.");
        addException (E_invalidURLPassed,       "E_invalidURLPassed", 
                                                "signifies that an error occurred during processing of a save function involving accessing data from a remote URL. The details of the HTTP Get report will be included in the dispositionReport structure.");
        addException (E_keyRetired,             "E_keyRetired", 
                                                "signifies that a uuid_key value passed has been removed from the registry. While the key was once valid as an accessor, and is still possibly valid, the publisher has removed the information referenced by the uuid_key passed.");
        addException (E_languageError,          "E_languageError", 
                                                "signifies that an error was detected while processing elements that were annotated with xml:lang qualifiers. Presently, only the description element supports xml:lang qualifiacations.");
        addException (E_nameTooLong,            "E_nameTooLong", 
                                                "signifies that the partial name value passed exceeds the maximum name length designated by the policy of an implementation or Operator Site.");
        addException (E_operatorMismatch,       "E_operatorMismatch", 
                                             "signifies that an attempt was made to use the publishing API to change data that is mastered at another Operator Site. This error is only relevant to the public Operator Sites and does not apply to other UDDI compatible registries.");
        addException (E_success,                "E_success", 
                                             "Signifies no failure occurred. This return code is used with the dispositionReport for reporting results from requests with no natural response document.");
        addException (E_tooManyOptions,         "E_tooManyOptions", 
                                             "signifies that incompatible arguments were passed.");
        addException (E_unrecognizedVersion,    "E_unrecognizedVersion", 
                                             "signifies that the value of the generic attribute passed is unsupported by the Operator Instance being queried.");
        addException (E_unknownUser,            "E_unknownUser", 
                                             "signifies that the user ID and password pair passed in a get_authToken message is not known to the Operator Site or is not valid.");
        addException (E_unsupported,            "E_unsupported", 
                                             "signifies that the implementor does not support a feature or API.");
        addException (E_userMismatch,           "E_userMismatch", 
                                             "signifies that an attempt was made to use the publishing API to change data that is controlled by another party. In certain cases, E_operatorMismatch takes precedence in reporting an error.");
    }
    
    /**
     * Passes the message, the string Client and null to the superclass, with an E_other report as
     * the detail.
     */
    public 
    UDDIException (String message)
    {
        super (message, "Client", null, getDetail(E_other));
    }
    
    /**
     * The errno must be registered, otherwise building the detail throws NullPointerException; the
     * message is fixed, so the number alone selects the report.
     */
    public 
    UDDIException (int errno)
    {
        super ("Client Error", "Client", null, getDetail(errno));
    }
    
    /**
     * Builds the exception from a received fault element through the superclass, then falls back
     * to an E_other report when no detail or no dispositionReport was found. detail is tested
     * first so that getDispositionReport is never called on a null detail.
     */
    public
    UDDIException (Element element)
    {
        super (element);
        if (this.detail == null || getDispositionReport() == null)
        {
            this.detail = getDetail (E_other);
        }
    }
    
    /**
     * Wraps another throwable as E_other and keeps only its message.
     */
    public
    UDDIException (Throwable except)
    {
        super (except.getMessage(), "Client", null, getDetail(E_other));
    }

    /**
     * Reads all three parts back from the report. For E_authTokenExpired this gives UDDIException(
     * 10110: E_authTokenExpired, signifies that the authentication token information has timed
     * out. ).
     */
    public String
    toString ()
    {
        return "UDDIException( "+getErrno()+": "+getErrCode()+", "+getErrInfo ()+" )";
    }
    
    /**
     * Wraps a fresh dispositionReport in a detail element, the form the constructors hand to the
     * superclass.
     */
    static Element
    getDetail (int errno)
    {
        Element detail = new Element ("detail");
        Element report = newDispositionReport (errno);
        detail.addElement (report);
        return detail;
    }
    
    public static Element
    newDispositionReport (int errno)
    {
        // Looks up the code name and text for errno; an unregistered errno yields null here, and
        // report[0] below then throws NullPointerException.
        String[] report = (String[])exceptions.get (new Integer(errno));
        
        // The element is created unnamed, given the UDDI namespace as its default namespace plus
        // the generic version and a fixed operator attribute, and only then named
        // dispositionReport.
        Element dispositionReport = new Element ();
        dispositionReport.setNamespace ("", UDDIUtil.UDDI_NAMESPACE);
        dispositionReport.setAttribute ("generic", UDDIUtil.UDDI_VERSION);
        dispositionReport.setAttribute ("operator", "GLUE/1.2");
        dispositionReport.setName ("dispositionReport");
            
        // Builds a result child carrying the errno attribute, with an errInfo child whose errCode
        // attribute is the code name and whose text is the explanation. For example, errno 10120
        // gives errCode E_authTokenRequired.
        Element result = dispositionReport.addElement ("result");
        result.setAttribute ("errno", Integer.toString(errno));
        
        Element errInfo = result.addElement ("errInfo");
        errInfo.setAttribute ("errCode", report[0]);
        errInfo.setText (report[1]);
        
        return dispositionReport;
    }
    
    /**
     * Looks up the report inside the inherited detail element; each constructor here leaves one in
     * place.
     */
    public Element
    getDispositionReport ()
    {
        return detail.getElement ("dispositionReport");
    }
    
    /**
     * Parses the errno attribute of the result element; a missing or non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int
    getErrno ()
    {
        Element report = getDispositionReport ();
        String errno = report.getAttributeValue (new XPath ("result/@errno"));
        return Integer.parseInt (errno);
    }
    
    /**
     * Returns the code name from the errCode attribute of the errInfo element.
     */
    public String
    getErrCode ()
    {
        Element report = getDispositionReport ();
        return report.getAttributeValue (new XPath ("result/errInfo/@errCode"));
    }
    
    /**
     * Returns the text of errInfo, which for locally built reports is the explanation from the
     * table.
     */
    public String
    getErrInfo ()
    {
        Element report = getDispositionReport ();
        return report.getTextString (new XPath ("result/errInfo"));
    }
    
    public String
    getOperator ()
    {
        // the operator attribute is set on the dispositionReport, not on the detail element
        return getDispositionReport ().getAttributeValue ("operator");
    }
    
    /**
     * Stores errCode and info as a pair under the boxed errno; registering the same errno again
     * replaces the earlier entry.
     */
    private static void
    addException (int errno, String errCode, String info)
    {
        exceptions.put (new Integer(errno), new String[] {errCode, info});
    }
}
