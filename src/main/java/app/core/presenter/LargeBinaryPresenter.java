/*
 * Presenter for an editor record whose binary-reference properties are moved through local files.
 * Downloads pull Base64 chunks from the session or user service into a file under binaryDirectory.
 * Commits upload each changed binary from its URL in Base64 chunks, or clear it, before writing
 * the record, and then delete the local files. Both static directories must be set before any
 * download or upload, and each server call's response is applied through the owning
 * DialogController under the model's handle.
 */
package app.core.presenter;

import android.util.Base64;

import app.controller.DialogController;
import app.core.Application2;
import app.core.ServiceRegistry;
import app.core.base.data.model.EditorContext;
import app.core.base.data.model.EditorRecord;
import app.core.base.data.model.PropertyDefinitions;
import app.dialog.client.BinaryRef;
import app.dialog.client.DialogHandle;
import app.dialog.client.EditorModel;
import app.dialog.client.EditorOpenResult;
import app.dialog.client.EditorRecordChange;
import app.dialog.client.EditorService;
import app.dialog.client.MenuAction;
import app.dialog.client.MenuList;
import app.dialog.client.ObjectListDef;
import app.dialog.client.PaneModeResult;
import app.dialog.client.PropertyChange;
import app.dialog.client.PropertyValue;
import app.dialog.client.QueryService;
import app.dialog.client.ReadPropertyResult;
import app.dialog.client.Response;
import app.dialog.client.WriteResult;

import com.eldato.android.AppFileUtils;
import com.eldato.android.util.HttpStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

public class LargeBinaryPresenter extends PresenterBase {
    
    /**
     * Must both be set before createDirectories runs, or downloads and commits throw
     * RuntimeException. Downloads are written under binaryDirectory.
     */
    public static String binaryDirectory;
    public static String binaryTempDirectory;
    
    public LargeBinaryPresenter(DialogController owner, EditorContext ctx) {
        super(owner, ctx);
    }
    
    /**
     * Path is root/prefix_property_handle; e.g. prefix " photo ", property "image", handle value
     * 42 gives "photo_image_42". The parent directory is created as a side effect.
     */
    public static String primaryFilePath(DialogHandle dialogHandle, String fileNamePrefix, String propertyName) {
        return tempPathFor(binaryDirectory, dialogHandle, fileNamePrefix, propertyName);
    }
    
    public static String tempFilePath(DialogHandle dialogHandle, String fileNamePrefix, String propertyName) {
        return tempPathFor(binaryTempDirectory, dialogHandle, fileNamePrefix, propertyName);
    }
    
    private static String normalizePrefix(String fileNamePrefix) {
        // A null prefix adds nothing, so there is no leading underscore; a non-null prefix is
        // trimmed and then followed by "_".
        return fileNamePrefix != null ? fileNamePrefix.trim() + "_" : "";
    }
    
    private static void createDirectories() {
        if(binaryDirectory == null || binaryTempDirectory == null) {
            throw new RuntimeException("Large binary paths have not been set"); 
        }
        AppFileUtils.ensureDir(new File(binaryDirectory));
        AppFileUtils.ensureDir(new File(binaryTempDirectory));
    }
    
    /**
     * Uses a null prefix, so only the unprefixed temp and primary files of each binary-ref
     * property are deleted; files downloaded with a prefix stay.
     */
    private void deleteBinaryFiles() {
        EditorContext ctx = (EditorContext) getBinaryState();
        PropertyDefinitions props = ctx.getRecord().getDefinitions();
        for(String propName : props.getFieldNames()) {
            if(props.getField(propName).isBinaryRef()) {
                File tempFile = new File(tempFilePath(getModelKey(), null, propName));
                if(tempFile.exists()) {
                    AppFileUtils.deleteFile(tempFile);                    
                }
                File primaryFile = new File(primaryFilePath(getModelKey(), null, propName));
                if(primaryFile.exists()) {
                    AppFileUtils.deleteFile(primaryFile);                    
                }
            }
        }        
    }
    
    /**
     * The model's modified flag doubles as a loaded marker: the editor is opened only once, and
     * later calls do nothing.
     */
    public void ensureLoaded() {
        if(!getModel().isModified()) {
            ServiceRegistry cxt = ServiceRegistry.getInstance();
            EditorService service = cxt.getSessionService();
            EditorModel result = service.open(getModelKey());
            getOwner().applyResponse(result, getModelKey());
            getBinaryState().setModified(true);
        }
    }
    
    /**
     * The model passed to the constructor must be an EditorContext, or this cast fails.
     */
    public EditorContext getBinaryState() {
        return (EditorContext) getModel();
    }
    
    /**
     * Keeps the current edits before re-reading and puts them back on the fresh record, so unsaved
     * edits survive a refresh.
     */
    public void refresh() {
        ensureLoaded();
         
        ServiceRegistry cxt = ServiceRegistry.getInstance();
        EditorService s = cxt.getSessionService();
        EditorRecord saved = getBinaryState().getEdits();
        EditorRecordChange c = s.read(getBinaryState().getSource());
        getOwner().applyResponse(c, getModelKey());
        EditorRecord r = new EditorRecord(c.getEditorRecord(), c.getEditorRecordDef());
        getBinaryState().setRecord(r);
        restoreValues(saved);
    }
    
    /**
     * Applies the menus from the open result and selects the first one as the default action when
     * any exist.
     */
    public LargeBinaryPresenter(DialogController owner, EditorContext ctx, EditorOpenResult result) {
        super(owner, ctx);
        MenuList menuDefs = result.getMenuDefs();
        if(menuDefs != null) {
            getOwner().applyResponse(menuDefs, getModelKey());           
            if(menuDefs.getMenus().size() != 0) {
                //default selected menu
                getBinaryState().setMenuAction((MenuAction) menuDefs.getMenus().get(0));
            }
        }
    }
    
    private static String tempPathFor(String root, DialogHandle handle, String fileNamePrefix, String propertyName) {
        File lf = new File(root, normalizePrefix(fileNamePrefix) + propertyName + suffixFor(handle));
        AppFileUtils.ensureDir(lf.getParentFile());
        return lf.getAbsolutePath();
    }
    
    public ObjectListDef fetchBinaryInfo(String propertyName) {
        EditorService service = ServiceRegistry.getInstance().getSessionService();
        // Sends the current edits so the server can compute the values for this property.
        return service.getAvailableValues(getModelKey(), propertyName, getBinaryState().getEdits().toRecord());       
    }
    
    public PaneModeResult loadBinary(String selectedName) {
        
        ensureLoaded(); 

        ServiceRegistry cxt = ServiceRegistry.getInstance();

        EditorService service = cxt.getSessionService();
        PaneModeResult pmr = service.changePaneMode(getModelKey(), selectedName);
        // On a server exception the error is reported and the label and definitions are left
        // unchanged; the result is returned either way.
        if(pmr.getException() != null) {
            getApp().reportError(pmr.getException(), getOwner().getDialogService());
        } else {
        
            getOwner().applyResponse(pmr, getModelKey());
            getBinaryState().setLabel(selectedName);
            getBinaryState().setDefinitions(pmr.getEditorRecordDef());
        }
	    
	    return pmr;
    }
    
    /**
     * handle must be non-null.
     */
    public static String suffixFor(DialogHandle handle) {
        return "_" + handle.getHandleValue();
    }
    
    private void restoreValues(EditorRecord saved) {
        if(saved == null) return;
        PropertyDefinitions propDefs = saved.getDefinitions();
        for(String name : propDefs.getFieldNames()) {
            // Only names that have a value in the saved edits are copied back.
            if(saved.hasValue(name)) {
                getBinaryState().setEditedValue(name, saved.getValue(name));
            }
        }        
    }
    
    public final PropertyChange callOperation(DialogHandle handle, String propertyName, Object propValue) {
        EditorContext ctx = (EditorContext) getBinaryState();
        EditorRecord edits = ctx.getEdits();
        ServiceRegistry cxt = ServiceRegistry.getInstance();
        EditorService service = cxt.getSessionService();
        // The current edits, or null if there are none, go along with the changed value so the
        // server can compute side effects.
        PropertyChange c = service.handlePropertyChange(
                Application2.getInstance().getSessionContext(), 
                handle, 
                propertyName, 
                new PropertyValue(propertyName, propValue), 
                edits == null ? null :
                edits.toRecord());
        
        getOwner().applyResponse(c, handle);
        // Side effects come back as a record and are merged into the edits.
        if(c.getSideEffects() != null) {
            EditorRecord sideEffects = new EditorRecord(c.getSideEffects().getEditorRecord(), c.getSideEffects().getEditorRecordDef());
            getBinaryState().mergeEdits(sideEffects, true);
        }
        return c;
    }
    
    public void downloadTo(BinaryRef value, String propertyName) throws IOException {
        // A null prefix makes the download use the session service and the unprefixed file name.
        streamBinaryToFile(getModelKey(), value, propertyName, null);
    }
    
    public static void streamBinaryToFile(DialogHandle handle, BinaryRef value, String propertyName, String fileNamePrefix) throws IOException {
        
        // Throws RuntimeException before any network call if the directories are unset.
        createDirectories();
        
        ServiceRegistry cxt = ServiceRegistry.getInstance();
        EditorService service = cxt.getSessionService();
        QueryService userService = cxt.getUserService();

        String primaryFile = primaryFilePath(handle, fileNamePrefix, propertyName);
        File pf = new File(primaryFile);
        // Removed first because the stream below opens in append mode and would otherwise add to
        // old content.
        if(pf.exists()) AppFileUtils.deleteFile(pf);
        
        boolean success = false;
        FileOutputStream fos = null;
        int offset = 0;
        int contentLength = 256000; //TODO: allow this to be configured
        try {
            ReadPropertyResult result;
            do {
                if(fileNamePrefix == null) {
                    // offset counts requests, 0, 1, 2 and so on, and each request asks for up to
                    // 256000 with the same contentLength. A prefix selects the user service and is
                    // also sent to it.
                    result = service.readProperty(handle, propertyName, offset++, contentLength);
                } else {
                    result = userService.readProperty(handle, propertyName, fileNamePrefix, offset++, contentLength);
                }
                // A server-side error becomes an IOException; the finally block still marks the
                // value failed.
                if(result.getException() != null) {
                    throw new IOException(result.getException().getMessage());
                }
                
                if(result.getDataLength() <= 0) {
                    break;
                }
                // Opened only on the first non-empty chunk, so no file is created when there is no
                // data.
                if(fos == null) fos = new FileOutputStream(pf, true);
                
                //Base64 decoding happens here
                byte[] data = Base64.decode(result.getData(), Base64.DEFAULT);
                fos.write(data, 0,data.length);
            } while(result.getHasMore());
            success = fos != null;
        } finally {
            // success becomes true only when every chunk has been read and at least one was
            // written. If nothing was written, including an empty binary, the value is marked failed.
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(success) {
                value.setLocalPath(primaryFile);
            } else {
                value.markFailed();
            }
        }
        
    }
    
    public WriteResult commitChanges(boolean closeWhenDone) throws IOException {
     return this.commitChanges(closeWhenDone, null);
    }

    /**
     * Order matters: ensure the editor is open, take the edits as a record, upload the binaries,
     * then write the record. An upload failure throws before the write.
     */
    public WriteResult commitChanges(boolean closeWhenDone, Map<String, String> fileNamePrefixes) throws IOException {
        ServiceRegistry cxt = ServiceRegistry.getInstance();
        EditorService service = cxt.getSessionService();
        
        ensureLoaded();
        app.dialog.client.EditorRecord c = getBinaryState().getEdits().toRecord();
        uploadChanges(service, getBinaryState());
        
        WriteResult wr;
        // Prefixes are sent only when the server version is at least 1.3.280; otherwise a plain
        // write is used and the prefixes are ignored.
        if (fileNamePrefixes == null || !Application2.getInstance().isVersionAtLeast(1,3,280)) {
        	wr = service.write(getModelKey(), c);
        } else {
            wr = service.writeWithSettings(getModelKey(), c, fileNamePrefixes);	
        }
        
        // The result is returned even when it carries an exception, so callers must check it. In
        // that case no state changes and the dialog is not closed.
        if(wr.getException() == null) {
            getOwner().applyResponse(wr, getModelKey());
            // After a successful write that returns a record, the local binary copies are dropped
            // and the label becomes "READ".
            if(wr.getEditorRecord() != null &&  wr.getEditorRecordDef() != null) {
                getBinaryState().setRecord(new EditorRecord(wr.getEditorRecord(), wr.getEditorRecordDef()));
                deleteBinaryFiles();
                getBinaryState().setLabel("READ");
            }
            if(closeWhenDone) {
                boolean confirmed = getOwner().canClose();
                getOwner().close(!confirmed);
            }
        }
        return wr;
    }
    
    /**
     * For each binary-ref property it either clears the server value, uploads new content from the
     * edited BinaryRef's URL, or skips the property when it was not edited. Uploads done before a
     * failure are not undone.
     */
    private void uploadChanges(EditorService service, EditorContext ctx) throws IOException {
        createDirectories();
        PropertyDefinitions propDefs = getBinaryState().getRecord().getDefinitions();
        for(String propName : propDefs.getFieldNames()) {
            if(propDefs.getField(propName).isBinaryRef()) {
                BinaryRef br = (BinaryRef) ctx.getEdits().getValue(propName);
                BinaryRef orig = (BinaryRef) ctx.getRecord().getValue(propName);
                // A delete needs an original value and an edit that explicitly holds null; a
                // property absent from the edits also reads as null but is skipped.
                boolean toDelete = orig != null && br == null && ctx.getEdits().hasValue(propName);
                if(toDelete || br != null) {
                    if(toDelete) {
                        // An empty string with append=false clears the stored binary.
                        Response result = service.writeProperty(getModelKey(), propName, "", false);
                        if(result.getException() != null) {
                            throw new IOException(result.getException().getMessage());
                        }
                    } else {                        
                        HttpStreams.StreamResponse r = HttpStreams.openStream(new URL(br.getUrl()));
                        try {
                        byte[] buffer = new byte[256000]; //TODO: allow this to be configured
                        // The first chunk is sent with append=false to replace the stored value,
                        // and every later chunk with append=true.
                        boolean append = false;
                        int len;
                        while((len = r.getStream().read(buffer)) != -1) {
                            //Base64 encoding happens here
                            String data = new String(app.codec.Base64.encodeLength(buffer, len));
                            Response result = service.writeProperty(getModelKey(), propName, data, append);
                            if(result.getException() != null) {
                                throw new IOException(result.getException().getMessage());
                            }
                            append = true;
                        }
                        } finally {
                            r.close();
                        }
                    }
                }
            }
        }
        
    }

}
