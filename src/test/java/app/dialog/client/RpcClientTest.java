/*
 * Exercises the client library against a running dialog server over real HTTP. It covers logon
 * replies with and without a server exception, and transport and parse failures. It also covers
 * the decoding and encoding of typed wire values, query and editor records, and redirections. The
 * last test checks that aborting a call ends it while a second queued call also fails. ptype
 * builds the typed-value JSON that the codec tests feed to ValueCodec.
 */
package app.dialog.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.ServerTestBase;
import app.core.ServerException;

import com.github.openjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;

/** The client library on the wire, against the dialog-server stand-in. */
public class RpcClientTest extends ServerTestBase {

	@Test
	public void createSessionAnswersTheSessionHandleUserAndServerVersion() {
		LoginResponse r = createSession("alice", "alice123");
		assertFalse(r.hasException());
		// A session handle is marked by the "SH-" prefix, and its system context keeps the host it
		// logged on to.
		assertTrue(r.getSession().getValue().startsWith("SH-"));
		assertEquals(server.url(), r.getSession().getSystemContext().getHostUrl());
		assertEquals("Alice Adams", r.getUserName());
		assertEquals("1.3.300", r.getServerVersion());
		// the session's endpoint carries the next call
		assertEquals(2, WorkbenchService.getInstance().getApplicationWindow(r.getSession()).getApplicationWindowDef().getWorkbenches().size());
	}

	@Test
	public void aReplyWithAnExceptionRaisesTheServersMessage() {
		// bob's password has expired, so the reply carries an exception and no session.
		LoginResponse r = createSession("bob", "bob123");
		assertTrue(r.hasException());
		assertNull(r.getSession());
		assertEquals("com.dgoi.core.security.PasswordExpiredException", r.getException().getName());
		try {
			// throwFromResponse always throws here: its ServerException takes the server's message
			// and keeps the exception reply as its response.
			ServerException.throwFromResponse(r.getException());
			fail();
		} catch (ServerException e) {
			assertEquals("Your password has expired. Please choose a new one.", e.getMessage());
			assertEquals(r.getException(), e.getResponse());
		}
	}

	@Test
	public void aFailedStatusOrAReplyThatIsNoJsonObjectFails() {
		// The path segment "nowhere" is unknown to the server, so the call fails with an
		// IOException whose message ends in the status code.
		RpcClient call = new RpcClient(server.url(), "nowhere", "LoginService");
		call.setMethod("login");
		try {
			call.invoke();
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IOException);
			assertTrue(e.getMessage(), e.getMessage().endsWith("Response code: 404"));
		}
		try {
			// The forms URL answers a body beginning "<Form>", which is not a JSON object; the
			// parse failure arrives as the cause of a RuntimeException.
			new RpcClient(server.url() + "/forms/inspection").invokeOnHost();
			fail();
		} catch (RuntimeException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().startsWith("<Form>"));
		}
		// the failed calls left the call lock free
		assertEquals("demo", new RpcClient(server.url() + "/DEMO/soi-json").invokeOnHost().getString("tenantId"));
	}

	@Test
	public void typedValuesAreDecodedAndEncodedByTheirWireType() {
		JSONObject decimal = ptype("Decimal", "25000.50");
		// A Decimal keeps the scale of its text: "25000.50" decodes with two places, not as
		// 25000.5.
		assertEquals(new BigDecimal("25000.50"), ValueCodec.decodeValue(decimal));
		assertEquals(new LocalDate(2019, 4, 1), ValueCodec.decodeValue(ptype("Date", "2019-04-01")));
		assertEquals(new LocalDateTime(2026, 12, 1, 9, 30), ValueCodec.decodeValue(ptype("DateTime", "2026-12-01T09:30:00.000")));
		assertEquals(new LocalTime(14, 30), ValueCodec.decodeValue(ptype("Time", "14:30:00.000")));
		// An ObjectRef decodes to a QualifiedName whose local part is the text after the colon;
		// "ns:item" differs from "ns:other".
		assertEquals("item", ((QualifiedName) ValueCodec.decodeValue(ptype("ObjectRef", "ns:item"))).getLocalPart());
		assertNotEquals(new QualifiedName("ns:other"), ValueCodec.decodeValue(ptype("ObjectRef", "ns:item")));
		// A CodeRef value is split at the colon: "A:Active" gives name A and value Active.
		CodeRef split = (CodeRef) ValueCodec.decodeValue(ptype("CodeRef", "A:Active"));
		assertEquals("A", split.getName());
		assertEquals("Active", split.getValue());
		// When code and description fields are present they win over the value text, and toString
		// joins them as "P:Prospect".
		CodeRef parts = (CodeRef) ValueCodec.decodeValue(ptype("CodeRef", "ignored").put("code", "P").put("description", "Prospect"));
		assertEquals("P:Prospect", parts.toString());
		BinaryRef binary = (BinaryRef) ValueCodec.decodeValue(ptype("BinaryRef", "logo-1").put("properties", new JSONObject().put("mimeType", "image/png")));
		assertEquals("image/png", binary.getSource().getProperties().get("mimeType"));
		// GeoLocation text is "latitude:longitude", so the longitude of "41.8:-87.6" is the
		// BigDecimal -87.6.
		assertEquals(new BigDecimal("-87.6"), ((GeoPoint) ValueCodec.decodeValue(ptype("GeoLocation", "41.8:-87.6"))).getLongitude());
		assertEquals('x', ValueCodec.decodeValue(ptype("Character", "x")));
		// A WS_LTYPE list decodes each element in turn: plain strings stay strings, null stays
		// null, and nested typed values are decoded.
		List<?> list = (List<?>) ValueCodec.decodeValue(new JSONObject("{\"WS_LTYPE\":\"Object\",\"values\":[\"a\",null,{\"WS_PTYPE\":\"Decimal\",\"value\":\"1\"}]}"));
		assertEquals(Arrays.asList("a", null, BigDecimal.ONE), list);
		// Each of these must be rejected with IllegalArgumentException: an unknown type, a
		// Character of two letters, and an empty String list.
		for (JSONObject bad : new JSONObject[] { ptype("Money", "1"), ptype("Character", "xy"), new JSONObject("{\"WS_LTYPE\":\"String\",\"values\":[]}") }) {
			try {
				ValueCodec.decodeValue(bad);
				fail(bad.toString());
			} catch (IllegalArgumentException expected) {
			}
		}
		// what is decoded goes back in the same wire form
		assertEquals(decimal.toString(), ValueCodec.encodeValue(ValueCodec.decodeValue(decimal)).toString());
		assertEquals("Date", ((JSONObject) ValueCodec.encodeValue(new LocalDate(2019, 4, 1))).getString("WS_PTYPE"));
		// An encoded CodeRef carries the joined text as its value plus code and description as
		// separate fields, mirroring the form decoded above.
		JSONObject code = (JSONObject) ValueCodec.encodeValue(parts);
		assertEquals("P:Prospect", code.getString("value"));
		assertEquals("P", code.getString("code"));
		assertEquals("Prospect", code.getString("description"));
		// LocalDateTime encodes with milliseconds, which matches the text decoded earlier in this
		// test.
		assertEquals("2026-12-01T09:30:00.000", ((JSONObject) ValueCodec.encodeValue(new LocalDateTime(2026, 12, 1, 9, 30))).getString("value"));
	}

	@Test
	public void aQueryRecordAndAnEditorRecordAreReadFromTheirWireForm() {
		ContextualValue s = session("alice", "alice123");
		DialogRedirection customers = launch(s, "WB_SALES", "A_CUSTOMERS");
		// The list pane's query is opened, then three records are asked for in the FORWARD
		// direction.
		QueryService.getInstance().open(pane(customers, 1));
		QueryResult page = QueryService.getInstance().query(pane(customers, 1), 3, "FORWARD", null);
		DataObject acme = page.getQueryRecords().get(0);
		assertEquals("C1", acme.getObjectId());
		// Properties are positional: 0 name, 1 status code, 2 credit, 3 a whole number, 4 date, 5
		// date-time, 6 time, 7 boolean, 14 binary.
		List<Object> p = acme.getProperties();
		assertEquals("Acme Tools", p.get(0));
		assertEquals("A:Active", p.get(1).toString());
		assertEquals(new BigDecimal("25000.00"), p.get(2));
		assertEquals(120, p.get(3));
		assertEquals(new LocalDate(2019, 4, 1), p.get(4));
		assertEquals(new LocalDateTime(2026, 12, 1, 9, 30), p.get(5));
		assertEquals(new LocalTime(10, 0), p.get(6));
		assertEquals(Boolean.TRUE, p.get(7));
		assertTrue(p.get(14) instanceof BinaryRef);
		assertNull(page.getQueryRecords().get(2).getProperties().get(5)); // Cedar Labs: no last contact
		assertEquals("name", page.getQueryRecordDef().getSortPropertyDefs().get(0).getName());

		// Pane 0 is the editor; reading it gives the current customer's record, C1.
		EditorRecord r = EditorService.getInstance().read(pane(customers, 0)).getEditorRecord();
		assertEquals("C1", r.getObjectId());
		PropertyValue credit = r.getOriginalProperties().get(2);
		assertEquals("creditLimit", credit.getName());
		// The credit limit keeps its two decimal places from the wire.
		assertEquals(2, ((BigDecimal) credit.getValue()).scale());
		assertEquals(new GeoPoint("41.878113:-87.629799").toString(), r.getOriginalProperties().get(11).getValue().toString());
	}

	@Test
	public void aRedirectionIsDecodedAsDialogWebPageOrNothing() {
		ContextualValue s = session("alice", "alice123");
		DialogRedirection form = launch(s, "WB_SALES", "A_CUSTOMERS");
		// The customers form itself is an open EDITOR dialog tied to the session that launched it.
		assertEquals("EDITOR", form.getDialogType());
		assertTrue(form.isOpen());
		assertEquals(s, form.getDialogHandle().getSession());
		List<FormModelComponent> panes = form.getFormModel().getChildren();
		assertEquals(6, panes.size());
		assertEquals("Customers", form.getFormModel().getForm().getTitle());
		DialogRedirection details = panes.get(0).getRedirection(), list = panes.get(1).getRedirection();
		// The details pane opens in WRITE mode and describes all 16 properties.
		assertEquals("WRITE", details.getPaneMode());
		assertEquals(16, details.getEditorModelDetails().getEditorModel().getEditorRecordDef().getPropertyDefs().size());
		assertEquals("QUERY", list.getDialogType());
		assertNull(list.getEditorModelDetails());
		// A query pane has no editor details, and getEditorModel answers its query details
		// instead.
		assertEquals(list.getQueryModelDetails(), list.getEditorModel());
		assertEquals(server.url() + "/forms/inspection", launch(s, "WB_SALES", "A_INSPECTION").getFormModel().getChildren().get(0)
				.getRedirection().getDialogProperties().get("formsURL"));

		// A redirection built from only a webURL carries that URL and no dialog handle.
		DialogRedirection web = new DialogRedirection(s, new JSONObject().put("webURL", "http://example.com/x"));
		assertEquals("http://example.com/x", web.getWebUrl());
		assertNull(web.getDialogHandle());
		// When noopRedirection is set, the webURL is ignored and reads as null.
		DialogRedirection noop = new DialogRedirection(s, new JSONObject().put("noopRedirection", true).put("webURL", "http://example.com/x"));
		assertTrue(noop.isNoopRedirection());
		assertNull(noop.getWebUrl());
	}

	@Test
	public void abortingTheRunningCallEndsItAsCancelledAndFailsTheWaitingOne() throws Exception {
		ExecutorService callers = Executors.newFixedThreadPool(2);
		Callable<Object> call = new Callable<Object>() {
			public Object call() {
				return AuthService.getInstance().resolveTenantAssignment(server.url(), "demo");
			}
		};
		Future<Object> running, waiting;
		// the stand-in answers one call at a time, so holding it keeps the first call running and the second waiting for it
		synchronized (server) {
			running = callers.submit(call);
			// The one-second pause lets the first call reach the server before the second is
			// submitted behind it.
			Thread.sleep(1000);
			waiting = callers.submit(call);
			Thread.sleep(300);
			// Aborting while a call is in progress returns true.
			assertTrue(RpcClient.abortCurrentTransport());
		}
		// The running call reports a cancellation, while the waiting one reports that
		// communications were aborted.
		assertFailure("Request cancelled by user.", running);
		assertFailure("Communications aborted.", waiting);
		callers.shutdown();
		assertFalse(RpcClient.abortCurrentTransport()); // nothing running
		// After the abort, a fresh call on the same client succeeds.
		assertEquals(server.url(), AuthService.getInstance().resolveTenantAssignment(server.url(), "demo").getTenantAssignment());
	}

	/**
	 * Waits up to ten seconds for the call to end, then compares the message of the exception's
	 * cause; a call that is still running fails the test.
	 */
	private static void assertFailure(String message, Future<Object> call) throws InterruptedException {
		try {
			call.get(10, TimeUnit.SECONDS);
			fail("no failure: " + message);
		} catch (java.util.concurrent.ExecutionException e) {
			assertEquals(message, e.getCause().getMessage());
		} catch (java.util.concurrent.TimeoutException e) {
			fail("still running: " + message);
		}
	}

	private static JSONObject ptype(String type, String value) {
		return new JSONObject().put("WS_PTYPE", type).put("value", value);
	}
}
