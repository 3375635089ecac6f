/*
 * Collects fixed names, readable descriptions and uuid keys for standard UDDI tModels, in groups
 * of three whose constants end in _NAME, _DESCRIPTION and _UUID. Fields of an interface are
 * implicitly public static final, so a class implementing IUDDIConstants can use them without
 * qualification. The first groups cover the UDDI type taxonomy and the inquiry, publication and
 * taxonomy APIs. Later groups cover industry, product and miscellaneous taxonomies, two business
 * identifier systems, and the transports through which a web service is reached.
 */
package electric.uddi;

public interface IUDDIConstants {
    //tModels
    public static final String UDDI_TYPE_TAXONOMY_NAME           = "uddi-org:types";
    /**
     * In this first group the description and uuid constants keep NAME_ in their names, unlike
     * every later group, so code that builds constant names by pattern must allow for it.
     */
    public static final String UDDI_TYPE_TAXONOMY_NAME_DESCRIPTION = "UDDI Type Taxonomy";
    public static final String UDDI_TYPE_TAXONOMY_NAME_UUID       = "uuid:C1ACF26D-9672-4404-9D70-39B756E62AB4";
    
    /**
     * These two groups name the inquiry and publication API sets, the same split that IInquire and
     * IPublish make.
     */
    public static final String UDDI_INQUIRY_API_NAME = "uddi-org:inquiry";
    public static final String UDDI_INQUIRY_API_DESCRIPTION = "UDDI Inquiry API - Core Specification";
    public static final String UDDI_INQUIRY_API_UUID = "uuid:4CD7E4BC-648B-426D-9936-443EAAC8AE23";

    public static final String UDDI_PUBLISH_API_NAME = "uddi-org:publication";
    public static final String UDDI_PUBLISH_API_DESCRIPTION = "UDDI Publication API - Core Specification";
    public static final String UDDI_PUBLISH_API_UUID = "uuid:64C756D1-3374-4E00-AE83-EE12E38FAE63";
    
    public static final String UDDI_TAXONOMY_API_NAME = "uddi-org:taxonomy";
    public static final String UDDI_TAXONOMY_API_DESCRIPTION = "UDDI Taxonomy API";
    public static final String UDDI_TAXONOMY_API_UUID = "uuid:3FB66FB7-5FC3-462F-A351-C140D9BD8304";
    
    /**
     * Each of these name strings carries a release marker after the colon that matches the release
     * given in its description.
     */
    public static final String UDDI_NAICS_NAME = "ntis-gov-naics:1997";
    public static final String UDDI_NAICS_DESCRIPTION = "Business Taxonomy: NAISC (1997 Release)";
    public static final String UDDI_NAICS_UUID = "uuid:C0B9FE13-179F-413D-8A5B-5004DB8E5BB2";

    public static final String UDDI_UNSPSC_NAME = "unspsc-org:3-1";
    public static final String UDDI_UNSPSC_DESCRIPTION = "Product Taxonomy: UNSPSC (Version 3.1)";
    public static final String UDDI_UNSPSC_UUID = "uuid:DB77450D-9FA8-45D4-A7BC-04411D14E384";
    
    public static final String UDDI_MISC_TAXONOMY_NAME = "uddi-org:misc-taxonomy";
    public static final String UDDI_MISC_TAXONOMY_DESCRIPTION = "Other Taxonomy";
    public static final String UDDI_MISC_TAXONOMY_UUID = "uuid:A035A07C-F362-44DD-8F95-E2B134BF43B4";
    
    /**
     * These two groups name identifier systems rather than category taxonomies, so their uuid keys
     * are the kind an Identifier's tModelKey holds.
     */
    public static final String UDDI_DUNS_NAME = "dnb-com:D-U-N-S";
    public static final String UDDI_DUNS_DESCRIPTION = "Dun & Bradstreet D-U-N-S(r) Number";
    public static final String UDDI_DUNS_UUID = "uuid:8609C81E-EE1F-4D5A-B202-3EB13AD01823";
    
    public static final String UDDI_THOMAS_REGISTER_NAME = "thomasregister-com:supplierID";
    public static final String UDDI_THOMAS_REGISTER_DESCRIPTION = "Thomas Registry Suppliers";
    public static final String UDDI_THOMAS_REGISTER_UUID = "uuid:B1B1BAF5-2329-43E6-AE13-BA8E97195039";
    
    /**
     * From here each group names one transport type of a web service: e-mail, fax, ftp, telephone
     * and http.
     */
    public static final String UDDI_SMTP_NAME = "uddi-org:smtp";
    public static final String UDDI_SMTP_DESCRIPTION = "E-mail based web service";
    public static final String UDDI_SMTP_UUID = "uuid:93335D49-3EFB-48A0-ACEA-EA102B60DDC6";
    
    public static final String UDDI_FAX_NAME = "uddi-org:fax";
    public static final String UDDI_FAX_DESCRIPTION = "Fax based web service";
    public static final String UDDI_FAX_UUID = "uuid:1A2B00BE-6E2C-42F5-875B-56F32686E0E7";
    
    public static final String UDDI_FTP_NAME = "uddi-org:ftp";
    public static final String UDDI_FTP_DESCRIPTION = "File transfer protocol (ftp) based web service";
    public static final String UDDI_FTP_UUID = "uuid:5FCF5CD0-629A-4C50-8B16-F94E9CF2A674";
    
    public static final String UDDI_TELEPHONE_NAME = "uddi-org:telephone";
    public static final String UDDI_TELEPHONE_DESCRIPTION = "Telephone based web service";
    public static final String UDDI_TELEPHONE_UUID = "uuid:38E12427-5536-4260-A6F9-B5B530E63A07";
    
    public static final String UDDI_HTTP_NAME = "uddi-org:http";
    public static final String UDDI_HTTP_DESCRIPTION = "An http or web browser based web service";
    public static final String UDDI_HTTP_UUID = "uuid:68DE9E80-AD09-469D-8A37-088422BFBC36";
}
