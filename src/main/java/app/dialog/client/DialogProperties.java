package app.dialog.client;

import java.util.HashMap;
import java.util.Map;

/*
    DialogProperties
    Miscellaneous information about the state of the DialogModel on the server.
 */
public class DialogProperties extends HashMap<String,String> {

    /* Static helper function for determining if the dialog property set is tagged as "destroyed" */
    public static boolean isDestroyed( Map<String, String> pProps ) {
        // A null map counts as not destroyed. The match ignores case, so "True" and "TRUE" also
        // count.
        if (pProps != null) {
            String propValue = pProps.get("destroyed");
            if (propValue != null && propValue.toUpperCase().equals("TRUE")) {
                return true;
            }
        }
        return false;
    }

    /* Static helper function for determining if the dialog property set is tagged as "requestDestroy" */
    public static boolean isRequestDestroy(Map<String, String> pProps) {
        if (pProps != null) {
            String propValue = pProps.get("requestDestroy");
            if (propValue != null && propValue.toUpperCase().equals("TRUE")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The map must not be null. The written "true" is what isDestroyed later reads back.
     */
    public static void markDestroyed( Map<String, String> pProps) {
        pProps.put("destroyed", "true");
    }

    public static void setFollowupAction( Map<String, String> pProps, String pActionId) {
        pProps.put("followupAction", pActionId);
    }

    public boolean isLocalRefresh() {
        String propValue = get("localRefresh");
        // The instanceof check also rejects null, since get returns null for an absent key.
        if ((propValue instanceof String) && propValue.toUpperCase().equals("TRUE")) {
            return true;
        }
        return false;
    }

    public boolean isGlobalRefresh() {
        String propValue = get("globalRefresh");
        if ((propValue instanceof String) && propValue.toUpperCase().equals("TRUE")) {
            return true;
        }
        return false;
    }
}
