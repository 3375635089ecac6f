/*
 * Gives access to an IPublish object for UDDI publishing calls.
 */
package electric.uddi;

public interface IPublishHolder {
    public IPublish getIPublish();
 

}
