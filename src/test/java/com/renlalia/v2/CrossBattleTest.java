package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

import stubs.server.GameServer;

public class CrossBattleTest extends WorldTest {
	@Test
	public void aNewAccountChoosesATeamThereAndReinforcesItsTower() throws Exception {
		// A second server for cross battle, listed first among the servers.
		GameServer battle = server.startCross();
		// the cross-battle server heads the list; the account has no team there yet
		LoginActivity login = logIn("tester", "test123");
		final TemSelectActivity team = next(login, TemSelectActivity.class);
		// The register button is enabled once the free starting points are loaded.
		until(team, () -> team.findViewById(R.id.register_btnRegister).isEnabled());
		// the first free starting point, A, is the Red team's
		team.findViewById(R.id.register_btnRegister).performClick();
		until(team, team::isFinishing);
		// Robolectric delivers no results; the team screen's result is handed back to the login
		// screen by hand.
		shadowOf(login).receiveResult(team.getIntent(), shadowOf(team).getResultCode(), shadowOf(team).getResultIntent());
		scene(login);
		map = MGameApplication.Instance().getWorldMapTile();
		game.findViewById(R.id.bottompanel_place).performClick();
		// The bottom panel's place button takes the scene to the world map.
		until(game, this::loaded);
		// the Red tower, next to the new city
		tap(891);
		final CsbBaseActivity tower = next(game, CsbBaseActivity.class);
		final View reinforce = tower.findViewById(R.id.wild_btn_reinforce);
		until(tower, () -> reinforce.getVisibility() == View.VISIBLE);
		assertEquals("Red", ((TextView) tower.findViewById(R.id.tower_level)).getText().toString());
		// Ten militia, troop ID 1, go through the send and confirm screens.
		sendMilitia(tower, R.id.wild_btn_reinforce, 10);
		// the cross-battle server has the reinforcement on its way from the new city to the tower
		JsonNode march = battle.state("combats").get(0);
		// March type 1 is the reinforcement; it goes from the new city, 810, to the tower, 891.
		assertEquals(1, march.get("marchType").asInt());
		assertEquals(810, march.get("fromCityID").asInt());
		assertEquals(891, march.get("toCityID").asInt());
		// Troop ID 1 with a count of 10, the others 0.
		assertEquals("1:10_0_0_0", march.get("troops").asText());
	}
}
