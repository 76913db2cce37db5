package locations;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists location names, one text row each. setItems replaces the rows and refreshes the list.
 */
public class LocationAdapter extends ArrayAdapter<LocationItem> {

    public LocationAdapter(Context context, List<LocationItem> items) {
        super(context, android.R.layout.simple_list_item_1, new ArrayList<>(items));
    }

    public void setItems(List<LocationItem> items) {
        clear();
        addAll(items);
    }
}
