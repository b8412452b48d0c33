/*
 * Drives sign-in from the logon screen and routes the outcome. A logon either signs in with a user
 * id and password and opens the default dialog, or reuses a login response obtained elsewhere.
 * Both paths run behind a progress message and then branch on the response: a password-expired or
 * authentication-challenge exception opens the matching screen with its own controller, and any
 * other exception shows an error. On success the code loads tenant GML defaults, starts crash
 * reporting, and then returns a result to the caller, moves on to branding download, or resets
 * state. The returnResult flag, set before the logon, chooses the first of those three.
 */
package com.eldato.android.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.controller.MenuController;
import app.controller.ReportController;
import app.core.Application2;
import app.core.ValueFormatter;
import app.dialog.client.LoginResponse;
import app.dialog.client.Response;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppPreferences;
import com.eldato.android.CrashReporter;
import com.eldato.android.DialogHelper;
import com.eldato.android.NoOpListener;
import com.eldato.android.activity.BrandingDownloadActivity;
import com.eldato.android.activity.LogonActivity;
import com.eldato.android.activity.PasswordExpiredActivity;
import com.eldato.android.activity.TwoFactorAuthActivity;
import com.eldato.gml.CascadingGML;
import com.eldato.gml.GlobalGML;
import com.eldato.gml.GmlXmlHandler;
import com.eldato.gml.TopGML;

public class LogonController extends AbstractActivityLauncher {

    private static final String idPrefix = "com.eldato.android.w0.a.g";
    /**
     * Shared by all instances; each constructor call bumps it so ids differ.
     */
    private static int instanceCount;

    /**
     * When true, a successful logon finishes the logon screen with RESULT_OK instead of moving on
     * to branding or a state reset.
     */
    private boolean returnResult;

    public LogonController() {
        // Java evaluates left to right, so the id takes the count before the increment and the
        // listener name takes the count after it: the first controller gets suffix 0 and its
        // listener suffix 1.
        super(idPrefix + instanceCount++,  new NoOpListener(idPrefix + instanceCount) );
    }

    /**
     * Rebuilds the tenant's global GML from the application's defaults XML.
     */
    private void loadGlobalGml() {
        String om = Application2.getInstance().getTenantId();
        // Clears any earlier value first, so a tenant with no defaults, an "ignore" qualifier or a
        // parse failure ends up with none.
        GlobalGML.setGlobalGML( om, null );
        String globalGmlXml = Application2.getInstance().getGmlDefaults();
        if( globalGmlXml == null || globalGmlXml.isEmpty() )
            return;
        try {
            Activity activity = getModel().getActivityHolder().getActivity();
            String crt = CascadingGML.getFormFactor(activity);
            // Parsed for the current device form factor, which is also passed when finalizing.
            TopGML top = GmlXmlHandler.parseGML( globalGmlXml, crt, GmlXmlHandler.ParseType.TOP );
            if( !top.hasQualifier("ignore") ) {
                top.finalizeGML( CascadingGML.getFormFactor(activity) );
                GlobalGML.setGlobalGML( om,  top );
            }
        } catch (Exception e) {
            // Parse or finalize errors are shown to the user instead of failing the logon.
            DialogHelper.showError(e);
        }
    }

    @Override
    protected Class<?> getActivityClass() {
        return LogonActivity.intentClass();
    }

    @Override
    protected Intent getIntent() {
        Intent intent = super.getIntent();
        // Hands this controller to the launched activity.
        intent.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new ControllerContext(this));
        // setFlags replaces any flags the superclass set; CLEAR_TOP finishes screens above an
        // existing logon screen so it comes back to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public boolean getReturnResult() { return returnResult; }

    /**
     * Credential path: performLogon calls login and then opens the default dialog.
     */
    public void logon( String userId, String password ) {
        performLogon( userId, password,  null );
    }

    /**
     * Response path: login and openDefaultDialog are skipped and this response is used as the
     * result.
     */
    public void logonWithResult( LoginResponse response ) {
        performLogon( null, null, response );
    }

    public void setReturnResult( boolean newResult ) {
        returnResult = newResult;
    }

    
    /**
     * A null loginResponse selects the credential path; otherwise user and password are ignored
     * until the second-factor branch.
     */
    protected void performLogon(final String user, final String password, final LoginResponse loginResponse) {
    	Runnable r = new Runnable() {
    		public void run() {
                // On the response path the host config takes the response's user name and no
                // password.
                if(loginResponse == null)
                    Application2.getInstance().updateHostConfig(user, password);
                else
                    Application2.getInstance().updateHostConfig(loginResponse.getUserName(), null);
                try {
                    Response lar = null;
                    if( loginResponse == null )
                        lar = getApplication().login( "LIMITED_ACCESS" );
                    // lar is only assigned on the credential path, and the short-circuit keeps it
                    // from being read otherwise.
                    if( loginResponse == null && lar.hasException() ) {
                        DialogHelper.showNoticeWithTitle( "Logon Error", lar.getException() );
                    } else {
                        // If login was successful then continue logging in
                        Response response = null;
                        if( loginResponse == null )
                            response = Application2.getInstance().openDefaultDialog();
                        else {
                            // Use the existing response we already have...
                            response = loginResponse;
                            // applyLimitedAccess is applied to the existing response in place of
                            // the login call.
                            Application2.getInstance().applyLimitedAccess(loginResponse);
                        }
                        if (response.hasException()) {
                            // Exceptions are matched by class name string, not by type.
                            if( "com.dgoi.core.security.PasswordExpiredException".equals( response.getException().getName() ) ) {
                                // The expired-password screen gets a fresh MenuController as its
                                // context and the user name from whichever path was taken;
                                // openDialog then opens that controller.
                                MenuController menuController = new MenuController(new NoOpListener(MenuController.className));
                                Activity activity = getModel().getActivityHolder().getActivity();
                                Intent intent = new Intent(activity, PasswordExpiredActivity.intentClass());
                                intent.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new ControllerContext(menuController));
                                intent.putExtra( "com.eldato.android.user", loginResponse != null ? loginResponse.getUserName() : user );
                                activity.startActivity(intent);
                                getApplication().openDialog( menuController );
                            } 
                            else
                            if( "com.dgoi.core.security.AuthenticationChallengeException".equals( response.getException().getName() ) ) {
                                // For a second-factor challenge the screen gets the credentials
                                // and the exception message as its prompt text, with a
                                // ReportController as its context.
                                ReportController reportController = new ReportController(new NoOpListener(ReportController.className));
                                Activity activity = getModel().getActivityHolder().getActivity();
                                Intent intent = new Intent(activity, TwoFactorAuthActivity.intentClass());
                                intent.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new ControllerContext(reportController));
                                intent.putExtra( "com.eldato.android.user", user );
                                intent.putExtra( "com.eldato.android.password", password );
                                intent.putExtra( "com.eldato.android.prompt", response.getException().getMessage() );
                                activity.startActivity(intent);
                                getApplication().openDialog( reportController );
                            }
                            else
                            	DialogHelper.showNoticeWithTitle( "Logon Error", response.getException() );
                        } else {
                            ValueFormatter.logMessage( Application2.getInstance().getCurrencySymbol() );
                            loadGlobalGml();
                            // Init crash reporter
                            Context context = AndroidApplicationProvider.getInstance().getActivityContext();
                            // The tenant's crash reporting id is saved as returned, even when
                            // null; the fallback id below is used only for initializing the
                            // reporter.
                            String appId = getApplication().getCrittercismId();
                            // Save the crash reporting id for this tenant
                            AppPreferences prefs = AppPreferences.getInstance(context);
                            prefs.setCrittercismId(appId);
                            if(appId == null) {
                                appId = CrashReporter.getAppId();
                            }
                            // The reporter is tagged with the user name from the path taken and
                            // the resolved tenant id.
                            CrashReporter.initializeWithUser(context.getApplicationContext(), appId, loginResponse != null ? loginResponse.getUserName() : user, Application2.getInstance().getResolvedTenantId());
                            AndroidApplicationProvider.getInstance().showNotice( user, password );

                            final Activity activity = getModel().getActivityHolder().getActivity();
                            
                            String appName = Application2.getInstance().getTenantId();
                            // The held activity must be a LogonActivity here, because it is cast
                            // before setResult.
                            if( returnResult ) {
                                LogonActivity logonActivity = (LogonActivity)activity;
                                logonActivity.setResult( Activity.RESULT_OK );
                                logonActivity.finish();
                            }
                            else
                            if( BrandingDownloadActivity.needsBranding(activity, appName) ) {
                                Context actContext = LogonController.this.getModel().getActivityContext();
                                actContext.startActivity(new Intent().setClass( actContext, BrandingDownloadActivity.getActivityClass()));
                            }
                            else
                                getApplication().getContext().resetState();
                        }
                    }            	
                } catch( Throwable t ) {
                	// Any throwable from the whole sequence, runtime errors included, ends as a
                	// titled logon error.
                	DialogHelper.showTitledError( "Logon Error", t );
                }
    		}
    		
    	};
    	
        // The runnable is handed to DialogHelper to run behind a progress message.
        DialogHelper.runWithProgressMessage( r, "Logon", DialogHelper.buildingPageMessage);
    }
}
