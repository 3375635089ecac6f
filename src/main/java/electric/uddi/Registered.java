package electric.uddi;

/**
 * Registered is an electric server specific class.  Used to query information 
 *  from the registry the user has published
 */
 
public final class Registered  
{
    BusinessInfo [] businessInfos = new BusinessInfo[0];
    TModelInfo [] tModelInfos = new TModelInfo[0];

    /**
     * The constructor replaces the empty-array defaults, so passing null leaves a null field. The
     * getters return the stored arrays themselves.
     */
    public Registered( BusinessInfo [] bis, TModelInfo [] tis ){
	businessInfos = bis;
	tModelInfos = tis;
    }

    //----------------------------------------------
    public BusinessInfo [] getBusinessInfos(){
	return businessInfos;
    }

    public TModelInfo [] getTModelInfos(){
	return tModelInfos;
    }
    //----------------------------------------------

     
}
