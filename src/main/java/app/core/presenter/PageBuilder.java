/*
 * Builds workbench pages and fetches the workbench and application window definitions from the
 * device service. Page building is handed to the application's error handler as a posted action
 * with a progress label. Any failure inside it goes to the same handler. A fixed set of workbench
 * ids for one tenant is never built, and a start hook runs on the app configuration instead.
 */
package app.core.presenter;

import app.controller.Controller;
import app.core.Application2;
import app.core.ServiceRegistry;
import app.dialog.client.ApplicationWindowDef;
import app.dialog.client.ApplicationWindowResult;
import app.dialog.client.LimitedWorkbench;
import app.dialog.client.WorkbenchDef;
import app.dialog.client.WorkbenchInfo;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppConfigProvider;
import com.eldato.android.util.UiUtil;

public class PageBuilder {

    public static void buildPage(final Controller controller, final WorkbenchInfo info) {
        if(isRestrictedWorkbench(info)) {
            // restricted workbenches are not built; the app configuration is notified instead
            AppConfigProvider.getInstance().onStart(AndroidApplicationProvider.getInstance().getActivityContext(), "AllowForMoreThanOneSomeday");
            return;
        }
                
        // Catches every Throwable so a failed build is reported through the error handler rather
        // than escaping the posted action.
        Runnable action = new Runnable() {
            @Override
            public void run() {
                try {
                    Application2.getInstance().applyUpdateTo(controller, info);
                } catch (Throwable t) {
                    Application2.getInstance().getErrorHandler().handleException(t);    
                }
            }
        };
        // The workbench name and "Building page" serve as the messages shown while the action
        // runs.
        Application2.getInstance().getErrorHandler().postActionWithMessages(action, info.getName(), "Building page");
    }

    /**
     * Builds the page only when the UI currently allows it.
     */
    public static void buildPageIfReady(final Controller controller, final WorkbenchInfo info) {
        if (UiUtil.isAllowed()) {
            buildPage(controller, info);
        }
    }

    public static WorkbenchDef fetchForm(Controller caller) {
        ServiceRegistry cxt = ServiceRegistry.getInstance();
        LimitedWorkbench workbench = cxt.getDeviceService().getLimitedAccessWorkbench(Application2.getInstance().getSessionContext());
        // On a server exception the response goes to the caller's handler, but the workbench field
        // is still returned.
        if (workbench.getException() != null) {
            caller.handleResponse(workbench);
        }
        return workbench.getWorkbench();
    }

    private static boolean isRestrictedWorkbench(WorkbenchInfo info) {
        boolean restricted = false;
        try {
            // Matches either the tenant id or the resolved tenant id against one fixed value, and
            // then the workbench id against five fixed ids.
            if(Application2.getInstance().getTenantId().equals("imgworld") || Application2.getInstance().getResolvedTenantId().equals("imgworld")) {
                if(info.getId().equals("AAABACfaAAAAA3fN") || info.getId().equals("AAABACfaAAAAAAAB") || info.getId().equals("AAABACfaAAAAAAAC")|| info.getId().equals("AAABACfaAAAAAAAD") || info.getId().equals("AAABACfaAAAAAAAE")) {
                    restricted = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return restricted;
    }

    public static ApplicationWindowDef fetchMenu(Controller caller) {
        ServiceRegistry cxt = ServiceRegistry.getInstance();
        ApplicationWindowResult result = cxt.getDeviceService().getApplicationWindow(Application2.getInstance().getSessionContext());
        // As in fetchForm, the error goes to the caller and the definition field is still
        // returned.
        if (result.getException() != null) {
            caller.handleResponse(result);
        }
        return result.getApplicationWindowDef();
    }

}
