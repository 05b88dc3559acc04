/*
 * ServiceTask built with code 1 for the given client and app.
 */
package measurement;

public class ConsentSendTask extends ServiceTask {
    public ConsentSendTask(ServiceClient client, AppInfo app) {
        super(client, 1, app);
    }
}
