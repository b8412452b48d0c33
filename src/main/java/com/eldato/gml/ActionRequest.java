package com.eldato.gml;

import com.eldato.android.menu.MenuItem2;
import com.eldato.android.menu.ModelMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An Action Request is one of four kinds:
 * <action-id>
 * #perform/<action-id>
 * #update/<prop-name>:<new-value>
 * #append/<prop-name>:<value>
 * Update and append may also take a bracketed, comma separated list of
 * prop-name:value pairs: [a:b,c:d]
 * error: the error found in the request, if any.
 */

public class ActionRequest {
	private String request;
	private Part[] updateParts;
	private Part[] appendParts;
	private String actionId;
	private String error;

	
	public static class Part {
		public String left;
		public String right;

		public Part(String spec){
			// a part without ':' (an action ID of a #perform) is all left side
			int i = spec.indexOf(':');
			left = (i < 0 ? spec : spec.substring(0,i)).trim();
			right = i < 0 ? "" : spec.substring(i+1).trim();
		}
		public boolean hasConstant(){ return right.startsWith("@const/"); }
		public String resolvedConstant(String contextId, TopGML top){
			return top.getConstant(contextId, right);
		}
	}
	
	public ActionRequest(String request, GMLViewSource source){
		this.request = request;
		dispatch(source);
	}

	public String getErrorText() {
		return error;
	}

	public boolean hasError() {
		return error != null;
	}

	public boolean isAppend() {
		return appendParts != null;
	}

	public boolean isPerform() {
		return actionId != null;
	}

	public boolean isUpdate() {
		return updateParts != null;
	}

	public void resolve(GMLViewSource source, String contextId, TopGML top) {
		if(isPerform()){
			MenuItem2 menuItem =
				ModelMenuItem.find(actionId, source.getActions());
			source.performAction(menuItem);
			return;
		}
		
		if(isAppend()){
			for(Part part : appendParts){
				if(part.hasConstant())
					source.appendConstant(part.left, part.resolvedConstant(contextId, top));
				else
					source.appendProperty(part.left,part.right);
			}
			return;
		}

		if(isUpdate()){
			for(Part part : updateParts){
				if(part.hasConstant())
					source.updateConstant(part.left, part.resolvedConstant(contextId, top));
				else
					source.updateProperty(part.left,part.right);
			}
			return;
		}
		
	}

	/**
	 * Handle a plain action ID
	 * Sets actionId
	 * @param source
	 */
	private void handleAction(GMLViewSource source){
		// action ID
		actionId = request;
		MenuItem2 mai = ModelMenuItem.find(actionId, source.getActions());
		if(mai==null)
			error = "Action ID not found: " + actionId;
	}

	/**
	 * Handle a #append/<params>
	 * @param source
	 */
	private void handleAppend(GMLViewSource source) {
		Part[] parts = parseParts("#append");
		if(!hasError())
			appendParts = parts;
	}

	/**
	 * Handle a #perform/[<id>] request
	 * Sets actionID
	 * @param source
	 */
	private void handlePerform(GMLViewSource source){
		Part[] parts = parseParts("#perform");
		if(!hasError() && parts.length>1)
			error = "Only one action ID may be specified on a #perform: "+request;
		else if (!hasError()){
			actionId = parts[0].left;
			MenuItem2 mai = ModelMenuItem.find(actionId, source.getActions());
			if(mai==null)
				error = "Action ID not found: " + actionId;
		}
	}

	/**
	 * Handle a #update/<params>
	 * @param source
	 */
	private void handleUpdate(GMLViewSource source) {
		Part[] parts = parseParts("#update");
		if(!hasError())
			updateParts = parts;
	}

	private Part[] parseParts(String prefix) {
		String partString;
		List<Part> results = new ArrayList<Part>();
		partString = request.substring(prefix.length());
		if(!partString.startsWith("/"))
			error = "Malformed action ID request.  (expecting '/' after " + prefix +"): "+request;
		else {
			partString = partString.substring(1);
			// possibly many parts
			if(partString.startsWith("[")){
				if(!partString.endsWith("]"))
					error = "Malformed action ID request.  (unmatched brackets): "+request;
				else {
					partString = partString.substring(1,partString.length()-1);
					String[] pieces = partString.split(",");
					for(String piece : pieces){
						checkSeparator(prefix, piece);
						results.add(new Part(piece));
					}
				}
			}
			// only one part
			else {
				checkSeparator(prefix, partString);
				results.add(new Part(partString));
			}
		}
		Part[] r = null;
		if(results.size()==0 && error==null){
			error = malformedRequestMessage();
		} else {
			r = new Part[results.size()];
			results.toArray(r);
		}
		return r;
	}

	private void checkSeparator(String prefix, String partString){
		int i = partString.indexOf(":");
		// a #perform names action IDs, which take no ':'
		if(i==-1 && !prefix.equals("#perform"))
			error = "Malformed action ID request.  (missing property/value separator of ':'):"+request;
	}

	/**
	 * Look up the action item and perform it with the given index.
	 */
	public void resolve(GMLViewSource source, int idx) {
		if(isPerform()){
			MenuItem2 menuItem =
				ModelMenuItem.find(actionId, source.getActions());
			source.performAction(menuItem,idx);
		}
	}

	private String malformedRequestMessage(){ 
		return "Malformed action ID request: " + request; 
	}

	/**
	 * Dispatch the request to the appropriate handler.
	 * @param source
	 */
	private void dispatch(GMLViewSource source){
		// possibly-structured action ID
		if(request.startsWith("#perform"))
			handlePerform(source);
		else if(request.startsWith("#update"))
			handleUpdate(source);
		else if(request.startsWith("#append"))
			handleAppend(source);
		else
			handleAction(source);
	}
	
}
