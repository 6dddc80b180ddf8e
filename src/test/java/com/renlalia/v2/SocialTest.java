package com.renlalia.v2;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.codehaus.jackson.JsonNode;

/** Helpers of the social tests: tasks as the server keeps them, rows of the lists. */
public abstract class SocialTest extends AppTest {
	/** The status of a task of a user as the server keeps it. */
	int taskStatus(int userID, int taskID) {
		for (JsonNode t : server.state("utasks"))
			if (t.get("userID").asInt() == userID && t.get("taskID").asInt() == taskID) return t.get("taskStatus").asInt();
		// -1 when the server keeps no such task for the user, so a wait for a real status keeps
		// polling.
		return -1;
	}

	/** The text of the text view id in the row of the list at position. */
	static String row(ListView list, int position, int id) {
		// The row is built with no view to recycle, so it does not depend on which rows the list
		// has laid out.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
