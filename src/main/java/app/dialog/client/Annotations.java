/*
 * Holds a list of annotation strings, filled either through the setter or, inside the package,
 * decoded from the "annotations" object of a JSON store.
 */
package app.dialog.client;

import java.util.List;
import com.github.openjson.JSONObject;

public class Annotations {

    private List<String> annotations;

    public Annotations() {
        super();
    }

    public List<String> getAnnotations() {
        return annotations;
    }

    Annotations( JSONObject localStore ){
        setAnnotations(ValueCodec.decodeStringList(localStore.getJSONObject("annotations")));
    }

    public void setAnnotations(List<String> annotations) {
        this.annotations = annotations;
    }
}
