/*
 * Holds the profile token and server path that a profile-type URL resolves to. Both are read from
 * required JSON keys, so a store missing either one throws JSONException during construction.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

/*
    ProfileLocation
    Represents the location on a server that a "profile type" url points towards.
 */
public class ProfileLocation extends Component2 {
    private String profileToken;
    private String serverPath;

    ProfileLocation(JSONObject localStore){
        setProfileToken(localStore.getString("profileToken"));
        setServerPath(localStore.getString("serverPath"));
    }

    public final String getProfileToken() {
        return profileToken;
    }

    public final String getServerPath() {
        return serverPath;
    }

    private void setProfileToken(String value) {
        this.profileToken = value;
    }

    private void setServerPath(String value) {
        this.serverPath = value;
    }

}
