/*
 * A host component whose reset deletes the local measurement database through the owner's context
 * and returns whether the file was deleted.
 */
package measurement;

public class StorageComponent extends Component {
    public static final String DATABASE = "google_app_measurement_local.db";

    public StorageComponent(MeasurementHost owner) {
        super(owner);
    }

    public boolean reset() {
        return owner.context.deleteDatabase(DATABASE);
    }
}
