/*
 * Contract for fetching schedules from network or cache, with cancellation.
 */
package mobi.caltetra.radiocore.dao;

public interface IScheduleDAO {
    void getSchedulesList();

    void stopRequest();

    void getCachedSchedulesList();
}
