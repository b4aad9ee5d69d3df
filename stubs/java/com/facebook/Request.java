// Stand-in for the Facebook Android SDK 3 (a sign-in service, not served by any registry): a Graph request,
// answered from what Session.signIn set. POSTs are kept in Request.posted.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	// each POST the Graph took, for a test to read
	public static final List<Request> posted = Collections.synchronizedList(new ArrayList<Request>());

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "/me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				GraphObject me = response.getGraphObject();
				callback.onCompleted(me == null ? null : new GraphUser(me.getInnerJSONObject()), response);
			}
		});
	}

	public static RequestAsyncTask executeMeRequestAsync(Session session, GraphUserCallback callback) {
		return newMeRequest(session, callback).executeAsync();
	}

	public RequestAsyncTask executeAsync() {
		RequestAsyncTask task = new RequestAsyncTask(this);
		task.execute();
		return task;
	}

	/**
	 * Unlike the SDK, which sends each request to the Graph API over HTTP, nothing leaves the
	 * device: a POST is only recorded and answered with a random id, and a GET reads Session.user
	 * or Session.graph.
	 */
	Response executeAndWait() {
		if (session == null || !session.isOpened() || Session.user == null) {
			return new Response(null, new FacebookRequestError("An active access token must be used."));
		}
		String path = graphPath.replaceAll("^/+|/+$", "");
		try {
			if (httpMethod == HttpMethod.POST) {
				posted.add(this);
				return new Response(new GraphObject(new JSONObject().put("id", UUID.randomUUID().toString())), null);
			}
		} catch (JSONException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
		JSONObject data = path.equals("me") ? Session.user : Session.graph.optJSONObject(path);
		if (data == null) {
			return new Response(null, new FacebookRequestError("Unknown path components: /" + path));
		}
		return new Response(new GraphObject(data), null);
	}

	public String getGraphPath() {
		return graphPath;
	}

	public Bundle getParameters() {
		return parameters;
	}

	Callback getCallback() {
		return callback;
	}
}
