/*
 * Contract for loading the broadcast list asynchronously and cancelling it.
 */
package mobi.caltetra.radiocore.dao;

public interface IBroadcastingDAO {
    void getBroadcastList();

    void stopRequest();
}
