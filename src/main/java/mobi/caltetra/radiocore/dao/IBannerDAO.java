/*
 * Contract for loading banners asynchronously and cancelling the load.
 */
package mobi.caltetra.radiocore.dao;

public interface IBannerDAO {

    void getBannersList();
    void stopRequest();
}
