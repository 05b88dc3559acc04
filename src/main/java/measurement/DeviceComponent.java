/*
 * A bare Component subclass that adds no fields or methods.
 */
package measurement;

public class DeviceComponent extends Component {
    public DeviceComponent(MeasurementHost owner) {
        super(owner);
    }
}
