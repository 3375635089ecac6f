/*
 * Gives access to an IInquire object for UDDI inquiry calls.
 */
package electric.uddi;

public interface IInquireHolder {

    public IInquire getIInquire();
 

}
