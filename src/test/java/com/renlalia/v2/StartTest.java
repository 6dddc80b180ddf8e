package com.renlalia.v2;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void startLogsInAndShowsTheCity() throws Exception {
		// Runs the whole log-in path with the account the other tests also use.
		assertInTheCityOf(logIn("tester", "test123"), "tester");
	}
}
