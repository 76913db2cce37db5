package locations;

/**
 * One location name (mandal, shakha or responsibility) offered by the search dialog.
 */
public class LocationItem {
    public String name;

    public LocationItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
